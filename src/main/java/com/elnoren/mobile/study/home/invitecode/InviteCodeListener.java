/*
 * Callback contract with a boolean check on a code string and a notice carrying one of three
 * Reason values.
 */
package com.elnoren.mobile.study.home.invitecode;

public interface InviteCodeListener
{
    public enum Reason
    {
        INVITE_LOADED, INVITE_ADD, INVITE_DELETE
    }

    boolean checkCode(String code);

    void onReasonChanged(Reason reason);
}
