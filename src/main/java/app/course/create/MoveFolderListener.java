package app.course.create;

import com.elnoren.mobile.resource.Resource;

/**
 * Listeners of the move-to-folder choice.
 */
public interface MoveFolderListener {

    interface OnFolderSelectedListener {
        /**
         * @param folderId  the chosen folder's cfid, -1 for the top of the shelf
         * @param newFolder the chosen folder's row, null for the top of the shelf
         */
        void onFolderSelected(long folderId, Resource newFolder);
    }
}
