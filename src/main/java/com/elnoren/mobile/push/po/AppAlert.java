package com.elnoren.mobile.push.po;

/**
 * App alert pushed through the CMD_APP_ALERT command (its alertData attribute): the dialog to show
 * and the page it opens. Type 1 shows a single button that only closes the dialog.
 */
public class AppAlert {
    private int type;
    private AppAlertInfo alert;
    private AppAlertData data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AppAlertInfo getAlert() {
        return alert;
    }

    public void setAlert(AppAlertInfo alert) {
        this.alert = alert;
    }

    public AppAlertData getData() {
        return data;
    }

    public void setData(AppAlertData data) {
        this.data = data;
    }
}
