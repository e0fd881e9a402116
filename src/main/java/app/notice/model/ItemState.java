/*
 * Holds one selectable item as a code, a display text and a checked flag, all of which can be
 * changed after construction.
 */
package app.notice.model;

/**
 * 通知：条目选中
 */
public class ItemState {
    /**
     * 未选中
     */
    public static final int CODE_UNSELECTED = 0;
    /**
     * 标签颜色
     */
    public static final int CODE_TAG_COLOR = 1;
    /**
     * 搜索
     */
    public static final int CODE_SEARCH = 2;

    /**
     * The CODE_ constants take the values 0, 1 and 2, but neither the constructor nor setCode
     * restricts code to them.
     */
    public int code;
    public String text;
    public boolean checked;

    public ItemState(int code, String text, boolean checked) {
        this.code = code;
        this.text = text;
        this.checked = checked;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public boolean getChecked() {
        return checked;
    }
}
