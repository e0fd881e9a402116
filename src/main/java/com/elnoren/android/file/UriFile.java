/*
 * Describes a file-like item reached through a Uri (name, size, modification time, MIME type and
 * kind) as a Parcelable value with final fields. Instances come from the nested Builder, whose
 * constructors fill every field from a DocumentFile, a java.io.File or a MediaColumns record. The
 * UriFileFactory from factory() and its UriFileLoader give the creation paths and the loading of
 * results into LiveData. Static predicates classify a Uri by scheme, authority and path, and the
 * instance methods apply them to this file's uri.
 */
package com.elnoren.android.file;

import android.arch.lifecycle.LiveData;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.provider.DocumentFile;

import app.file.util.UriPathResolver;
import app.file.util.FileTypes;
import app.file.util.MimeTypes;

import com.elnoren.files.MediaColumns;

import java.io.File;
import java.util.List;

/**
 * 文件
 */
public class UriFile implements Parcelable {

    public final Uri uri;
    public final String name;

    public final long lastModified;
    public final long length;

    public final String mimeType;

    public final boolean isDirectory;
    public final boolean isFile;

    //region UTIL

    public static UriFileFactory factory() {
        // Returns a new UriPathResolver instance on every call.
        return new UriPathResolver();
    }

    public interface UriFileLoader {

        /**
         * Results are delivered through LiveData, so callers observe the returned object rather
         * than getting a ready value.
         */
        LiveData<UriFile> loadUriFile(@NonNull Context context, @NonNull Uri uri);

        LiveData<List<UriFile>> loadUriFiles(@NonNull Context context, @NonNull List<Uri> uri);

    }

    public interface UriFileFactory {

        @NonNull
        UriFile fromDocumentFile(@NonNull DocumentFile documentFile);

        @NonNull
        UriFile fromFile(@NonNull File file);

        @NonNull
        UriFile fromMediaColumns(@NonNull MediaColumns mediaColumns);

        /**
         * Only fromUri is declared nullable, so callers must handle a uri that yields no UriFile.
         */
        @Nullable
        UriFile fromUri(@NonNull Context context, @NonNull Uri uri);

        @NonNull
        UriFileLoader createLoader();

    }

    /**
     * With the no-argument constructor the fields start as null, 0 and false. build copies them as
     * they are, with no checks, so any field left unset carries that default into the UriFile.
     */
    public static class Builder {

        public Uri uri;
        public String name;

        public long lastModified;
        public long length;

        public String mimeType;

        public boolean isDirectory;
        public boolean isFile;

        public Builder() {

        }

        public Builder(@NonNull DocumentFile file) {
            this.uri = file.getUri();
            this.name = file.getName();

            this.lastModified = file.lastModified();
            this.length = file.length();

            // The MIME type is worked out from the extension of the display name.
            this.mimeType = MimeTypes.getMimeType(FileTypes.getExtension(file.getName()));

            this.isDirectory = file.isDirectory();
            this.isFile = file.isFile();
        }

        public Builder(@NonNull File file) {
            // Uri.fromFile produces a file-scheme uri, so isFileUri returns true for every UriFile
            // built this way.
            this.uri = Uri.fromFile(file);
            this.name = file.getName();

            this.lastModified = file.lastModified();
            this.length = file.length();

            this.mimeType = MimeTypes.getMimeType(FileTypes.getExtension(file));

            this.isDirectory = file.isDirectory();
            this.isFile = file.isFile();
        }

        /**
         * Media store rows are always treated as regular files, never as directories.
         */
        public Builder(@NonNull MediaColumns mediaColumns) {
            this.uri = mediaColumns.getUri();
            this.name = mediaColumns.getDisplay_name();

            this.lastModified = mediaColumns.getDate_modified();
            this.length = mediaColumns.getSize();

            // The MIME type reported by the provider takes precedence, and one is guessed from the
            // display name only when it is null.
            this.mimeType = mediaColumns.getMime_type() != null ? mediaColumns.getMime_type() : MimeTypes.getMimeType(mediaColumns.getDisplay_name());

            this.isDirectory = false;
            this.isFile = true;
        }

        public UriFile build() {
            return new UriFile(this);
        }

        /**
         * Each setter returns the same Builder, so calls can be chained before build.
         */
        public Builder setDirectory(boolean directory) {
            isDirectory = directory;
            return this;
        }

        public Builder setFile(boolean file) {
            isFile = file;
            return this;
        }

        public Builder setLastModified(long lastModified) {
            this.lastModified = lastModified;
            return this;
        }

        public Builder setLength(long length) {
            this.length = length;
            return this;
        }

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

    }

    //endregion

    public String getMimeType() {
        return mimeType;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return uri;
    }


    public boolean isDirectory() {
        return isDirectory;
    }

    /**
     * DocumentsContract.isTreeUri exists only from API 24, which the annotation enforces.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public boolean isDocumentTreeUri() {
        return isDocumentTreeUri(uri);
    }

    public boolean isDocumentUri(@NonNull Context context) {
        return isDocumentUri(context, uri);
    }

    public boolean isFile() {
        return isFile;
    }

    public boolean isFileUri() {
        return isFileUri(uri);
    }

    public boolean isMediaAudioUri() {
        return isMediaAudioUri(uri);
    }

    public boolean isMediaFileUri() {
        return isMediaFileUri(uri);
    }

    public boolean isMediaImageUri() {
        return isMediaImageUri(uri);
    }

    public boolean isMediaUri() {
        return isMediaUri(uri);
    }

    public boolean isMediaVideoUri() {
        return isMediaVideoUri(uri);
    }

    public boolean isResourceUri() {
        return isResourceUri(uri);
    }

    public long lastModified() {
        return lastModified;
    }

    public long length() {
        return length;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match UriFile(Parcel) exactly: uri, name, lastModified, length,
     * mimeType, then the two booleans, each written as a single byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.uri, flags);
        dest.writeString(this.name);
        dest.writeLong(this.lastModified);
        dest.writeLong(this.length);
        dest.writeString(this.mimeType);
        dest.writeByte(this.isDirectory ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFile ? (byte) 1 : (byte) 0);
    }

    //region Parcelable 序列化
    public static final Parcelable.Creator<UriFile> CREATOR = new Parcelable.Creator<UriFile>() {
        @Override
        public UriFile createFromParcel(Parcel source) {
            return new UriFile(source);
        }

        @Override
        public UriFile[] newArray(int size) {
            return new UriFile[size];
        }
    };

    public UriFile(Builder builder) {
        this.uri = builder.uri;
        this.name = builder.name;

        this.lastModified = builder.lastModified;
        this.length = builder.length;

        this.mimeType = builder.mimeType;

        this.isDirectory = builder.isDirectory;
        this.isFile = builder.isFile;
    }

    public UriFile(Parcel in) {
        // The Uri class loader is passed so that the Uri read from the parcel can be resolved when
        // it is unmarshalled.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.name = in.readString();

        this.lastModified = in.readLong();
        this.length = in.readLong();

        this.mimeType = in.readString();

        // Any nonzero byte reads as true, which matches the 1 or 0 written by writeToParcel.
        this.isDirectory = in.readByte() != 0;
        this.isFile = in.readByte() != 0;
    }
    //endregion

    //region Functions

    @RequiresApi(api = Build.VERSION_CODES.N)
    public static boolean isDocumentTreeUri(@NonNull Uri uri) {
        return DocumentsContract.isTreeUri(uri);
    }

    /**
     * A Context is needed because DocumentsContract checks the uri's authority against the
     * document providers installed on the device.
     */
    public static boolean isDocumentUri(@NonNull Context context, @NonNull Uri uri) {
        return DocumentsContract.isDocumentUri(context, uri);
    }

    // region Uri Predicates

    public static boolean isFileUri(@NonNull Uri uri) {
        // The null test returns false for a null passed in despite the annotation, rather than
        // throwing.
        return uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    public static boolean isMediaAudioUri(@NonNull Uri uri) {
        return isMediaUri(uri) && uri.toString().indexOf("/audio/media/") > 0;
    }

    public static boolean isMediaFileUri(@NonNull Uri uri) {
        return isMediaUri(uri) && uri.toString().indexOf("/file/") > 0;
    }

    public static boolean isMediaImageUri(@NonNull Uri uri) {
        return isMediaUri(uri) && uri.toString().indexOf("/images/media/") > 0;
    }

    public static boolean isMediaUri(@NonNull Uri uri) {
        // A uri counts as media only with the content scheme and the media store authority
        // "media", so other providers with similar paths are rejected.
        return uri != null && ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()) && MediaStore.AUTHORITY.equals(uri.getAuthority());
    }

    public static boolean isMediaVideoUri(@NonNull Uri uri) {
        return isMediaUri(uri) && uri.toString().indexOf("/video/media/") > 0;
    }

    public static boolean isResourceUri(@NonNull Uri uri) {
        // True for android.resource uris, which point at packaged app resources.
        return uri != null && ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme());
    }

    //endregion

    //endregion

}
