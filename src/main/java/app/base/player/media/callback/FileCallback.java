package app.base.player.media.callback;

import java.io.File;

/**
 * 视频截图保存到文件的回调
 */
public interface FileCallback {

    /**
     * @param success 是否保存成功
     * @param file    保存的文件
     */
    void onResult(boolean success, File file);
}
