/*
 * Holds one entry of the list that PannelTopConfig carries: a logo string, a name, an int state
 * and a message type. Android can pass it between components through a Parcel. writeToParcel and
 * the Parcel constructor must handle the four fields in the same order (logo, name, state,
 * msgType), because a Parcel stores no field names. CREATOR is the hook Android uses to rebuild
 * instances and arrays from that stream.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

public class PannelTopBntInfo implements Parcelable {
    public String logo;//图标URL
    public String name;
    public int state;
    public String msgType;
    /**
     * Leaves every field at its Java default: all three strings null and state 0.
     */
    public PannelTopBntInfo(){}
    public PannelTopBntInfo(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public String getMsgType() {
        return msgType;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format. The Parcel constructor reads in exactly this sequence, so
        // adding or moving a field means changing both places together.
        dest.writeString(this.logo);
        dest.writeString(this.name);
        dest.writeInt(this.state);
        dest.writeString(this.msgType);
    }
    /**
     * Reads the fields back in the order writeToParcel wrote them; a string written as null reads
     * back as null.
     */
    public PannelTopBntInfo(Parcel parcel){
        this.logo=parcel.readString();
        this.name=parcel.readString();
        this.state=parcel.readInt();
        this.msgType=parcel.readString();
    }
    /**
     * Required by Parcelable; PannelTopConfig passes it to createTypedArrayList to rebuild each
     * list element through the Parcel constructor above.
     */
    public static final Creator<PannelTopBntInfo> CREATOR = new Parcelable.Creator<PannelTopBntInfo>() {
        @Override
        public PannelTopBntInfo createFromParcel(Parcel parcel) {
            return new PannelTopBntInfo(parcel);
        }

        @Override
        public PannelTopBntInfo[] newArray(int size) {
            return new PannelTopBntInfo[size];
        }
    };
}
