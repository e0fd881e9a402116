package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reply (invitation) kept in the recycle bin: its text, its images as one ";"-separated string,
 * its time and its author.
 */
public class InvitationBean implements Parcelable {

    private long id;
    private String content;
    private String content_imgs;
    private long create_time;
    private String createrName;
    private long createrPuid;
    private int creater_id;

    public InvitationBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_imgs() {
        return content_imgs;
    }

    public void setContent_imgs(String content_imgs) {
        this.content_imgs = content_imgs;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getCreaterName() {
        return createrName;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public long getCreaterPuid() {
        return createrPuid;
    }

    public void setCreaterPuid(long createrPuid) {
        this.createrPuid = createrPuid;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.content);
        dest.writeString(this.content_imgs);
        dest.writeLong(this.create_time);
        dest.writeString(this.createrName);
        dest.writeLong(this.createrPuid);
        dest.writeInt(this.creater_id);
    }

    protected InvitationBean(Parcel in) {
        this.id = in.readLong();
        this.content = in.readString();
        this.content_imgs = in.readString();
        this.create_time = in.readLong();
        this.createrName = in.readString();
        this.createrPuid = in.readLong();
        this.creater_id = in.readInt();
    }

    public static final Creator<InvitationBean> CREATOR = new Creator<InvitationBean>() {
        @Override
        public InvitationBean createFromParcel(Parcel source) {
            return new InvitationBean(source);
        }

        @Override
        public InvitationBean[] newArray(int size) {
            return new InvitationBean[size];
        }
    };
}
