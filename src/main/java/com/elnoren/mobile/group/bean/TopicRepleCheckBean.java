/*
 * Carries a topic reply-check record between Android components as a Parcelable: five strings plus
 * an optional nested BbsInvitation. writeToParcel and both readers use one fixed field order: the
 * invitation first, then circleName, pic, title, uuid and content. writeInvitation and
 * readInvitation put the invitation behind an int presence marker, so a null invitation comes back
 * as null.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TopicRepleCheckBean implements Parcelable {


    public BbsInvitation bbsInvitation;
    public String circleName;
    public String pic;
    public String title;
    public String uuid;
    public String content;

    public TopicRepleCheckBean() {
    }


    public BbsInvitation getBbsInvitation() {
        return bbsInvitation;
    }

    public String getCircleName() {
        return circleName;
    }

    public String getContent() {
        return content;
    }

    public String getPic() {
        return pic;
    }

    public String getTitle() {
        return title;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back purely by position, so any reordering here must be mirrored
        // in readFromParcel and the Parcel constructor.
        writeInvitation(dest);
        dest.writeString(this.circleName);
        dest.writeString(this.pic);
        dest.writeString(this.title);
        dest.writeString(this.uuid);
        dest.writeString(this.content);
    }

    /**
     * Uses the same read sequence as the Parcel constructor and overwrites all six fields of this
     * instance, so the Parcel must be positioned at the start of a record written by
     * writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.bbsInvitation = readInvitation(source);
        this.circleName = source.readString();
        this.pic = source.readString();
        this.title = source.readString();
        this.uuid = source.readString();
        this.content = source.readString();
    }

    public TopicRepleCheckBean(Parcel source) {
        this.bbsInvitation = readInvitation(source);
        this.circleName = source.readString();
        this.pic = source.readString();
        this.title = source.readString();
        this.uuid = source.readString();
        this.content = source.readString();
    }

    private void writeInvitation(Parcel dest) {
        // A null invitation writes only the marker 0. A bean without one therefore takes one int
        // followed by the five strings.
        if (this.bbsInvitation == null) {
            dest.writeInt(0);
            return;
        }
        dest.writeInt(1);
        dest.writeString(this.bbsInvitation.bbsid);
        dest.writeLong(this.bbsInvitation.createTime);
        dest.writeString(this.bbsInvitation.title);
        dest.writeString(this.bbsInvitation.content);
        dest.writeString(this.bbsInvitation.pic);
        dest.writeLong(this.bbsInvitation.updateTime);
    }

    /**
     * Consumes the marker and, when it is anything but 0, reads six values in writeInvitation's
     * order: bbsid, createTime, title, content, pic, updateTime.
     */
    private BbsInvitation readInvitation(Parcel source) {
        if (source.readInt() == 0) {
            return null;
        }
        // BbsInvitation is an inner class, so this object is bound to the bean doing the read.
        // Code outside the bean needs an enclosing bean instance to construct one.
        BbsInvitation invitation = new BbsInvitation();
        invitation.bbsid = source.readString();
        invitation.createTime = source.readLong();
        invitation.title = source.readString();
        invitation.content = source.readString();
        invitation.pic = source.readString();
        invitation.updateTime = source.readLong();
        return invitation;
    }

    public static final Parcelable.Creator<TopicRepleCheckBean> CREATOR = new Parcelable.Creator<TopicRepleCheckBean>() {
        @Override
        public TopicRepleCheckBean createFromParcel(Parcel source) {
            return new TopicRepleCheckBean(source);
        }

        @Override
        public TopicRepleCheckBean[] newArray(int size) {
            return new TopicRepleCheckBean[size];
        }
    };


    /**
     * Not Parcelable itself; it travels only through the outer bean's writeInvitation and
     * readInvitation, so a new field here needs matching write and read lines there.
     */
    public class BbsInvitation {
        public String bbsid;
        public long createTime;
        public String title;
        public String content;
        public String pic;
        public long updateTime;

        public String getBbsid() {
            return bbsid;
        }

        public long getCreateTime() {
            return createTime;
        }

        public String getTitle2() {
            return title;
        }

        public String getContent2() {
            return content;
        }

        public String getPic2() {
            return pic;
        }

        public long getUpdateTime() {
            return updateTime;
        }
    }

}
