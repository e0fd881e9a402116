package core.app.mobile.upload;

import com.elnoren.upload.entity.UploadFileInfo;

/**
 * Callbacks between the upload list screen and its rows.
 */
public interface UploadItemCallbacks {

    /**
     * Implemented by the screen: rows report what happened to their upload and register for the
     * screen's pause and resume.
     */
    interface Listener {
        void onItemRemoved(UploadFileInfo item);

        void onItemUploaded(UploadFileInfo item);

        void onItemDeleted(UploadFileInfo item);

        void addLifecycle(Lifecycle listener);

        void removeLifecycle(Lifecycle listener);
    }

    /**
     * Implemented by rows that follow the screen's pause and resume.
     */
    interface Lifecycle {
        void onPause();

        void onResume();
    }
}
