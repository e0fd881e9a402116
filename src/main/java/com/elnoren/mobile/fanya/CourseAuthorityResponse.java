package com.elnoren.mobile.fanya;

import com.elnoren.mobile.fanya.model.CourseBaseResponse;

/**
 * Answer of teachingClassPhoneManage/phone/getteacherpower: {"result":1,"data":{...flags}}.
 */
public class CourseAuthorityResponse extends CourseBaseResponse {

    private CourseAuthority data;

    public CourseAuthority getData() {
        return data;
    }

    public void setData(CourseAuthority data) {
        this.data = data;
    }
}
