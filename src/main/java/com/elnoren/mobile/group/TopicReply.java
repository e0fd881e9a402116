/*
 * Holds one reply in a topic thread, with its author, floor, images, attachments, praise state and
 * score, and passes it between Android components as a Parcelable. Replies nest: replyTo points at
 * the parent reply and second_data holds child replies, and both are parcelled recursively as
 * TopicReply objects. writeToParcel and the Parcel constructor must read and write the same fields
 * in the same order. The thumbnail URL in photo120 is derived from photo on demand and is not
 * parcelled.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.group.bean.ScoreItem;

import app.util2.CommonUtils2;

import java.util.ArrayList;
import java.util.List;

public class TopicReply implements Parcelable {
	/**
	 * 回复内容主体
	 */
	public String content = "";
	/**
	 * 回复时间
	 */
	public long create_time;
	/**
	 * 创建者id
	 */
	public int creater_id;
	public int createrPuid;
	/**
	 * 创建者名字
	 */
	public String creater_name;
	/**
	 * 回复楼层
	 */
	public String floor;
	/**
	 * 心得id
	 */
	public int id;
	/**
	 * 父心得id
	 */
	public int parent_id;
	/**
	 * 回复topic id
	 */
	public int topic_id;
	/**
	 * 图片地址
	 */
	public String photo;
	
	/**
	 * Cached thumbnail URL for photo; getPic120 fills it lazily and setPhoto clears it, so it
	 * never outlives a change of photo made through the setter.
	 */
	public String photo120;
	/**
	 * 直属父回复uid
	 */
	public int replyToUid;
	public int replyToPuid;
	/**
	 * 直属父回复者name
	 */
	public String replyToName;
	
	public String updateText;
	
	/**
	 * Parent reply, written with writeParcelable so a null parent survives the round trip and is
	 * read back as null.
	 */
	public TopicReply replyTo;
	
	/**
	 * Child replies of this reply, each a full TopicReply, so parcelling a reply also parcels its
	 * whole subtree.
	 */
	public List<TopicReply> second_data;
	
	public List<TopicImage> img_data;
	
	public int isdelete;  //是否被删除
	public String createrFacility;  //创建设备
	public List<AtToInfo> atTo;
	public boolean isExpend; // 是否弹开
	public boolean isShowAll;
	public int isPraise;
	public int praiseCount;
	public int lastPage;
	
	public int getIsPraise() { 
		return isPraise;
	}
	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}
	public int getPraiseCount() {
		return praiseCount;
	}
	public void setPraiseCount(int praiseCount) {
		this.praiseCount = praiseCount;
	}
	public List<AtToInfo >getAtTo() { 
		return atTo;
	}
	public void setAtTo(List<AtToInfo> atTo) {
		this.atTo = atTo;
	}
	public String getUpdateText() {
		return updateText;
	}
	public void setUpdateText(String updateText) {
		this.updateText = updateText;
	}
		
	public boolean isShowAll() {
		return isShowAll;
	}
	public void setShowAll(boolean isShowMore) {
		this.isShowAll = isShowMore;
	}
	public int getIsAnonymous() {
		return isAnonymous;
	}
	public void setIsAnonymous(int isAnonymous) {
		this.isAnonymous = isAnonymous;
	}
	/**
	 * 回复或评论的uuid
	 */
	public String uuid;
	/**
	 * 是否是匿名
	 */
	public int isAnonymous;
	/**
	 * 是否是优秀回复
	 */
	public int choice;
	/**
	 * 评分信息
	 */
	public ScoreItem score;

	public int top;

	public String contentTag;
	public boolean isAttachmentFold;
	
	public List<Attachment> attachment;

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

	/**
	 * Not written to the parcel, so a copy rebuilt from a Parcel starts at 0.
	 */
	public transient int attentionStatus;

	public int getAttentionStatus() {
		return attentionStatus;
	}

	public void setAttentionStatus(int attentionStatus) {
		this.attentionStatus = attentionStatus;
	}

	public String getContentTag() {
		return contentTag;
	}

	public void setContentTag(String contentTag) {
		this.contentTag = contentTag;
	}

	public int getCreaterPuid() {
		return createrPuid;
	}

	public void setCreaterPuid(int createrPuid) {
		this.createrPuid = createrPuid;
	}
	
	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}
	
	public String getCreaterFacility() {
		return createrFacility;
	}

	public void setCreaterFacility(String createrFacility) {
		this.createrFacility = createrFacility;
	}
	
	
	public int getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(int isdelete) {
		this.isdelete = isdelete;
	}

	public String getContent() {
		return content;
	}
	public long getCreate_time() {
		return create_time;
	}
	public int getCreater_id() {
		return creater_id;
	}
	public String getCreater_name() {
		return creater_name;
	}
	public String getFloor() {
		return floor;
	}
	public int getId() {
		return id;
	}
	public int getParent_id() {
		return parent_id;
	}
	public int getTopic_id() {
		return topic_id;
	}
	/**
	 * Returns the thumbnail URL from getPic120 rather than the stored photo; use getPhotoRaw for
	 * the value passed to setPhoto.
	 */
	public String getPhoto() {
		return getPic120();
	}

	public String getPhotoRaw() {
		return photo;
	}

	/**
	 * Derives the thumbnail only when photo120 is null or empty, then caches it, so later calls
	 * skip CommonUtils2. After unparcelling, photo120 is empty, and the first call rebuilds it
	 * from photo.
	 */
	public String getPic120() {
		if (TextUtils.isEmpty(photo120)) {
			photo120 = CommonUtils2.getThumbnailUrl(photo);
		}
		return photo120;
	}
	public int getReplyToUid() {
		return replyToUid;
	}
	public String getReplyToName() {
		return replyToName;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public void setCreater_id(int creater_id) {
		this.creater_id = creater_id;
	}
	public void setCreater_name(String creater_name) {
		this.creater_name = creater_name;
	}
	public void setFloor(String floor) {
		this.floor = floor;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setParent_id(int parent_id) {
		this.parent_id = parent_id;
	}
	public void setTopic_id(int topic_id) {
		this.topic_id = topic_id;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
		// Drops the cached thumbnail so the next getPic120 derives it from the new photo instead
		// of returning the old one.
		photo120 = null;
	}
	public void setReplyToUid(int replyToUid) {
		this.replyToUid = replyToUid;
	}
	public void setReplyToName(String replyToName) {
		this.replyToName = replyToName;
	}
	
	public TopicReply getReplyTo() {
		return replyTo;
	}
	
	public void setReplyTo(TopicReply replyTo) {
		this.replyTo = replyTo;
	}
	
	public List<TopicReply> getSecond_data() {
		return second_data;
	}
	
	public void setSecond_data(List<TopicReply> second_data) {
		this.second_data = second_data;
	}
	
	public List<TopicImage> getImg_data() {
		return img_data;
	}
	
	public void setImg_data(List<TopicImage> img_data) {
		this.img_data = img_data;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getChoice() {
		return choice;
	}
	public void setChoice(int choice) {
		this.choice = choice;
	}
	public int getReplyToPuid() {
		return replyToPuid;
	}
	public void setReplyToPuid(int replyToPuid) {
		this.replyToPuid = replyToPuid;
	}
	public boolean isExpend() {
		return isExpend;
	}
	public void setExpend(boolean isExpend) {
		this.isExpend = isExpend;
	}

	public ScoreItem getScore() {
		return score;
	}

	public void setScore(ScoreItem score) {
		this.score = score;
	}

    public boolean isAttachmentFold() { return isAttachmentFold; }

    public void setAttachmentFold(boolean isAttachmentFold) { this.isAttachmentFold = isAttachmentFold; }


	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(content);
		dest.writeLong(create_time);
		dest.writeInt(creater_id);
		dest.writeInt(createrPuid);
		dest.writeString(creater_name);
		dest.writeString(floor);
		dest.writeInt(id);
		dest.writeInt(parent_id);
		dest.writeInt(topic_id);
		dest.writeString(photo);
		dest.writeInt(replyToUid);
		dest.writeInt(replyToPuid);
		dest.writeString(replyToName);
		dest.writeParcelable(replyTo, 0);
		dest.writeList(second_data);
		dest.writeList(img_data);
		dest.writeString(updateText);
		dest.writeInt(isdelete);
		dest.writeString(createrFacility);
		dest.writeList(atTo);
		dest.writeInt(isPraise);
		dest.writeInt(praiseCount);
		dest.writeInt(top);
		// Written as a typed list, so the reader must use createTypedArrayList with
		// Attachment.CREATOR, not readList.
		dest.writeTypedList(attachment);
		dest.writeParcelable(score, flags);
		dest.writeString(contentTag);
		dest.writeString(uuid);
		dest.writeInt(isAnonymous);
		dest.writeInt(choice);
        // Parcel.writeBoolean and readBoolean exist only from API level 29.
        dest.writeBoolean(isAttachmentFold);
	}
	public static final Parcelable.Creator<TopicReply> CREATOR = new Creator<TopicReply>() {
		@Override
		public TopicReply createFromParcel(Parcel source) {
			return new TopicReply(source);
		}
		@Override
		public TopicReply[] newArray(int size) {
			return new TopicReply[size];
		}
	};
	/**
	 * Reads fields in exactly the order writeToParcel wrote them. Each list read with readList
	 * first gets a fresh ArrayList, because readList appends to the list it is given. Fields that
	 * are not parcelled keep their Java defaults.
	 */
	public TopicReply(Parcel in) {
		content = in.readString();
		create_time = in.readLong();
		creater_id = in.readInt();
		createrPuid = in.readInt();
		creater_name = in.readString();
		floor = in.readString();
		id = in.readInt();
		parent_id = in.readInt();
		topic_id = in.readInt();
		photo = in.readString();
		replyToUid = in.readInt();
		replyToPuid = in.readInt();
		replyToName = in.readString();
		// The class loader lets readParcelable find TopicReply when it rebuilds the parent reply.
		replyTo = in.readParcelable(TopicReply.class.getClassLoader());
		second_data = new ArrayList<TopicReply>();
		in.readList(second_data, TopicReply.class.getClassLoader());
		img_data = new ArrayList<TopicImage>();
		in.readList(img_data, TopicReply.class.getClassLoader());
		updateText = in.readString();
		isdelete = in.readInt();
		createrFacility = in.readString();
		atTo = new ArrayList<>();
		in.readList(atTo, AtToInfo.class.getClassLoader());
		isPraise = in.readInt();
		praiseCount = in.readInt();
		top = in.readInt();
		attachment = in.createTypedArrayList(Attachment.CREATOR);
		score = in.readParcelable(ScoreItem.class.getClassLoader());
		contentTag = in.readString();
		uuid = in.readString();
		isAnonymous = in.readInt();
		choice = in.readInt();
        isAttachmentFold = in.readBoolean();
	}
	/**
	 * Used where code builds replies directly; content starts as an empty string, and every other
	 * field starts at null, 0 or false.
	 */
	public TopicReply(){}
}
