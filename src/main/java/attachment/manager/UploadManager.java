/*
 * Queues video files for upload, reports their status, and adds or removes listeners by reference.
 */
package attachment.manager;

import com.elnoren.mobile.attachment.Attachment;

/**
 * Upload-side operations, implemented by UploadManagerImpl.
 */
public interface UploadManager {

    void enqueueVideoUpload(Attachment attachment, String filePath, int index);

    int getVideoUploadStatus(Attachment attachment, int playType, String ctx);

    void removeUploadListener(UploadListener listener);

    void addUploadListener(UploadListener listener);
}
