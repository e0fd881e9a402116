package com.elnoren.mobile.notify.bean;

public class NoticeDraft {
}
