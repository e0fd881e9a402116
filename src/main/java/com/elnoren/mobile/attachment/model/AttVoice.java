/*
 * Holds the metadata of one voice recording attachment, such as its title, remote URL, durations,
 * identifiers, local file path and mirror settings, and carries it between Android components as a
 * Parcelable. Every field is exposed through a getter and setter pair. The one setter with logic
 * is for the local path, which turns an empty string into null. writeToParcel and the Parcel
 * constructor move fields in one fixed order, and CREATOR ties that constructor to the Parcel
 * machinery.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class AttVoice implements Parcelable {
	public String fileTitle;
	public String url;
	public long voiceLength;
	public long fileLength;
	public long createTime;
	public String objectId;
	public String objectId2;
	public String infoJsonStr;
	public String type;
	public String local_path;// 录音文件本地路径
	public int isMirror;
	public String mirrorConfig;//翻转配置

	public String getObjectId2() {
		return objectId2;
	}

	public void setObjectId2(String objectId2) {
		this.objectId2 = objectId2;
	}

	/**
	 * This lower-case-underscore getter and setter pair delegates to the capitalised pair, so both
	 * spellings reach the same field and share the empty-to-null rule.
	 */
	public String getLocal_path() {
		return getLocal_Path();
	}

	public void setLocal_path(String local_path) {
		setLocal_Path(local_path);
	}

	public String getLocal_Path() {
		return local_path;
	}

	public void setLocal_Path(String local_Path) {
		// 空字符串按 null 保存
		if (Objects.equals(local_Path, "")) {
			this.local_path = null;
		} else {
			this.local_path = local_Path;
		}
	}

	/**
	 * Being transient, sourceId is skipped by Java serialization and by Gson's default exclusion.
	 * writeToParcel does not write it either, so it only lives in memory on the instance where it
	 * was set.
	 */
	public transient String sourceId;
	public int titleEdited;
	public int status;
	public String fid;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public AttVoice() {
	}

	public String getFileTitle() {
		return fileTitle;
	}

	public String getUrl() {
		return url;
	}

	public long getVoiceLength() {
		return voiceLength;
	}

	public long getFileLength() {
		return fileLength;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getObjectId() {
		return objectId;
	}

	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setVoiceLength(long voiceLength) {
		this.voiceLength = voiceLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getInfoJsonStr() {
		return infoJsonStr;
	}

	public void setInfoJsonStr(String infoJsonStr) {
		this.infoJsonStr = infoJsonStr;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public int getTitleEdited() {
		return titleEdited;
	}

	public void setTitleEdited(int titleEdited) {
		this.titleEdited = titleEdited;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsMirror() {
		return isMirror;
	}

	public void setIsMirror(int isMirror) {
		this.isMirror = isMirror;
	}

	public String getMirrorConfig() {
		return mirrorConfig;
	}

	public void setMirrorConfig(String mirrorConfig) {
		this.mirrorConfig = mirrorConfig;
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A Parcel has no field names, so this write order is the wire format. The Parcel
		// constructor must read the same types in exactly this order, and any field added here
		// needs a matching read at the same position.
		dest.writeString(this.fileTitle);
		dest.writeString(this.url);
		dest.writeLong(this.voiceLength);
		dest.writeLong(this.fileLength);
		dest.writeLong(this.createTime);
		dest.writeString(this.objectId);
		dest.writeString(this.objectId2);
		dest.writeString(this.infoJsonStr);
		dest.writeString(this.type);
		dest.writeString(this.local_path);
		dest.writeInt(this.titleEdited);
		dest.writeInt(this.status);
		dest.writeString(this.fid);
		dest.writeInt(this.isMirror);
		dest.writeString(this.mirrorConfig);
	}

	/**
	 * Values are assigned directly to the fields and do not pass through setLocal_Path. The path
	 * is therefore kept exactly as it was written.
	 */
	public AttVoice(Parcel in) {
		this.fileTitle = in.readString();
		this.url = in.readString();
		this.voiceLength = in.readLong();
		this.fileLength = in.readLong();
		this.createTime = in.readLong();
		this.objectId = in.readString();
		this.objectId2 = in.readString();
		this.infoJsonStr = in.readString();
		this.type = in.readString();
		this.local_path = in.readString();
		this.titleEdited = in.readInt();
		this.status = in.readInt();
		this.fid = in.readString();
		this.isMirror = in.readInt();
		this.mirrorConfig = in.readString();
	}

	/**
	 * The Parcel framework finds this static CREATOR by reflection to rebuild instances. newArray
	 * only allocates an array of nulls.
	 */
	public static final Creator<AttVoice> CREATOR = new Creator<AttVoice>() {
		@Override
		public AttVoice createFromParcel(Parcel source) {
			return new AttVoice(source);
		}

		@Override
		public AttVoice[] newArray(int size) {
			return new AttVoice[size];
		}
	};
}
