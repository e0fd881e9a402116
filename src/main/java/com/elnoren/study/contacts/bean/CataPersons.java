/*
 * Groups contact persons into three categories (inner, owner and other) and either merges them
 * into one list or stamps each person with a numeric category code. Callers fill the lists through
 * the public fields or the setters. The updateCata overloads write the codes into the
 * ContactPersonInfo objects themselves, so the change shows wherever those same objects are
 * referenced.
 */
package com.elnoren.study.contacts.bean;

import android.text.TextUtils;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CataPersons implements Serializable {
    public List<ContactPersonInfo> innerUsers;
    public List<ContactPersonInfo> ownerUsers;
    public List<ContactPersonInfo> otherUsers;

    /**
     * 获取所有用户数据
     */
    public List<ContactPersonInfo> getAllUserList() {
        // Builds a new list in inner, owner, other order and skips null lists, so it returns an
        // empty list, never null, when all three are null.
        List<ContactPersonInfo> allInfos = new ArrayList<ContactPersonInfo>();
        if (innerUsers != null) {
            allInfos.addAll(innerUsers);
        }
        if (ownerUsers != null) {
            allInfos.addAll(ownerUsers);
        }
        if (otherUsers != null) {
            allInfos.addAll(otherUsers);
        }
        return allInfos;
    }

    public List<ContactPersonInfo> getInnerUsers() {
        return innerUsers;
    }

    public List<ContactPersonInfo> getOtherUsers() {
        return otherUsers;
    }

    public List<ContactPersonInfo> getOwnerUsers() {
        return ownerUsers;
    }

    public void setInnerUsers(List<ContactPersonInfo> innerUsers) {
        this.innerUsers = innerUsers;
    }

    public void setOtherUsers(List<ContactPersonInfo> otherUsers) {
        this.otherUsers = otherUsers;
    }

    public void setOwnerUsers(List<ContactPersonInfo> ownerUsers) {
        this.ownerUsers = ownerUsers;
    }

    /**
     * Codes are 1 for inner, 2 for owner and 4 for other, each a distinct power of two; any person
     * appearing in two lists ends with the code of the later loop.
     */
    public void updateCata() {
        if (innerUsers != null) {
            for (ContactPersonInfo info : innerUsers) {
                info.setCata(1);
            }
        }
        if (ownerUsers != null) {
            for (ContactPersonInfo info : ownerUsers) {
                info.setCata(2);
            }
        }
        if (otherUsers != null) {
            for (ContactPersonInfo info : otherUsers) {
                info.setCata(4);
            }
        }
    }

    /**
     * Same as updateCata() except that inner users get 2 instead of 1 when creator is exactly
     * "-1". A null creator compares unequal under TextUtils.equals and gives 1.
     */
    public void updateCata(String creator) {
        if (innerUsers != null) {
            for (ContactPersonInfo info : innerUsers) {
                // 为 "-1" 时内部成员与 ownerUsers 归为同一类
                if (TextUtils.equals("-1", creator)) {
                    info.setCata(2);
                } else {
                    info.setCata(1);
                }
            }
        }
        if (ownerUsers != null) {
            for (ContactPersonInfo info : ownerUsers) {
                info.setCata(2);
            }
        }
        if (otherUsers != null) {
            for (ContactPersonInfo info : otherUsers) {
                info.setCata(4);
            }
        }
    }
}
