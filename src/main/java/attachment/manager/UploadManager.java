package attachment.manager;

import com.elnoren.mobile.attachment.Attachment;

/**
 * Upload-side operations; despite the name, getPlayPosition queries uploads in
 * UploadManagerImpl.
 */
public interface UploadManager {

    void enqueueVideoUpload(Attachment attachment, String filePath, int index);

    int getPlayPosition(Attachment attachment, int playType, String ctx);

    void removeUploadListener(UploadListener listener);

    void addUploadListener(UploadListener listener);
}
