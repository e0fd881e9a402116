package com.elnoren.mobile.notify.bean;

/**
 * DRAFT
 */
public class NoticeReadInfo {
}
