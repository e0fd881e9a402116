package com.elnoren.mobile.note;

/**
 * DRAFT
 */
public class NotePraiseUser {
}
