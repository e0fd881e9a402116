package com.elnoren.mobile.course.bean;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

/**
 * Answer of the course usage-times query (courseapi/usetimes): result/msg of the call.
 */
public class CoursePrepareResponse extends CourseBaseResponse {
}
