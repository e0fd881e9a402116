package com.elnoren.mobile.login;

/**
 * Payload of an invitation code check: the next field to fill in (des is its title, field its
 * hint, invitecode the code to send with it), the business type and the ids the code leads to.
 */
public class ValidInvitationCodeResult {

    public String des;
    public String field;
    public String invitecode;
    public int bizType;
    public ValidateCodeParams params;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getInvitecode() {
        return invitecode;
    }

    public void setInvitecode(String invitecode) {
        this.invitecode = invitecode;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public ValidateCodeParams getParams() {
        return params;
    }

    public void setParams(ValidateCodeParams params) {
        this.params = params;
    }
}
