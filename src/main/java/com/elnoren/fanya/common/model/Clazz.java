package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.core.common.data.json.JsonParser;

/**
 * A class of a course: its ids, chat and group (bbs) ids, state and the course it belongs to.
 * Field names are the keys of the course server's JSON.
 */
public class Clazz extends BaseGearBean implements Parcelable {

    public String name;
    public String courseid;
    public String chatid;
    public String bbsid;
    public String cpi;
    public String knowledgeId;
    public String begindate;
    public String creatorname;
    public String speakerid;
    public String speakername;
    public int state;
    public int isfiled;
    public int isretire;
    public int studentcount;
    public int comeFrom;
    public int roletype;
    public int classscore;
    public int unReadNum;
    public int showThesis;
    public long lastUnreadTime;
    public boolean isstart;
    public boolean hasSign;
    public Course course;

    public Clazz() {
    }

    /**
     * Reads the course the server nests in the class, the first of its course list.
     */
    @Override
    public void parseJsonData() {
        List<Course> courses = new JsonParser<Course>(Course.class).parseArray(optDataArray("course"));
        if (!courses.isEmpty()) {
            course = courses.get(0);
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * A copy of this class's own fields; the course is shared, not copied.
     */
    public Clazz copy() {
        Clazz clazz = new Clazz();
        clazz.id = id;
        clazz.name = name;
        clazz.courseid = courseid;
        clazz.chatid = chatid;
        clazz.bbsid = bbsid;
        clazz.cpi = cpi;
        clazz.knowledgeId = knowledgeId;
        clazz.begindate = begindate;
        clazz.creatorname = creatorname;
        clazz.speakerid = speakerid;
        clazz.speakername = speakername;
        clazz.state = state;
        clazz.isfiled = isfiled;
        clazz.isretire = isretire;
        clazz.studentcount = studentcount;
        clazz.comeFrom = comeFrom;
        clazz.roletype = roletype;
        clazz.classscore = classscore;
        clazz.unReadNum = unReadNum;
        clazz.showThesis = showThesis;
        clazz.lastUnreadTime = lastUnreadTime;
        clazz.isstart = isstart;
        clazz.hasSign = hasSign;
        clazz.course = course;
        return clazz;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFields(dest);
        dest.writeParcelable(course, flags);
    }

    /**
     * Writes everything but the course; {@link Course} uses it for its class list, whose classes
     * point back to it.
     */
    void writeFields(Parcel dest) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(courseid);
        dest.writeString(chatid);
        dest.writeString(bbsid);
        dest.writeString(cpi);
        dest.writeString(knowledgeId);
        dest.writeString(begindate);
        dest.writeString(creatorname);
        dest.writeString(speakerid);
        dest.writeString(speakername);
        dest.writeInt(state);
        dest.writeInt(isfiled);
        dest.writeInt(isretire);
        dest.writeInt(studentcount);
        dest.writeInt(comeFrom);
        dest.writeInt(roletype);
        dest.writeInt(classscore);
        dest.writeInt(unReadNum);
        dest.writeInt(showThesis);
        dest.writeLong(lastUnreadTime);
        dest.writeByte(isstart ? (byte) 1 : (byte) 0);
        dest.writeByte(hasSign ? (byte) 1 : (byte) 0);
    }

    Clazz(Parcel in, boolean withCourse) {
        id = in.readString();
        name = in.readString();
        courseid = in.readString();
        chatid = in.readString();
        bbsid = in.readString();
        cpi = in.readString();
        knowledgeId = in.readString();
        begindate = in.readString();
        creatorname = in.readString();
        speakerid = in.readString();
        speakername = in.readString();
        state = in.readInt();
        isfiled = in.readInt();
        isretire = in.readInt();
        studentcount = in.readInt();
        comeFrom = in.readInt();
        roletype = in.readInt();
        classscore = in.readInt();
        unReadNum = in.readInt();
        showThesis = in.readInt();
        lastUnreadTime = in.readLong();
        isstart = in.readByte() != 0;
        hasSign = in.readByte() != 0;
        if (withCourse) {
            course = in.readParcelable(Course.class.getClassLoader());
        }
    }

    public static final Creator<Clazz> CREATOR = new Creator<Clazz>() {
        @Override
        public Clazz createFromParcel(Parcel source) {
            return new Clazz(source, true);
        }

        @Override
        public Clazz[] newArray(int size) {
            return new Clazz[size];
        }
    };
}
