/*
 * Describes one audio row on top of the shared MediaColumns data and holds the column-name arrays
 * used to query such rows. Values live in public fields with plain getters and setters, and the
 * object can be sent through a Parcel. PROJECTION adds sixteen audio column names to the parent's
 * full projection, or seventeen from Android Q on. SIMPLE_PROJECTION adds only the first eleven of
 * those names, through year, to the parent's short projection. The parcel layout is the parent's
 * data followed by this class's seventeen fields, in one fixed order that writeToParcel and the
 * Parcel constructor must both follow.
 */
package com.elnoren.files;

import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class AudioColumns extends MediaColumns {

    /**
     * Filled by the first static block; its length is the parent's projection length plus
     * AUDIO_COLUMNS_COUNT.
     */
    public static final String[] PROJECTION;

    /**
     * Must equal the number of names the second static block writes (indices 0 to 10), or a slot
     * stays null or a write goes out of bounds.
     */
    public static final int SIMPLE_AUDIO_COLUMNS_COUNT = 11;
    /**
     * Declared above the static block on purpose: static initializers run in textual order, so the
     * block sees 16 or 17 here. Placed after the block it would still read 0, the copy would get
     * no extra slots, and the first index write would throw.
     */
    public static final int AUDIO_COLUMNS_COUNT = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ? 16 : 17;

    static {
        // The superclass is initialized before this class, so MediaColumns.PROJECTION is already
        // built. copyOf keeps the parent names at the front and pads with nulls, and the writes
        // below fill that padding from the parent's length on. For example, with 10 parent names
        // below Q the array has 26 entries and indices 10 to 25 get audio names.
        PROJECTION = Arrays.copyOf(MediaColumns.PROJECTION, MediaColumns.PROJECTION.length + AUDIO_COLUMNS_COUNT);
        PROJECTION[MediaColumns.PROJECTION.length + 0] = "title_key";
        PROJECTION[MediaColumns.PROJECTION.length + 1] = "bookmark";
        PROJECTION[MediaColumns.PROJECTION.length + 2] = "artist_id";
        PROJECTION[MediaColumns.PROJECTION.length + 3] = "artist";
        PROJECTION[MediaColumns.PROJECTION.length + 4] = "artist_key";
        PROJECTION[MediaColumns.PROJECTION.length + 5] = "composer";
        PROJECTION[MediaColumns.PROJECTION.length + 6] = "album_id";
        PROJECTION[MediaColumns.PROJECTION.length + 7] = "album";
        PROJECTION[MediaColumns.PROJECTION.length + 8] = "album_key";
        PROJECTION[MediaColumns.PROJECTION.length + 9] = "track";
        PROJECTION[MediaColumns.PROJECTION.length + 10] = "year";
        PROJECTION[MediaColumns.PROJECTION.length + 11] = "is_music";
        PROJECTION[MediaColumns.PROJECTION.length + 12] = "is_podcast";
        PROJECTION[MediaColumns.PROJECTION.length + 13] = "is_ringtone";
        PROJECTION[MediaColumns.PROJECTION.length + 14] = "is_alarm";
        PROJECTION[MediaColumns.PROJECTION.length + 15] = "is_notification";
        // The audiobook column is only available from Android Q on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Slot 16 exists only when AUDIO_COLUMNS_COUNT is 17, so this guard and the count's
            // ternary must test the same API level.
            PROJECTION[MediaColumns.PROJECTION.length + 16] = "is_audiobook";
        }
    }

    /**
     * This initializer runs before the next static block because of textual order, so that block
     * finds eleven null slots after the parent's short names.
     */
    public static final String[] SIMPLE_PROJECTION = Arrays.copyOf(MediaColumns.SIMPLE_PROJECTION, MediaColumns.SIMPLE_PROJECTION.length + SIMPLE_AUDIO_COLUMNS_COUNT);

    static {
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 0] = "title_key";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 1] = "bookmark";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 2] = "artist_id";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 3] = "artist";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 4] = "artist_key";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 5] = "composer";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 6] = "album_id";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 7] = "album";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 8] = "album_key";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 9] = "track";
        SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 10] = "year";
    }

    public String title_key;
    public int bookmark;
    public int artist_id;
    public String artist;
    public String artist_key;
    public String composer;
    public String album_id;
    public String album;
    public String album_key;
    public int track;
    public int year;
    public int is_music;
    public int is_podcast;
    public int is_ringtone;
    public int is_alarm;
    public int is_notification;
    /**
     * Kept and parcelled on every API level, though its column is only projected from Q on; below
     * Q it keeps whatever was set, 0 by default.
     */
    public int is_audiobook;

    /**
     * The Uri goes to the parent. Audio fields keep their defaults (null or 0) until the setters
     * assign them.
     */
    public AudioColumns(Uri contentUri) {
        super(contentUri);
    }

    public String getTitle_key() {
        return title_key;
    }

    public int getBookmark() {
        return bookmark;
    }

    public int getArtist_id() {
        return artist_id;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtist_key() {
        return artist_key;
    }

    public String getComposer() {
        return composer;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public String getAlbum() {
        return album;
    }

    public String getAlbum_key() {
        return album_key;
    }

    public int getTrack() {
        return track;
    }

    public int getYear() {
        return year;
    }

    public int getIs_music() {
        return is_music;
    }

    public int getIs_podcast() {
        return is_podcast;
    }

    public int getIs_ringtone() {
        return is_ringtone;
    }

    public int getIs_notification() {
        return is_notification;
    }

    public int getIs_alarm() {
        return is_alarm;
    }

    public int getIs_audiobook() {
        return is_audiobook;
    }

    public void setTitle_key(String title_key) {
        this.title_key = title_key;
    }

    public void setBookmark(int bookmark) {
        this.bookmark = bookmark;
    }

    public void setArtist_id(int artist_id) {
        this.artist_id = artist_id;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setArtist_key(String artist_key) {
        this.artist_key = artist_key;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbum_key(String album_key) {
        this.album_key = album_key;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setIs_music(int is_music) {
        this.is_music = is_music;
    }

    public void setIs_podcast(int is_podcast) {
        this.is_podcast = is_podcast;
    }

    public void setIs_ringtone(int is_ringtone) {
        this.is_ringtone = is_ringtone;
    }

    public void setIs_alarm(int is_alarm) {
        this.is_alarm = is_alarm;
    }

    public void setIs_notification(int is_notification) {
        this.is_notification = is_notification;
    }

    public void setIs_audiobook(int is_audiobook) {
        this.is_audiobook = is_audiobook;
    }

    @Override
    public String toString() {
        // Prefixes the parent's text. String fields are quoted, so a null shows as 'null'.
        return super.toString() + " AudioColumns{" +
                "title_key='" + title_key + '\'' +
                ", bookmark=" + bookmark +
                ", artist_id=" + artist_id +
                ", artist='" + artist + '\'' +
                ", artist_key='" + artist_key + '\'' +
                ", composer='" + composer + '\'' +
                ", album_id='" + album_id + '\'' +
                ", album='" + album + '\'' +
                ", album_key='" + album_key + '\'' +
                ", track=" + track +
                ", year=" + year +
                ", is_music=" + is_music +
                ", is_podcast=" + is_podcast +
                ", is_ringtone=" + is_ringtone +
                ", is_alarm=" + is_alarm +
                ", is_notification=" + is_notification +
                ", is_audiobook=" + is_audiobook +
                '}';
    }

    @Override
    public int describeContents() {
        // Delegates so that any flags reported by the parent are kept.
        return super.describeContents();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent part goes first because the Parcel constructor calls super(in) before reading
        // these fields.
        super.writeToParcel(dest, flags);
        // A Parcel stores no field names, so the read order below must match these writes exactly.
        // Swapping track and year would silently swap their values, and a string/int mismatch
        // would misread every later value.
        dest.writeString(this.title_key);
        dest.writeInt(this.bookmark);
        dest.writeInt(this.artist_id);
        dest.writeString(this.artist);
        dest.writeString(this.artist_key);
        dest.writeString(this.composer);
        dest.writeString(this.album_id);
        dest.writeString(this.album);
        dest.writeString(this.album_key);
        dest.writeInt(this.track);
        dest.writeInt(this.year);
        dest.writeInt(this.is_music);
        dest.writeInt(this.is_podcast);
        dest.writeInt(this.is_ringtone);
        dest.writeInt(this.is_alarm);
        dest.writeInt(this.is_notification);
        // Written on every API level so the parcel has the same layout everywhere.
        dest.writeInt(this.is_audiobook);
    }

    /**
     * Mirror of writeToParcel: parent data through super(in), then the same seventeen values in
     * the same order.
     */
    public AudioColumns(Parcel in) {
        super(in);
        this.title_key = in.readString();
        this.bookmark = in.readInt();
        this.artist_id = in.readInt();
        this.artist = in.readString();
        this.artist_key = in.readString();
        this.composer = in.readString();
        this.album_id = in.readString();
        this.album = in.readString();
        this.album_key = in.readString();
        this.track = in.readInt();
        this.year = in.readInt();
        this.is_music = in.readInt();
        this.is_podcast = in.readInt();
        this.is_ringtone = in.readInt();
        this.is_alarm = in.readInt();
        this.is_notification = in.readInt();
        this.is_audiobook = in.readInt();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances; newArray supplies typed arrays of
     * the requested size.
     */
    public static final Parcelable.Creator<AudioColumns> CREATOR = new Parcelable.Creator<AudioColumns>() {
        @Override
        public AudioColumns createFromParcel(Parcel source) {
            return new AudioColumns(source);
        }

        @Override
        public AudioColumns[] newArray(int size) {
            return new AudioColumns[size];
        }
    };
}
