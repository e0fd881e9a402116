package com.elnoren.mobile;

/**
 * An entry of the resource center lists (apps, categories, channels): its resource type and the
 * id of its site.
 */
public interface IResourceInfo {

    int myResourceType();

    String mySiteId();
}
