package app.note.event;

import com.gartetor.to.TData;

/**
 * 一条笔记上传到服务器的结果
 */
public class NoteSyncResultEvent {

    private String cid;
    private TData<String> data;

    public NoteSyncResultEvent(String cid, TData<String> data) {
        this.cid = cid;
        this.data = data;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public TData<String> getData() {
        return data;
    }

    public void setData(TData<String> data) {
        this.data = data;
    }
}
