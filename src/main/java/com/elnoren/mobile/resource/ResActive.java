/*
 * Parcelable holder for a resource entry: its id, texts, URL, logo, host, time, title, type and
 * two int flags. The Parcel constructor and writeToParcel must handle the same eleven fields in
 * the same order: nine strings and two ints, with useClientTool after time and toolbarType last.
 * The only constructor takes a Parcel, so instances here are built by unparceling, and the setters
 * change fields afterwards.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

public class ResActive implements Parcelable {

    public String id;
    public String summary;
    public String resUrl;
    public String resContent;
    public String resLogo;
    public String host;
    public String time;
    public int useClientTool;
    public String title;
    public String type;
    public int toolbarType;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field in one method without the other would shift every later value.
     */
    public ResActive(Parcel in) {
        id = in.readString();
        summary = in.readString();
        resUrl = in.readString();
        resContent = in.readString();
        resLogo = in.readString();
        host = in.readString();
        time = in.readString();
        // The int is read between strings here, matching its place in writeToParcel.
        useClientTool = in.readInt();
        title = in.readString();
        type = in.readString();
        toolbarType = in.readInt();
    }

    /**
     * Parcelable requires this static CREATOR to rebuild objects; newArray gives typed arrays for
     * parcelled arrays.
     */
    public static final Creator<ResActive> CREATOR = new Creator<ResActive>() {
        @Override
        public ResActive createFromParcel(Parcel in) {
            return new ResActive(in);
        }

        @Override
        public ResActive[] newArray(int size) {
            return new ResActive[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public String getResContent() {
        return resContent;
    }

    public void setResContent(String resContent) {
        this.resContent = resContent;
    }

    public String getResLogo() {
        return resLogo;
    }

    public void setResLogo(String resLogo) {
        this.resLogo = resLogo;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    @Override
    public int describeContents() {
        // 0 means the object carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(summary);
        parcel.writeString(resUrl);
        parcel.writeString(resContent);
        parcel.writeString(resLogo);
        parcel.writeString(host);
        parcel.writeString(time);
        parcel.writeInt(useClientTool);
        parcel.writeString(title);
        parcel.writeString(type);
        parcel.writeInt(toolbarType);
    }
}
