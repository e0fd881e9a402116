/*
 * Carries a server answer about a student and a class, namely membership, class id, whether an
 * agreement popup is needed, the person id and a creation time, and parcels those five fields. The
 * static constants form a separate set of int codes that are not part of the parceled state.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 老师端创建课堂或者进入课堂时判断学生是否在课班级内
 */
public class StudentInClazzResult implements Parcelable {

    /**
     * The codes chain from LOOK: LOOK=0, STUDY=LOOK+1=1, NOCLAZZ=LOOK+2=2, ERROR=NOCLAZZ+1=3,
     * VERIFY=ERROR+1=4. Changing LOOK or NOCLAZZ shifts every code derived from it.
     */
    public static final int LOOK = 0x0;//判断是否能看直播回放
    public static final int STUDY = LOOK + 0x1;//判断是否能看课程资料或直播中的任务
    public static final int NOCLAZZ = LOOK + 0x2;// 没有参加班级
    public static final int ERROR = NOCLAZZ + 0x1;// 请求出错
    public static final int VERIFY = ERROR + 0x1;
    public int whetherStudentInClazz;//是否加入班级 0:未加入 1:加入
    public String clazzid;//班级ID
    public int popupagreement;//是否弹出入班协议 0:不弹出 1：弹出
    public String personid;
    public String createtime;

    public int getWhetherStudentInClazz() {
        return whetherStudentInClazz;
    }

    public void setWhetherStudentInClazz(int whetherStudentInClazz) {
        this.whetherStudentInClazz = whetherStudentInClazz;
    }

    public String getClazzid() {
        return clazzid;
    }

    public void setClazzid(String clazzid) {
        this.clazzid = clazzid;
    }

    public int getPopupagreement() {
        return popupagreement;
    }

    public void setPopupagreement(int popupagreement) {
        this.popupagreement = popupagreement;
    }

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    /**
     * Write order is int, string, int, string, string. The Parcel constructor reads the same
     * sequence, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(whetherStudentInClazz);
        dest.writeString(clazzid);
        dest.writeInt(popupagreement);
        dest.writeString(personid);
        dest.writeString(createtime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StudentInClazzResult> CREATOR = new Creator<StudentInClazzResult>() {
        @Override
        public StudentInClazzResult createFromParcel(Parcel source) {
            return new StudentInClazzResult(source);
        }

        @Override
        public StudentInClazzResult[] newArray(int size) {
            return new StudentInClazzResult[size];
        }
    };

    /**
     * Leaves both ints 0 and the three strings null until they are set.
     */
    public StudentInClazzResult(){}

    /**
     * Mirrors writeToParcel field by field. A mismatch would put, for example, clazzid into
     * personid without any error.
     */
    public StudentInClazzResult(Parcel source) {
        whetherStudentInClazz = source.readInt();
        clazzid = source.readString();
        popupagreement = source.readInt();
        personid = source.readString();
        createtime = source.readString();
    }

}
