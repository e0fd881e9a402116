package attachment.manager;

import com.elnoren.mobile.attachment.Attachment;

/**
 * Upload-side operations; despite the names, playVoice and getPlayPosition enqueue and query
 * uploads in UploadManagerImpl.
 */
public interface UploadManager {

    void playVoice(Attachment attachment, String filePath, int index);

    int getPlayPosition(Attachment attachment, int playType, String ctx);

    void removeUploadListener(UploadListener listener);

    void addUploadListener(UploadListener listener);
}
