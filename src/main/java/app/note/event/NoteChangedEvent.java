package app.note.event;

/**
 * 笔记上传状态变化:status 0上传中,1成功,2失败
 */
public class NoteChangedEvent {

    private String cid;
    private int status;

    public NoteChangedEvent(String cid, int status) {
        this.cid = cid;
        this.status = status;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
