package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current user's permissions on a topic or note (JSON "userAuth"): on the topic itself, on
 * its replies and on the group it lies in. Any part may be null when the server leaves it out.
 */
public class UserAuth implements Parcelable {

    public OperationAuth operationAuth;
    public ReplyAuth replyAuth;
    public GroupAuth groupAuth;

    public UserAuth() {
    }

    public OperationAuth getOperationAuth() {
        return operationAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public ReplyAuth getReplyAuth() {
        return replyAuth;
    }

    public void setReplyAuth(ReplyAuth replyAuth) {
        this.replyAuth = replyAuth;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.operationAuth, flags);
        dest.writeParcelable(this.replyAuth, flags);
        dest.writeParcelable(this.groupAuth, flags);
    }

    protected UserAuth(Parcel in) {
        this.operationAuth = in.readParcelable(OperationAuth.class.getClassLoader());
        this.replyAuth = in.readParcelable(ReplyAuth.class.getClassLoader());
        this.groupAuth = in.readParcelable(GroupAuth.class.getClassLoader());
    }

    public static final Creator<UserAuth> CREATOR = new Creator<UserAuth>() {
        @Override
        public UserAuth createFromParcel(Parcel source) {
            return new UserAuth(source);
        }

        @Override
        public UserAuth[] newArray(int size) {
            return new UserAuth[size];
        }
    };
}
