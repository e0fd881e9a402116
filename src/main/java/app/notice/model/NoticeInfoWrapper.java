/*
 * Pairs a NoticeInfo with an int state. The four STATE_ constants are the distinct values 1 to 4,
 * so this one field covers both the top flags and the tag-list flags.
 */
package app.notice.model;

import com.elnoren.mobile.notify.NoticeInfo;

public class NoticeInfoWrapper {

    /**
     * 置顶：已置顶
     */
    public static final int STATE_TOP = 1;
    /**
     * 置顶：未置顶
     */
    public static final int STATE_NOT_TOP = 2;
    /**
     * 标签列表：标签有内容
     */
    public static final int STATE_TAG_WITH_CONTENT = 3;
    /**
     * 标签列表：标签无内容
     */
    public static final int STATE_TAG_EMPTY = 4;

    public NoticeInfo notice;
    public int state;

    public NoticeInfoWrapper(NoticeInfo notice, int state) {
        this.notice = notice;
        this.state = state;
    }

    /**
     * Leaves notice null, so getNotice returns null until setNotice is called; callers must check
     * before use.
     */
    public NoticeInfoWrapper(int state) {
        this.state = state;
    }

    public void setNotice(NoticeInfo notice) {
        this.notice = notice;
    }

    public NoticeInfo getNotice() {
        return notice;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
