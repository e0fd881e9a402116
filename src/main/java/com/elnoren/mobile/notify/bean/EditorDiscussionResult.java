package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A topic discussion written with the notice form and handed back to the HTML editor ("EDResult"),
 * which inserts it as JSON: its title, its text (detail) and the addresses of its uploaded images.
 */
public class EditorDiscussionResult implements Parcelable {
    public String title;
    public String detail;
    public ArrayList<String> images;

    public EditorDiscussionResult() {
    }

    protected EditorDiscussionResult(Parcel in) {
        title = in.readString();
        detail = in.readString();
        images = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeStringList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<EditorDiscussionResult> CREATOR = new Creator<EditorDiscussionResult>() {
        @Override
        public EditorDiscussionResult createFromParcel(Parcel in) {
            return new EditorDiscussionResult(in);
        }

        @Override
        public EditorDiscussionResult[] newArray(int size) {
            return new EditorDiscussionResult[size];
        }
    };
}
