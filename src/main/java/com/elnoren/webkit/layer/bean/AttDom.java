package com.elnoren.webkit.layer.bean;

import com.elnoren.mobile.attachment.Attachment;

/**
 * An attachment placed in a web page: the element's id, the attachment JSON the page gave and the
 * element's bounds. The parsed attachment is kept beside them and is not read from the JSON.
 */
public class AttDom {

    public String cId;
    public String attId;
    public String attStr;
    public AttDOMRect domBounds;
    public transient Attachment attachment;

    public String getCId() {
        return cId;
    }

    public String getAttId() {
        return attId;
    }

    public String getAttStr() {
        return attStr;
    }

    public void setAttStr(String attStr) {
        this.attStr = attStr;
    }

    public AttDOMRect getDomBounds() {
        return domBounds;
    }

    public void setDomBounds(AttDOMRect domBounds) {
        this.domBounds = domBounds;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }
}
