/*
 * Holds a snapshot of one file's uri, name, modification time, length, MIME type and
 * directory/file flags in final fields. A mutable builder collects these values from a
 * java.io.File, a DocumentFile, a MediaColumns record or explicit setters, and build() turns them
 * into a UriFile. The object travels between components as a Parcelable, and writeToParcel and the
 * Parcel constructor must keep the same field order. Static helpers classify any uri by scheme,
 * authority and path fragment, and factory() hands out the conversion and loading interface.
 */
package com.elnoren.files;

import android.arch.lifecycle.LiveData;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.provider.DocumentFile;

import app.files.FileTypes;
import app.file.util.MimeTypes;

import java.io.File;
import java.util.List;

public class UriFile implements Parcelable {

	/**
	 * Creates a new factory instance on every call, so callers share no state through this method.
	 */
	public static UriFileFactory factory(){
		return new app.files.DefaultUriFileFactory();
	}

	/**
	 * Results come back as LiveData, so callers observe them rather than receiving a value
	 * directly.
	 */
	public interface UriFileLoader{
		LiveData<UriFile> loadFile(@NonNull Context context, @NonNull Uri uri);
		LiveData<List<UriFile>> loadFiles(@NonNull Context context, @NonNull List<Uri> uris);
	}

	public interface UriFileFactory{
		@NonNull
		UriFile fromFile(@NonNull File file);
		@NonNull
		UriFile fromMediaColumns(@NonNull MediaColumns columns);
		@NonNull
		UriFile fromDocumentFile(@NonNull DocumentFile documentFile);
		@Nullable
		UriFile fromUri(@NonNull Context context, @NonNull Uri uri);
		@NonNull
		UriFileLoader getLoader();
	}

	/**
	 * Only the two constructors set these fields. isDirectory and isFile are stored separately, so
	 * a builder left at its defaults yields both false.
	 */
	public final Uri uri;
	public final String name;
	public final long lastModified;
	public final long length;
	public final String mimeType;
	public final boolean isDirectory;
	public final boolean isFile;

	public String getMimeType(){ return mimeType; }
	public String getName(){ return name; }
	public Uri getUri(){ return uri; }
	public boolean isDirectory(){ return isDirectory; }
	/**
	 * Restricted to API level N and above by its annotation; the other classification helpers
	 * carry no such restriction.
	 */
	@RequiresApi(api = Build.VERSION_CODES.N)
	public boolean isDocumentTreeUri(){ return isDocumentTreeUri(uri); }
	public boolean isDocumentUri(@NonNull Context context){ return isDocumentUri(context, uri); }
	public boolean isFile(){ return isFile; }
	public boolean isFileUri(){ return isFileUri(uri); }
	public boolean isMediaAudioUri(){ return isMediaAudioUri(uri); }
	public boolean isMediaFileUri(){ return isMediaFileUri(uri); }
	public boolean isMediaImageUri(){ return isMediaImageUri(uri); }
	public boolean isMediaUri(){ return isMediaUri(uri); }
	public boolean isMediaVideoUri(){ return isMediaVideoUri(uri); }
	public boolean isResourceUri(){ return isResourceUri(uri); }
	public long lastModified(){ return lastModified; }
	public long length(){ return length; }

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here must match the read order in UriFile(Parcel): uri, name, lastModified,
	 * length, mimeType, then the two flags as bytes 1 or 0.
	 */
	@Override
	public void writeToParcel(final Parcel parcel, final int flags) {
		parcel.writeParcelable(uri, flags);
		parcel.writeString(name);
		parcel.writeLong(lastModified);
		parcel.writeLong(length);
		parcel.writeString(mimeType);
		parcel.writeByte((byte) (isDirectory ? 1 : 0));
		parcel.writeByte((byte) (isFile ? 1 : 0));
	}

	/**
	 * Copies the builder's current values, so later setter calls on the builder do not change this
	 * instance.
	 */
	public UriFile(final UriFileBuilder builder){
		this.uri = builder.uri;
		this.name = builder.name;
		this.lastModified = builder.lastModified;
		this.length = builder.length;
		this.mimeType = builder.mimeType;
		this.isDirectory = builder.isDirectory;
		this.isFile = builder.isFile;
	}

	@RequiresApi(api = Build.VERSION_CODES.N)
	public static boolean isDocumentTreeUri(@NonNull final Uri uri){ return DocumentsContract.isTreeUri(uri); }

	public static boolean isDocumentUri(@NonNull final Context context, @NonNull final Uri uri){ return DocumentsContract.isDocumentUri(context, uri); }

	/**
	 * Returns false for null despite the annotation. Only the exact scheme "file" matches, as
	 * produced by Uri.fromFile.
	 */
	public static boolean isFileUri(@NonNull final Uri uri){ return uri != null && "file".equals(uri.getScheme()); }

	public static boolean isMediaAudioUri(@NonNull final Uri uri){ return isMediaUri(uri) && uri.toString().indexOf("/audio/media/") > 0; }

	public static boolean isMediaFileUri(@NonNull final Uri uri){ return isMediaUri(uri) && uri.toString().indexOf("/file/") > 0; }

	public static boolean isMediaImageUri(@NonNull final Uri uri){ return isMediaUri(uri) && uri.toString().indexOf("/images/media/") > 0; }

	/**
	 * Requires both the "content" scheme and the authority "media"; every media subtype helper
	 * builds on this check.
	 */
	public static boolean isMediaUri(@NonNull final Uri uri){ return uri != null && "content".equals(uri.getScheme()) && "media".equals(uri.getAuthority()); }

	public static boolean isMediaVideoUri(@NonNull final Uri uri){ return isMediaUri(uri) && uri.toString().indexOf("/video/media/") > 0; }

	public static boolean isResourceUri(@NonNull final Uri uri){ return uri != null && "android.resource".equals(uri.getScheme()); }

	/**
	 * Delegates to the Parcel constructor so unparcelling restores every field.
	 */
	public static final Creator<UriFile> CREATOR = new Creator<UriFile>() {
		@Override
		public UriFile createFromParcel(final Parcel parcel) { return new UriFile(parcel); }

		@Override
		public UriFile[] newArray(final int size) { return new UriFile[size]; }
	};

	/**
	 * Reads values in the same order writeToParcel writes them; any nonzero flag byte decodes as
	 * true.
	 */
	public UriFile(final Parcel parcel) {
		uri = parcel.readParcelable(Uri.class.getClassLoader());
		name = parcel.readString();
		lastModified = parcel.readLong();
		length = parcel.readLong();
		mimeType = parcel.readString();
		isDirectory = parcel.readByte() != 0;
		isFile = parcel.readByte() != 0;
	}

	/**
	 * The fields are public and mutable, and each setter returns this for chaining. The
	 * no-argument constructor leaves null, 0 and false defaults.
	 */
	public static class UriFileBuilder {
		public Uri uri;
		public String name;
		public long lastModified;
		public long length;
		public String mimeType;
		public boolean isDirectory;
		public boolean isFile;
		public UriFileBuilder(){}

		/** @param file {@link File} param to fill builder */
		public UriFileBuilder(@NonNull final File file){
			// Uri.fromFile gives a "file" uri, so isFileUri holds for the result.
			this.uri = Uri.fromFile(file);
			this.name = file.getName();
			this.lastModified = file.lastModified();
			this.length = file.length();
			// The MIME type is derived from the file's extension only, not from its contents.
			this.mimeType = MimeTypes.getMimeType(FileTypes.getExtension(file));
			this.isDirectory = file.isDirectory();
			this.isFile = file.isFile();
		}

		/** @param uriFile Fills the builder instance properties with properties from this {@link DocumentFile} */
		public UriFileBuilder(@NonNull final DocumentFile uriFile){
			this.uri = uriFile.getUri();
			this.name = uriFile.getName();
			this.lastModified = uriFile.lastModified();
			this.length = uriFile.length();
			// As with File input, the MIME type is guessed from the display name's extension.
			this.mimeType = MimeTypes.getMimeType(FileTypes.getExtension(uriFile.getName()));
			this.isDirectory = uriFile.isDirectory();
			this.isFile = uriFile.isFile();
		}

		/** @param mediaColumns Fills the builder instance properties with properties from this {@link MediaColumns} */
		public UriFileBuilder(@NonNull final MediaColumns mediaColumns){
			this.uri = mediaColumns.getUri();
			this.name = mediaColumns.getDisplay_name();
			this.lastModified = mediaColumns.getDate_modified();
			this.length = mediaColumns.getSize();
			// The MIME type reported by the record takes priority; only when it is null is one
			// guessed from the display name.
			this.mimeType = mediaColumns.getMime_type() != null ? mediaColumns.getMime_type() : MimeTypes.getMimeType(mediaColumns.getDisplay_name());
			// Media records are always treated as plain files, never as directories.
			this.isDirectory = false;
			this.isFile = true;
		}

		/**
		 * Each call creates a new UriFile from the builder's current state, so one builder can
		 * produce several instances.
		 */
		public UriFile build(){
			return new UriFile(this);
		}

		public UriFileBuilder setDirectory(final boolean directory){ this.isDirectory = directory; return this; }

		public UriFileBuilder setFile(final boolean file){ this.isFile = file; return this; }

		public UriFileBuilder setLastModified(final long lastModified){ this.lastModified = lastModified; return this; }

		public UriFileBuilder setLength(final long length){ this.length = length; return this; }

		public UriFileBuilder setMimeType(final String mimeType){ this.mimeType = mimeType; return this; }

		public UriFileBuilder setName(final String name){ this.name = name; return this; }

		public UriFileBuilder setUri(final Uri uri){ this.uri = uri; return this; }
	}
}
