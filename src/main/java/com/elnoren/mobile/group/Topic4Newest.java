package com.elnoren.mobile.group;

/**
 * A topic of the dynamic (newest) feed: a Topic that also names the group it was posted in and
 * how many images its content has.
 */
public class Topic4Newest extends Topic {

    private int circleId;
    private String circleName;
    private int content_imgs_size;

    public int getCircleId() {
        return circleId;
    }

    public String getCircleName() {
        return circleName;
    }

    public int getContent_imgs_size() {
        return content_imgs_size;
    }
}
