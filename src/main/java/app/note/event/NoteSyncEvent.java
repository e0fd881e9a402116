package app.note.event;

/**
 * 笔记同步结束(粘性事件):是否成功,以及列表是否需要重新加载
 */
public class NoteSyncEvent {

    private String msg;
    private long time;
    private boolean success;
    private boolean needRefresh;

    public NoteSyncEvent(String msg, long time, boolean success, boolean needRefresh) {
        this.msg = msg;
        this.time = time;
        this.success = success;
        this.needRefresh = needRefresh;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean needRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
