/*
 * Holds the current user's role as a single int and carries it between components as a Parcelable,
 * while isManager and isCustomerService compare it against the two role constants.
 */
package com.elnoren.mobile.main.Model;

import android.os.Parcel;
import android.os.Parcelable;

public class CurrentUserAuth implements Parcelable  {

    /**
     * 管理角色
     */
    public static final int MANAGE_ROLE = 1;

    /**
     * 客服角色
     */
    public static final int SERVICE_ROLE = 2;

    /**
     * Any int is accepted, and a new instance starts at 0, so a value other than MANAGE_ROLE or
     * SERVICE_ROLE makes both role checks return false.
     */
    public int role;



    public int getRole() {
        return role;
    }

    /**
     * 是否属于管理角色
     */
    public boolean isManager() {
        return role == MANAGE_ROLE;
    }

    /**
     * 是否属于客服角色
     */
    public boolean isCustomerService() {
        return role == SERVICE_ROLE;
    }



    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Reads exactly the one int that writeToParcel writes, so the two must change together.
     */
    public CurrentUserAuth(Parcel in) {
        role = in.readInt();
    }

    public CurrentUserAuth() {
    }

    public static final Creator<CurrentUserAuth> CREATOR = new Creator<CurrentUserAuth>() {
        @Override
        public CurrentUserAuth createFromParcel(Parcel in) {
            return new CurrentUserAuth(in);
        }

        @Override
        public CurrentUserAuth[] newArray(int size) {
            return new CurrentUserAuth[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(role);
    }
}
