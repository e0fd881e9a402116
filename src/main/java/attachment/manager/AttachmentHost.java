/*
 * Contract the attachment views use to reach the hosting app. It covers opening attachments,
 * profiles, web pages and the video player, styling titles, preloading notes, and obtaining the
 * voice, live and upload managers. In AttachmentManagerImpl those three manager getters return
 * shared singletons.
 */
package attachment.manager;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.view.AttachmentView;

public interface AttachmentHost {

    int getSourceType(String url);

    IAttVoiceManager getVoiceManager();

    /**
     * In AttachmentManagerImpl this and openAttachmentPreview make the same AttachmentOpener call.
     */
    void openAttachment(Context fragment, Attachment attachment);

    void openActivityByUrl(Context context, String url, String username);

    void openWebLink(Context context, String url, String title, int vtype);

    void applyTitleText(TextView title, String s);

    void reportNoteView(Attachment attachment);

    void updateTitleView(AttachmentView attachmentView);

    boolean isLargeCourseContext(Context context);

    void openAttachmentDetail(Context context, Attachment attachment);

    boolean isDebugMode();

    boolean isAudioAttachment(Attachment attachment);

    Attachment copyAttachment(Attachment attachment);

    LiveManager getLiveManager();

    void openVideoActivity(Context context, Attachment attachment);

    UploadManager getUploadManager();

    void openAttachmentPreview(Context context, Attachment attachment);

    /**
     * AttachmentManagerImpl returns an icon resource id from DalneTiaFileHelper rather than a
     * type code.
     */
    int getDalneTiaFileType(Context context, AttDalneTiaFile attDalneTiaFile);
}
