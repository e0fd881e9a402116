/*
 * Supplies an AttachmentHost that does nothing, which AttachmentManagerHolder uses until a real
 * host is set. Every void method ignores its arguments, every int query returns 0, every boolean
 * query returns false and every object getter returns null, so callers must tolerate null managers
 * and a null copy. The nested NoopVoiceManager is a shared singleton that implements the upload,
 * voice and live manager interfaces in the same inert way. The host's own getters still return
 * null rather than that singleton.
 */
package app.attachment;

import android.content.Context;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.callback.IAttVoiceManager;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.view.AttachmentView;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;

import attachment.manager.AttachmentHost;
import attachment.manager.ChatCourseHandle;
import attachment.manager.LiveInfo;
import attachment.manager.LiveListener;
import attachment.manager.LiveManager;
import attachment.manager.PlaybackListener;
import attachment.manager.UploadListener;
import attachment.manager.UploadManager;

public class NoopAttachmentManager implements AttachmentHost {

    @Override
    public void openAttachment(Context context, Attachment att) {}

    @Override
    public void openAttachmentDetail(Context context, Attachment att) {}

    @Override
    public void openAttachmentPreview(Context context, Attachment att) { }


    @Override
    public int getDalneTiaFileType(Context context, AttDalneTiaFile attDalneTiaFile) {
        // Every cloud-disk file reports file type 0.
        return 0;
    }

    @Override
    public void openActivityByUrl(Context context, String linkurl, String title) { }

    @Override
    public void openWebLink(Context context, String url, String title, int i) { }

    @Override
    public int getSourceType(String source) { return 0; }

    /**
     * False here makes AttachmentViewFactory show red packets as unsupported.
     */
    @Override
    public boolean isDebugMode() { return false; }

    /**
     * False here makes AttachmentViewFactory show every type 18 attachment as a cloud file.
     */
    @Override
    public boolean isAudioAttachment(Attachment att1) { return false; }

    @Override
    public void openVideoActivity(Context context, Attachment attachment) { }

    /**
     * Returns null instead of a copy.
     */
    @Override
    public Attachment copyAttachment(Attachment att) { return null; }

    @Override
    public void updateTitleView(AttachmentView attachmentView) { }

    @Override
    public void applyTitleText(TextView textView, String text) {}

    @Override
    public void reportNoteView(Attachment att) { }

    /**
     * Returns null, not NoopVoiceManager.instance, so AttachmentManagerHolder.getPlayer yields
     * null while this host is installed.
     */
    @Override
    public LiveManager getLiveManager() {return null;}

    /**
     * Null here is what AttachmentManagerHolder.getVoiceSet passes on.
     */
    @Override
    public UploadManager getUploadManager() { return null; }

    @Override
    public boolean isLargeCourseContext(Context context) { return false; }

    @Override
    public IAttVoiceManager getVoiceManager() {return null;}

    /**
     * A single shared instance serves all three roles. Listeners passed to the add methods are not
     * stored, so the remove methods have nothing to undo.
     */
    public static class NoopVoiceManager implements UploadManager, IAttVoiceManager, LiveManager {
        public final static NoopVoiceManager instance = new NoopVoiceManager();
        public static NoopVoiceManager getInstance() {
            return instance;
        }

        @Override
        public void addVoiceAttachment(Attachment attachment, String id, int playType) {}

        /**
         * Upload state is 0 for any attachment, play type and context.
         */
        @Override
        public int getUploadState(Attachment attachment, int playType, String ctx) {return 0;}

        @Override
        public void addUploadListener(UploadListener listener) {

        }

        @Override
        public void removeUploadListener(UploadListener listener) {}

        @Override
        public void stopPlaying(Attachment attachment) {}

        @Override
        public void saveVoiceTitle(String cid, Attachment attachment) {}

        @Override
        public LiveInfo getLiveParamsInfo(AttChatCourse attachment) {
            return null;
        }

        @Override
        public ChatCourseHandle getLiveStatus(AttChatCourse attachment) {return null;}

        @Override
        public void togglePlay(ViewAttachmentNewVoice player, Attachment attachment) {}

        @Override
        public void removePlayListener(PlaybackListener listener) {}

        @Override
        public void addPlayListener(PlaybackListener listener) {}

        /**
         * No play status is tracked, so callers receive null.
         */
        @Override
        public VoicePlayStatus getPlayStatus(Attachment attachment) {return null;}

        @Override
        public void enqueueVideoUpload(Attachment attachment, String filePath, int index) {}

        /**
         * Video upload status is 0 for every input, the same as getUploadState.
         */
        @Override
        public int getVideoUploadStatus(Attachment attachment, int playType, String ctx) {return 0;}

        @Override
        public void addLiveListener(AttChatCourse course, LiveListener liveListener) {}

        @Override
        public void removeLiveListener(LiveListener liveListener) {}

        @Override
        public ChatCourseHandle getDefaultLiveStatus() {return null;}
    };

}
