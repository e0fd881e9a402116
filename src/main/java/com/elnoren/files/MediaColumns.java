/*
 * Holds one MediaStore row together with its content Uri as a Parcelable, so it can travel in an
 * Intent or a Bundle. A static block builds two column lists sized to the OS version: PROJECTION
 * with every column below, and SIMPLE_PROJECTION with fewer. Fields are public and also have
 * getters and setters. The constructors set only uri, apart from the Parcel constructor, which
 * reads every field back in the order writeToParcel writes them.
 */
package com.elnoren.files;

import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

public class MediaColumns implements Parcelable {

    /**
     * Not a column: it is set by the Uri constructor and is the first value in the parcel.
     */
    public Uri uri;
    /**
     * The unique ID for a row.
     */
    public long _id;

    /**
     * The filesystem path to the media item.
     */
    @Deprecated
    public String data;

    /**
     * The size of the file in bytes
     */
    public long size;

    /**
     * The name of the media file that can be displayed to the user.
     */
    public String display_name;

    /**
     * The title of the content
     */
    public String title;

    /**
     * The time the file was added to the media provider.
     */
    public long date_added;
    /**
     * The time the file was last modified.
     */
    public long date_modified;

    /**
     * Its column, DATE_TAKEN, is requested by both projections only on Q and later.
     */
    public long datetaken;

    /**
     * The MIME type of the media item.
     */
    public String mime_type;

    /**
     * 1 if the item is pending, 0 otherwise.
     */
    public int is_pending;

    /**
     * Its column, DATE_EXPIRES, appears only in the full PROJECTION, and only on Q and later.
     */
    public long date_expires;

    /**
     * The name of the application package that owns the item.
     */
    public String owner_package_name;

    /**
     * The name of the volume that this file is stored in.
     */
    public String volume_name;

    /**
     * The relative path of the media file.
     */
    public String relative_path;

    /**
     * The ID for a bucket
     */
    public int bucket_id;
    /**
     * The name for a bucket
     */
    public String bucket_display_name;

    /**
     * DOCUMENT_ID is requested by both projections on Q and later.
     */
    public String document_id;

    /**
     * INSTANCE_ID appears only in the full PROJECTION on Q and later.
     */
    public String instance_id;

    /**
     * ORIGINAL_DOCUMENT_ID is requested by both projections on Q and later.
     */
    public String original_document_id;

    /**
     * Milliseconds, as MediaStore reports DURATION; its column is requested only on Q and later.
     */
    public long duration;

    /**
     * Orientation of the media.
     */
    public int orientation;

    public static final String[] PROJECTION;
    public static final String[] SIMPLE_PROJECTION;

    static {
        // Below Q the array holds the 8 base columns; on Q and later it is sized 21, so the 13
        // extra slots from index 8 to 20 are all filled below. Changing a count here without the
        // assignments leaves null entries or overruns the array.
        PROJECTION = new String[Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? 8 : 21];
        PROJECTION[0] = MediaStore.MediaColumns._ID;
        PROJECTION[1] = MediaStore.MediaColumns.DATA;
        PROJECTION[2] = MediaStore.MediaColumns.SIZE;
        PROJECTION[3] = MediaStore.MediaColumns.DISPLAY_NAME;
        PROJECTION[4] = MediaStore.MediaColumns.TITLE;
        PROJECTION[5] = MediaStore.MediaColumns.DATE_ADDED;
        PROJECTION[6] = MediaStore.MediaColumns.DATE_MODIFIED;
        PROJECTION[7] = MediaStore.MediaColumns.MIME_TYPE;
        // The columns assigned in this block are MediaStore.MediaColumns constants only from Q, so
        // they are added only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            PROJECTION[8] = MediaStore.MediaColumns.DATE_TAKEN;
            PROJECTION[9] = MediaStore.MediaColumns.IS_PENDING;
            PROJECTION[10] = MediaStore.MediaColumns.DATE_EXPIRES;
            PROJECTION[11] = MediaStore.MediaColumns.OWNER_PACKAGE_NAME;
            PROJECTION[12] = MediaStore.MediaColumns.VOLUME_NAME;
            PROJECTION[13] = MediaStore.MediaColumns.RELATIVE_PATH;
            PROJECTION[14] = MediaStore.MediaColumns.BUCKET_ID;
            PROJECTION[15] = MediaStore.MediaColumns.BUCKET_DISPLAY_NAME;
            PROJECTION[16] = MediaStore.MediaColumns.DOCUMENT_ID;
            PROJECTION[17] = MediaStore.MediaColumns.INSTANCE_ID;
            PROJECTION[18] = MediaStore.MediaColumns.ORIGINAL_DOCUMENT_ID;
            PROJECTION[19] = MediaStore.MediaColumns.DURATION;
            PROJECTION[20] = MediaStore.MediaColumns.ORIENTATION;
        }

        // Has the same 8 base columns. On Q and later it adds 7 of the 13 extra columns, for 15 in
        // all, leaving out IS_PENDING, DATE_EXPIRES, VOLUME_NAME, BUCKET_ID, BUCKET_DISPLAY_NAME
        // and INSTANCE_ID.
        SIMPLE_PROJECTION = new String[Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? 8 : 15];
        SIMPLE_PROJECTION[0] = MediaStore.MediaColumns._ID;
        SIMPLE_PROJECTION[1] = MediaStore.MediaColumns.DATA;
        SIMPLE_PROJECTION[2] = MediaStore.MediaColumns.SIZE;
        SIMPLE_PROJECTION[3] = MediaStore.MediaColumns.DISPLAY_NAME;
        SIMPLE_PROJECTION[4] = MediaStore.MediaColumns.TITLE;
        SIMPLE_PROJECTION[5] = MediaStore.MediaColumns.DATE_ADDED;
        SIMPLE_PROJECTION[6] = MediaStore.MediaColumns.DATE_MODIFIED;
        SIMPLE_PROJECTION[7] = MediaStore.MediaColumns.MIME_TYPE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            SIMPLE_PROJECTION[8] = MediaStore.MediaColumns.DATE_TAKEN;
            SIMPLE_PROJECTION[9] = MediaStore.MediaColumns.OWNER_PACKAGE_NAME;
            SIMPLE_PROJECTION[10] = MediaStore.MediaColumns.RELATIVE_PATH;
            SIMPLE_PROJECTION[11] = MediaStore.MediaColumns.DOCUMENT_ID;
            SIMPLE_PROJECTION[12] = MediaStore.MediaColumns.ORIGINAL_DOCUMENT_ID;
            SIMPLE_PROJECTION[13] = MediaStore.MediaColumns.DURATION;
            SIMPLE_PROJECTION[14] = MediaStore.MediaColumns.ORIENTATION;
        }
    }

    /**
     * Only uri is set; every other field stays 0 or null until its setter is called.
     */
    public MediaColumns(Uri uri) {
        this.uri = uri;
    }

    /**
     * The getters and setters below read and write the public fields directly, with no checks or
     * conversion.
     */
    public String getBucket_display_name() {
        return bucket_display_name;
    }

    public int getBucket_id() {
        return bucket_id;
    }

    public String getData() {
        return data;
    }

    public long getDate_added() {
        return date_added;
    }

    public long getDate_expires() {
        return date_expires;
    }

    public long getDate_modified() {
        return date_modified;
    }

    public long getDatetaken() {
        return datetaken;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public String getDocument_id() {
        return document_id;
    }

    public long getDuration() {
        return duration;
    }

    public String getInstance_id() {
        return instance_id;
    }

    public int getIs_pending() {
        return is_pending;
    }

    public String getMime_type() {
        return mime_type;
    }

    public int getOrientation() {
        return orientation;
    }

    public String getOriginal_document_id() {
        return original_document_id;
    }

    public String getOwner_package_name() {
        return owner_package_name;
    }

    public String getRelative_path() {
        return relative_path;
    }

    public long getSize() {
        return size;
    }

    public String getTitle() {
        return title;
    }

    public Uri getUri() {
        return uri;
    }

    public String getVolume_name() {
        return volume_name;
    }

    public long get_id() {
        return _id;
    }

    public void setBucket_display_name(String bucket_display_name) {
        this.bucket_display_name = bucket_display_name;
    }

    public void setBucket_id(int bucket_id) {
        this.bucket_id = bucket_id;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDate_added(long date_added) {
        this.date_added = date_added;
    }

    public void setDate_expires(long date_expires) {
        this.date_expires = date_expires;
    }

    public void setDate_modified(long date_modified) {
        this.date_modified = date_modified;
    }

    public void setDatetaken(long datetaken) {
        this.datetaken = datetaken;
    }

    public void setDisplay_name(String display_name) {
        this.display_name = display_name;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInstance_id(String instance_id) {
        this.instance_id = instance_id;
    }

    public void setIs_pending(int is_pending) {
        this.is_pending = is_pending;
    }

    public void setMime_type(String mime_type) {
        this.mime_type = mime_type;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setOriginal_document_id(String original_document_id) {
        this.original_document_id = original_document_id;
    }

    public void setOwner_package_name(String owner_package_name) {
        this.owner_package_name = owner_package_name;
    }

    public void setRelative_path(String relative_path) {
        this.relative_path = relative_path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVolume_name(String volume_name) {
        this.volume_name = volume_name;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    /**
     * Prints every field, uri included; ImageColumns appends its own fields after this text.
     */
    @Override
    public String toString() {
        return "MediaColumns{" +
                "uri=" + uri +
                ", _id=" + _id +
                ", data='" + data + '\'' +
                ", size=" + size +
                ", display_name='" + display_name + '\'' +
                ", title='" + title + '\'' +
                ", date_added=" + date_added +
                ", date_modified=" + date_modified +
                ", datetaken=" + datetaken +
                ", mime_type='" + mime_type + '\'' +
                ", is_pending=" + is_pending +
                ", date_expires=" + date_expires +
                ", owner_package_name='" + owner_package_name + '\'' +
                ", volume_name='" + volume_name + '\'' +
                ", relative_path='" + relative_path + '\'' +
                ", bucket_id=" + bucket_id +
                ", bucket_display_name='" + bucket_display_name + '\'' +
                ", document_id='" + document_id + '\'' +
                ", instance_id='" + instance_id + '\'' +
                ", original_document_id='" + original_document_id + '\'' +
                ", duration=" + duration +
                ", orientation=" + orientation +
                '}';
    }


    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is a contract with the Parcel constructor below, which must read the same types
     * in the same sequence. ImageColumns writes its fields after these, so a field added here must
     * be added at the same point on the reading side, or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.uri, flags);
        dest.writeLong(this._id);
        dest.writeString(this.data);
        dest.writeLong(this.size);
        dest.writeString(this.display_name);
        dest.writeString(this.title);
        dest.writeLong(this.date_added);
        dest.writeLong(this.date_modified);
        dest.writeLong(this.datetaken);
        dest.writeString(this.mime_type);
        dest.writeInt(this.is_pending);
        dest.writeLong(this.date_expires);
        dest.writeString(this.owner_package_name);
        dest.writeString(this.volume_name);
        dest.writeString(this.relative_path);
        dest.writeInt(this.bucket_id);
        dest.writeString(this.bucket_display_name);
        dest.writeString(this.document_id);
        dest.writeString(this.instance_id);
        dest.writeString(this.original_document_id);
        dest.writeLong(this.duration);
        dest.writeInt(this.orientation);
    }

    /**
     * Uri's class loader is passed so the Uri parcelable can be unmarshalled; the remaining reads
     * mirror writeToParcel one for one.
     */
    public MediaColumns(Parcel in) {
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this._id = in.readLong();
        this.data = in.readString();
        this.size = in.readLong();
        this.display_name = in.readString();
        this.title = in.readString();
        this.date_added = in.readLong();
        this.date_modified = in.readLong();
        this.datetaken = in.readLong();
        this.mime_type = in.readString();
        this.is_pending = in.readInt();
        this.date_expires = in.readLong();
        this.owner_package_name = in.readString();
        this.volume_name = in.readString();
        this.relative_path = in.readString();
        this.bucket_id = in.readInt();
        this.bucket_display_name = in.readString();
        this.document_id = in.readString();
        this.instance_id = in.readString();
        this.original_document_id = in.readString();
        this.duration = in.readLong();
        this.orientation = in.readInt();
    }

    /**
     * Lets a Parcel rebuild a plain MediaColumns; ImageColumns has its own CREATOR for its extra
     * fields.
     */
    public static final Parcelable.Creator<MediaColumns> CREATOR = new Parcelable.Creator<MediaColumns>() {
        @Override
        public MediaColumns createFromParcel(Parcel source) {
            return new MediaColumns(source);
        }

        @Override
        public MediaColumns[] newArray(int size) {
            return new MediaColumns[size];
        }
    };
}
