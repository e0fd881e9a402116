/*
 * Parcelable holder of course-screen ids and display options, passed between screens. Its fields
 * are public and are also exposed through plain getters and setters. writeToParcel and the Parcel
 * constructor must list the fields in exactly the same order and with matching types, because a
 * Parcel is read back sequentially. CREATOR is what Android uses to rebuild the object from a
 * Parcel.
 */
package com.elnoren.fanya.aphone.ui.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.fanya.CourseAuthority;

public class CourseArgs implements Parcelable {

    /**
     * The order of these field declarations does not matter to parcelling. Only the sequence in
     * writeToParcel and the Parcel constructor does.
     */
    public String title;
    public int mNextPage;
    public String courseId;

    public String clazzId;

    public String personId;
    public String courseName;

    public String searchKey;
    public boolean isSearch;
    public String rootId;
    //chaptertable是否显示toolbar
    public boolean showToolBar;
    //是否显示搜索框
    public boolean showSearchBar;

    public boolean showQuoteButton;
    public int mappingCourse;
    public String unitId;
    public int isMirror;
    public boolean business; //判断是否是商用教师课程
    public int  justShow ;
    public int selectMode; //是否是选择模式
    public boolean teacher; //判断是否老师
    public CourseAuthority courseAuthority;  //课程权限

    public String fid;
    public int clazzState;

    /**
     * The no-argument constructor leaves strings and courseAuthority null, ints 0 and booleans
     * false. Callers fill it in through setters or the public fields.
     */
    public CourseArgs() {
    }

    /**
     * The accessors below do no validation, and values are stored as given, including null.
     */
    public String getClazzId() {
        return clazzId;
    }

    public int getClazzState() {
        return clazzState;
    }

    public CourseAuthority getCourseAuthority() {
        return courseAuthority;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getFid() {
        return fid;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public int getJustShow() {
        return justShow;
    }

    public int getMappingCourse() {
        return mappingCourse;
    }

    public String getPersonId() {
        return personId;
    }

    public String getRootId() {
        return rootId;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public int getSelectMode() {
        return selectMode;
    }


    public String getTitle() {
        return title;
    }

    public String getUnitId() {
        return unitId;
    }


    public int getmNextPage() {
        return mNextPage;
    }

    public boolean isBusiness() {
        return business;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public boolean isShowQuoteButton() {
        return showQuoteButton;
    }

    public boolean isShowSearchBar() {
        return showSearchBar;
    }

    public boolean isShowToolBar() {
        return showToolBar;
    }

    public boolean isTeacher() {
        return teacher;
    }

    public void setBusiness(boolean business) {
        this.business = business;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setClazzState(int clazzState) {
        this.clazzState = clazzState;
    }

    public void setCourseAuthority(CourseAuthority courseAuthority) {
        this.courseAuthority = courseAuthority;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setJustShow(int justShow) {
        this.justShow = justShow;
    }

    public void setMappingCourse(int mappingCourse) {
        this.mappingCourse = mappingCourse;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    /**
     * Writes the isSearch field, which is read back through isSearch().
     */
    public void setSearch(boolean search) {
        isSearch = search;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    public void setShowQuoteButton(boolean showQuoteButton) {
        this.showQuoteButton = showQuoteButton;
    }

    public void setShowSearchBar(boolean showSearchBar) {
        this.showSearchBar = showSearchBar;
    }

    public void setShowToolBar(boolean showToolBar) {
        this.showToolBar = showToolBar;
    }

    public void setTeacher(boolean teacher) {
        this.teacher = teacher;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void setmNextPage(int mNextPage) {
        this.mNextPage = mNextPage;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each boolean is written as a single byte, 1 for true and 0 for false. Null strings are
     * written as null and come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.mNextPage);
        dest.writeString(this.courseId);
        dest.writeString(this.clazzId);
        dest.writeString(this.personId);
        dest.writeString(this.courseName);
        dest.writeString(this.searchKey);
        dest.writeByte(this.isSearch ? (byte) 1 : (byte) 0);
        dest.writeString(this.rootId);
        dest.writeByte(this.showToolBar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showSearchBar ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showQuoteButton ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mappingCourse);
        dest.writeString(this.unitId);
        dest.writeInt(this.isMirror);
        dest.writeByte(this.business ? (byte) 1 : (byte) 0);
        dest.writeInt(this.justShow);
        dest.writeInt(this.selectMode);
        dest.writeByte(this.teacher ? (byte) 1 : (byte) 0);
        // The nested object is written with its class name so readParcelable can find its CREATOR.
        // A null value is stored as a null marker and read back as null.
        dest.writeParcelable(this.courseAuthority, flags);
        dest.writeString(this.fid);
        dest.writeInt(this.clazzState);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them. Changing a field on one side
     * only shifts every later read: for example, inserting an int before fid in writeToParcel
     * alone would make fid read the wrong bytes.
     */
    public CourseArgs(Parcel in) {
        this.title = in.readString();
        this.mNextPage = in.readInt();
        this.courseId = in.readString();
        this.clazzId = in.readString();
        this.personId = in.readString();
        this.courseName = in.readString();
        this.searchKey = in.readString();
        // Any nonzero byte reads as true, matching the 1 or 0 written for each boolean.
        this.isSearch = in.readByte() != 0;
        this.rootId = in.readString();
        this.showToolBar = in.readByte() != 0;
        this.showSearchBar = in.readByte() != 0;
        this.showQuoteButton = in.readByte() != 0;
        this.mappingCourse = in.readInt();
        this.unitId = in.readString();
        this.isMirror = in.readInt();
        this.business = in.readByte() != 0;
        this.justShow = in.readInt();
        this.selectMode = in.readInt();
        this.teacher = in.readByte() != 0;
        // The CourseAuthority class loader is passed so the nested parcelable's class can be found
        // when unparcelling.
        this.courseAuthority = in.readParcelable(CourseAuthority.class.getClassLoader());
        this.fid = in.readString();
        this.clazzState = in.readInt();
    }

    /**
     * Android looks up this static field by name to recreate CourseArgs from a Parcel, and
     * newArray supplies typed arrays of the class.
     */
    public static final Creator<CourseArgs> CREATOR = new Creator<CourseArgs>() {
        @Override
        public CourseArgs createFromParcel(Parcel source) {
            return new CourseArgs(source);
        }

        @Override
        public CourseArgs[] newArray(int size) {
            return new CourseArgs[size];
        }
    };
}
