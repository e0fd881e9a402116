/*
 * Wraps one Folders value. There is no setter, though the public field can still be reassigned.
 */
package app.notice.model;

import com.elnoren.mobile.notify.bean.Folders;

/**
 * 消息：折叠数据实体
 */
public class FolderHolder {
    public Folders folder;

    public FolderHolder(Folders folder) {
        this.folder = folder;
    }

    public Folders getFolder() {
        return folder;
    }
}
