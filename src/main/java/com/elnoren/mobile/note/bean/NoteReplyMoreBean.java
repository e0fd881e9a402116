package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.TopicReply;

/**
 * The "more replies" row that ends a reply's shown sub-replies; it carries the reply whose other
 * sub-replies a tap loads.
 */
public class NoteReplyMoreBean implements Parcelable {

    public static final Creator<NoteReplyMoreBean> CREATOR = new Creator<NoteReplyMoreBean>() {
        @Override
        public NoteReplyMoreBean createFromParcel(Parcel in) {
            return new NoteReplyMoreBean(in);
        }

        @Override
        public NoteReplyMoreBean[] newArray(int size) {
            return new NoteReplyMoreBean[size];
        }
    };

    private TopicReply topicReply;

    public NoteReplyMoreBean() {
    }

    public NoteReplyMoreBean(TopicReply topicReply) {
        this.topicReply = topicReply;
    }

    protected NoteReplyMoreBean(Parcel in) {
        topicReply = in.readParcelable(TopicReply.class.getClassLoader());
    }

    public TopicReply getTopicReply() {
        return topicReply;
    }

    public void setTopicReply(TopicReply topicReply) {
        this.topicReply = topicReply;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(topicReply, flags);
    }
}
