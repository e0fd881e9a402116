package com.elnoren.mobile.note;

import com.elnoren.study.contacts.ContactPersonInfo;

/**
 * A user who praised a note or notice: a contact (uid, puid, name, pic from the server's list), with
 * his flower count once loaded, so the praise lists show him as a contact row.
 */
public class NotePraiseUser extends ContactPersonInfo {
}
