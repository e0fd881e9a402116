package com.elnoren.mobile.note.bean;

import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.ShareNoteBook;
import com.gartetor.to.TList;

import java.util.List;

/**
 * 共享笔记的一页:笔记列表、子文件夹,以及所在笔记本的公开状态和创建者
 */
public class TShareNoteList extends TList<NoteInfo> {

    private List<ShareNoteBook> folderList;
    private int openedState;
    private String createrPuid;
    private int notebookDeleted;

    public List<ShareNoteBook> getFolderList() {
        return folderList;
    }

    public void setFolderList(List<ShareNoteBook> folderList) {
        this.folderList = folderList;
    }

    public int getOpenedState() {
        return openedState;
    }

    public void setOpenedState(int openedState) {
        this.openedState = openedState;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    /** 1 when the shared notebook has been deleted */
    public int getNotebookDeleted() {
        return notebookDeleted;
    }

    public void setNotebookDeleted(int notebookDeleted) {
        this.notebookDeleted = notebookDeleted;
    }
}
