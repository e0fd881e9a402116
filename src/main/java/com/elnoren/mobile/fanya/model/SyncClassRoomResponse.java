package com.elnoren.mobile.fanya.model;

/**
 * Answer of widget/courseClassConfig/getCourseManageStatus and setCourseManageStatus.
 */
public class SyncClassRoomResponse extends CourseBaseResponse {
}
