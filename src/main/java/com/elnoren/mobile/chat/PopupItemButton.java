package com.elnoren.mobile.chat;

/**
 * The buttons a long-press popup over a message or attachment can show.
 */
public enum PopupItemButton {
    BUTTON_COPY,
    BUTTON_DELETE,
    BUTTON_EDIT,
    BUTTON_FORWARD,
    BUTTON_MUTE,
    BUTTON_REPORT,
    BUTTON_SAVE_TO_CLOUD,
    BUTTON_SELECT_ALL,
    BUTTON_TO_TEXT,
    BUTTON_WITHDRAW
}
