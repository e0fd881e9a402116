// Stand-in for com.theartofdev.edmodo.cropper.CropImageOptions of Android-Image-Cropper 2.x (not served by the
// registry): the settings a crop screen is started with, sent in its intent.
package com.theartofdev.edmodo.cropper;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CropImageOptions implements Parcelable {

    public static final Creator<CropImageOptions> CREATOR = new Creator<CropImageOptions>() {
        @Override
        public CropImageOptions createFromParcel(Parcel in) {
            return new CropImageOptions(in);
        }

        @Override
        public CropImageOptions[] newArray(int size) {
            return new CropImageOptions[size];
        }
    };

    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public boolean fixAspectRatio;
    public int aspectRatioX = 1;
    public int aspectRatioY = 1;
    public CharSequence activityTitle = "";
    public Uri outputUri = Uri.EMPTY;
    public int outputRequestWidth;
    public int outputRequestHeight;
    public boolean allowRotation = true;
    public boolean allowFlipping = true;
    public int borderCornerColor = 0xFFFFFFFF;
    public int borderLineColor = 0xAAFFFFFF;
    public float borderCornerOffset = 5f;
    public float borderCornerLength = 14f;
    public float borderCornerThickness = 2f;

    public CropImageOptions() {
    }

    protected CropImageOptions(Parcel in) {
        cropShape = CropImageView.CropShape.values()[in.readInt()];
        guidelines = CropImageView.Guidelines.values()[in.readInt()];
        fixAspectRatio = in.readByte() != 0;
        aspectRatioX = in.readInt();
        aspectRatioY = in.readInt();
        activityTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        outputUri = in.readParcelable(Uri.class.getClassLoader());
        outputRequestWidth = in.readInt();
        outputRequestHeight = in.readInt();
        allowRotation = in.readByte() != 0;
        allowFlipping = in.readByte() != 0;
        borderCornerColor = in.readInt();
        borderLineColor = in.readInt();
        borderCornerOffset = in.readFloat();
        borderCornerLength = in.readFloat();
        borderCornerThickness = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cropShape.ordinal());
        dest.writeInt(guidelines.ordinal());
        dest.writeByte((byte) (fixAspectRatio ? 1 : 0));
        dest.writeInt(aspectRatioX);
        dest.writeInt(aspectRatioY);
        TextUtils.writeToParcel(activityTitle, dest, flags);
        dest.writeParcelable(outputUri, flags);
        dest.writeInt(outputRequestWidth);
        dest.writeInt(outputRequestHeight);
        dest.writeByte((byte) (allowRotation ? 1 : 0));
        dest.writeByte((byte) (allowFlipping ? 1 : 0));
        dest.writeInt(borderCornerColor);
        dest.writeInt(borderLineColor);
        dest.writeFloat(borderCornerOffset);
        dest.writeFloat(borderCornerLength);
        dest.writeFloat(borderCornerThickness);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Throws IllegalArgumentException when a setting can not be used.
     */
    public void validate() {
        if (aspectRatioX < 0 || aspectRatioY < 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than 0.");
        }
        if (outputRequestWidth < 0 || outputRequestHeight < 0) {
            throw new IllegalArgumentException("Cannot set request width/height value to a number < 0 ");
        }
    }
}
