/*
 * Extends the MediaColumns record with video metadata: size, artist, album, resolution,
 * description, privacy flag, tags, category, language and bookmark. Two projections are built by
 * copying the parent's column arrays and appending video column names in static blocks, so parent
 * columns keep their positions. The full projection adds eleven names and the simple projection
 * adds eight. Parcelling writes the parent's data first and then the video fields in a fixed order
 * that the Parcel constructor reads back, and toString appends these fields to the parent's text.
 */
package com.elnoren.files;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class VideoColumns extends MediaColumns {
	/**
	 * This count must equal the number of names assigned in the static block below; a larger count
	 * leaves null entries and a smaller one throws ArrayIndexOutOfBoundsException.
	 */
	public static final int VIDEO_COLUMNS_COUNT = 11;
	/**
	 * Arrays.copyOf keeps the parent's names at their indexes and pads the new slots with null
	 * until the static block fills them; static initializers run in textual order, so the copy
	 * exists first.
	 */
	public static final String[] PROJECTION = Arrays.copyOf(MediaColumns.PROJECTION, MediaColumns.PROJECTION.length + VIDEO_COLUMNS_COUNT);
	static {
		// With N parent columns, "width" lands at index N and "bookmark" at N + 10.
		PROJECTION[MediaColumns.PROJECTION.length] = "width";
		PROJECTION[MediaColumns.PROJECTION.length + 1] = "height";
		PROJECTION[MediaColumns.PROJECTION.length + 2] = "artist";
		PROJECTION[MediaColumns.PROJECTION.length + 3] = "album";
		PROJECTION[MediaColumns.PROJECTION.length + 4] = "resolution";
		PROJECTION[MediaColumns.PROJECTION.length + 5] = "description";
		PROJECTION[MediaColumns.PROJECTION.length + 6] = "isprivate";
		PROJECTION[MediaColumns.PROJECTION.length + 7] = "tags";
		PROJECTION[MediaColumns.PROJECTION.length + 8] = "category";
		PROJECTION[MediaColumns.PROJECTION.length + 9] = "language";
		PROJECTION[MediaColumns.PROJECTION.length + 10] = "bookmark";
	}
	/**
	 * The simple projection leaves out "resolution", "isprivate" and "tags", so it needs eight
	 * extra slots.
	 */
	public static final int SIMPLE_VIDEO_COLUMNS_COUNT = 8;
	public static final String[] SIMPLE_PROJECTION = Arrays.copyOf(MediaColumns.SIMPLE_PROJECTION, MediaColumns.SIMPLE_PROJECTION.length + SIMPLE_VIDEO_COLUMNS_COUNT);
	static {
		SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length] = "width";
		SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 1] = "height";
		SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 2] = "artist";
		SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 3] = "album";
		SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 4] = "description";
		SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 5] = "category";
		SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 6] = "language";
		SIMPLE_PROJECTION[MediaColumns.SIMPLE_PROJECTION.length + 7] = "bookmark";
	}
	/**
	 * These fields default to 0 or null until set through the setters or the Parcel constructor.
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

	public String getAlbum() { return album; }
	public String getArtist() { return artist; }
	public long getBookmark() { return bookmark; }
	public String getCategory() { return category; }
	public String getDescription() { return description; }
	public int getHeight() { return height; }
	public int getIs_private() { return is_private; }
	public String getLanguage() { return language; }
	public String getResolution() { return resolution; }
	public String getTags() { return tags; }
	public int getWidth() { return width; }

	public void setAlbum(final String album) { this.album = album; }
	public void setArtist(final String artist) { this.artist = artist; }
	public void setBookmark(final long bookmark) { this.bookmark = bookmark; }
	public void setCategory(final String category) { this.category = category; }
	public void setDescription(final String description) { this.description = description; }
	public void setHeight(final int height) { this.height = height; }
	public void setIs_private(final int is_private) { this.is_private = is_private; }
	public void setLanguage(final String language) { this.language = language; }
	public void setResolution(final String resolution) { this.resolution = resolution; }
	public void setTags(final String tags) { this.tags = tags; }
	public void setWidth(final int width) { this.width = width; }

	@Override
	public int describeContents() {
		return super.describeContents();
	}

	/**
	 * The parent writes first; the eleven values below must stay in the same order as the reads in
	 * VideoColumns(Parcel).
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeString(artist);
		dest.writeString(album);
		dest.writeString(resolution);
		dest.writeString(description);
		dest.writeInt(is_private);
		dest.writeString(tags);
		dest.writeString(category);
		dest.writeString(language);
		dest.writeLong(bookmark);
	}

	/**
	 * Only the parent's uri-based setup runs here; the video fields keep their defaults.
	 */
	public VideoColumns(final Uri uri) {
		super(uri);
	}
	/**
	 * Produces VideoColumns, so unparcelling restores the subclass together with its extra fields.
	 */
	public static final Parcelable.Creator<VideoColumns> CREATOR = new Parcelable.Creator<VideoColumns>() {
		@Override
		public VideoColumns createFromParcel(final Parcel source) { return new VideoColumns(source); }

		@Override
		public VideoColumns[] newArray(final int size) { return new VideoColumns[size]; }
	};
	/**
	 * super(in) must run first to consume the parent's values before the video fields are read in
	 * write order.
	 */
	public VideoColumns(final Parcel in) {
		super(in);
		width = in.readInt();
		height = in.readInt();
		artist = in.readString();
		album = in.readString();
		resolution = in.readString();
		description = in.readString();
		is_private = in.readInt();
		tags = in.readString();
		category = in.readString();
		language = in.readString();
		bookmark = in.readLong();
	}

	/**
	 * Strings appear in single quotes, and a null value prints as 'null'.
	 */
	@Override
	public String toString() {
		return super.toString() + " VideoColumns{" +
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
}
