/*
 * Wraps a list of CourseTeacher entries and an int count so they can travel through Parcels. The
 * list is written as a typed list and rebuilt through CourseTeacher.CREATOR, then the count
 * follows. Nothing here ties the count to the list's size.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/*
 * 课程教师列表数据bean
 */
public class CourseTeacherData implements Parcelable {

    public List<CourseTeacher> data;
    public int count;

    public CourseTeacherData(Parcel in) {
        // A list written as null comes back as null from createTypedArrayList, so data can be null
        // after unparceling.
        data = in.createTypedArrayList(CourseTeacher.CREATOR);
        count = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(data);
        dest.writeInt(count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CourseTeacherData> CREATOR = new Creator<CourseTeacherData>() {
        @Override
        public CourseTeacherData createFromParcel(Parcel source) {
            return new CourseTeacherData(source);
        }

        @Override
        public CourseTeacherData[] newArray(int size) {
            return new CourseTeacherData[size];
        }
    };
}
