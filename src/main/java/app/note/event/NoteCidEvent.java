package app.note.event;

/**
 * 某条笔记上传成功后,动态列表刷新该笔记
 */
public class NoteCidEvent {

    private String cid;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
