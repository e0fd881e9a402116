// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMImageMessageBody): an image message's file and thumbnail.
package com.hyphenate.chat;

import android.os.Parcel;

import java.io.File;

public class EMImageMessageBody extends EMFileMessageBody {

    private String thumbnailUrl;
    private String thumbnailLocalPath;
    private int width;
    private int height;
    private boolean sendOriginalImage;

    public EMImageMessageBody(File imageFile) {
        super(imageFile);
    }

    private EMImageMessageBody(Parcel in) {
        super(in);
        thumbnailUrl = in.readString();
        thumbnailLocalPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        sendOriginalImage = in.readInt() != 0;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String thumbnailLocalPath() {
        return thumbnailLocalPath;
    }

    public boolean isSendOriginalImage() {
        return sendOriginalImage;
    }

    public void setSendOriginalImage(boolean sendOriginalImage) {
        this.sendOriginalImage = sendOriginalImage;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(thumbnailUrl);
        dest.writeString(thumbnailLocalPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(sendOriginalImage ? 1 : 0);
    }

    public static final Creator<EMImageMessageBody> CREATOR = new Creator<EMImageMessageBody>() {
        @Override
        public EMImageMessageBody createFromParcel(Parcel in) {
            return new EMImageMessageBody(in);
        }

        @Override
        public EMImageMessageBody[] newArray(int size) {
            return new EMImageMessageBody[size];
        }
    };
}
