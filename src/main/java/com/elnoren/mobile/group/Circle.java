/*
 * Carries a circle's id, name and link flag between Android components as a Parcelable.
 * writeToParcel and readFromParcel handle the same three fields in the same order: int, string,
 * int. CREATOR rebuilds each instance through the Parcel constructor.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

public class Circle implements Parcelable
{

    public int cId;
    public String cName;
    /**
     * Starts at -1 only for objects made with the no-argument constructor; the Parcel constructor
     * overwrites it with whatever value was written.
     */
    public int showCircleLink = -1;

    public int getShowCircleLink()
    {
        return showCircleLink;
    }

    public int getcId()
    {
        return cId;
    }

    public String getcName()
    {
        return cName;
    }

    /**
     * Must read in exactly the order writeToParcel writes. Reordering either method without the
     * other shifts the string into an int slot and corrupts every later field.
     */
    public void readFromParcel(Parcel src)
    {
        cId = src.readInt();
        cName = src.readString();
        showCircleLink = src.readInt();
    }

    public void setShowCircleLink(int showCircleLink)
    {
        this.showCircleLink = showCircleLink;
    }

    public void setcId(int cId)
    {
        this.cId = cId;
    }

    public void setcName(String cName)
    {
        this.cName = cName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(cId);
        dest.writeString(cName);
        dest.writeInt(showCircleLink);
    }

    public static final Parcelable.Creator<Circle> CREATOR = new Parcelable.Creator<Circle>() {
        @Override
        public Circle createFromParcel(Parcel source)
        {
            return new Circle(source);
        }

        @Override
        public Circle[] newArray(int size)
        {
            return new Circle[size];
        }
    };

    public Circle(Parcel parcel) {
        readFromParcel(parcel);
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    public Circle()
    {

    }
}
