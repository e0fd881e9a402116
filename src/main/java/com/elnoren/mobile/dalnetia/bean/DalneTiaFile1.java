/*
 * Describes one cloud file or folder entry and serves three roles: a Room entity stored in table
 * cloud_belrafen and keyed by resid, a Gson model, and a Parcelable passed between components.
 * Room annotations decide which fields become columns. The nested FolderShare is flattened into
 * prefixed columns, and @Ignore fields stay in memory only. writeToParcel and the Parcel
 * constructor copy their own fixed list of fields. The parent link and the child list exist only
 * in memory, whereas parentFolder is parcelled but not stored.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.util.List;

@Entity(tableName = "cloud_belrafen")
public class DalneTiaFile1 implements Parcelable {
    public String puid;
    public String size;
    public String uploadDate;
    public String crc;
    public boolean isfile;
    public String name;
    /**
     * The primary key column. It is initialised at declaration so the non-null key already holds a
     * value before setResid is called.
     */
    @PrimaryKey
    @NonNull
    public String resid = "";
    public String objectId;
    public String downUrl;
    public String parentPath;
    public boolean isempty;
    public String suffix;
    public String thumbnail;
    /**
     * FolderShare's fields are stored as columns of this same table, with names starting
     * folder_share_, so no separate table or join is needed.
     */
    @Embedded(prefix = "folder_share_")
    public FolderShare shareInfo;
    /**
     * Not a column, but it is parcelled. A copy rebuilt from a Parcel keeps the parent folder
     * chain, while a row loaded from the database has it null.
     */
    @Ignore
    public DalneTiaFile1 parentFolder;
    public String local_path;
    public String preview;
    public String restype;
    public String filetype;
    public String filepath;
    public String creator;

    @Expose(serialize = false)
    public String cloudUserId;

    @Expose(serialize = false)
    public int cloudType;

    public long sort;

    public int topsort;
    @Expose(serialize = false)
    public String cfid;
    public String extinfo;
    /**
     * Not a Room column, but it is parcelled between restypevalue and fid.
     */
    @Ignore
    public String previewUrl;
    public long duration;
    public String restypevalue;
    @Ignore
    @Expose(serialize = false)
    public transient DalneTiaFile1 parent;

    //这两个不保存到数据库
    @Ignore
    @Expose(serialize = false)
    public transient List<DalneTiaFile1> subList;

    /**
     * fid, isMirror and mirrorConfig are parcelled but not stored by Room, so an entry loaded from
     * the database starts with null or 0 in them.
     */
    @Ignore
    public String fid;

    @Ignore
    public int isMirror;

    @Ignore
    public String mirrorConfig;


    /**
     * Android uses CREATOR to rebuild instances from a Parcel. It delegates to the Parcel
     * constructor at the end of the class.
     */
    public static final Creator<DalneTiaFile1> CREATOR = new Creator<DalneTiaFile1>() {
        @Override
        public DalneTiaFile1 createFromParcel(Parcel source) {
            return new DalneTiaFile1(source);
        }

        @Override
        public DalneTiaFile1[] newArray(int size) {
            return new DalneTiaFile1[size];
        }
    };

    /**
     * Builds an empty entry whose only field with a set value is resid.
     */
    public DalneTiaFile1() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCfid() {
        return cfid;
    }

    public int getCloudType() {
        return cloudType;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    public String getCrc() {
        return crc;
    }

    public String getCreator() {
        return creator;
    }

    public String getDownUrl() {
        return downUrl;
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

    public String getFilepath() {
        return filepath;
    }

    public String getFiletype() {
        return filetype;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public String getLocal_path() {
        return local_path;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public DalneTiaFile1 getParent() {
        return parent;
    }

    public DalneTiaFile1 getParentFolder() {
        return parentFolder;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getPreview() {
        return preview;
    }

    public String getPreviewUrl() {
        return previewUrl;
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

    public long getSort() {
        return sort;
    }

    public List<DalneTiaFile1> getSubList() {
        return subList;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public int getTopsort() {
        return topsort;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public boolean isIsempty() {
        return isempty;
    }

    public boolean isIsfile() {
        return isfile;
    }

    public enum FOLDER_TYPE {
        RES_TYPE_YUNPAN_FOLDER,
        RES_TYPE_YUNPAN_SHARED_RWFOLDER,
        SHARE_FOLDER_RW
    }

    public enum RES_TYPE {
        SPEED_CLASS,
        COLLECT_CLASS
    }

    public void setCfid(String cfid) {
        this.cfid = cfid;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public void setCloudUserId(String cloudUserId) {
        this.cloudUserId = cloudUserId;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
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

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setIsempty(boolean isempty) {
        this.isempty = isempty;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setParent(DalneTiaFile1 parent) {
        this.parent = parent;
    }

    public void setParentFolder(DalneTiaFile1 parentFolder) {
        this.parentFolder = parentFolder;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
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

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setSubList(List<DalneTiaFile1> subList) {
        this.subList = subList;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTopsort(int topsort) {
        this.topsort = topsort;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.puid);
        dest.writeString(this.size);
        dest.writeString(this.uploadDate);
        dest.writeString(this.crc);
        dest.writeByte(this.isfile ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.resid);
        dest.writeString(this.objectId);
        dest.writeString(this.downUrl);
        dest.writeString(this.parentPath);
        dest.writeByte(this.isempty ? (byte) 1 : (byte) 0);
        dest.writeString(this.suffix);
        dest.writeString(this.thumbnail);
        // A null shareInfo or parentFolder is written as a null marker and read back as null.
        dest.writeParcelable(this.shareInfo, flags);
        // parentFolder is written recursively, with each ancestor nested inside its child, so the
        // Parcel grows with the depth of the chain.
        dest.writeParcelable(this.parentFolder, flags);
        dest.writeString(this.local_path);
        dest.writeString(this.preview);
        dest.writeString(this.restype);
        dest.writeString(this.filetype);
        dest.writeString(this.filepath);
        // These three fields are written even though they carry @Expose(serialize = false). That
        // annotation does not affect parcelling.
        dest.writeString(this.cfid);
        dest.writeString(this.cloudUserId);
        dest.writeInt(this.cloudType);
        // sort and duration are longs and topsort is an int. The write and read calls must use the
        // same width, or every following field is misread.
        dest.writeLong(this.sort);
        dest.writeInt(this.topsort);
        dest.writeString(this.extinfo);
        dest.writeLong(this.duration);
        dest.writeString(this.restypevalue);
        dest.writeString(this.previewUrl);
        dest.writeString(this.fid);
        dest.writeInt(this.isMirror);
        dest.writeString(this.mirrorConfig);
        // creator is written last although it is declared earlier. A new field has to go at a
        // matching position here and in the Parcel constructor.
        dest.writeString(this.creator);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. parent and subList are never
     * read, so they stay null on a rebuilt copy.
     */
    public DalneTiaFile1(Parcel in) {
        this.puid = in.readString();
        this.size = in.readString();
        this.uploadDate = in.readString();
        this.crc = in.readString();
        this.isfile = in.readByte() != 0;
        this.name = in.readString();
        this.resid = in.readString();
        this.objectId = in.readString();
        this.downUrl = in.readString();
        this.parentPath = in.readString();
        this.isempty = in.readByte() != 0;
        this.suffix = in.readString();
        this.thumbnail = in.readString();
        this.shareInfo = in.readParcelable(FolderShare.class.getClassLoader());
        // Uses this class's class loader because the nested object is another DalneTiaFile1, whose
        // own constructor then reads its ancestors in turn.
        this.parentFolder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.local_path = in.readString();
        this.preview = in.readString();
        this.restype = in.readString();
        this.filetype = in.readString();
        this.filepath = in.readString();
        this.cfid = in.readString();
        this.cloudUserId = in.readString();
        this.cloudType = in.readInt();
        this.sort = in.readLong();
        this.topsort = in.readInt();
        this.extinfo = in.readString();
        this.duration = in.readLong();
        this.restypevalue = in.readString();
        this.previewUrl = in.readString();
        this.fid = in.readString();
        this.isMirror = in.readInt();
        this.mirrorConfig = in.readString();
        this.creator = in.readString();
    }
}
