package app.note.event;

/**
 * 屏蔽某用户后,动态列表隐藏该用户的笔记
 */
public class UserAttentionEvent {

    private String uid;
    private String puid;

    public UserAttentionEvent(String uid, String puid) {
        this.uid = uid;
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }
}
