package com.elnoren.mobile.notify.bean;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/**
 * The sending parameters stored for a notice (apis/notice/getSendNoticeParams): the notice and
 * the persons it was sent to.
 */
public class NoticeDetailsPersonnel {

    private String noticeId;
    private List<ContactPersonInfo> receivers;

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }

    public List<ContactPersonInfo> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<ContactPersonInfo> receivers) {
        this.receivers = receivers;
    }
}
