/*
 * Holds one MediaStore media row as a mutable value object that can be sent through a Parcel,
 * together with two column-name arrays to pass as a query projection. Both arrays are allocated
 * and then filled in static blocks. Their length depends on the running API level: 8 base columns
 * below Android Q, and 21 (full) or 15 (simple) at Q and above. The class itself does not read
 * query results; values reach it through the public fields or the setters. writeToParcel and the
 * Parcel constructor share one fixed field order, and subclasses append their own fields after it.
 */
package com.elnoren.android.provider.columns;

import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

/**
 * 多媒体的基类
 */
public class MediaColumns implements Parcelable {

    /**
     * The size is fixed here, before the static block below fills it, so it must match that block.
     * Below Q it is 8 and at Q and above it is 21. One assignment too many throws
     * ArrayIndexOutOfBoundsException during class initialization. One too few leaves a trailing
     * null column name.
     */
    public static final String[] PROJECTION = new String[Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? 8 : 21];

    static {
        // Static initializers run in textual order, so this block runs only after PROJECTION has
        // been allocated above. Indices 0 to 7 are filled on every API level.
        PROJECTION[0] = MediaStore.MediaColumns._ID;
        PROJECTION[1] = MediaStore.MediaColumns.DATA;
        PROJECTION[2] = MediaStore.MediaColumns.SIZE;
        PROJECTION[3] = MediaStore.MediaColumns.DISPLAY_NAME;
        PROJECTION[4] = MediaStore.MediaColumns.TITLE;
        PROJECTION[5] = MediaStore.MediaColumns.DATE_ADDED;
        PROJECTION[6] = MediaStore.MediaColumns.DATE_MODIFIED;
        PROJECTION[7] = MediaStore.MediaColumns.MIME_TYPE;
        // This must be the same check as in the size expression. Otherwise a Q-sized array is left
        // partly null, or a pre-Q array of 8 overflows at index 8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The Q-only columns take indices 8 to 20, which is 13 entries, so 8 + 13 gives the
            // length 21.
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
    }

    /**
     * This is a subset of PROJECTION. At Q and above it leaves out IS_PENDING, DATE_EXPIRES,
     * VOLUME_NAME, BUCKET_ID, BUCKET_DISPLAY_NAME and INSTANCE_ID, so 13 - 6 = 7 extra columns
     * give a length of 15. Below Q both arrays hold the same 8 entries.
     */
    public static final String[] SIMPLE_PROJECTION = new String[Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? 8 : 15];

    static {
        SIMPLE_PROJECTION[0] = MediaStore.MediaColumns._ID;
        SIMPLE_PROJECTION[1] = MediaStore.MediaColumns.DATA;
        SIMPLE_PROJECTION[2] = MediaStore.MediaColumns.SIZE;
        SIMPLE_PROJECTION[3] = MediaStore.MediaColumns.DISPLAY_NAME;
        SIMPLE_PROJECTION[4] = MediaStore.MediaColumns.TITLE;
        SIMPLE_PROJECTION[5] = MediaStore.MediaColumns.DATE_ADDED;
        SIMPLE_PROJECTION[6] = MediaStore.MediaColumns.DATE_MODIFIED;
        SIMPLE_PROJECTION[7] = MediaStore.MediaColumns.MIME_TYPE;
        // Seven entries fill indices 8 to 14. The order here differs from PROJECTION, so a
        // column's index is not the same in the two arrays.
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
     * This is the only value the constructor requires. It is not one of the projected columns.
     */
    public Uri uri;
    /**
     * From here on, each field mirrors one projection column. Until they are set, primitive fields
     * stay 0 and reference fields stay null. That includes the Q-only fields on earlier devices,
     * because those columns are absent from the projection there.
     */
    public long _id;
    @Deprecated
    public String data;
    public long size;
    public String display_name;
    public String title;
    public long date_added;
    public long date_modified;
    public String mime_type;
    public long datetaken;
    public int is_pending;
    public long date_expires;
    public String owner_package_name;
    public String volume_name;
    public String relative_path;
    public int bucket_id;
    public String bucket_display_name;
    public String document_id;
    public String instance_id;
    public String original_document_id;
    public long duration;
    public int orientation;

    /**
     * Only uri is assigned. Every other field keeps its default until it is set through a setter
     * or directly.
     */
    public MediaColumns(Uri uri) {
        this.uri = uri;
    }


    /**
     * multimedia uri
     *
     * @return uri
     */

    public Uri getUri() {
        return uri;
    }


    /**
     * database primary key _id
     */

    public long get_id() {
        return _id;
    }


    /**
     * Filesystem path of this media item's file.
     * Could return {@code null}
     *
     * @return {@code null | file path}
     */

    public String getData() {
        return data;
    }


    public long getSize() {
        return size;
    }


    public String getDisplay_name() {
        return display_name;
    }


    public String getTitle() {
        return title;
    }


    public long getDate_added() {
        return date_added;
    }


    /**
     * The time the file was last modified
     */

    public long getDate_modified() {
        return date_modified;
    }


    public String getMime_type() {
        return mime_type;
    }


    public long getDatetaken() {
        return datetaken;
    }


    public int getIs_pending() {
        return is_pending;
    }


    public long getDate_expires() {
        return date_expires;
    }


    public String getOwner_package_name() {
        return owner_package_name;
    }


    public String getVolume_name() {
        return volume_name;
    }


    public String getRelative_path() {
        return relative_path;
    }


    public int getBucket_id() {
        return bucket_id;
    }


    public String getBucket_display_name() {
        return bucket_display_name;
    }


    public String getDocument_id() {
        return document_id;
    }


    public String getInstance_id() {
        return instance_id;
    }


    public String getOriginal_document_id() {
        return original_document_id;
    }


    public long getDuration() {
        return duration;
    }


    public int getOrientation() {
        return orientation;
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

    @Override
    public String toString() {
        // Fields are printed in parcel order rather than declaration order, so datetaken comes
        // before mime_type. A null String field prints as 'null' inside the quotes.
        final StringBuilder sb = new StringBuilder("MediaColumns{");
        sb.append("uri=").append(uri);
        sb.append(", _id=").append(_id);
        sb.append(", data='").append(data).append('\'');
        sb.append(", size=").append(size);
        sb.append(", display_name='").append(display_name).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", date_added=").append(date_added);
        sb.append(", date_modified=").append(date_modified);
        sb.append(", datetaken=").append(datetaken);
        sb.append(", mime_type='").append(mime_type).append('\'');
        sb.append(", is_pending=").append(is_pending);
        sb.append(", date_expires=").append(date_expires);
        sb.append(", owner_package_name='").append(owner_package_name).append('\'');
        sb.append(", volume_name='").append(volume_name).append('\'');
        sb.append(", relative_path='").append(relative_path).append('\'');
        sb.append(", bucket_id=").append(bucket_id);
        sb.append(", bucket_display_name='").append(bucket_display_name).append('\'');
        sb.append(", document_id='").append(document_id).append('\'');
        sb.append(", instance_id='").append(instance_id).append('\'');
        sb.append(", original_document_id='").append(original_document_id).append('\'');
        sb.append(", duration=").append(duration);
        sb.append(", orientation=").append(orientation);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order below is a contract with the Parcel constructor. Parcels carry no field
        // names, so reads depend purely on position.
        dest.writeParcelable(this.uri, flags);
        dest.writeLong(this._id);
        dest.writeString(this.data);
        dest.writeLong(this.size);
        dest.writeString(this.display_name);
        dest.writeString(this.title);
        dest.writeLong(this.date_added);
        dest.writeLong(this.date_modified);
        // datetaken is written before mime_type, unlike the field declaration order. The
        // constructor reads it in the same position.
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
        // A subclass writes its own fields after this point, so nothing may be appended here
        // without updating every subclass reader to match.
        dest.writeInt(this.orientation);
    }

    public MediaColumns(Parcel in) {
        // readParcelable needs a class loader to instantiate the Uri. The one that loaded Uri is
        // passed here.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        // Each read consumes the next value in write order. For example, swapping the reads of
        // size and display_name would misread a long as a string and shift every later field.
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
     * Parcelable requires this static CREATOR to rebuild instances. A subclass declares its own
     * CREATOR, which hides this one.
     */
    public static final Creator<MediaColumns> CREATOR = new Creator<MediaColumns>() {
        @Override
        public MediaColumns createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which restores every field in write order.
            return new MediaColumns(source);
        }

        @Override
        public MediaColumns[] newArray(int size) {
            return new MediaColumns[size];
        }
    };
}
