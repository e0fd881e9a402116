package com.elnoren.mobile.group;

/**
 * The screen a group or topic change notice comes from, so a listener can skip its own notices.
 */
public enum NotifyFrom {
    TOPICBODY,
    GROUPINFO
}
