/*
 * Holds one entry of a unit member list and passes it between Android components as a Parcel:
 * string ids and names, two timestamps, a role code and a set of int permission flags.
 * writeToParcel and the Parcel constructor handle all twenty-two fields in one fixed sequence of
 * eight strings, twelve ints and two longs. That sequence, not the declaration order, is the
 * layout a reader depends on. CREATOR is also what list wrappers use to rebuild typed lists of
 * these entries.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UnitPerson implements Parcelable {
	/**
	 * The constants carry no numbers of their own. The codes in their notes, such as 3, 4 or 22,
	 * are values of the int role field, not ordinals: DEPARTMENT has ordinal 3, while the role it
	 * notes is 4.
	 */
	public enum RoleType {
		DEFAULT_ROLE,//默认类型理应不存在
		WFW_MANAGER,//超管
		UNIT_MEMBER,//单位成员 role=3 / role = 22 (网盘特殊角色无隶属部门返回22)
		DEPARTMENT,//部门管理员 role=4 - 部门树列表
		PERSONAL,//个人云盘 goToTop=true（任意角色）
		CREATOR ;//创建者（挂载盘）
	}
	//权限 1 显示 0 隐藏
	public String fid;
	public int move;
	public int role;
	public int upload;
	public int forward;
	public String creatorId;
	public int save;
	public String remark;
	/**
	 * Kept as a primitive long, so it defaults to 0 and can never hold null, even though its
	 * getter and setter use Long.
	 */
	public long updateTime;
	public int delete;
	public String folderId;
	public int download;
	public long createTime;
	public int rename;
	public int isRootFolder;
	public int sharePanPuid;
	public String name;
	public int create;
	public String id;
	public int open;
	public String profilePic;
	public String memberPuid;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFolderId() {
		return folderId;
	}

	public String getId() {
		return id;
	}

	public String getMemberPuid() {
		return memberPuid;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMemberPuid(String memberPuid) {
		this.memberPuid = memberPuid;
	}

	public int getCreate() {
		return create;
	}

	/**
	 * Boxes the primitive, so the returned Long is never null; an unset time comes back as 0.
	 */
	public Long getCreateTime() {
		return createTime;
	}

	public int getDelete() {
		return delete;
	}

	public int getDownload() {
		return download;
	}

	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	public int getForward() {
		return forward;
	}

	public int getIsRootFolder() {
		return isRootFolder;
	}

	public int getMove() {
		return move;
	}

	public int getOpen() {
		return open;
	}

	public int getRename() {
		return rename;
	}

	public int getSave() {
		return save;
	}

	public int getSharePanPuid() {
		return sharePanPuid;
	}

	public int getUpload() {
		return upload;
	}

	public Long getUpdateTime() {
		return updateTime;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public String getName() {
		return name;
	}

	public String getProfilePic() {
		return profilePic;
	}

	public String getRemark() {
		return remark;
	}

	public int getRole() {
		return role;
	}

	public void setCreate(int create) {
		this.create = create;
	}

	/**
	 * Unboxes into the primitive field, so passing null throws NullPointerException instead of
	 * clearing the time.
	 */
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public void setDelete(int delete) {
		this.delete = delete;
	}

	public void setDownload(int download) {
		this.download = download;
	}

	public void setForward(int forward) {
		this.forward = forward;
	}

	public void setIsRootFolder(int isRootFolder) {
		this.isRootFolder = isRootFolder;
	}

	public void setMove(int move) {
		this.move = move;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOpen(int open) {
		this.open = open;
	}

	public void setProfilePic(String profilePic) {
		this.profilePic = profilePic;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setRename(int rename) {
		this.rename = rename;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setSave(int save) {
		this.save = save;
	}

	public void setSharePanPuid(int sharePanPuid) {
		this.sharePanPuid = sharePanPuid;
	}

	/**
	 * As with setCreateTime, a null argument fails on unboxing rather than storing anything.
	 */
	public void setUpdateTime(Long updateTime) {
		this.updateTime = updateTime;
	}

	public void setUpload(int upload) {
		this.upload = upload;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write sequence is the wire format. If the Parcel constructor reads a different type
		// at any step, for example an int where a string was written, that field and every later
		// one come back misread.
		dest.writeString(this.fid);
		dest.writeInt(this.move);
		dest.writeInt(this.role);
		dest.writeInt(this.upload);
		dest.writeInt(this.forward);
		dest.writeString(this.creatorId);
		dest.writeInt(this.save);
		dest.writeString(this.remark);
		dest.writeLong(this.updateTime);
		dest.writeInt(this.delete);
		dest.writeString(this.folderId);
		dest.writeInt(this.download);
		dest.writeLong(this.createTime);
		dest.writeInt(this.rename);
		dest.writeInt(this.isRootFolder);
		dest.writeInt(this.sharePanPuid);
		dest.writeString(this.name);
		dest.writeInt(this.create);
		dest.writeString(this.id);
		dest.writeInt(this.open);
		dest.writeString(this.profilePic);
		dest.writeString(this.memberPuid);
	}

	public UnitPerson() {
	}

	/**
	 * Mirrors writeToParcel field for field. updateTime, for example, is the ninth value and the
	 * first long, and reading it with readInt would misalign all thirteen fields that follow.
	 */
	public UnitPerson(Parcel in) {
		this.fid = in.readString();
		this.move = in.readInt();
		this.role = in.readInt();
		this.upload = in.readInt();
		this.forward = in.readInt();
		this.creatorId = in.readString();
		this.save = in.readInt();
		this.remark = in.readString();
		this.updateTime = in.readLong();
		this.delete = in.readInt();
		this.folderId = in.readString();
		this.download = in.readInt();
		this.createTime = in.readLong();
		this.rename = in.readInt();
		this.isRootFolder = in.readInt();
		this.sharePanPuid = in.readInt();
		this.name = in.readString();
		this.create = in.readInt();
		this.id = in.readString();
		this.open = in.readInt();
		this.profilePic = in.readString();
		this.memberPuid = in.readString();
	}

	/**
	 * CloudUserListResponse passes this creator to createTypedArrayList, so each list element is
	 * rebuilt through the Parcel constructor above.
	 */
	public static final Creator<UnitPerson> CREATOR = new Creator<UnitPerson>() {
		@Override
		public UnitPerson createFromParcel(Parcel source) {
			return new UnitPerson(source);
		}

		@Override
		public UnitPerson[] newArray(int size) {
			return new UnitPerson[size];
		}
	};
}
