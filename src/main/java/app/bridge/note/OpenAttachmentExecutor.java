/*
 * Handles the web page's request to open an attachment: the JSON params are parsed into an
 * Attachment with GsonFactory and sent either to the voice player or to the general attachment
 * opener.
 */
package app.bridge.note;

import android.app.Activity;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import app.json.GsonFactory;
import app.attachment.AttachmentOpener;
import d.g.w.filepicker.bridge.BaseProtocol;
import app.util2.StringUtils3;

@Protocol(name = "CLIENT_OPEN_ATTACHMENT")
public class OpenAttachmentExecutor extends BaseProtocol {

    public OpenAttachmentExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        openAttachment(params);
    }

    private void openAttachment(String params) {
        // Empty params, or JSON that parses to null, end the call with nothing opened.
        if (StringUtils3.isEmpty(params)) return;
        Attachment attachment = GsonFactory.fromJson(params, Attachment.class);
        if (attachment != null) {
            // Type 26 goes to AttachmentOpener.playVoice with the NORMAL floating-window theme;
            // every other type goes to openAttachment with the host activity.
            if (attachment.getAttachmentType() == 26) {
                AttachmentOpener.playVoice(attachment, AudioPlayerFloatWindow.Theme.NORMAL);
            } else {
                AttachmentOpener.openAttachment(activity, attachment);
            }
        }
    }
}
