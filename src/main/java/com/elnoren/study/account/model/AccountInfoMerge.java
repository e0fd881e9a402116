package com.elnoren.study.account.model;

/**
 * One bound account (or the whole account) as handed to pages: its login id bit, bind and login
 * pages, form hints and the JSON it was built from.
 */
public class AccountInfoMerge {
    public int id;
    public String boundUrl;
    public String loginUrl;
    public String tipTitle;
    public String tipUname;
    public String tipPwd;
    public String jsonString;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBoundUrl() {
        return boundUrl;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getTipTitle() {
        return tipTitle;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public String getTipUname() {
        return tipUname;
    }

    public void setTipUname(String tipUname) {
        this.tipUname = tipUname;
    }

    public String getTipPwd() {
        return tipPwd;
    }

    public void setTipPwd(String tipPwd) {
        this.tipPwd = tipPwd;
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
