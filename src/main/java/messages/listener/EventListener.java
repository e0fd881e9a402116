package messages.listener;

import com.calvodor.android.lps.ConnectState;
import com.zalveto.conferenceengine.common.lps.entity.RKLPSNotification;

import messages.model.CustomMessage2;
import messages.model.Message2;

/**
 * 事件监听
 */
public interface EventListener {
    /**
     * 服务器连接状态监听
     *
     * @param state 连接状态
     */
    void onConnectState(ConnectState state);

    /**
     * 通知消息
     *
     * @param notification RKLPSNotification
     */
    void onNotification(RKLPSNotification notification);

    /**
     * 自定义消息
     *
     * @param customMessage CustomMessage2
     */
    void onCustomMessage(CustomMessage2 customMessage);

    /**
     * 消息
     *
     * @param message Message2
     */
    void onMessage(Message2 message);

    /**
     * 状态变化
     */
    void onStateChange(boolean fromReload);
}
