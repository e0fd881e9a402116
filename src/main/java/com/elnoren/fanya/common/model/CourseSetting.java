/*
 * Holds a list of per-course settings and carries it across Android Parcels. The outer object
 * writes its list with writeList, and each Setting goes out through its own writeToParcel. The
 * Parcel constructor rebuilds the elements into a new ArrayList, using the Setting class loader so
 * the nested type can be resolved. Each Setting writes and reads its five int fields in one fixed
 * order.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CourseSetting implements Parcelable {

    /**
     * The Parcel constructor assigns a new ArrayList before reading, so after unparceling this
     * list is never null.
     */
    public List<Setting> data;

    public List<Setting> getData() {
        return data;
    }

    public void setData(List<Setting> data) {
        this.data = data;
    }

    public static class Setting implements Parcelable {

        public int hiddencoursecover;
        public int id;
        public int courseid;
        public int coursefacecheck;
        public int chaptercapture;

        public Setting() {
        }

        public int getChaptercapture() {
            return chaptercapture;
        }

        public int getCoursefacecheck() {
            return coursefacecheck;
        }

        public int getCourseid() {
            return courseid;
        }

        public int getHiddencoursecover() {
            return hiddencoursecover;
        }

        public int getId() {
            return id;
        }

        public void setChaptercapture(int chaptercapture) {
            this.chaptercapture = chaptercapture;
        }

        public void setCoursefacecheck(int coursefacecheck) {
            this.coursefacecheck = coursefacecheck;
        }

        public void setCourseid(int courseid) {
            this.courseid = courseid;
        }

        public void setHiddencoursecover(int hiddencoursecover) {
            this.hiddencoursecover = hiddencoursecover;
        }

        public void setId(int id) {
            this.id = id;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcels carry no field names, only values in sequence, so this order must match the
            // reads in Setting(Parcel); swapping two lines would load one int into another field.
            dest.writeInt(this.hiddencoursecover);
            dest.writeInt(this.id);
            dest.writeInt(this.courseid);
            dest.writeInt(this.coursefacecheck);
            dest.writeInt(this.chaptercapture);
        }

        /**
         * Reads the five ints back in exactly the order writeToParcel wrote them.
         */
        public Setting(Parcel in) {
            this.hiddencoursecover = in.readInt();
            this.id = in.readInt();
            this.courseid = in.readInt();
            this.coursefacecheck = in.readInt();
            this.chaptercapture = in.readInt();
        }

        /**
         * Parcel looks up this static CREATOR to rebuild a Setting, and newArray supplies typed
         * arrays of the requested length.
         */
        public static final Creator<Setting> CREATOR = new Creator<Setting>() {
            @Override
            public Setting createFromParcel(Parcel source) {
                return new Setting(source);
            }

            @Override
            public Setting[] newArray(int size) {
                return new Setting[size];
            }
        };
    }

    public CourseSetting() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.data);
    }

    public CourseSetting(Parcel in) {
        this.data = new ArrayList<>();
        // Passing Setting's class loader lets the Parcel find the nested Setting class while
        // rebuilding each element of the list.
        in.readList(this.data, Setting.class.getClassLoader());
    }

    public static final Parcelable.Creator<CourseSetting> CREATOR = new Parcelable.Creator<CourseSetting>() {
        @Override
        public CourseSetting createFromParcel(Parcel source) {
            return new CourseSetting(source);
        }

        @Override
        public CourseSetting[] newArray(int size) {
            return new CourseSetting[size];
        }
    };
}
