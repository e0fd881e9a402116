package com.elnoren.mobile.conferencesw;

import java.util.ArrayList;

/**
 * The members shown on one page of the lesson pager. Page 0 holds the focused user (or nobody),
 * every later page holds up to four members.
 */
public class PageViewData extends ArrayList<UserStatusData> {

    /**
     * True when other holds other members than this page, or the same members in another order.
     * Members are compared by their RTC uid.
     */
    public boolean isChangeUser(PageViewData other) {
        if (other == null) {
            return true;
        }
        if (size() != other.size()) {
            return true;
        }
        for (int i = 0; i < size(); i++) {
            UserStatusData a = get(i);
            UserStatusData b = other.get(i);
            if (a == null || b == null) {
                if (a != b) {
                    return true;
                }
                continue;
            }
            if (a.mUid != b.mUid) {
                return true;
            }
        }
        return false;
    }
}
