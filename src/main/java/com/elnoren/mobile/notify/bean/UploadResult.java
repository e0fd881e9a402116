package com.elnoren.mobile.notify.bean;

/**
 * Server answer to an uploaded notice or folder change; action "delete" means the item is gone there.
 */
public class UploadResult {
    public String action;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
