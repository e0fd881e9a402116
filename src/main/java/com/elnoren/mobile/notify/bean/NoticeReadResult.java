package com.elnoren.mobile.notify.bean;

/**
 * The data of the answer to apis/notice/readNotice, the call that marks a notice read. The
 * callers look only at the answer's result code, not at this data.
 */
public class NoticeReadResult {
}
