package app.note.event;

/**
 * 某条笔记上传成功后,笔记列表刷新
 */
public class NoteRefreshEvent {

    private String cid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
