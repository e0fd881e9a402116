package com.elnoren.mobile.group;

/**
 * The note a recommendation of type 4 points at (its "attachment"): the note's cid and the
 * notebook it lies in.
 */
public class DynamicNote {

    private String cid;
    private String notebookCid;
    private String notebookName;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public String getNotebookName() {
        return notebookName;
    }

    public void setNotebookName(String notebookName) {
        this.notebookName = notebookName;
    }
}
