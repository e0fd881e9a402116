package com.elnoren.mobile.main.Model;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

/**
 * Answer of apis/live/whetherExistNoClassRoomLiving: result, msg and errorMsg only.
 */
public class LastLive extends CourseBaseResponse {
}
