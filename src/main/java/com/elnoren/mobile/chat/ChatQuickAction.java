package com.elnoren.mobile.chat;

/**
 * A quick action shown above the chat input: its title (a string resource, which is also the id
 * the chat screen tells it by) and its icon (a drawable resource). data goes back with a click.
 */
public class ChatQuickAction {
    public int id;
    public int iconRes;
    public Object data;

    public ChatQuickAction(int id, int iconRes) {
        this.id = id;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
