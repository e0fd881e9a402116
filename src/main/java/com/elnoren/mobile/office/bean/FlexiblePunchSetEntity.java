/*
 * Holds a flexible punch setting (an on/off flag, two hour-minute strings and an integer type) and
 * carries it between Android components through Parcel. writeToParcel and the Parcel constructor
 * must handle the same four fields in the same order: open, workHourMin, offWorkHourMin,
 * effectiveType. CREATOR sends unparcelling through that constructor.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FlexiblePunchSetEntity implements Parcelable {

    public static final Creator<FlexiblePunchSetEntity> CREATOR = new Creator<FlexiblePunchSetEntity>() {
        @Override
        public FlexiblePunchSetEntity createFromParcel(Parcel in) {
            return new FlexiblePunchSetEntity(in);
        }

        @Override
        public FlexiblePunchSetEntity[] newArray(int size) {
            return new FlexiblePunchSetEntity[size];
        }
    };

    /**
     * Written to the parcel as one byte, 1 for true and 0 for false; reading treats any nonzero
     * byte as true.
     */
    public boolean open;

    /**
     * Kept as text, not as a parsed time, so its format is whatever the caller stores; a null is
     * written and read back as null.
     */
    public String  workHourMin;
    public String  offWorkHourMin;
    public int     effectiveType;

    public int getEffectiveType() {
        return effectiveType;
    }

    public String getOffWorkHourMin() {
        return offWorkHourMin;
    }

    public String getWorkHourMin() {
        return workHourMin;
    }

    public boolean isOpen() {
        return open;
    }

    public void setEffectiveType(int effectiveType) {
        this.effectiveType = effectiveType;
    }

    public void setOffWorkHourMin(String offWorkHourMin) {
        this.offWorkHourMin = offWorkHourMin;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public void setWorkHourMin(String workHourMin) {
        this.workHourMin = workHourMin;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (open ? 1 : 0));
        dest.writeString(workHourMin);
        dest.writeString(offWorkHourMin);
        dest.writeInt(effectiveType);
    }
    /**
     * Leaves open false, both strings null and effectiveType 0, for callers that fill the fields
     * through the setters.
     */
    public FlexiblePunchSetEntity() {
    }

    public FlexiblePunchSetEntity(Parcel in) {
        open = in.readByte() != 0;
        workHourMin = in.readString();
        offWorkHourMin = in.readString();
        effectiveType = in.readInt();
    }

}
