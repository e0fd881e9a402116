package com.elnoren.mobile.course.bean;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

/**
 * Answer of teaching/getCourseStatus and teaching/courseEdit: result, msg and errorMsg only.
 */
public class CourseMoocResponse extends CourseBaseResponse {
}
