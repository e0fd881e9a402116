/*
 * Carries an attendance schedule, its list of schedule groups and a long time value between
 * Android components as a Parcelable. The Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: schedule, then group list, then the long. Any new field has to be
 * added at the same position in both methods.
 */
package com.elnoren.mobile.office.apiresponse;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.office.bean.AttendanceRules;
import com.elnoren.mobile.office.bean.AttendanceScheduleGroup;

import java.util.List;

public class AttendanceRulesBean implements Parcelable {
    public final AttendanceRules attendSchedule;

    public final List<AttendanceScheduleGroup> attendScheduleGroup;

    /**
     * This is the only field that can change after construction; the schedule and group list are
     * final and are set only by the Parcel constructor.
     */
    public long currentTime;

    public AttendanceRulesBean(Parcel in) {
        attendSchedule = in.readParcelable(AttendanceRules.class.getClassLoader());
        // createTypedArrayList returns null when a null list was written, because writeTypedList
        // stores a negative length for null. So this field can be null after unparcelling.
        attendScheduleGroup = in.createTypedArrayList(AttendanceScheduleGroup.CREATOR);
        currentTime = in.readLong();
    }

    public static final Creator<AttendanceRulesBean> CREATOR = new Creator<AttendanceRulesBean>() {
        @Override
        public AttendanceRulesBean createFromParcel(Parcel in) {
            return new AttendanceRulesBean(in);
        }

        @Override
        public AttendanceRulesBean[] newArray(int size) {
            return new AttendanceRulesBean[size];
        }
    };

    public AttendanceRules getAttendSchedule() {
        return attendSchedule;
    }

    public List<AttendanceScheduleGroup> getAttendScheduleGroup() {
        return attendScheduleGroup;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(attendSchedule, flags);
        // The group list needs AttendanceScheduleGroup.CREATOR on the read side, which is why it
        // is written as a typed list and not as a generic one.
        dest.writeTypedList(attendScheduleGroup);
        dest.writeLong(currentTime);
    }
}
