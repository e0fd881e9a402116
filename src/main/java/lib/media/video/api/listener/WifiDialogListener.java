package lib.media.video.api.listener;

/**
 * 非 wifi 网络播放提示框的选择回调
 */
public interface WifiDialogListener {

    void onConfirm();

    void onCancel();
}
