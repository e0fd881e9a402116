/*
 * Holds one topic or folder record and passes it between Android components as a Parcelable.
 * writeToParcel puts every parcelled field into the parcel in one fixed sequence. The Parcel
 * constructor and readFromParcel take the fields back in that same sequence, so adding, removing
 * or reordering a field means changing all three together. Nested records of the same type (topic,
 * the folders list and parentFolder) are written by value through their own writeToParcel and
 * rebuilt through CREATOR, which gives a tree. The transient writingFolders flag is set only while
 * a record writes its folders, and it lets a child drop its back link to that parent so the
 * parent-child cycle does not recurse forever.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.ScoreItem;

import java.util.List;

public class TopicFolderAndTopic implements Parcelable {
    public List<Attachment> attachment;
    public List<TopicImage> content_imgs_list;
    /**
     * Child records of the same type; each one is parcelled in full inside this record, so parcel
     * size grows with the whole subtree below it.
     */
    public List<TopicFolderAndTopic> folders;

    public Group group;
    public TopicBody topicBody;
    /**
     * Another record of this type, written and read as a nested Parcelable; a null value is
     * written as a null marker and read back as null.
     */
    public TopicFolderAndTopic topic;

    public InvitationBean invitation;
    public String name;
    public String title;
    public String content;
    /**
     * content_imgs (a string) and content_imgs_list are parcelled separately; nothing in this
     * class derives one from the other.
     */
    public String content_imgs;
    public List<TopicTagsInfo> label;
    public Circle circle;
    public String shareUrl;//分享地址

    public long id;
    /**
     * create_time and createTime are separate fields, and so are update_time and lastUpdateTime:
     * each is written and read on its own, and nothing here copies one into the other.
     */
    public long create_time;
    public long createTime;
    public long update_time;
    public long lastUpdateTime;

    public int uid;
    public int createrId;
    public int choice;
    public int type;
    public int count;
    public int pid;
    public int isRepost;
    public int circleId;
    public int top;
    public int folderId;
    public List<PrefixItem> prefix;
    public ScoreItem score;
    public TopicFolder.LastTopic lastTopic;
    public String tags;
    public EditorData editorData;
    /**
     * Parcelled by value, not by reference. The receiver gets a separate copy of the parent and
     * its subtree, not the same object as the one in the parent's folder list. A child written
     * while that parent is writing its folder list carries a null parent instead.
     */
    public TopicFolderAndTopic parentFolder;
    /**
     * True only while this record is inside writeTypedList(folders) in writeToParcel; a child
     * reads it on its parentFolder to decide whether to write that parent or null. The flag is per
     * instance and never parcelled, so a freshly read record starts with false.
     */
    private transient boolean writingFolders;
    public String folder_uuid;
    public int readPersonCount;//阅读数
    public int unReadCount;//未读话题数
    public int alreadlyRead;

    public String photo;
    public String createrName;
    public LastReply lastReply;
    public int praise_count;
    public int isPraise;
    public UserAuth userAuth;
    public String createrFacility;
    public int reply_count;
    public String uuid;
    public String bbsid;
    public String create_puid;
    public int remind;

    public TopicFolderAndTopic() {
    }

    public int getAlreadlyRead() {
        return alreadlyRead;
    }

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

    public int getCircleId() {
        return circleId;
    }

    public String getContent() {
        return content;
    }

    public String getContent_imgs() {
        return content_imgs;
    }

    public List<TopicImage> getContent_imgs_list() {
        return content_imgs_list;
    }

    public int getCount() {
        return count;
    }

    public long getCreateTime() {
        return createTime;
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

    public int getFolderId() {
        return folderId;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    /**
     * Returns the list itself, so changes made through it alter what this record will later
     * parcel.
     */
    public List<TopicFolderAndTopic> getFolders() {
        return folders;
    }

    public Group getGroup() {
        return group;
    }

    public long getId() {
        return id;
    }

    public InvitationBean getInvitation() {
        return invitation;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public List<TopicTagsInfo> getLabel() {
        return label;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public TopicFolder.LastTopic getLastTopic() {
        return lastTopic;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getName() {
        return name;
    }

    public TopicFolderAndTopic getParentFolder() {
        return parentFolder;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPid() {
        return pid;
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

    public int getRemind() {
        return remind;
    }

    public int getReply_count() {
        return reply_count;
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

    public TopicFolderAndTopic getTopic() {
        return topic;
    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public int getUnReadCount() {
        return unReadCount;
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

    /**
     * Overwrites this instance's parcelled fields, reading them in exactly the order writeToParcel
     * wrote them. It repeats the Parcel constructor step for step, so both must change in step
     * with writeToParcel. writingFolders keeps its current value because it is not in the parcel.
     */
    public void readFromParcel(Parcel in) {
        invitation = in.readParcelable(InvitationBean.class.getClassLoader());
        topic = in.readParcelable(TopicFolderAndTopic.class.getClassLoader());
        circleId = in.readInt();
        count = in.readInt();
        createTime = in.readLong();
        name = in.readString();
        uid = in.readInt();
        lastUpdateTime = in.readLong();
        unReadCount = in.readInt();
        lastTopic = in.readParcelable(TopicFolder.LastTopic.class.getClassLoader());
        pid = in.readInt();
        // Nested folders are rebuilt through this class's own CREATOR, so reading recurses once
        // per level of the tree; a list written as null comes back null, not empty.
        folders = in.createTypedArrayList(CREATOR);
        // Reads the parent copy written after the folders, or null when the writer was a child
        // inside its parent's folder list.
        parentFolder = in.readParcelable(TopicFolderAndTopic.class.getClassLoader());
        folder_uuid = in.readString();
        label = in.createTypedArrayList(TopicTagsInfo.CREATOR);
        group = in.readParcelable(Group.class.getClassLoader());
        topicBody = in.readParcelable(TopicBody.class.getClassLoader());
        choice = in.readInt();
        content = in.readString();
        content_imgs = in.readString();
        content_imgs_list = in.createTypedArrayList(TopicImage.CREATOR);
        createrId = in.readInt();
        createrName = in.readString();
        create_time = in.readLong();
        id = in.readLong();
        isPraise = in.readInt();
        lastReply = in.readParcelable(LastReply.class.getClassLoader());
        photo = in.readString();
        praise_count = in.readInt();
        reply_count = in.readInt();
        title = in.readString();
        update_time = in.readLong();
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        createrFacility = in.readString();
        folderId = in.readInt();
        circle = in.readParcelable(Circle.class.getClassLoader());
        score = in.readParcelable(ScoreItem.class.getClassLoader());
        top = in.readInt();
        isRepost = in.readInt();
        type = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        readPersonCount = in.readInt();
        shareUrl = in.readString();
        alreadlyRead = in.readInt();
        uuid = in.readString();
        bbsid = in.readString();
        create_puid = in.readString();
        remind = in.readInt();
        prefix = in.createTypedArrayList(PrefixItem.CREATOR);
        tags = in.readString();
        editorData = in.readParcelable(EditorData.class.getClassLoader());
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

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_imgs(String content_imgs) {
        this.content_imgs = content_imgs;
    }

    public void setContent_imgs_list(List<TopicImage> content_imgs_list) {
        this.content_imgs_list = content_imgs_list;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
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

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public void setFolders(List<TopicFolderAndTopic> folders) {
        this.folders = folders;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInvitation(InvitationBean invitation) {
        this.invitation = invitation;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public void setLabel(List<TopicTagsInfo> label) {
        this.label = label;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }

    public void setLastTopic(TopicFolder.LastTopic lastTopic) {
        this.lastTopic = lastTopic;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Linking a parent that also lists this record in its folders forms a cycle; writeToParcel
     * breaks it only on the parent-to-child path, by writing null for the child's back link while
     * the parent writes its folders.
     */
    public void setParentFolder(TopicFolderAndTopic parentFolder) {
        this.parentFolder = parentFolder;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPid(int pid) {
        this.pid = pid;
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

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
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

    public void setTopic(TopicFolderAndTopic topic) {
        this.topic = topic;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here defines the parcel layout; the Parcel constructor and
        // readFromParcel read it back position by position, and any mismatch shifts every later
        // value.
        dest.writeParcelable(invitation, flags);
        dest.writeParcelable(topic, flags);
        dest.writeInt(circleId);
        dest.writeInt(count);
        dest.writeLong(createTime);
        dest.writeString(name);
        dest.writeInt(uid);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(unReadCount);
        dest.writeParcelable(lastTopic, flags);
        dest.writeInt(pid);
        // Marks this record as mid-folders before its children write. A child whose parentFolder
        // is this record then sees the flag and writes null. Without it, the child would write
        // this record again, which would write its folders and the child again without end.
        writingFolders = true;
        try {
            dest.writeTypedList(folders);
        } finally {
            // Cleared in finally, so the flag does not stay set if writing a child throws; a stuck
            // flag would make later writes of those children drop their parent.
            writingFolders = false;
        }
        // Example: P has folders [C] and C.parentFolder is P. Writing P sets P.writingFolders, so
        // C reaches this line, sees the flag and writes null. Writing C alone instead writes P in
        // full here. P then writes C again inside its folders, and that inner C writes null, so
        // the copy stops after one round.
        dest.writeParcelable(parentFolder != null && parentFolder.writingFolders ? null : parentFolder, flags);
        dest.writeString(folder_uuid);
        dest.writeTypedList(label);
        dest.writeParcelable(group, flags);
        dest.writeParcelable(topicBody, flags);
        dest.writeInt(choice);
        dest.writeString(content);
        dest.writeString(content_imgs);
        dest.writeTypedList(content_imgs_list);
        dest.writeInt(createrId);
        dest.writeString(createrName);
        dest.writeLong(create_time);
        dest.writeLong(id);
        dest.writeInt(isPraise);
        dest.writeParcelable(lastReply, flags);
        dest.writeString(photo);
        dest.writeInt(praise_count);
        dest.writeInt(reply_count);
        dest.writeString(title);
        dest.writeLong(update_time);
        dest.writeParcelable(userAuth, flags);
        dest.writeString(createrFacility);
        dest.writeInt(folderId);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(score, flags);
        dest.writeInt(top);
        dest.writeInt(isRepost);
        dest.writeInt(type);
        dest.writeTypedList(attachment);
        dest.writeInt(readPersonCount);
        dest.writeString(shareUrl);
        dest.writeInt(alreadlyRead);
        dest.writeString(uuid);
        dest.writeString(bbsid);
        dest.writeString(create_puid);
        dest.writeInt(remind);
        dest.writeTypedList(prefix);
        dest.writeString(tags);
        dest.writeParcelable(editorData, flags);
    }

    /**
     * Same read sequence as readFromParcel, used by CREATOR to build a new record; the new
     * instance starts with writingFolders false.
     */
    public TopicFolderAndTopic(Parcel in) {
        invitation = in.readParcelable(InvitationBean.class.getClassLoader());
        topic = in.readParcelable(TopicFolderAndTopic.class.getClassLoader());
        circleId = in.readInt();
        count = in.readInt();
        createTime = in.readLong();
        name = in.readString();
        uid = in.readInt();
        lastUpdateTime = in.readLong();
        unReadCount = in.readInt();
        lastTopic = in.readParcelable(TopicFolder.LastTopic.class.getClassLoader());
        pid = in.readInt();
        folders = in.createTypedArrayList(CREATOR);
        parentFolder = in.readParcelable(TopicFolderAndTopic.class.getClassLoader());
        folder_uuid = in.readString();
        label = in.createTypedArrayList(TopicTagsInfo.CREATOR);
        group = in.readParcelable(Group.class.getClassLoader());
        topicBody = in.readParcelable(TopicBody.class.getClassLoader());
        choice = in.readInt();
        content = in.readString();
        content_imgs = in.readString();
        content_imgs_list = in.createTypedArrayList(TopicImage.CREATOR);
        createrId = in.readInt();
        createrName = in.readString();
        create_time = in.readLong();
        id = in.readLong();
        isPraise = in.readInt();
        lastReply = in.readParcelable(LastReply.class.getClassLoader());
        photo = in.readString();
        praise_count = in.readInt();
        reply_count = in.readInt();
        title = in.readString();
        update_time = in.readLong();
        userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        createrFacility = in.readString();
        folderId = in.readInt();
        circle = in.readParcelable(Circle.class.getClassLoader());
        score = in.readParcelable(ScoreItem.class.getClassLoader());
        top = in.readInt();
        isRepost = in.readInt();
        type = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        readPersonCount = in.readInt();
        shareUrl = in.readString();
        alreadlyRead = in.readInt();
        uuid = in.readString();
        bbsid = in.readString();
        create_puid = in.readString();
        remind = in.readInt();
        prefix = in.createTypedArrayList(PrefixItem.CREATOR);
        tags = in.readString();
        editorData = in.readParcelable(EditorData.class.getClassLoader());
    }

    /**
     * Found by readParcelable for nested records, and passed directly to createTypedArrayList when
     * rebuilding folders.
     */
    public static final Creator<TopicFolderAndTopic> CREATOR = new Creator<TopicFolderAndTopic>() {
        @Override
        public TopicFolderAndTopic createFromParcel(Parcel in) {
            return new TopicFolderAndTopic(in);
        }

        @Override
        public TopicFolderAndTopic[] newArray(int size) {
            // Array factory required by the Parcelable contract; all elements start as null.
            return new TopicFolderAndTopic[size];
        }
    };


}
