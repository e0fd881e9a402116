/*
 * Groups resources into named categories for parceling: the outer object holds a list of
 * MicroRecord, and each record has a category name, a category id and its list of Resource. Both
 * levels are Parcelable. The outer level writes a typed list of MicroRecord, and each record
 * writes its two strings and then a typed list restored through Resource.CREATOR. A null list at
 * either level comes back as null.
 */
package com.elnoren.mobile.study.home.mainpage2.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import java.util.List;

public class MicroRecordData implements Parcelable {

    // 全部tab
    public List<MicroRecord> list;


    public List<MicroRecord> getList() {
        return list;
    }

    public void setList(List<MicroRecord> list) {
        this.list = list;
    }

    public MicroRecordData() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each element is written through MicroRecord.writeToParcel, so the element layout is
        // defined in the nested class.
        dest.writeTypedList(this.list);
    }

    public MicroRecordData(Parcel in) {
        // Must read the same typed list that writeToParcel wrote, using the nested class's
        // CREATOR.
        this.list = in.createTypedArrayList(MicroRecord.CREATOR);
    }

    public static final Creator<MicroRecordData> CREATOR = new Creator<MicroRecordData>() {
        @Override
        public MicroRecordData createFromParcel(Parcel source) {
            return new MicroRecordData(source);
        }

        @Override
        public MicroRecordData[] newArray(int size) {
            return new MicroRecordData[size];
        }
    };

    /**
     * One category and its resources; the Parcel layout is classifyName, classifyId, then appList.
     */
    public static class MicroRecord implements Parcelable {

        public String classifyName;
        public String classifyId;
        public List<Resource> appList;

        public MicroRecord() {
        }

        public List<Resource> getAppList() {
            return appList;
        }

        public String getClassifyId() {
            return classifyId;
        }

        public String getClassifyName() {
            return classifyName;
        }

        public void setAppList(List<Resource> appList) {
            this.appList = appList;
        }

        public void setClassifyId(String classifyId) {
            this.classifyId = classifyId;
        }

        public void setClassifyName(String classifyName) {
            this.classifyName = classifyName;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The two strings must be read in this same order, because both have the same type and
            // a swap would go unnoticed.
            dest.writeString(this.classifyName);
            dest.writeString(this.classifyId);
            dest.writeTypedList(this.appList);
        }

        public MicroRecord(Parcel in) {
            this.classifyName = in.readString();
            this.classifyId = in.readString();
            // Resources are rebuilt by Resource.CREATOR, so they carry whatever that class writes.
            this.appList = in.createTypedArrayList(Resource.CREATOR);
        }

        public static final Creator<MicroRecord> CREATOR = new Creator<MicroRecord>() {
            @Override
            public MicroRecord createFromParcel(Parcel source) {
                return new MicroRecord(source);
            }

            @Override
            public MicroRecord[] newArray(int size) {
                return new MicroRecord[size];
            }
        };
    }
}
