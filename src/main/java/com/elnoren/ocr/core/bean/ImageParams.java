/*
 * Bundles what an OCR request carries: a list of images, the user's details, a secret id, a nonce
 * and a timestamp. The outer class and its two nested types each copy their fields to and from a
 * Parcel one by one, and every constructor taking a Parcel reads in the exact order writeToParcel
 * wrote. Images are nested through writeTypedList and the user through writeParcelable, so reading
 * them back relies on OcrImage.CREATOR and on OcrUser's class loader.
 */
package com.elnoren.ocr.core.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ImageParams implements Parcelable {
    public List<OcrImage> images;
    public OcrUser user;
    public String secretId;
    public int nonce;
    public long timestamp;

    public ImageParams() {
    }

    public List<OcrImage> getImages() {
        return images;
    }

    public int getNonce() {
        return nonce;
    }

    public String getSecretId() {
        return secretId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public OcrUser getUser() {
        return user;
    }

    public void setImages(List<OcrImage> images) {
        this.images = images;
    }

    public void setNonce(int nonce) {
        this.nonce = nonce;
    }

    public void setSecretId(String secretId) {
        this.secretId = secretId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setUser(OcrUser user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order here is images, user, secretId, nonce, timestamp; reordering either side without
        // the other shifts every later read onto the wrong bytes.
        dest.writeTypedList(this.images);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.secretId);
        dest.writeInt(this.nonce);
        dest.writeLong(this.timestamp);
    }

    public ImageParams(Parcel in) {
        // Typed list entries carry no class name, so OcrImage.CREATOR must be given directly; a
        // null list comes back null.
        this.images = in.createTypedArrayList(OcrImage.CREATOR);
        // The user is read with its class loader because writeParcelable stored its class name; a
        // null user stays null.
        this.user = in.readParcelable(OcrUser.class.getClassLoader());
        this.secretId = in.readString();
        this.nonce = in.readInt();
        this.timestamp = in.readLong();
    }

    public static final Parcelable.Creator<ImageParams> CREATOR = new Parcelable.Creator<ImageParams>() {
        @Override
        public ImageParams createFromParcel(Parcel source) {
            return new ImageParams(source);
        }

        @Override
        public ImageParams[] newArray(int size) {
            return new ImageParams[size];
        }
    };

    /**
     * One image entry with its data, name, a type number and a data id; it has no accessors, so
     * callers set the public fields directly.
     */
    public static class OcrImage implements Parcelable {
        public String data;
        public String name;
        public int type;
        public String dataId;

        public OcrImage() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written data, name, type, dataId; OcrImage(Parcel) reads them back in that order.
            dest.writeString(this.data);
            dest.writeString(this.name);
            dest.writeInt(this.type);
            dest.writeString(this.dataId);
        }

        public OcrImage(Parcel in) {
            this.data = in.readString();
            this.name = in.readString();
            this.type = in.readInt();
            this.dataId = in.readString();
        }

        public static final Parcelable.Creator<OcrImage> CREATOR = new Parcelable.Creator<OcrImage>() {
            @Override
            public OcrImage createFromParcel(Parcel source) {
                return new OcrImage(source);
            }

            @Override
            public OcrImage[] newArray(int size) {
                return new OcrImage[size];
            }
        };
    }

    /**
     * Holds the account, phone and ip strings of the user, each parcelled as a plain string in
     * declaration order, so null values survive the trip.
     */
    public static class OcrUser implements Parcelable {
        public String account;
        public String phone;
        public String ip;

        public OcrUser() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.account);
            dest.writeString(this.phone);
            dest.writeString(this.ip);
        }

        public OcrUser(Parcel in) {
            this.account = in.readString();
            this.phone = in.readString();
            this.ip = in.readString();
        }

        public static final Parcelable.Creator<OcrUser> CREATOR = new Parcelable.Creator<OcrUser>() {
            @Override
            public OcrUser createFromParcel(Parcel source) {
                return new OcrUser(source);
            }

            @Override
            public OcrUser[] newArray(int size) {
                return new OcrUser[size];
            }
        };
    }
}
