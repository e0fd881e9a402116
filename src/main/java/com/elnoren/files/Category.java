/*
 * Names one file category by a string resource and a drawable resource, plus a mutable count, and
 * can be sent through a Parcel. The six static instances are shared objects passed around by
 * reference. Reading one back from a Parcel builds a new object rather than returning the
 * constant.
 */
package com.elnoren.files;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

public class Category implements Parcelable {

    public static Category IMAGE = new Category(R.string.cx_files_category_image, R.mipmap.cx_files_ic_category_image_40dp);
    public static Category VIDEO = new Category(R.string.cx_files_category_video, R.mipmap.cx_files_ic_category_video_40dp);
    public static Category AUDIO = new Category(R.string.cx_files_category_audio, R.mipmap.cx_files_ic_category_audio_40dp);
    public static Category DOCUMENT = new Category(R.string.cx_files_category_document, R.mipmap.cx_files_ic_category_document_40dp);
    public static Category APK = new Category(R.string.cx_files_category_apk, R.mipmap.cx_files_ic_category_apk_40dp);
    public static Category ZIP = new Category(R.string.cx_files_category_zip, R.mipmap.cx_files_ic_category_zip_40dp);

    public @DrawableRes
    final int icon;

    public @StringRes
    final int category;

    /**
     * The only mutable field. Because the constants are shared, a count set on IMAGE is seen by
     * every holder of that reference.
     */
    public int count;

    public Category(@StringRes int category, @DrawableRes int icon) {
        this.category = category;
        this.icon = icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.icon);
        dest.writeInt(this.category);
        dest.writeInt(this.count);
    }

    /**
     * Reads icon, category and count in the order writeToParcel wrote them. equals is not
     * overridden, so a rebuilt object is neither == nor equal to the constant it came from.
     */
    public Category(Parcel in) {
        this.icon = in.readInt();
        this.category = in.readInt();
        this.count = in.readInt();
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
