/*
 * Holds a text value both as UTF-8 bytes and as a String, and can be passed around as a
 * Parcelable. Each constructor derives whichever form it was not given, so the two forms start out
 * in agreement. Both fields are public and assignable, though, and setting one later does not
 * update the other.
 */
package com.elnoren.android.crypto;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.nio.charset.StandardCharsets;

/**
 * 明文
 */
public class Plaintext implements Parcelable {

    public byte[] bytes;
    public String bytesString;

    public Plaintext(@NonNull byte[] bytes) {
        this.bytes = bytes;
        // Malformed UTF-8 sequences are replaced with U+FFFD, so encoding bytesString again may
        // not give back the original bytes.
        this.bytesString = new String(bytes, StandardCharsets.UTF_8);
    }

    public Plaintext(@NonNull String bytesString) {
        this.bytesString = bytesString;
        this.bytes = bytesString.getBytes(StandardCharsets.UTF_8);
    }


    public byte[] getBytes() {
        return bytes;
    }

    public String getBytesString() {
        return bytesString;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both forms are written, bytes first and then the string, and Plaintext(Parcel) reads
        // them back in the same order instead of rebuilding one from the other.
        dest.writeByteArray(this.bytes);
        dest.writeString(this.bytesString);
    }

    //region Parcelable 序列化
    public static final Parcelable.Creator<Plaintext> CREATOR = new Parcelable.Creator<Plaintext>() {
        @Override
        public Plaintext createFromParcel(Parcel source) {
            return new Plaintext(source);
        }

        @Override
        public Plaintext[] newArray(int size) {
            return new Plaintext[size];
        }
    };

    public Plaintext(Parcel in) {
        this.bytes = in.createByteArray();
        this.bytesString = in.readString();
    }
    //endregion
}
