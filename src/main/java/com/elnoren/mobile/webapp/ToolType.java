/*
 * Declares a fixed set of tool kinds as enum constants, each named with a cx_ prefix.
 */
package com.elnoren.mobile.webapp;

/**
 * 分享对字段
 */

public enum ToolType {
    /**
     * ordinal() follows this order, so inserting a constant shifts the ordinals of all constants
     * after it.
     */
    cx_image, cx_camera, cx_record, cx_video, cx_cloud, cx_file, cx_subscribe,
    cx_note, cx_organization_chat, cx_group, cx_web, cx_copy_link, cx_chapter,
    cx_clazz_notice, cx_course_resource, cx_class_discuss, cx_discuss,cx_custom_option
}
