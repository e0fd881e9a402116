package com.elnoren.mobile.group;

/**
 * DRAFT
 */
public class ReplyPosition {
}
