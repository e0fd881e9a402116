package com.elnoren.mobile.live;

/**
 * A web tab of the live chat panel, read from the Base64 JSON of LiveParams.labelURL.
 */
public class LiveLabel {
    public String labelName;
    public String labelUrl;

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public String getLabelUrl() {
        return labelUrl;
    }

    public void setLabelUrl(String labelUrl) {
        this.labelUrl = labelUrl;
    }
}
