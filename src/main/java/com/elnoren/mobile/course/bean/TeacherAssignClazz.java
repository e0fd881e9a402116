/*
 * Represents a class together with its assigned teachers: id, name, student count, an isFiled mode
 * flag and a list of TeacherDetail entries. getAssignIds flattens that list into user ids.
 * Parceling writes the scalars first and the list last through typed-list helpers, and each
 * TeacherDetail parcels its two strings. Both classes expose a CREATOR so the framework can
 * rebuild them in the same order.
 */
package com.elnoren.mobile.course.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TeacherAssignClazz implements Parcelable {

    public String id;
    public String name;
    public int studentCount;
    public int isFiled;// 0 顺序 ，1 按班级
    /**
     * May be null. The null state survives parceling, because writeTypedList records a null list
     * and createTypedArrayList returns null for it.
     */
    public List<TeacherDetail> clazzAssign;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public int getIsFiled() {
        return isFiled;
    }

    public void setIsFiled(int isFiled) {
        this.isFiled = isFiled;
    }

    public List<TeacherDetail> getClazzAssign() {
        return clazzAssign;
    }

    public void setClazzAssign(List<TeacherDetail> clazzAssign) {
        this.clazzAssign = clazzAssign;
    }

    /**
     * Builds a new list on every call, so changing the result never touches clazzAssign. Order and
     * duplicates follow the source list. For two details with user ids u1 and u1, the result is
     * [u1, u1].
     */
    public ArrayList<String> getAssignIds() {
        ArrayList<String> assignIds = new ArrayList<>();
        // A null or empty list yields an empty list, never null, so callers can iterate without
        // checks.
        if (clazzAssign == null || clazzAssign.isEmpty()) return assignIds;
        for (TeacherDetail detail :clazzAssign) {
            // A detail whose userId is null adds null to the result. A null element in clazzAssign
            // would throw here.
            assignIds.add(detail.getUserId());
        }
        return assignIds;
    }

    public TeacherAssignClazz(){}
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeInt(studentCount);
        parcel.writeInt(isFiled);
        // Written last, so the constructor must read the list after the four scalars.
        parcel.writeTypedList(clazzAssign);
    }

    public static final Creator<TeacherAssignClazz> CREATOR = new Creator<TeacherAssignClazz>() {
        @Override
        public TeacherAssignClazz createFromParcel(Parcel in) {
            return new TeacherAssignClazz(in);
        }

        @Override
        public TeacherAssignClazz[] newArray(int size) {
            return new TeacherAssignClazz[size];
        }
    };

    public TeacherAssignClazz(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.studentCount = in.readInt();
        this.isFiled = in.readInt();
        // Rebuilds each element through TeacherDetail.CREATOR. A non-null list comes back as a new
        // ArrayList, not the original instance.
        this.clazzAssign = in.createTypedArrayList(TeacherDetail.CREATOR);
    }

    /**
     * Holds one teacher's user id and name, parceled as two strings in that order.
     */
    public static class TeacherDetail implements Parcelable{

        public String userId;
        public String userName;

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(userId);
            parcel.writeString(userName);
        }

        public static final Creator<TeacherDetail> CREATOR = new Creator<TeacherDetail>() {
            @Override
            public TeacherDetail createFromParcel(Parcel in) {
                return new TeacherDetail(in);
            }

            @Override
            public TeacherDetail[] newArray(int size) {
                return new TeacherDetail[size];
            }
        };

        /**
         * Its only constructor. It reads userId before userName to match writeToParcel.
         */
        public TeacherDetail(Parcel in) {
            this.userId = in.readString();
            this.userName = in.readString();
        }
    }
}
