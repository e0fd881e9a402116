package app.notice.model;

import com.elnoren.mobile.notify.bean.Folders;

/**
 * 通知：新建文件夹, carrying the created folder.
 */
public class FolderCreatedEvent {

    public Folders folders;

    public FolderCreatedEvent(Folders folders) {
        this.folders = folders;
    }

    public Folders getFolders() {
        return folders;
    }
}
