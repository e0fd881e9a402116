/*
 * Holds one lesson entry, made of course, class, lesson, note, location, meeting, teaching-plan
 * and button data, so it can be passed between Android components as a Parcelable. writeToParcel
 * writes all 33 fields in one fixed order, and the Parcel constructor reads them back in that same
 * order. The two nested button types parcel themselves and are embedded with writeParcelable and
 * readParcelable. CREATOR is the entry point the framework uses to rebuild instances. Fields are
 * public and also have setters, so either route changes the same state.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Curriculum implements Parcelable {

    /**
     * Every field is public and mutable, and none is checked. Strings stay null and ints stay 0
     * until something assigns them, and those defaults are also what gets parceled.
     */
    public String courseId;
    public String courseName;
    public String classId;
    public String className;
    public String lessonId;
    public String lessonConfigUuid;
    public String courseNoteTitle;
    public String courseNoteContent;
    public String attachmentArr;
    public String lessonTime;
    public String onlineLocationUrl;
    public String courseNoteCid;
    public String location;
    public String onlineLocation;
    public String meetCode;
    public String noteCid;
    public String teacherName;
    public String editUrl;
    public String teachPlanId;
    public String teachPlanPPT;
    public String teachPlanName;
    public String title;
    public String weeks;
    public String attendanceUrl;
    /**
     * Parceled as an int between attendanceUrl and fid. Keep that position if the write order
     * changes.
     */
    public int isMirror;
    public String fid;
    public int hasLocationHistory;// 0 没有轨迹 ；1有轨迹
    public int supportCXMeet;//0不支持 1支持学习通会议
    public int supportTXMeet;//0不支持 1支持腾讯会议
    public int showPunchButton;// 0不显示 ，1 显示
    /**
     * May be null. It is stored and parceled separately from showPunchButton, so nothing here
     * keeps the flag and the object consistent.
     */
    public PunchButton punchButton;
    public int showZhiBoButton;// 0不显示 ，1 显示
    public ZhiBoButton zhiBoButton;


    public void setTeachPlanId(String teachPlanId) {
        this.teachPlanId = teachPlanId;
    }

    public void setTeachPlanPPT(String teachPlanPPT) {
        this.teachPlanPPT = teachPlanPPT;
    }

    public void setTeachPlanName(String teachPlanName) {
        this.teachPlanName = teachPlanName;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getAttendanceUrl() {
        return attendanceUrl;
    }

    public void setAttendanceUrl(String attendanceUrl) {
        this.attendanceUrl = attendanceUrl;
    }

    public String getLessonConfigUuid() {
        return lessonConfigUuid;
    }

    public void setLessonConfigUuid(String lessonConfigUuid) {
        this.lessonConfigUuid = lessonConfigUuid;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getOnlineLocationUrl() {
        return onlineLocationUrl;
    }

    public void setOnlineLocationUrl(String onlineLocationUrl) {
        this.onlineLocationUrl = onlineLocationUrl;
    }

    public String getCourseNoteCid() {
        return courseNoteCid;
    }

    public void setCourseNoteCid(String courseNoteCid) {
        this.courseNoteCid = courseNoteCid;
    }

    public String getCourseNoteTitle() {
        return courseNoteTitle;
    }

    public void setCourseNoteTitle(String courseNoteTitle) {
        this.courseNoteTitle = courseNoteTitle;
    }

    public String getCourseNoteContent() {
        return courseNoteContent;
    }

    public void setCourseNoteContent(String courseNoteContent) {
        this.courseNoteContent = courseNoteContent;
    }

    public String getAttachmentArr() {
        return attachmentArr;
    }

    public void setAttachmentArr(String attachmentArr) {
        this.attachmentArr = attachmentArr;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getLessonTime() {
        return lessonTime;
    }

    public void setLessonTime(String lessonTime) {
        this.lessonTime = lessonTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getOnlineLocation() {
        return onlineLocation;
    }

    public void setOnlineLocation(String onlineLocation) {
        this.onlineLocation = onlineLocation;
    }

    public String getMeetCode() {
        return meetCode;
    }

    public void setMeetCode(String meetCode) {
        this.meetCode = meetCode;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getEditUrl() {
        return editUrl;
    }

    public void setEditUrl(String editUrl) {
        this.editUrl = editUrl;
    }

    public String getTeachPlanId() {
        return teachPlanId;
    }

    public String getTeachPlanPPT() {
        return teachPlanPPT;
    }

    public String getTeachPlanName() {
        return teachPlanName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public String getFid() {
        return fid;
    }

    public int getHasLocationHistory() {
        return hasLocationHistory;
    }

    public void setHasLocationHistory(int hasLocationHistory) {
        this.hasLocationHistory = hasLocationHistory;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public int getSupportCXMeet() {
        return supportCXMeet;
    }

    public void setSupportCXMeet(int supportCXMeet) {
        this.supportCXMeet = supportCXMeet;
    }

    public int getSupportTXMeet() {
        return supportTXMeet;
    }

    public void setSupportTXMeet(int supportTXMeet) {
        this.supportTXMeet = supportTXMeet;
    }

    public int getShowPunchButton() {
        return showPunchButton;
    }

    public PunchButton getPunchButton() {
        return punchButton;
    }

    public void setPunchButton(PunchButton punchButton) {
        this.punchButton = punchButton;
    }

    public void setShowPunchButton(int showPunchButton) {
        this.showPunchButton = showPunchButton;
    }

    public int getShowZhiBoButton() {
        return showZhiBoButton;
    }

    public ZhiBoButton getZhiBoButton() {
        return zhiBoButton;
    }

    public void setShowZhiBoButton(int showZhiBoButton) {
        this.showZhiBoButton = showZhiBoButton;
    }
    public void setZhiBoButton(ZhiBoButton zhiBoButton) {
        this.zhiBoButton = zhiBoButton;
    }

    /**
     * Sets only the course id and the three teaching-plan fields. Every other string stays null,
     * every int stays 0, and both button objects stay null.
     */
    public Curriculum(String courseId, String teachPlanId, String teachPlanPPT, String teachPlanName) {
        this.courseId = courseId;
        this.teachPlanId = teachPlanId;
        this.teachPlanPPT = teachPlanPPT;
        this.teachPlanName = teachPlanName;
    }

    /**
     * Nested button payload with an int code and a string appurl, parceled in that order: int
     * first, then string.
     */
    public static class ZhiBoButton implements Parcelable {

        public int code;

        public String appurl;

        public ZhiBoButton() {
        }

        public String getAppurl() {
            return appurl;
        }

        public int getCode() {
            return code;
        }

        public void setAppurl(String appurl) {
            this.appurl = appurl;
        }

        public void setCode(int code) {
            this.code = code;
        }

        /**
         * Reads code and then appurl, mirroring writeToParcel. Swapping them would misread the int
         * and string slots.
         */
        public ZhiBoButton(Parcel in) {
            code = in.readInt();
            appurl = in.readString();
        }

        /**
         * Curriculum(Parcel) reaches this CREATOR indirectly through readParcelable, which looks
         * it up on ZhiBoButton.
         */
        public static final Creator<ZhiBoButton> CREATOR = new Creator<ZhiBoButton>() {
            @Override
            public ZhiBoButton createFromParcel(Parcel in) {
                return new ZhiBoButton(in);
            }

            @Override
            public ZhiBoButton[] newArray(int size) {
                return new ZhiBoButton[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(code);
            parcel.writeString(appurl);
        }
    }

    /**
     * Two-string button payload. Its only constructor takes a Parcel, so instances come from
     * CREATOR or from code that supplies a Parcel.
     */
    public static class PunchButton implements Parcelable {

        public String text;

        public String url;

        public String getText() {
            return text;
        }

        public String getUrl() {
            return url;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * Both fields are strings, so reading them in a different order than writeToParcel would
         * not fail. text and url would silently swap instead.
         */
        public PunchButton(Parcel in) {
            text = in.readString();
            url = in.readString();
        }

        public static final Creator<PunchButton> CREATOR = new Creator<PunchButton>() {
            @Override
            public PunchButton createFromParcel(Parcel in) {
                return new PunchButton(in);
            }

            @Override
            public PunchButton[] newArray(int size) {
                return new PunchButton[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(text);
            parcel.writeString(url);
        }
    }

    /**
     * Lets Parcel-based APIs rebuild a Curriculum, or size an array of them, through the Parcel
     * constructor.
     */
    public static final Creator<Curriculum> CREATOR = new Creator<Curriculum>() {
        @Override
        public Curriculum createFromParcel(Parcel in) {
            return new Curriculum(in);
        }

        @Override
        public Curriculum[] newArray(int size) {
            return new Curriculum[size];
        }
    };

    /**
     * 0 means no special objects such as file descriptors are in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(courseId);
        parcel.writeString(courseName);
        parcel.writeString(classId);
        parcel.writeString(className);
        parcel.writeString(lessonId);
        parcel.writeString(lessonConfigUuid);
        parcel.writeString(courseNoteTitle);
        parcel.writeString(courseNoteContent);
        parcel.writeString(attachmentArr);
        parcel.writeString(lessonTime);
        parcel.writeString(onlineLocationUrl);
        parcel.writeString(courseNoteCid);
        parcel.writeString(location);
        parcel.writeString(onlineLocation);
        parcel.writeString(meetCode);
        parcel.writeString(noteCid);
        parcel.writeString(teacherName);
        parcel.writeString(editUrl);
        parcel.writeString(teachPlanId);
        parcel.writeString(teachPlanPPT);
        parcel.writeString(teachPlanName);
        parcel.writeString(title);
        parcel.writeString(weeks);
        parcel.writeString(attendanceUrl);
        // Ints and strings are interleaved here: isMirror is an int between two strings, and fid
        // is a string between ints. A reader must follow this exact mix.
        parcel.writeInt(isMirror);
        parcel.writeString(fid);
        parcel.writeInt(hasLocationHistory);
        parcel.writeInt(supportCXMeet);
        parcel.writeInt(supportTXMeet);
        // writeParcelable writes the class name and then the object, or a null marker when
        // punchButton is null. The flags argument is passed on to the nested write.
        parcel.writeParcelable(punchButton,i);
        // The punch flag comes after its object, while the live-stream flag below comes before its
        // object. The constructor reproduces both orders.
        parcel.writeInt(showPunchButton);
        parcel.writeInt(showZhiBoButton);
        parcel.writeParcelable(zhiBoButton,i);
    }

    /**
     * Must consume the 33 values in the exact sequence writeToParcel produced. Reading one int
     * where a string was written shifts every field after it.
     */
    public Curriculum(Parcel in) {
        courseId = in.readString();
        courseName = in.readString();
        classId = in.readString();
        className = in.readString();
        lessonId = in.readString();
        lessonConfigUuid = in.readString();
        courseNoteTitle = in.readString();
        courseNoteContent = in.readString();
        attachmentArr = in.readString();
        lessonTime = in.readString();
        onlineLocationUrl = in.readString();
        courseNoteCid = in.readString();
        location = in.readString();
        onlineLocation = in.readString();
        meetCode = in.readString();
        noteCid = in.readString();
        teacherName = in.readString();
        editUrl = in.readString();
        teachPlanId = in.readString();
        teachPlanPPT = in.readString();
        teachPlanName = in.readString();
        title = in.readString();
        weeks = in.readString();
        attendanceUrl = in.readString();
        isMirror = in.readInt();
        fid = in.readString();
        hasLocationHistory = in.readInt();
        supportCXMeet = in.readInt();
        supportTXMeet = in.readInt();
        // The nested class's loader lets readParcelable resolve the class name written by
        // writeParcelable. A null written earlier comes back as null.
        punchButton = in.readParcelable(PunchButton.class.getClassLoader());
        showPunchButton = in.readInt();
        showZhiBoButton = in.readInt();
        zhiBoButton = in.readParcelable(ZhiBoButton.class.getClassLoader());
    }

    /**
     * Empty instance for filling through setters or public fields. All strings start null, all
     * ints 0, and both buttons null.
     */
    public Curriculum(){}
}
