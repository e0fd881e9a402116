package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.core.common.data.json.JsonParser;
import app.imaging.GsonProvider;

/**
 * A course with its classes, chapters and settings. Field names are the keys of the course
 * server's JSON.
 */
public class Course extends BaseGearBean implements Parcelable {

    public String name;
    public String imageurl;
    public String teacherfactor;
    public String bbsid;
    public String objectid;
    public String cpi;
    public String fid;
    public String courseSquareUrl;
    public String schools;
    public String personid;
    public String bulletformat;
    public String createrid;
    public String creator;
    public String description;
    public String infocontent;
    public int isMirror;
    public int role;
    public int roletype;
    public int mappingcourseid;
    public int isCourseSquare;
    public int coursestate;
    public int classscore;
    public int charge;
    public int jobcount;
    public int jobFinishCount;
    public int app;
    public int chaptertype;
    public boolean canStudy;
    public CourseSetting coursesetting;
    public ArrayList<Clazz> clazzList = new ArrayList<>();
    public List<Knowledge> chapterList = new ArrayList<>();
    public Map<String, List<Knowledge>> chapterMap;
    public List<Knowledge> chapterRootList;

    public Course() {
    }

    /**
     * Reads the classes (clazz), chapters (knowledge) and settings (coursesetting) the server nests
     * in the course.
     */
    @Override
    public void parseJsonData() {
        clazzList = new JsonParser<Clazz>(Clazz.class).parseArray(optDataArray("clazz"));
        chapterList = new JsonParser<Knowledge>(Knowledge.class).parseArray(optDataArray("knowledge"));
        JSONArray settings = optDataArray("coursesetting");
        if (settings != null) {
            coursesetting = new CourseSetting();
            coursesetting.setData(GsonProvider.getGson().<List<CourseSetting.Setting>>fromJson(settings.toString(),
                    new TypeToken<List<CourseSetting.Setting>>() {
                    }.getType()));
        }
    }

    public String getId() {
        return id;
    }

    /**
     * Puts the chapters in their own order (see {@link Knowledge#compareTo}).
     */
    public void sortKnowledge() {
        if (chapterList != null && !chapterList.isEmpty()) {
            Collections.sort(chapterList);
        }
    }

    /**
     * The course can be looked at but not studied: no chapter opens.
     */
    public void justSeeStatus() {
        setShowStatus(chapterList, KnowledgeShowStatus.CAN_NOT_LOOK);
    }

    /**
     * The class has not started: every chapter is locked.
     */
    public void closeStatus() {
        setShowStatus(chapterList, KnowledgeShowStatus.LOCK);
    }

    /**
     * Works out each chapter's status for a student of the class: chapters the teacher closed or
     * timed are locked, chapters with unfinished tasks (the server's count, jobUnfinishedCount)
     * show the count, chapters whose tasks are all done are read, the rest are open.
     */
    public void calShowStatus(Clazz clazz) {
        calShowStatus(chapterList);
    }

    private static void calShowStatus(List<Knowledge> knowledgeList) {
        if (knowledgeList == null) {
            return;
        }
        for (Knowledge knowledge : knowledgeList) {
            if ("close".equals(knowledge.status) || "time".equals(knowledge.status)) {
                knowledge.setShowStatus(KnowledgeShowStatus.LOCK);
            } else if (knowledge.jobUnfinishedCount > 0) {
                knowledge.setShowStatus(KnowledgeShowStatus.JOB_NOT_OVER);
            } else if (knowledge.jobcount > 0) {
                knowledge.setShowStatus(KnowledgeShowStatus.ALREADY_READ);
            } else {
                knowledge.setShowStatus(KnowledgeShowStatus.OPEN);
            }
            calShowStatus(knowledge.childList);
        }
    }

    private static void setShowStatus(List<Knowledge> knowledgeList, KnowledgeShowStatus status) {
        if (knowledgeList == null) {
            return;
        }
        for (Knowledge knowledge : knowledgeList) {
            knowledge.setShowStatus(status);
            setShowStatus(knowledge.childList, status);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageurl);
        dest.writeString(teacherfactor);
        dest.writeString(bbsid);
        dest.writeString(objectid);
        dest.writeString(cpi);
        dest.writeString(fid);
        dest.writeString(courseSquareUrl);
        dest.writeString(schools);
        dest.writeString(personid);
        dest.writeString(bulletformat);
        dest.writeString(createrid);
        dest.writeString(creator);
        dest.writeString(description);
        dest.writeString(infocontent);
        dest.writeInt(isMirror);
        dest.writeInt(role);
        dest.writeInt(roletype);
        dest.writeInt(mappingcourseid);
        dest.writeInt(isCourseSquare);
        dest.writeInt(coursestate);
        dest.writeInt(classscore);
        dest.writeInt(charge);
        dest.writeInt(jobcount);
        dest.writeInt(jobFinishCount);
        dest.writeInt(app);
        dest.writeInt(chaptertype);
        dest.writeByte(canStudy ? (byte) 1 : (byte) 0);
        dest.writeParcelable(coursesetting, flags);
        // The classes point back to this course, so they are written without it and re-linked
        // when read.
        dest.writeInt(clazzList != null ? clazzList.size() : -1);
        if (clazzList != null) {
            for (Clazz clazz : clazzList) {
                clazz.writeFields(dest);
            }
        }
        // Chapters are not Parcelable; they travel as JSON.
        dest.writeString(chapterList != null ? new Gson().toJson(chapterList) : null);
    }

    protected Course(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageurl = in.readString();
        teacherfactor = in.readString();
        bbsid = in.readString();
        objectid = in.readString();
        cpi = in.readString();
        fid = in.readString();
        courseSquareUrl = in.readString();
        schools = in.readString();
        personid = in.readString();
        bulletformat = in.readString();
        createrid = in.readString();
        creator = in.readString();
        description = in.readString();
        infocontent = in.readString();
        isMirror = in.readInt();
        role = in.readInt();
        roletype = in.readInt();
        mappingcourseid = in.readInt();
        isCourseSquare = in.readInt();
        coursestate = in.readInt();
        classscore = in.readInt();
        charge = in.readInt();
        jobcount = in.readInt();
        jobFinishCount = in.readInt();
        app = in.readInt();
        chaptertype = in.readInt();
        canStudy = in.readByte() != 0;
        coursesetting = in.readParcelable(CourseSetting.class.getClassLoader());
        int clazzCount = in.readInt();
        if (clazzCount >= 0) {
            clazzList = new ArrayList<>();
            for (int i = 0; i < clazzCount; i++) {
                Clazz clazz = new Clazz(in, false);
                clazz.course = this;
                clazzList.add(clazz);
            }
        } else {
            clazzList = null;
        }
        String chapters = in.readString();
        chapterList = chapters != null
                ? new Gson().<List<Knowledge>>fromJson(chapters, new TypeToken<List<Knowledge>>() {
                }.getType())
                : null;
    }

    public static final Creator<Course> CREATOR = new Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel source) {
            return new Course(source);
        }

        @Override
        public Course[] newArray(int size) {
            return new Course[size];
        }
    };
}
