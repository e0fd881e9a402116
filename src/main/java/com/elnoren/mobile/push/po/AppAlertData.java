package com.elnoren.mobile.push.po;

/**
 * Page an app alert opens when confirmed: its url and the web viewer's toolbar type.
 */
public class AppAlertData {
    private String url;
    private int toolbarType;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }
}
