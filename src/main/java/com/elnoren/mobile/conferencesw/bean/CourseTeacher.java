/*
 * Holds a role code, a nested TeacherPerson and a person id string, and carries them across
 * Android Parcels. The Parcel constructor must read the fields in the same order writeToParcel
 * writes them: int, parcelable, string. getRole turns the stored raw code into a MeetRole constant
 * on each call.
 */
package com.elnoren.mobile.conferencesw.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseTeacher implements Parcelable {

    public int role;
    public TeacherPerson person;
    public String personid;

    /**
     * The reads mirror writeToParcel. The person is read with TeacherPerson's class loader so the
     * nested parcelable can be rebuilt, and it stays null if null was written.
     */
    public CourseTeacher(Parcel in) {
        role = in.readInt();
        person = in.readParcelable(TeacherPerson.class.getClassLoader());
        personid = in.readString();
    }

    public TeacherPerson getPerson() {
        return person;
    }

    public String getPersonid() {
        return personid;
    }

    /**
     * Compares the stored int against each MeetRole constant's value in turn. A code that matches
     * none of the five, such as an unknown 99, falls through to STUDENT instead of failing.
     */
    public MeetRole getRole() {
        if (role == MeetRole.CREATOR.value) {
            return MeetRole.CREATOR;
        } else if (role == MeetRole.TEACHER.value) {
            return MeetRole.TEACHER;
        } else if (role == MeetRole.ASSISTANT.value) {
            return MeetRole.ASSISTANT;
        } else if (role == MeetRole.SPECTATOR.value) {
            return MeetRole.SPECTATOR;
        } else if (role == MeetRole.ASS_SPECTATOR.value) {
            return MeetRole.ASS_SPECTATOR;
        } else {
            return MeetRole.STUDENT;
        }
    }


    public void setPerson(TeacherPerson person) {
        this.person = person;
    }

    public void setPersonid(String personid) {
        this.personid = personid;
    }

    /**
     * Takes the raw int without checking it. Only getRole interprets the value later.
     */
    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(role);
        dest.writeParcelable(person, flags);
        dest.writeString(personid);
    }

    /**
     * Parcel and Intent extras use this to rebuild instances through the Parcel constructor.
     */
    public static final Creator<CourseTeacher> CREATOR = new Creator<CourseTeacher>() {
        @Override
        public CourseTeacher createFromParcel(Parcel source) {
            return new CourseTeacher(source);
        }

        @Override
        public CourseTeacher[] newArray(int size) {
            return new CourseTeacher[size];
        }
    };
}
