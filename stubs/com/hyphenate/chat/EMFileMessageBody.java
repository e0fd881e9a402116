// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMFileMessageBody): a message body that carries a file.
package com.hyphenate.chat;

import android.os.Parcel;

import java.io.File;

public class EMFileMessageBody extends EMMessageBody {

    protected String fileName;
    protected String localUrl;
    protected String remoteUrl;
    protected long fileLength;

    public EMFileMessageBody(File file) {
        this.localUrl = file.getAbsolutePath();
        this.fileName = file.getName();
        this.fileLength = file.length();
    }

    protected EMFileMessageBody(Parcel in) {
        fileName = in.readString();
        localUrl = in.readString();
        remoteUrl = in.readString();
        fileLength = in.readLong();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeString(localUrl);
        dest.writeString(remoteUrl);
        dest.writeLong(fileLength);
    }

    public static final Creator<EMFileMessageBody> CREATOR = new Creator<EMFileMessageBody>() {
        @Override
        public EMFileMessageBody createFromParcel(Parcel in) {
            return new EMFileMessageBody(in);
        }

        @Override
        public EMFileMessageBody[] newArray(int size) {
            return new EMFileMessageBody[size];
        }
    };
}
