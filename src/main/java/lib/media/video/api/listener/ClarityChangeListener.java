package lib.media.video.api.listener;

import com.elnoren.videoplayer.model.ClarityItem;

/**
 * 清晰度切换结果回调
 */
public interface ClarityChangeListener {

    /**
     * 开始切换，clarityItem 为切换前的清晰度
     */
    void onBeforeClarityChange(ClarityItem clarityItem);

    /**
     * 切换成功，不关心结果的监听可以不处理
     */
    default void onClarityChanged(ClarityItem clarityItem) {
    }

    /**
     * 切换失败，已恢复为原清晰度
     */
    void onClarityChangeFailed(ClarityItem clarityItem);
}
