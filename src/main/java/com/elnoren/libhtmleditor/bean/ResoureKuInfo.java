package com.elnoren.libhtmleditor.bean;

/**
 * A resource-library attachment (type 32) for the editor page; the JSON names are those the page
 * reads.
 */
public class ResoureKuInfo {
    private int attachmentType;
    private AttDababase att_dababase;

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttDababase getAtt_dababase() {
        return att_dababase;
    }

    public void setAtt_dababase(AttDababase att_dababase) {
        this.att_dababase = att_dababase;
    }
}
