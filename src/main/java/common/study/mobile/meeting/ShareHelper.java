package common.study.mobile.meeting;

import android.app.Activity;

import com.elnoren.mobile.forward.SourceData;

import app.startup.api.AttachmentConverter;

/**
 * 直播分享：把直播卡片转发到聊天/小组
 */
public class ShareHelper {
    private final Activity activity;
    private final SourceData shareData;

    public ShareHelper(Activity activity, SourceData shareData) {
        this.activity = activity;
        this.shareData = shareData;
    }

    public void show() {
        if (shareData == null || shareData.getChatAttachment() == null) {
            return;
        }
        AttachmentConverter.forward(activity, shareData);
    }
}
