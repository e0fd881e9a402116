/*
 * Mutable data record for a file or folder entry. It holds metadata strings such as name, paths,
 * size, author, checksum, preview and thumbnail, numeric fields such as fileNum, duration and
 * isMirror, and a nested FolderShare. Every field is public and also has a plain getter and setter
 * with no checks. Parcelable support lets an instance be passed in Intents and Bundles.
 * writeToParcel writes the fields in one fixed order, and the Parcel constructor reads them back
 * in exactly that order.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.dalnetia.bean.FolderShare;

public class YunPan implements Parcelable {

    public String suffix;
    public int fileNum;
    public String downPath;
    public String modtime;
    /**
     * Read through isfile() and written through setIsfile(). In a Parcel it is stored as one byte.
     */
    public boolean isfile;
    /**
     * Held as a String, not a number, so no size arithmetic happens in this class.
     */
    public String size;
    public String id;
    public String authorUID;
    public String author;
    public String name;
    public String parentPath;
    public String puid;
    public String resid;
    public String objectId;
    public String crc;
    public String thumbnail;
    public String preview;
    public String filepath;
    public String filetype;
    public String extinfo;
    public long duration;
    public String fid;
    public int isMirror;
    public String mirrorConfig;
    /**
     * The nested object is parceled with writeParcelable, which records a null marker when it is
     * absent. The read side then gives back null.
     */
    public FolderShare shareInfo;
    public String restype;
    public String restypevalue;

    /**
     * Leaves the strings and shareInfo null, the numbers 0 and isfile false until the setters or
     * the Parcel constructor fill them.
     */
    public YunPan() {

    }

    /**
     * Getters return the fields directly, so a caller gets the same FolderShare instance, not a
     * copy.
     */
    public String getAuthor() {
        return author;
    }

    public String getAuthorUID() {
        return authorUID;
    }

    public String getCrc() {
        return crc;
    }

    public String getDownPath() {
        return downPath;
    }

    public long getDuration() {
        return duration;
    }

    public String getExtinfo() {
        return extinfo;
    }

    public String getFid() {
        return fid;
    }

    public int getFileNum() {
        return fileNum;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFiletype() {
        return filetype;
    }

    public String getId() {
        return id;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public String getModtime() {
        return modtime;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getPreview() {
        return preview;
    }

    public String getPuid() {
        return puid;
    }

    public String getResid() {
        return resid;
    }

    public String getRestype() {
        return restype;
    }

    public String getRestypevalue() {
        return restypevalue;
    }

    public FolderShare getShareInfo() {
        return shareInfo;
    }

    public String getSize() {
        return size;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isfile() {
        return isfile;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorUID(String authorUID) {
        this.authorUID = authorUID;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExtinfo(String extinfo) {
        this.extinfo = extinfo;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public void setModtime(String modtime) {
        this.modtime = modtime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public void setRestypevalue(String restypevalue) {
        this.restypevalue = restypevalue;
    }

    public void setShareInfo(FolderShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is a contract with YunPan(Parcel). A field added here must be read at
        // the same position there. Swapping fileNum and downPath on only one side would make the
        // later reads misalign and fail or return wrong values.
        dest.writeString(this.suffix);
        dest.writeInt(this.fileNum);
        dest.writeString(this.downPath);
        dest.writeString(this.modtime);
        // A boolean is written as a byte, 1 or 0, and read back as nonzero.
        dest.writeByte(this.isfile ? (byte) 1 : (byte) 0);
        dest.writeString(this.size);
        dest.writeString(this.id);
        dest.writeString(this.authorUID);
        dest.writeString(this.author);
        dest.writeString(this.name);
        dest.writeString(this.parentPath);
        dest.writeString(this.puid);
        dest.writeString(this.resid);
        dest.writeString(this.objectId);
        dest.writeString(this.crc);
        dest.writeString(this.thumbnail);
        dest.writeString(this.preview);
        dest.writeString(this.filepath);
        dest.writeString(this.filetype);
        dest.writeString(this.extinfo);
        dest.writeLong(this.duration);
        dest.writeString(this.fid);
        dest.writeInt(this.isMirror);
        dest.writeString(this.mirrorConfig);
        // The incoming flags are passed through to the nested object's own writeToParcel.
        dest.writeParcelable(this.shareInfo, flags);
        dest.writeString(this.restype);
        dest.writeString(this.restypevalue);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them. Any change to one side must be
     * mirrored on the other.
     */
    public YunPan(Parcel in) {
        this.suffix = in.readString();
        this.fileNum = in.readInt();
        this.downPath = in.readString();
        this.modtime = in.readString();
        this.isfile = in.readByte() != 0;
        this.size = in.readString();
        this.id = in.readString();
        this.authorUID = in.readString();
        this.author = in.readString();
        this.name = in.readString();
        this.parentPath = in.readString();
        this.puid = in.readString();
        this.resid = in.readString();
        this.objectId = in.readString();
        this.crc = in.readString();
        this.thumbnail = in.readString();
        this.preview = in.readString();
        this.filepath = in.readString();
        this.filetype = in.readString();
        this.extinfo = in.readString();
        this.duration = in.readLong();
        this.fid = in.readString();
        this.isMirror = in.readInt();
        this.mirrorConfig = in.readString();
        // FolderShare's class loader is supplied so the nested Parcelable's class can be found
        // when the data is rebuilt.
        this.shareInfo = in.readParcelable(FolderShare.class.getClassLoader());
        this.restype = in.readString();
        this.restypevalue = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<YunPan> CREATOR = new Parcelable.Creator<YunPan>() {
        @Override
        public YunPan createFromParcel(Parcel source) {
            return new YunPan(source);
        }

        @Override
        public YunPan[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            return new YunPan[size];
        }
    };
}
