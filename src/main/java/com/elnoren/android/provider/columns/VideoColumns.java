/*
 * Extends the media record with video-specific columns and fields. Its PROJECTION and
 * SIMPLE_PROJECTION copy the parent arrays and append 11 and 8 video column names after the
 * parent's entries. Below Q that gives lengths of 19 and 16; at Q and above, 32 and 23. The parcel
 * layout is the parent's fields first, then the video fields. The Parcel constructor reads them
 * back in that order after super(in), and this class's own CREATOR makes unparceling yield a
 * VideoColumns.
 */
package com.elnoren.android.provider.columns;

import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;

import java.util.Arrays;

public class VideoColumns extends MediaColumns {

    /**
     * Each count must equal the number of assignments in its static block. A larger count leaves
     * trailing null column names, and a smaller one throws during class initialization.
     */
    public static final int SIMPLE_VIDEO_COLUMNS_COUNT = 8;
    public static final int VIDEO_COLUMNS_COUNT = 11;

    /**
     * Arrays.copyOf copies the parent's columns and pads the new tail with nulls, which the block
     * below fills. The qualified MediaColumns name is needed because this field hides the parent's
     * field of the same name. The superclass is always initialized first, so the parent array is
     * already complete here.
     */
    public static final String[] PROJECTION = Arrays.copyOf(MediaColumns.PROJECTION, MediaColumns.PROJECTION.length +
            VIDEO_COLUMNS_COUNT);

    static {

        // Offsets start at the parent's length, so the video columns follow the base ones. At Q
        // and above, WIDTH lands at index 21 and BOOKMARK at 31; below Q, at 8 and 18.
        VideoColumns.PROJECTION[MediaColumns.PROJECTION.length + 0] = MediaStore.Video.VideoColumns.WIDTH;
        VideoColumns.PROJECTION[MediaColumns.PROJECTION.length + 1] = MediaStore.Video.VideoColumns.HEIGHT;
        VideoColumns.PROJECTION[MediaColumns.PROJECTION.length + 2] = MediaStore.Video.VideoColumns.ARTIST;
        VideoColumns.PROJECTION[MediaColumns.PROJECTION.length + 3] = MediaStore.Video.VideoColumns.ALBUM;
        VideoColumns.PROJECTION[MediaColumns.PROJECTION.length + 4] = MediaStore.Video.VideoColumns.RESOLUTION;
        VideoColumns.PROJECTION[MediaColumns.PROJECTION.length + 5] = MediaStore.Video.VideoColumns.DESCRIPTION;
        VideoColumns.PROJECTION[MediaColumns.PROJECTION.length + 6] = MediaStore.Video.VideoColumns.IS_PRIVATE;
        VideoColumns.PROJECTION[MediaColumns.PROJECTION.length + 7] = MediaStore.Video.VideoColumns.TAGS;
        VideoColumns.PROJECTION[MediaColumns.PROJECTION.length + 8] = MediaStore.Video.VideoColumns.CATEGORY;
        VideoColumns.PROJECTION[MediaColumns.PROJECTION.length + 9] = MediaStore.Video.VideoColumns.LANGUAGE;
        VideoColumns.PROJECTION[MediaColumns.PROJECTION.length + 10] = MediaStore.Video.VideoColumns.BOOKMARK;
    }

    /**
     * The simple set leaves out RESOLUTION, IS_PRIVATE and TAGS from the full video list.
     */
    public static final String[] SIMPLE_PROJECTION = Arrays.copyOf(MediaColumns.SIMPLE_PROJECTION,
            MediaColumns.SIMPLE_PROJECTION.length + SIMPLE_VIDEO_COLUMNS_COUNT);

    static {

        // The unqualified SIMPLE_PROJECTION here means this class's own array, because it hides
        // the parent field. At Q and above, WIDTH lands at index 15 and BOOKMARK at 22.
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 0] = MediaStore.Video.VideoColumns.WIDTH;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 1] = MediaStore.Video.VideoColumns.HEIGHT;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 2] = MediaStore.Video.VideoColumns.ARTIST;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 3] = MediaStore.Video.VideoColumns.ALBUM;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 4] = MediaStore.Video.VideoColumns.DESCRIPTION;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 5] = MediaStore.Video.VideoColumns.CATEGORY;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 6] = MediaStore.Video.VideoColumns.LANGUAGE;
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 7] = MediaStore.Video.VideoColumns.BOOKMARK;
    }

    /**
     * These fields mirror the appended video columns. They stay 0 or null until set.
     */
    public int width;
    public int height;
    public String artist;
    public String album;
    public String resolution;
    public String description;
    public int is_private;
    public String tags;
    public String category;
    public String language;
    public long bookmark;

    /**
     * Only the inherited uri is assigned; every other field keeps its default.
     */
    public VideoColumns(Uri uri) {
        super(uri);
    }

    public String getAlbum() {
        return album;
    }


    public String getArtist() {
        return artist;
    }


    public long getBookmark() {
        return bookmark;
    }


    public String getCategory() {
        return category;
    }


    public String getDescription() {
        return description;
    }


    public int getHeight() {
        return height;
    }


    public int getIs_private() {
        return is_private;
    }


    public String getLanguage() {
        return language;
    }


    public String getResolution() {
        return resolution;
    }


    public String getTags() {
        return tags;
    }


    public int getWidth() {
        return width;
    }


    public void setAlbum(String album) {
        this.album = album;
    }


    public void setArtist(String artist) {
        this.artist = artist;
    }


    public void setBookmark(long bookmark) {
        this.bookmark = bookmark;
    }


    public void setCategory(String category) {
        this.category = category;
    }


    public void setDescription(String description) {
        this.description = description;
    }


    public void setHeight(int height) {
        this.height = height;
    }


    public void setIs_private(int is_private) {
        this.is_private = is_private;
    }


    public void setLanguage(String language) {
        this.language = language;
    }


    public void setResolution(String resolution) {
        this.resolution = resolution;
    }


    public void setTags(String tags) {
        this.tags = tags;
    }


    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Appends the video fields after the parent's full output, separated by a single space.
        return super.toString() + " " +
                "VideoColumns{" +
                "width=" + width +
                ", height=" + height +
                ", artist='" + artist + '\'' +
                ", album='" + album + '\'' +
                ", resolution='" + resolution + '\'' +
                ", description='" + description + '\'' +
                ", is_private=" + is_private +
                ", tags='" + tags + '\'' +
                ", category='" + category + '\'' +
                ", language='" + language + '\'' +
                ", bookmark=" + bookmark +
                '}';
    }

    @Override
    public int describeContents() {
        // Delegates to the parent, which returns 0.
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's fields must be written first, because the Parcel constructor calls
        // super(in) before reading width.
        super.writeToParcel(dest, flags);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.artist);
        dest.writeString(this.album);
        dest.writeString(this.resolution);
        dest.writeString(this.description);
        dest.writeInt(this.is_private);
        dest.writeString(this.tags);
        dest.writeString(this.category);
        dest.writeString(this.language);
        dest.writeLong(this.bookmark);
    }

    /**
     * super(in) consumes all of the parent's fields. After that, the reads below pick up the video
     * fields in the order writeToParcel wrote them.
     */
    public VideoColumns(Parcel in) {
        super(in);
        this.width = in.readInt();
        this.height = in.readInt();
        this.artist = in.readString();
        this.album = in.readString();
        this.resolution = in.readString();
        this.description = in.readString();
        this.is_private = in.readInt();
        this.tags = in.readString();
        this.category = in.readString();
        this.language = in.readString();
        this.bookmark = in.readLong();
    }

    /**
     * This field hides the parent's CREATOR. When a parcel names this class, this CREATOR rebuilds
     * a VideoColumns rather than a plain MediaColumns, which would leave the video fields unread.
     */
    public static final Creator<VideoColumns> CREATOR = new Creator<VideoColumns>() {
        @Override
        public VideoColumns createFromParcel(Parcel source) {
            return new VideoColumns(source);
        }

        @Override
        public VideoColumns[] newArray(int size) {
            return new VideoColumns[size];
        }
    };
}
