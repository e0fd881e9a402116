/*
 * Bundles the settings used to open a cloud file view into one Parcelable: folder and file
 * references, int flags, a title, an id, extra request parameters and an arbitrary analysis
 * object. writeToParcel and the Parcel constructor walk the same fixed sequence of fields. The map
 * is flattened as a count followed by key/value pairs. The analysis object is carried only when it
 * is itself Parcelable, and a leading flag byte marks whether it is present.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CloudParams implements Parcelable {
    public int folderEnable;
    public int titleClickAble;
    public int cloudType;
    public DalneTiaFile1 folder;
    public DalneTiaFile1 dalneTiaFile;
    public int forbidDownload;
    public int canStartClass;
    public int from;
    public String title;

    public String fid;
    /**
     * Starts as an empty map so callers can put entries without setting it first. writeToParcel
     * calls size() on it, so it must not be null when the object is parcelled.
     */
    public Map<String, String> requestParams = new HashMap<>();

    /**
     * Typed as Object so any value can be attached, but only a Parcelable value survives
     * parcelling; anything else reads back as null.
     */
    public Object analysisObject;

    public int isMirror;
    public String mirrorConfig;

    public Object getAnalysisObject() {
        return analysisObject;
    }

    public int getCanStartClass() {
        return canStartClass;
    }

    public DalneTiaFile1 getDalneTiaFile() {
        return dalneTiaFile;
    }

    public int getCloudType() {
        return cloudType;
    }

    public String getFid() {
        return fid;
    }

    public DalneTiaFile1 getFolder() {
        return folder;
    }

    public int getFolderEnable() {
        return folderEnable;
    }

    public int getForbidDownload() {
        return forbidDownload;
    }

    public int getFrom() {
        return from;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleClickAble() {
        return titleClickAble;
    }

    public void setAnalysisObject(Object analysisObject) {
        this.analysisObject = analysisObject;
    }

    public void setCanStartClass(int canStartClass) {
        this.canStartClass = canStartClass;
    }

    public void setDalneTiaFile(DalneTiaFile1 dalneTiaFile) {
        this.dalneTiaFile = dalneTiaFile;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFolder(DalneTiaFile1 folder) {
        this.folder = folder;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public void setForbidDownload(int forbidDownload) {
        this.forbidDownload = forbidDownload;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleClickAble(int titleClickAble) {
        this.titleClickAble = titleClickAble;
    }

    public CloudParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.folderEnable);
        dest.writeInt(this.titleClickAble);
        dest.writeInt(this.cloudType);
        dest.writeParcelable(this.folder, flags);
        dest.writeParcelable(this.dalneTiaFile, flags);
        dest.writeInt(this.forbidDownload);
        dest.writeInt(this.canStartClass);
        dest.writeInt(this.from);
        dest.writeString(this.fid);
        // The map is written as its entry count followed by key and value strings, so {"page" ->
        // "1"} becomes 1, "page", "1". Entries come out in HashMap iteration order, and the reader
        // does not depend on that order.
        dest.writeInt(requestParams.size());
        Iterator<Map.Entry<String, String>> iterator = requestParams.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> item = iterator.next();
            dest.writeString(item.getKey());
            dest.writeString(item.getValue());
        }
        Parcelable parcelable = null;
        if (analysisObject != null) {
            // A non-Parcelable value makes this cast throw ClassCastException, which is swallowed.
            // That leaves parcelable null, so flag byte 0 is written and the object is dropped
            // from the Parcel.
            try {
                parcelable = (Parcelable) analysisObject;
            } catch (ClassCastException e) {
            }
        }
        // The flag byte tells the reader whether a nested Parcelable follows, because nothing else
        // is written for this slot.
        if (parcelable != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(parcelable, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        // title, isMirror and mirrorConfig come after the analysis block even though title is
        // declared earlier, and the reader takes them from the same position.
        dest.writeString(this.title);
        dest.writeInt(this.isMirror);
        dest.writeString(this.mirrorConfig);
    }

    public CloudParams(Parcel in) {
        this.folderEnable = in.readInt();
        this.titleClickAble = in.readInt();
        this.cloudType = in.readInt();
        this.folder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.dalneTiaFile = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.forbidDownload = in.readInt();
        this.canStartClass = in.readInt();
        this.from = in.readInt();
        this.fid = in.readString();
        // The count sizes the new HashMap and bounds the loop, so a count of 0 yields an empty,
        // non-null map.
        int size = in.readInt();
        this.requestParams = new HashMap<>(size);
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            String value = in.readString();
            this.requestParams.put(key, value);
        }
        // Only a flag of 1 reads a Parcelable; on 0, analysisObject keeps its default null. The
        // lookup uses this class's class loader for whatever type was written.
        if (in.readByte() == (byte) 1) {
            analysisObject = in.readParcelable(CloudParams.class.getClassLoader());
        }
        this.title = in.readString();
        this.isMirror = in.readInt();
        this.mirrorConfig = in.readString();
    }

    public static final Parcelable.Creator<CloudParams> CREATOR = new Parcelable.Creator<CloudParams>() {
        @Override
        public CloudParams createFromParcel(Parcel source) {
            return new CloudParams(source);
        }

        @Override
        public CloudParams[] newArray(int size) {
            return new CloudParams[size];
        }
    };
}
