package com.elnoren.mobile.forward;

import java.io.Serializable;

/**
 * What is shared to WeChat and the other share targets: title, text, target URL, media (an image
 * URL or a drawable name) and the kind of attachment it was built from.
 */
public class WXShareBean implements Serializable {

    private String titleText;
    private String withText;
    private String withTargetUrl;
    private String withMedia;
    private boolean isFrients;
    private int attachmentType;

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
    }

    public String getWithText() {
        return withText;
    }

    public void setWithText(String withText) {
        this.withText = withText;
    }

    public String getWithTargetUrl() {
        return withTargetUrl;
    }

    public void setWithTargetUrl(String withTargetUrl) {
        this.withTargetUrl = withTargetUrl;
    }

    public String getWithMedia() {
        return withMedia;
    }

    public void setWithMedia(String withMedia) {
        this.withMedia = withMedia;
    }

    public boolean isFrients() {
        return isFrients;
    }

    public void setIsFrients(boolean isFrients) {
        this.isFrients = isFrients;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }
}
