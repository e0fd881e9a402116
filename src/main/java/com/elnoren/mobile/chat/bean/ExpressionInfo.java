package com.elnoren.mobile.chat.bean;

/**
 * One big expression (sticker): its drawable, the picker image, the name sent with a message as
 * "expression_id", and the text shown in place of the picture.
 */
public class ExpressionInfo {
    /**
     * 表情图片
     */
    public int resId;
    /**
     * 表情面板里显示的图片, 0 表示用 resId
     */
    public int itemResId;
    /**
     * Entry name after its first underscore, for example "elnoren_1".
     */
    public String resName;
    /**
     * 表情描述
     */
    public String description;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public int getItemResId() {
        return itemResId;
    }

    public void setItemResId(int itemResId) {
        this.itemResId = itemResId;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
