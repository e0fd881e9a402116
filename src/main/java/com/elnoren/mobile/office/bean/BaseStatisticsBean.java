/*
 * Holds one statistics record and passes it between Android components as a Parcelable. The Parcel
 * constructor and writeToParcel form a pair: CREATOR calls the constructor, which reads fields in
 * exactly the order writeToParcel writes them, so adding or moving a field means editing both in
 * step. Fields are public and have getters only, so callers set values by writing the fields
 * directly.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class BaseStatisticsBean implements Parcelable {

    public String cause;
    public int deptId;
    public long edate;
    public int id;
    public long inserttime;
    public int lday;
    public int lhour;
    public int lminute;
    public List<String> picture;
    public long sdate;
    public int uid;
    public String uname;
    public long updatetime;

    public String linkUrl;

    public BaseStatisticsBean() {
    }

    /**
     * Reads fourteen values in write order; a mismatch would not fail but would shift each later
     * value into the wrong field.
     */
    public BaseStatisticsBean(Parcel in) {
        cause = in.readString();
        deptId = in.readInt();
        edate = in.readLong();
        id = in.readInt();
        inserttime = in.readLong();
        lday = in.readInt();
        lhour = in.readInt();
        lminute = in.readInt();
        // A list written as null by writeList comes back null here, so picture may be null after a
        // round trip.
        picture = in.readArrayList(String.class.getClassLoader());
        sdate = in.readLong();
        uid = in.readInt();
        uname = in.readString();
        updatetime = in.readLong();
        linkUrl = in.readString();
    }

    public static final Creator<BaseStatisticsBean> CREATOR = new Creator<BaseStatisticsBean>() {
        @Override
        public BaseStatisticsBean createFromParcel(Parcel in) {
            return new BaseStatisticsBean(in);
        }

        @Override
        public BaseStatisticsBean[] newArray(int size) {
            return new BaseStatisticsBean[size];
        }
    };

    public String getCause() {
        return cause;
    }

    public int getDeptId() {
        return deptId;
    }

    public long getEdate() {
        return edate;
    }

    public int getId() {
        return id;
    }

    public long getInserttime() {
        return inserttime;
    }

    public int getLday() {
        return lday;
    }

    public int getLhour() {
        return lhour;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public int getLminute() {
        return lminute;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in this bean.
     */
    public List<String> getPicture() {
        return picture;
    }

    public long getSdate() {
        return sdate;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cause);
        dest.writeInt(deptId);
        dest.writeLong(edate);
        dest.writeInt(id);
        dest.writeLong(inserttime);
        dest.writeInt(lday);
        dest.writeInt(lhour);
        dest.writeInt(lminute);
        // writeList tags each element with its type, and the matching readArrayList in the
        // constructor uses those tags to rebuild the strings.
        dest.writeList(picture);
        dest.writeLong(sdate);
        dest.writeInt(uid);
        dest.writeString(uname);
        dest.writeLong(updatetime);
        dest.writeString(linkUrl);
    }
}
