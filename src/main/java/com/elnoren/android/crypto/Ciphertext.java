/*
 * Wraps a raw byte array, converts it to and from hex and Base64 text, compresses or decompresses
 * it with GZIP, and passes it between components as a Parcelable. The public bytes field is held
 * by reference: neither the constructor nor getBytes copies it, so a change made through any
 * holder shows up in all of them. Each conversion and each gzip or gunzip call returns a new
 * instance and leaves this one's bytes unchanged.
 */
package com.elnoren.android.crypto;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;

import app.util.common.codec.Hex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 密文
 */
public class Ciphertext implements Parcelable {
    public byte[] bytes;

    public Ciphertext(@NonNull byte[] bytes) {
        this.bytes = bytes;
    }

    @NonNull
    public static Ciphertext create_Hex(@NonNull String hex) {
        return new Ciphertext(Hex.toBytes(hex));
    }

    @NonNull
    public static Ciphertext create_base64(@NonNull String base64) {
        // Flags 0 equal android.util.Base64.DEFAULT, the standard alphabet with padding.
        return create_base64(base64, 0);
    }

    /**
     * java.util.Base64 exists only from API 26, hence the annotation. Its basic decoder throws
     * IllegalArgumentException on any character outside the alphabet, line breaks included.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    public static Ciphertext create_base64_java(@NonNull String base64) {
        return new Ciphertext(Base64.getDecoder().decode(base64));
    }

    @NonNull
    public byte[] getBytes() {
        return bytes;
    }

    @NonNull
    public String getBytes_Base64() {
        // DEFAULT encoding inserts a line break every 76 characters and ends with a newline, while
        // getBytes_Base64_java returns one unbroken line. Passing NO_WRAP to getBytes_Base64(int)
        // gives matching output.
        return getBytes_Base64(0);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @NonNull
    public String getBytes_Base64_java() {
        return Base64.getEncoder().encodeToString(bytes);
    }

    @NonNull
    public String getBytes_Hex() {
        return Hex.toHex(bytes);
    }

    /**
     * Decompresses into a new instance. Input that is not GZIP data makes the GZIPInputStream
     * constructor throw an IOException. The local buffer named bytes shadows the field and, after
     * the loop, is reassigned to hold the result.
     */
    @NonNull
    public Ciphertext gunzip() throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        GZIPInputStream gis = new GZIPInputStream(bais);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bytes = new byte[524288];
        // read returns -1 only at end of stream. Each pass writes just the count bytes actually
        // read, because a read can fill less than the 524288-byte buffer.
        for (int count; (count = gis.read(bytes)) != -1; ) {
            baos.write(bytes, 0, count);
        }
        bytes = baos.toByteArray();
        baos.close();
        gis.close();
        bais.close();
        return new Ciphertext(bytes);
    }

    @NonNull
    public Ciphertext gzip() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gos = new GZIPOutputStream(baos);
        gos.write(bytes);
        // Closing must come before toByteArray, because close finishes the deflater and writes the
        // GZIP trailer; reading earlier would give truncated output.
        gos.close();
        byte[] bytes = baos.toByteArray();
        baos.close();
        return new Ciphertext(bytes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the byte array, which the Parcel constructor reads back with createByteArray, so
     * the two must stay paired.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByteArray(this.bytes);
    }

    //region Parcelable 序列化
    public static final Parcelable.Creator<Ciphertext> CREATOR = new Parcelable.Creator<Ciphertext>() {
        @Override
        public Ciphertext createFromParcel(Parcel source) {
            return new Ciphertext(source);
        }

        @Override
        public Ciphertext[] newArray(int size) {
            return new Ciphertext[size];
        }
    };

    public Ciphertext(Parcel in) {
        this.bytes = in.createByteArray();
    }
    //endregion

    @NonNull
    public static Ciphertext create_base64(@NonNull String base64, int flags) {
        // flags combine android.util.Base64 constants such as NO_WRAP or URL_SAFE. Input with bad
        // padding or stray characters makes decode throw IllegalArgumentException.
        return new Ciphertext(android.util.Base64.decode(base64, flags));
    }

    @NonNull
    public String getBytes_Base64(int flags) {
        return android.util.Base64.encodeToString(bytes, flags);
    }
}
