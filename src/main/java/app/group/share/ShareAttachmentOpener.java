package app.group.share;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMission;

/**
 * Opens a shared activity card (attachment type 30). The card carries only the activity's id,
 * type, title, content and logo, so it is shown as its title and content; a content that is a
 * web address opens that page instead.
 */
public class ShareAttachmentOpener {

    private static volatile ShareAttachmentOpener instance;

    public static ShareAttachmentOpener getInstance() {
        if (instance == null) {
            synchronized (ShareAttachmentOpener.class) {
                if (instance == null) {
                    instance = new ShareAttachmentOpener();
                }
            }
        }
        return instance;
    }

    public void open(Context context, Attachment attachment) {
        AttMission mission = attachment == null ? null : attachment.getAtt_mission();
        if (context == null || mission == null) {
            return;
        }
        String content = mission.getContent();
        if (!TextUtils.isEmpty(content) && (content.startsWith("http://") || content.startsWith("https://"))) {
            app.web.WebLauncher.open(context, mission.getTitle(), content);
            return;
        }
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitleText(mission.getTitle());
        dialog.setMessage(content == null ? "" : content);
        dialog.setOkButton("确定", null);
        dialog.show();
    }
}
