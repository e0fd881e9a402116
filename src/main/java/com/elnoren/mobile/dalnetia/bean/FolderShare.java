package com.elnoren.mobile.dalnetia.bean;

import android.arch.persistence.room.Embedded;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The share of a cloud-disk folder or file: its owner, share id, link and validity, and for a
 * shared read-write folder the rw part (invite code, join page, the folder's resid). Stored in
 * cloud_belrafen as "folder_share_" columns; the rw part adds "folder_share_rw_" to each name.
 */
public class FolderShare implements Parcelable {
    public String owner;
    public String restype;
    public String fType;
    public String weburl;
    public String name;
    public String shareid;
    public String end;
    public String type;
    public long begin;
    @Embedded(prefix = "folder_share_rw_")
    public Rw rw;

    public FolderShare() {
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getRestype() {
        return restype;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public String getFType() {
        return fType;
    }

    public void setFType(String fType) {
        this.fType = fType;
    }

    public String getWeburl() {
        return weburl;
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShareid() {
        return shareid;
    }

    public void setShareid(String shareid) {
        this.shareid = shareid;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getBegin() {
        return begin;
    }

    public void setBegin(long begin) {
        this.begin = begin;
    }

    public Rw getRw() {
        return rw;
    }

    public void setRw(Rw rw) {
        this.rw = rw;
    }

    /**
     * The read-write part of a shared folder: how others join it and which folder it is.
     */
    public static class Rw implements Parcelable {
        public String joinpage;
        public String inviteCode;
        public String shareid;
        public long startTime;
        public long endTime;
        public String resid;

        public Rw() {
        }

        public String getJoinpage() {
            return joinpage;
        }

        public void setJoinpage(String joinpage) {
            this.joinpage = joinpage;
        }

        public String getInviteCode() {
            return inviteCode;
        }

        public void setInviteCode(String inviteCode) {
            this.inviteCode = inviteCode;
        }

        public String getShareid() {
            return shareid;
        }

        public void setShareid(String shareid) {
            this.shareid = shareid;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public String getResid() {
            return resid;
        }

        public void setResid(String resid) {
            this.resid = resid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.joinpage);
            dest.writeString(this.inviteCode);
            dest.writeString(this.shareid);
            dest.writeLong(this.startTime);
            dest.writeLong(this.endTime);
            dest.writeString(this.resid);
        }

        protected Rw(Parcel in) {
            this.joinpage = in.readString();
            this.inviteCode = in.readString();
            this.shareid = in.readString();
            this.startTime = in.readLong();
            this.endTime = in.readLong();
            this.resid = in.readString();
        }

        public static final Creator<Rw> CREATOR = new Creator<Rw>() {
            @Override
            public Rw createFromParcel(Parcel source) {
                return new Rw(source);
            }

            @Override
            public Rw[] newArray(int size) {
                return new Rw[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.owner);
        dest.writeString(this.restype);
        dest.writeString(this.fType);
        dest.writeString(this.weburl);
        dest.writeString(this.name);
        dest.writeString(this.shareid);
        dest.writeString(this.end);
        dest.writeString(this.type);
        dest.writeLong(this.begin);
        dest.writeParcelable(this.rw, flags);
    }

    protected FolderShare(Parcel in) {
        this.owner = in.readString();
        this.restype = in.readString();
        this.fType = in.readString();
        this.weburl = in.readString();
        this.name = in.readString();
        this.shareid = in.readString();
        this.end = in.readString();
        this.type = in.readString();
        this.begin = in.readLong();
        this.rw = in.readParcelable(Rw.class.getClassLoader());
    }

    public static final Creator<FolderShare> CREATOR = new Creator<FolderShare>() {
        @Override
        public FolderShare createFromParcel(Parcel source) {
            return new FolderShare(source);
        }

        @Override
        public FolderShare[] newArray(int size) {
            return new FolderShare[size];
        }
    };
}
