package app.chat.message;

/**
 * One entry of an operation panel (chat attachments, note tools, notice actions): a label string
 * and an icon drawable. The label's string id also names the operation, so the panels hand it
 * back to their listeners under the getter their callers know it by.
 */
public class OperationItem {
    /**
     * 标题字符串资源id, 同时作为操作的标识
     */
    public int titleRes;
    /**
     * 图标资源id
     */
    public int iconRes;

    public OperationItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getTitleResId() {
        return titleRes;
    }

    public int getTextRes() {
        return titleRes;
    }

    public int getLabel() {
        return titleRes;
    }

    public int getType() {
        return titleRes;
    }

    public int getIndex() {
        return titleRes;
    }

    public int getOperationId() {
        return titleRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconResId() {
        return iconRes;
    }
}
