/*
 * Holds one limit-link entry: an int id, an int type, a string value and the uuid of the SenType
 * it belongs to. It is parcelled as two ints followed by two strings.
 */
package com.elnoren.mobile.chat.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class LimiteLinkData implements Parcelable {
    public static final Creator<LimiteLinkData> CREATOR = new Creator<LimiteLinkData>() {
        @Override
        public LimiteLinkData createFromParcel(Parcel in) {
            return new LimiteLinkData(in);
        }

        @Override
        public LimiteLinkData[] newArray(int size) {
            return new LimiteLinkData[size];
        }
    };
    public int id;
    public int type;
    public String value;
    public String senTypeUuid;

    public LimiteLinkData() {
    }

    public int getId() {
        return id;
    }

    public String getSenTypeUuid() {
        return senTypeUuid;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    /**
     * Refills an existing instance with the same four reads, in the same order, as the Parcel
     * constructor, so reusing an object gives the same result as creating a new one.
     */
    public void readFromParcel(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        value = in.readString();
        senTypeUuid = in.readString();
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSenTypeUuid(String senTypeUuid) {
        this.senTypeUuid = senTypeUuid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both readFromParcel and the Parcel constructor expect the order id, type, value,
     * senTypeUuid. Reordering here alone would shift the strings into the wrong fields.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(value);
        dest.writeString(senTypeUuid);
    }

    public LimiteLinkData(Parcel in) {
        id = in.readInt();
        type = in.readInt();
        value = in.readString();
        senTypeUuid = in.readString();
    }

}
