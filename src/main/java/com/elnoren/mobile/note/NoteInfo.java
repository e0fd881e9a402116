/*
 * Extends Note with social and display data (praise and reply counts, creator identity and avatar,
 * read and share counts, flowers, last reply, auth info) and carries all of it through Android
 * Parcels. Static helpers copy a Note's own properties into a fresh NoteInfo, leaving the extra
 * fields at their defaults, and a list helper maps notes through convertToReduceNote. The avatar
 * thumbnail is derived lazily from the raw picture and cached until the picture changes.
 * writeToParcel and the Parcel constructor must handle the Note part first and then every extra
 * field in the same order.
 */
package com.elnoren.mobile.note;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;

import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public  class NoteInfo extends Note{
	/**
	 * Rebuilds instances through the Parcel constructor, so a Parcel reader gets a NoteInfo with
	 * both the Note part and the extra fields, not a plain Note.
	 */
	public static final Parcelable.Creator<NoteInfo> CREATOR = new Parcelable.Creator<NoteInfo>() {
		@Override
		public NoteInfo createFromParcel(Parcel in) {
			return new NoteInfo(in);
		}

		@Override
		public NoteInfo[] newArray(int size) {
			return new NoteInfo[size];
		}
	};
	
	public int isPraise;
	public int praise_count;
	public int reply_count;
	public String createrId;
	public String createrPuid;
	public String createrName;
	public String createrPic;
	public String createrPic120;
	public String schoolname;
	public String photo;
	public String notebookName;
	public String updateText;
	public String updateTimeStr;
	public List<PraiseUser> praise_users;
	/**
	 * Defaults to false; it is parceled as one byte, 1 for true and 0 for false, and any nonzero
	 * byte reads back as true.
	 */
	public boolean praiseing = false;
	public UserFlower flowerData;
	public int readCount; //所有浏览次数
	public int readPersonCount; //笔记浏览人数
	public LastReply lastReply;
	public int shareCount;
	public String url;
	public UserAuth userAuth;
	public int openedState;
	public int imgs_size;
	
	/**
	 * Copies each Note property listed below into a new NoteInfo; counts, creator data, praise
	 * users and the other extra fields stay at 0, false or null. A null note throws
	 * NullPointerException on the first getter.
	 */
	public static NoteInfo convertFromNote(Note note){
		NoteInfo noteInfo = new NoteInfo();
		noteInfo.setCid(note.getCid());
		noteInfo.setNotebookCid(note.getNotebookCid());
		noteInfo.setTitle(note.getTitle());
		noteInfo.setContent(note.getContent());
		noteInfo.setCreateTime(note.getCreateTime());
		noteInfo.setUpdateTime(note.getUpdateTime());
		noteInfo.setImgsStr(note.getImgsStr());
		noteInfo.setVersion(note.getVersion());
		noteInfo.setEditStatus(note.getEditStatus());
		noteInfo.setTop(note.getTop());
		noteInfo.setType(note.getType());
		noteInfo.setImgs(note.getImgs());
		noteInfo.setAttachment(note.getAttachment());
		noteInfo.setSort(note.getSort());
		noteInfo.setAttachments(note.getAttachments());
		noteInfo.setTag(note.getTag());
		noteInfo.setResourcesId(note.getResourcesId());
		noteInfo.setResourcesType(note.getResourcesType());
		noteInfo.setEditorId(note.getEditorId());
		noteInfo.setEditorData(note.getEditorData());
		noteInfo.setIsRtf(note.getIsRtf());
		noteInfo.setExtension(note.getExtension());
		noteInfo.setTransInfo(note.getTransInfo());
		noteInfo.setCategory(note.getCategory());
		noteInfo.setShareUrl(note.getShareUrl());
		return noteInfo;
	}

	/**
	 * Same copy as convertFromNote, except that it copies attachment2 where that method copies
	 * attachment, and it never calls setEditorData, so editor data is not carried over.
	 */
	public static NoteInfo convertFromNote2(Note note){
		NoteInfo noteInfo = new NoteInfo();
		noteInfo.setCid(note.getCid());
		noteInfo.setNotebookCid(note.getNotebookCid());
		noteInfo.setTitle(note.getTitle());
		noteInfo.setContent(note.getContent());
		noteInfo.setCreateTime(note.getCreateTime());
		noteInfo.setUpdateTime(note.getUpdateTime());
		noteInfo.setImgsStr(note.getImgsStr());
		noteInfo.setVersion(note.getVersion());
		noteInfo.setEditStatus(note.getEditStatus());
		noteInfo.setTop(note.getTop());
		noteInfo.setType(note.getType());
		noteInfo.setImgs(note.getImgs());
		noteInfo.setAttachment2(note.getAttachment2());
		noteInfo.setSort(note.getSort());
		noteInfo.setAttachments(note.getAttachments());
		noteInfo.setTag(note.getTag());
		noteInfo.setResourcesType(note.getResourcesType());
		noteInfo.setResourcesId(note.getResourcesId());
		noteInfo.setEditorId(note.getEditorId());
		noteInfo.setIsRtf(note.getIsRtf());
		noteInfo.setExtension(note.getExtension());
		noteInfo.setTransInfo(note.getTransInfo());
		noteInfo.setCategory(note.getCategory());
		noteInfo.setShareUrl(note.getShareUrl());
		return noteInfo;
	}
	
	/**
	 * Nulls in the input and null conversion results are both dropped, so the result can be
	 * shorter: [a, null, b] where b converts to null gives a list holding only a's reduced form.
	 */
	public static ArrayList<Note> convertFromNoteList(ArrayList<Note> noteList){
		// Returns the caller's own list here, not a copy, so callers must not assume the result is
		// always a separate list.
		if(noteList==null||noteList.isEmpty()){
			return noteList;
		}
		ArrayList<Note> tempList = new ArrayList<Note>();
		for(Note note:noteList){
			if(note!=null){
				Note noteInfo = note.convertToReduceNote();
				if(noteInfo!=null){
					tempList.add(noteInfo);
				}
			}
		}
		return tempList;
	}

    public boolean isPraiseing() {
        return praiseing;
    }

    public UserFlower getFlowerData() {
        return flowerData;
    }

    public void setFlowerData(UserFlower flowerData) {
        this.flowerData = flowerData;
    }

    public void setPraiseing(boolean praiseing) {
        this.praiseing = praiseing;
    }

    public List<PraiseUser> getPraise_users() {
		return praise_users;
	}
	public void setPraise_users(List<PraiseUser> praise_users) {
		this.praise_users = praise_users;
	}
	public String getCreaterId() {
		return createrId;
	}
	public void setCreaterId(String createrId) {
		this.createrId = createrId;
	}
	public String getCreaterName() {
		return createrName;
	}
	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}
	/**
	 * Returns the thumbnail form, not the string passed to setCreaterPic; getCreaterPicRaw returns
	 * the stored raw value.
	 */
	public String getCreaterPic() {
		return getCreaterPic120();
	}
	public String getCreaterPic120() {
		// Fills the cache when it is null or empty, from CommonUtils2.getThumbnailUrl of the raw
		// picture; a non-empty cached value is returned unchanged until setCreaterPic clears it.
		if (TextUtils.isEmpty(createrPic120)) {
			createrPic120 = CommonUtils2.getThumbnailUrl(createrPic);
		}
		return createrPic120;
	}
	public String getCreaterPicRaw() {
		return createrPic;
	}
	public void setCreaterPic(String createrPic) {
		// Clears the cached thumbnail first, otherwise getCreaterPic120 would keep returning the
		// thumbnail of the previous picture.
		this.createrPic120 = null;
		this.createrPic = createrPic;
	}
	public int getPraise_count() {
		return praise_count;
	}
	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}
	public int getReply_count() {
		return reply_count;
	}
	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}
	public int getIsPraise() {
		return isPraise;
	}
	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public String getSchoolname() {
		return schoolname;
	}

	public void setSchoolname(String schoolname) {
		this.schoolname = schoolname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getNotebookName() {
		return notebookName;
	}

	public void setNotebookName(String notebookName) {
		this.notebookName = notebookName;
	}

	public String getUpdateText() {
		return updateText;
	}

	public void setUpdateText(String updateText) {
		this.updateText = updateText;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

	public LastReply getLastReply() {
		return lastReply;
	}

	public void setLastReply(LastReply lastReply) {
		this.lastReply = lastReply;
	}

	public int getShareCount() {
		return shareCount;
	}
	
	public void setShareCount(int shareCount) {
		this.shareCount = shareCount;
	}

	public String getUpdateTimeStr() {
		return updateTimeStr;
	}

	public void setUpdateTimeStr(String updateTimeStr) {
		this.updateTimeStr = updateTimeStr;
	}
	
	public String getCreaterPuid() {
		return createrPuid;
	}

	public void setCreaterPuid(String createrPuid) {
		this.createrPuid = createrPuid;
	}

	public int getReadPersonCount() {
		return readPersonCount;
	}

	public void setReadPersonCount(int readPersonCount) {
		this.readPersonCount = readPersonCount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public UserAuth getUserAuth() {
		return userAuth;
	}

	public void setUserAuth(UserAuth userAuth) {
		this.userAuth = userAuth;
	}
	
	public int getOpenedState(){
		return openedState;
	}
	
	public void setOpenedState(int openedState){
		this.openedState = openedState;
	}
	
	public int getImgs_size() {
		return imgs_size;
	}

	public void setImgs_size(int imgs_size) {
		this.imgs_size = imgs_size;
	}

	public NoteInfo() {
    }
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Note part goes first because the Parcel constructor calls super(in) before anything
		// else; every field after it must be read back in this order and with the same type, or
		// each later value shifts.
		super.writeToParcel(dest, flags);
		dest.writeInt(this.isPraise);
		dest.writeInt(this.praise_count);
		dest.writeInt(this.reply_count);
		dest.writeString(this.createrId);
		dest.writeString(this.createrPuid);
		dest.writeString(this.createrName);
		// Only the raw picture is written, not createrPic120, so after unparceling the thumbnail
		// is derived again on the first getCreaterPic120 call.
		dest.writeString(this.createrPic);
		dest.writeString(this.schoolname);
		dest.writeString(this.photo);
		dest.writeString(this.notebookName);
		dest.writeString(this.updateText);
		dest.writeString(this.updateTimeStr);
		// Paired with createTypedArrayList using PraiseUser.CREATOR; a null list is written as a
		// marker and read back as null.
		dest.writeTypedList(this.praise_users);
		dest.writeByte(this.praiseing?(byte)0x01:(byte)0x00);
		dest.writeParcelable(this.flowerData,flags);
		dest.writeInt(this.readCount);
		dest.writeInt(this.readPersonCount);
		dest.writeParcelable(this.lastReply, flags);
		dest.writeInt(this.shareCount);
		dest.writeString(this.url);
		dest.writeParcelable(this.userAuth, flags);
		dest.writeInt(this.openedState);
		dest.writeInt(this.imgs_size);
	}

	public NoteInfo(Parcel in) {
		super(in);
		this.isPraise = in.readInt();
		this.praise_count = in.readInt();
		this.reply_count = in.readInt();
		this.createrId = in.readString();
		this.createrPuid = in.readString();
		this.createrName = in.readString();
		this.createrPic = in.readString();
		this.schoolname = in.readString();
		this.photo = in.readString();
		this.notebookName = in.readString();
		this.updateText = in.readString();
		this.updateTimeStr=in.readString();
		this.praise_users=in.createTypedArrayList(PraiseUser.CREATOR);
		this.praiseing=in.readByte() != 0;
		// The class loader of UserFlowerData is used to resolve the UserFlower class written by
		// writeParcelable; a null flowerData comes back as null.
		this.flowerData = in.readParcelable(UserFlowerData.class.getClassLoader());
		this.readCount = in.readInt();
		this.readPersonCount = in.readInt();
		this.lastReply = in.readParcelable(LastReply.class.getClassLoader());
		this.shareCount = in.readInt();
		this.url = in.readString();
		this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
		this.openedState=in.readInt();
		this.imgs_size = in.readInt();
	}

	
}
