package com.elnoren.mobile.downloadspecial.bean;

import com.elnoren.mobile.resource.Resource;

/**
 * 专题章节选择列表的一项：layer为1的是章，2及更深的是节，resource是该章节对应的资源。
 */
public class SubjectChapterItem {

    private int layer;
    private Resource resource;

    public SubjectChapterItem() {
    }

    public SubjectChapterItem(int layer, Resource resource) {
        this.layer = layer;
        this.resource = resource;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }
}
