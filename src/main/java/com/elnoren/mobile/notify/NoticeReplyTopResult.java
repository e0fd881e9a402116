package com.elnoren.mobile.notify;

/**
 * DRAFT
 */
public class NoticeReplyTopResult {
}
