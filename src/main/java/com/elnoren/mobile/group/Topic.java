/*
 * Holds one group topic or notice as it is shown in the app (author, timing, counts, attachments,
 * folder, tags, editor and rich-text data) and carries it between Android components as a
 * Parcelable. Fields are public and also wrapped by plain getters and setters, so both paths read
 * and write the same storage. writeToParcel, the Topic(Parcel) constructor and readFromParcel must
 * handle the fields in exactly the same order and with the same types, because a Parcel has no
 * field names. Equality and hashing depend on id alone. isActiveTopic is the only derived value,
 * and it is computed from the first entry of the attachment list.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.ScoreItem;

import java.util.List;
import java.util.Objects;

public class Topic implements Parcelable {

	public long dId;//群发出的公告，公告id
	public String uuid;//通知uuid

	/**
	 * Written first by writeToParcel and read first on the way back, so it fixes the start of the
	 * parcel layout.
	 */
	public Group group;
	public TopicBody topicBody;
	public int choice;
	public String content;
	/**
	 * Can be null after unparceling when a null list was written, so callers should check before
	 * iterating.
	 */
	public List<TopicImage> content_imgs;
	public int createrId;
	public String createrName;
	public long create_time;
	public long id;
	public int isPraise;
	public LastReply lastReply;
	public String photo;
	public int praise_count;
	public int reply_count;
	/** 是否必读标记 0否 1是 **/
	public int remind;
	public String title;
	public long update_time;
	public UserAuth userAuth;
	public String createrFacility;
	public int folderId;
	public Circle circle;
	public ScoreItem score;
	public int top;
	public int isRepost;

	/** 0 普通话题 1 有积分任务的话题**/
	public int type;
	
	/**
	 * Order matters here, because isActiveTopic inspects only the element at index 0.
	 */
	public List<Attachment> attachment;
	/**
	 * Stored and parceled separately from the attachment list; nothing in this class keeps it
	 * equal to attachment.get(0).
	 */
	public Attachment firstAttachment;
	
	/** 通知表部分字段 **/
	public int readPersonCount;
	public String shareUrl;
	public int alreadlyRead;
	
	/** 通知业务id**/
	public String bbsid;
	public String create_puid;
	/** 标签类型 **/
	public List<PrefixItem> prefix;
	/** 动态相关标签**/
	public String tags;
	public EditorData editorData;

	public List<TopicTagsInfo> label;
	
	public int isAnonymous;

	public String reason;

	/**是否有效**/
	public boolean isClickable;

	public int isEdit;

	public int isRtf;

	public String rtf_content;

	/** 所属文件夹**/
	public String folderName;

	/** 所属文件夹 ID**/
	public String folderUUID;
	
	/**0为不同步  1为同步*/
	public int topicSync;

	/**
	 * Leaves id at 0, so topics built this way that never get an id all compare equal to one
	 * another.
	 */
	public Topic() {
	}

	/**
	 * Compares only id: two topics with the same id but a different title, content or counts are
	 * equal. A subclass instance never equals a plain Topic, because the classes must match
	 * exactly.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Topic topic = (Topic) o;
		return id == topic.id;
	}

	/**
	 * Hashes the same single field that equals compares, so equal topics always share a hash code.
	 * Objects.hash boxes the long into a one-element array.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	public int getAlreadlyRead() {
		return alreadlyRead;
	}

	/**
	 * Returns the stored list itself, so changes made through the result show up in this topic and
	 * in isActiveTopic.
	 */
	public List<Attachment> getAttachment() {
		return attachment;
	}

	public String getBbsid() {
		return bbsid;
	}

	public int getChoice() {
		return choice;
	}

	public Circle getCircle() {
		return circle;
	}

	public String getContent() {
		return content;
	}

	public List<TopicImage> getContent_imgs() {
		return content_imgs;
	}

	public String getCreate_puid() {
		return create_puid;
	}

	public long getCreate_time() {
		return create_time;
	}

	public String getCreaterFacility() {
		return createrFacility;
	}

	public int getCreaterId() {
		return createrId;
	}

	public String getCreaterName() {
		return createrName;
	}

	public EditorData getEditorData() {
		return editorData;
	}

	public Attachment getFirstAttachment() {
		return firstAttachment;
	}

	public int getFolderId() {
		return folderId;
	}

	public String getFolderName() {
		return folderName;
	}

	public String getFolderUUID() {
		return folderUUID;
	}

	public Group getGroup() {
		return group;
	}

	public long getId() {
		return id;
	}

	public int getIsAnonymous() {
		return isAnonymous;
	}

	public int getIsEdit() {
		return isEdit;
	}

	public int getIsPraise() {
		return isPraise;
	}

	public int getIsRepost() {
		return isRepost;
	}

	public int getIsRtf() {
		return isRtf;
	}

	public List<TopicTagsInfo> getLabel() {
		return label;
	}

	public LastReply getLastReply() {
		return lastReply;
	}

	public String getPhoto() {
		return photo;
	}

	public int getPraise_count() {
		return praise_count;
	}

	public List<PrefixItem> getPrefix() {
		return prefix;
	}

	public int getReadPersonCount() {
		return readPersonCount;
	}

	public String getReason() {
		return reason;
	}

	public int getRemind() {
		return remind;
	}

	public int getReply_count() {
		return reply_count;
	}

	public String getRtf_content() {
		return rtf_content;
	}

	public ScoreItem getScore() {
		return score;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getTags() {
		return tags;
	}

	public String getTitle() {
		return title;
	}

	public int getTop() {
		return top;
	}

	public TopicBody getTopicBody() {
		return topicBody;
	}

	public int getTopicSync() {
		return topicSync;
	}

	public int getType() {
		return type;
	}

	public long getUpdate_time() {
		return update_time;
	}

	public UserAuth getUserAuth() {
		return userAuth;
	}

	public String getUuid() {
		return uuid;
	}

	public long getdId() {
		return dId;
	}

	/** 第一个附件的类型为 30 时视为活动话题 **/
	public boolean isActiveTopic() {
		// A null or empty list returns false before any element is read, so get(0) cannot throw
		// here.
		if (attachment == null || attachment.isEmpty()) {
			return false;
		}
		// The local variable shadows the field of the same name; from here on, "attachment" means
		// only the first element.
		Attachment attachment = this.attachment.get(0);
		// A null first element also yields false, for example a list holding [null, x].
		return attachment != null && attachment.getAttachmentType() == 30;
	}

	/**
	 * The getter and the field share the name isClickable; Java allows this because one is a
	 * method and the other a field.
	 */
	public boolean isClickable() {
		return isClickable;
	}

	/**
	 * Refills an existing instance from a parcel using the same sequence as the Topic(Parcel)
	 * constructor. Both must match writeToParcel step by step: adding, removing or reordering a
	 * field in only one of the three shifts every later read and leaves later fields with wrong
	 * values.
	 */
	public void readFromParcel(Parcel src) {
		// Each nested Parcelable is read with its own class's loader so Android can resolve the
		// class name stored by writeParcelable; a null written on the other side comes back as
		// null.
		group = src.readParcelable(Group.class.getClassLoader());
		topicBody = src.readParcelable(TopicBody.class.getClassLoader());
		choice = src.readInt();
		content = src.readString();
		content_imgs = src.createTypedArrayList(TopicImage.CREATOR);
		createrId = src.readInt();
		createrName = src.readString();
		create_time = src.readLong();
		id = src.readLong();
		isPraise = src.readInt();
		lastReply = src.readParcelable(LastReply.class.getClassLoader());
		photo = src.readString();
		praise_count = src.readInt();
		reply_count = src.readInt();
		title = src.readString();
		update_time = src.readLong();
		userAuth = src.readParcelable(UserAuth.class.getClassLoader());
		createrFacility = src.readString();
		folderId = src.readInt();
		circle = src.readParcelable(Circle.class.getClassLoader());
		score = src.readParcelable(ScoreItem.class.getClassLoader());
		top = src.readInt();
		isRepost = src.readInt();
		type = src.readInt();
		// createTypedArrayList returns null when writeTypedList was given a null list, so a null
		// attachment list survives the round trip as null, not as an empty list.
		attachment = src.createTypedArrayList(Attachment.CREATOR);
		firstAttachment = src.readParcelable(Attachment.class.getClassLoader());
		readPersonCount = src.readInt();
		shareUrl = src.readString();
		alreadlyRead = src.readInt();
		uuid = src.readString();
		bbsid = src.readString();
		create_puid = src.readString();
		remind = src.readInt();
		prefix = src.createTypedArrayList(PrefixItem.CREATOR);
		tags = src.readString();
		dId = src.readLong();
		editorData = src.readParcelable(EditorData.class.getClassLoader());
		label = src.createTypedArrayList(TopicTagsInfo.CREATOR);
		isAnonymous = src.readInt();
		reason = src.readString();
		// The boolean was written as one byte, 1 or 0, so any non-zero byte reads back as true.
		isClickable = src.readByte() != 0;
		folderName = src.readString();
		folderUUID = src.readString();
		topicSync = src.readInt();
		isEdit = src.readInt();
		isRtf = src.readInt();
		rtf_content = src.readString();
	}

	public void setAlreadlyRead(int alreadlyRead) {
		this.alreadlyRead = alreadlyRead;
	}

	public void setAttachment(List<Attachment> attachment) {
		this.attachment = attachment;
	}

	public void setBbsid(String bbsid) {
		this.bbsid = bbsid;
	}

	public void setChoice(int choice) {
		this.choice = choice;
	}

	public void setCircle(Circle circle) {
		this.circle = circle;
	}

	/**
	 * The setter drops the "is" prefix but writes the isClickable field.
	 */
	public void setClickable(boolean clickable) {
		isClickable = clickable;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setContent_imgs(List<TopicImage> content_imgs) {
		this.content_imgs = content_imgs;
	}

	public void setCreate_puid(String create_puid) {
		this.create_puid = create_puid;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public void setCreaterFacility(String createrFacility) {
		this.createrFacility = createrFacility;
	}

	public void setCreaterId(int createrId) {
		this.createrId = createrId;
	}

	public void setCreaterName(String createrName) {
		this.createrName = createrName;
	}

	public void setEditorData(EditorData editorData) {
		this.editorData = editorData;
	}

	public void setFirstAttachment(Attachment firstAttachment) {
		this.firstAttachment = firstAttachment;
	}

	public void setFolderId(int folderId) {
		this.folderId = folderId;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setFolderUUID(String folderUUID) {
		this.folderUUID = folderUUID;
	}

	public void setGroup(Group group) {
		this.group = group;
	}

	/**
	 * Changing id changes both equals and hashCode, so a topic should not be re-keyed while it
	 * sits in a hash-based set or map.
	 */
	public void setId(long id) {
		this.id = id;
	}

	public void setIsAnonymous(int isAnonymous) {
		this.isAnonymous = isAnonymous;
	}

	public void setIsEdit(int isEdit) {
		this.isEdit = isEdit;
	}

	public void setIsPraise(int isPraise) {
		this.isPraise = isPraise;
	}

	public void setIsRepost(int isRepost) {
		this.isRepost = isRepost;
	}

	public void setIsRtf(int isRtf) {
		this.isRtf = isRtf;
	}

	public void setLabel(List<TopicTagsInfo> label) {
		this.label = label;
	}

	public void setLastReply(LastReply lastReply) {
		this.lastReply = lastReply;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}

	public void setPrefix(List<PrefixItem> prefix) {
		this.prefix = prefix;
	}

	public void setReadPersonCount(int readPersonCount) {
		this.readPersonCount = readPersonCount;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setRemind(int remind) {
		this.remind = remind;
	}

	public void setReply_count(int reply_count) {
		this.reply_count = reply_count;
	}

	public void setRtf_content(String rtf_content) {
		this.rtf_content = rtf_content;
	}

	public void setScore(ScoreItem score) {
		this.score = score;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setTopicBody(TopicBody topicBody) {
		this.topicBody = topicBody;
	}

	public void setTopicSync(int topicSync) {
		this.topicSync = topicSync;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUpdate_time(long update_time) {
		this.update_time = update_time;
	}

	public void setUserAuth(UserAuth userAuth) {
		this.userAuth = userAuth;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setdId(long dId) {
		this.dId = dId;
	}

	/**
	 * Returns 0 because no field carries a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order below is the parcel format; readFromParcel and Topic(Parcel) read it back in
	 * this same order.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The caller's flags are passed on to every nested Parcelable so they are written under
		// the same conditions.
		dest.writeParcelable(this.group, flags);
		dest.writeParcelable(this.topicBody, flags);
		dest.writeInt(this.choice);
		dest.writeString(this.content);
		// writeTypedList writes the element count before the elements, or a null marker for a null
		// list, which createTypedArrayList relies on when reading.
		dest.writeTypedList(this.content_imgs);
		dest.writeInt(this.createrId);
		dest.writeString(this.createrName);
		dest.writeLong(this.create_time);
		dest.writeLong(this.id);
		dest.writeInt(this.isPraise);
		dest.writeParcelable(this.lastReply, flags);
		dest.writeString(this.photo);
		dest.writeInt(this.praise_count);
		dest.writeInt(this.reply_count);
		dest.writeString(this.title);
		dest.writeLong(this.update_time);
		dest.writeParcelable(this.userAuth, flags);
		dest.writeString(this.createrFacility);
		dest.writeInt(this.folderId);
		dest.writeParcelable(this.circle, flags);
		dest.writeParcelable(this.score, flags);
		dest.writeInt(this.top);
		dest.writeInt(this.isRepost);
		dest.writeInt(this.type);
		dest.writeTypedList(this.attachment);
		dest.writeParcelable(this.firstAttachment, flags);
		dest.writeInt(this.readPersonCount);
		dest.writeString(this.shareUrl);
		dest.writeInt(this.alreadlyRead);
		dest.writeString(this.uuid);
		dest.writeString(this.bbsid);
		dest.writeString(this.create_puid);
		dest.writeInt(this.remind);
		dest.writeTypedList(this.prefix);
		dest.writeString(this.tags);
		dest.writeLong(this.dId);
		dest.writeParcelable(this.editorData, flags);
		dest.writeTypedList(this.label);
		dest.writeInt(this.isAnonymous);
		dest.writeString(this.reason);
		// Parcel has no direct boolean write here, so the flag goes out as a single byte 1 or 0.
		dest.writeByte(this.isClickable ? (byte) 1 : (byte) 0);
		dest.writeString(this.folderName);
		dest.writeString(this.folderUUID);
		dest.writeInt(this.topicSync);
		dest.writeInt(this.isEdit);
		dest.writeInt(this.isRtf);
		// rtf_content is the last field written, so a new field added after it must also be read
		// last in both readers.
		dest.writeString(this.rtf_content);
	}

	/**
	 * Builds a fresh topic from a parcel; it repeats readFromParcel's steps instead of calling it,
	 * so both bodies need the same edits when the layout changes.
	 */
	public Topic(Parcel in) {
		this.group = in.readParcelable(Group.class.getClassLoader());
		this.topicBody = in.readParcelable(TopicBody.class.getClassLoader());
		this.choice = in.readInt();
		this.content = in.readString();
		this.content_imgs = in.createTypedArrayList(TopicImage.CREATOR);
		this.createrId = in.readInt();
		this.createrName = in.readString();
		this.create_time = in.readLong();
		this.id = in.readLong();
		this.isPraise = in.readInt();
		this.lastReply = in.readParcelable(LastReply.class.getClassLoader());
		this.photo = in.readString();
		this.praise_count = in.readInt();
		this.reply_count = in.readInt();
		this.title = in.readString();
		this.update_time = in.readLong();
		this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
		this.createrFacility = in.readString();
		this.folderId = in.readInt();
		this.circle = in.readParcelable(Circle.class.getClassLoader());
		this.score = in.readParcelable(ScoreItem.class.getClassLoader());
		this.top = in.readInt();
		this.isRepost = in.readInt();
		this.type = in.readInt();
		this.attachment = in.createTypedArrayList(Attachment.CREATOR);
		this.firstAttachment = in.readParcelable(Attachment.class.getClassLoader());
		this.readPersonCount = in.readInt();
		this.shareUrl = in.readString();
		this.alreadlyRead = in.readInt();
		this.uuid = in.readString();
		this.bbsid = in.readString();
		this.create_puid = in.readString();
		this.remind = in.readInt();
		this.prefix = in.createTypedArrayList(PrefixItem.CREATOR);
		this.tags = in.readString();
		this.dId = in.readLong();
		this.editorData = in.readParcelable(EditorData.class.getClassLoader());
		this.label = in.createTypedArrayList(TopicTagsInfo.CREATOR);
		this.isAnonymous = in.readInt();
		this.reason = in.readString();
		this.isClickable = in.readByte() != 0;
		this.folderName = in.readString();
		this.folderUUID = in.readString();
		this.topicSync = in.readInt();
		this.isEdit = in.readInt();
		this.isRtf = in.readInt();
		this.rtf_content = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild topics from a parcel,
	 * including topics inside lists and other parcels.
	 */
	public static final Creator<Topic> CREATOR = new Creator<Topic>() {
		@Override
		public Topic createFromParcel(Parcel source) {
			// Delegates to the Parcel constructor, so the read order is defined in one place for
			// this path.
			return new Topic(source);
		}

		@Override
		public Topic[] newArray(int size) {
			// Returns an array of nulls sized for the framework to fill when it unparcels arrays
			// of topics.
			return new Topic[size];
		}
	};
}
