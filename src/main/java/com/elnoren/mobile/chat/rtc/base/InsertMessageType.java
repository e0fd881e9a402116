package com.elnoren.mobile.chat.rtc.base;

/**
 * Kind of the call status line written into the chat after a call: a plain line, or the line of a
 * call the other side cancelled or let time out.
 */
public enum InsertMessageType {
    INSERT_TYPE_DEFAULT,
    INSERT_TYPE_CANCEL_TIMEOUT
}
