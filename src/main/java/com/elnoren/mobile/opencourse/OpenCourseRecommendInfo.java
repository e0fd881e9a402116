package com.elnoren.mobile.opencourse;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recommended open course, as parsed by CourseParser.parseRecommendList.
 */
public class OpenCourseRecommendInfo implements Parcelable {

    public String college;
    public String keyword;
    public String lecturer;
    public String lecturerCover;
    public int period;
    public String position;
    public String searchtag;
    public String sort;
    public String source;
    public String summary;
    public String videobigcover;
    public String videocover;
    public int videoid;
    public String videoname;
    public String instructors;

    public OpenCourseRecommendInfo() {
    }

    public OpenCourseRecommendInfo(Parcel in) {
        college = in.readString();
        keyword = in.readString();
        lecturer = in.readString();
        lecturerCover = in.readString();
        period = in.readInt();
        position = in.readString();
        searchtag = in.readString();
        sort = in.readString();
        source = in.readString();
        summary = in.readString();
        videobigcover = in.readString();
        videocover = in.readString();
        videoid = in.readInt();
        videoname = in.readString();
        instructors = in.readString();
    }

    public String getCollege() {
        return college;
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getLecturer() {
        return lecturer;
    }

    public void setLecturer(String lecturer) {
        this.lecturer = lecturer;
    }

    public String getLecturerCover() {
        return lecturerCover;
    }

    public void setLecturerCover(String lecturerCover) {
        this.lecturerCover = lecturerCover;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getSearchtag() {
        return searchtag;
    }

    public void setSearchtag(String searchtag) {
        this.searchtag = searchtag;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getVideobigcover() {
        return videobigcover;
    }

    public void setVideobigcover(String videobigcover) {
        this.videobigcover = videobigcover;
    }

    public String getVideocover() {
        return videocover;
    }

    public void setVideocover(String videocover) {
        this.videocover = videocover;
    }

    public int getVideoid() {
        return videoid;
    }

    public void setVideoid(int videoid) {
        this.videoid = videoid;
    }

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public String getInstructors() {
        return instructors;
    }

    public void setInstructors(String instructors) {
        this.instructors = instructors;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(college);
        dest.writeString(keyword);
        dest.writeString(lecturer);
        dest.writeString(lecturerCover);
        dest.writeInt(period);
        dest.writeString(position);
        dest.writeString(searchtag);
        dest.writeString(sort);
        dest.writeString(source);
        dest.writeString(summary);
        dest.writeString(videobigcover);
        dest.writeString(videocover);
        dest.writeInt(videoid);
        dest.writeString(videoname);
        dest.writeString(instructors);
    }

    public static final Creator<OpenCourseRecommendInfo> CREATOR = new Creator<OpenCourseRecommendInfo>() {
        @Override
        public OpenCourseRecommendInfo createFromParcel(Parcel in) {
            return new OpenCourseRecommendInfo(in);
        }

        @Override
        public OpenCourseRecommendInfo[] newArray(int size) {
            return new OpenCourseRecommendInfo[size];
        }
    };
}
