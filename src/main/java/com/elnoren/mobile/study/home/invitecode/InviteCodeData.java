/*
 * Wraps a list of InviteCode entries with a key string and two integer flags, parceled as one
 * unit. Each list entry uses InviteCode's own parcel format through its CREATOR.
 */
package com.elnoren.mobile.study.home.invitecode;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class InviteCodeData implements Parcelable
{
    public String encKey;
    public int hasUnithp;
    public int hasDelete;
    public List<InviteCode> list;

    public String getEncKey() {
        return encKey;
    }

    public int getHasUnithp() {
        return hasUnithp;
    }

    public int getHasDelete() {
        return hasDelete;
    }

    public List<InviteCode> getList() {
        return list;
    }

    public void setEncKey(String encKey) {
        this.encKey = encKey;
    }

    public void setHasDelete(int hasDelete) {
        this.hasDelete = hasDelete;
    }

    public void setHasUnithp(int hasUnithp) {
        this.hasUnithp = hasUnithp;
    }

    public void setList(List<InviteCode> list) {
        this.list = list;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.encKey);
        dest.writeInt(this.hasUnithp);
        dest.writeInt(this.hasDelete);
        // writeTypedList calls each entry's writeToParcel; a null list is written so that the
        // reading side gets null back.
        dest.writeTypedList(this.list);
    }

    public InviteCodeData()
    {
    }

    public InviteCodeData(Parcel in)
    {
        this.encKey = in.readString();
        this.hasUnithp = in.readInt();
        this.hasDelete = in.readInt();
        // Matches writeToParcel: one string, two ints, then the typed list rebuilt with
        // InviteCode.CREATOR.
        this.list = in.createTypedArrayList(InviteCode.CREATOR);
    }

    public static final Parcelable.Creator<InviteCodeData> CREATOR = new Parcelable.Creator<InviteCodeData>()
    {
        @Override
        public InviteCodeData createFromParcel(Parcel source)
        {
            return new InviteCodeData(source);
        }

        @Override
        public InviteCodeData[] newArray(int size)
        {
            return new InviteCodeData[size];
        }
    };
}
