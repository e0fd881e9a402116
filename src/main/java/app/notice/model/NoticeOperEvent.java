package app.notice.model;

import com.elnoren.mobile.notify.NoticeInfo;

/**
 * 通知：操作, telling the lists that a notice changed. Type 1 removes the notice from the lists;
 * type 2 replaces the listed copy with this one.
 */
public class NoticeOperEvent {

    public NoticeInfo notice;
    public int type;

    public NoticeOperEvent(NoticeInfo notice, int type) {
        this.notice = notice;
        this.type = type;
    }

    public NoticeInfo getNotice() {
        return notice;
    }

    public int getType() {
        return type;
    }
}
