/*
 * Holds one group's data as a mutable bean with public fields plus getters and setters, annotated
 * for Gson and passed between Android components as a Parcelable. Groups nest: list holds child
 * groups and parent points back up, but only list goes into the parcel, so parent must be linked
 * again after reading. writeToParcel and readFromParcel share one fixed field order that must stay
 * identical on both sides. Identity comes from id alone in equals and hashCode, while compareTo
 * orders only by sort.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.TopicFolder.LastTopic;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Any field added here must also be added to writeToParcel and readFromParcel at the same position
 * in each, otherwise every field read after it shifts and receives another field's bytes.
 */
public class Group implements Comparable<Group>, Parcelable {
    public int fid;
    public long createTime;
    public String logo;
    public GroupImage logo_img;//圈子图标
    public int isShow;
    public String ispublicName;
    public String createRealName;
    public long lastUpdateTime;
    public int topic_Count;
    public GroupAuth groupAuth;    //圈子权限
    public String id;
    public int mem_count;
    public String name;
    public String createrId;
    public LastTopic lastTopic;
    /**
     * Starts as an empty string from the no-argument constructor rather than null, and is parceled
     * as a plain string.
     */
    public String bbsid;
    /**
     * With Gson configured to honor Expose, this child list is read from JSON but left out when a
     * Group is serialized; the parcel, by contrast, always carries it through writeList and
     * readList.
     */
    @Expose(serialize = false)
    public List<Group> list;
    public int recycleCount;

    /**
     * Back reference to the enclosing group; transient keeps it out of Gson and Java serialization
     * by default, and since writeToParcel skips it, a group read from a parcel has a null parent
     * until setParent is called again.
     */
    public transient Group parent;
    public int showTopicList;
    public int extendType;   //扩展Type
    public String extendTypeName;  //扩展type名称
    public List<LearningCommunity> extendItem;    //扩展菜单
    public int isShowCompanyValue;
    public List<TopicTagsInfo> circleLabel;   //帖子标签
    public int sign_ban;
    public long sign_ban_startTime;
    public int status_join;
    public int groupUnReadMsgCount;    //未读取消息数量
    public long nowTime;
    public List<String> photoList;     //帖子图片
    public int top;    //置顶
    public int source; //圈子来源
    public int joinState;  //加入联系人状态

    public int stype;
    public String sinfo;
    public int check;
    public long folderId;
    /**
     * Sole key used by compareTo, so an ascending sort of groups puts smaller values first;
     * getSort boxes it before comparing.
     */
    public int sort;
    public int isFolder;
    public int showQrcode;
    public int memberVisible;
    public int isCheck;
    //小组码
    public int showQrcode_img;
    public String qrcode_img;
    //小组邀请码
    public String inviteCode;
    public long expireTime;
    //小组聊天id
    public String groupChatId;
    //是否有活动
    public int showActivity;
    //是否锁定圈子添加
    public int lock_add;
    public int attention;
    public String shareUrl;
    public int showPic;
    public GroupAnnouncement announcement;
    public int showGroupChat;

    /**
     * Set to 1 by the no-argument constructor rather than the int default of 0; if Gson builds
     * this class, it uses that constructor, so the 1 stays when the JSON has no ctype key.
     */
    public int ctype;
    public int hasRecs; // 是否有推荐信息
    public int deptId;
    public int updateFlag;
    public int topicIndex;
    public String introduce; //圈子简介

    public int isCreater;  //是否是创建人
    public int order;      //排序
    public String rankUrl; //排序跳转链接
    public List<String> introduceImgList;  //圈子图片简介
    public int chatRoomId; // 聊天室id
    public int showChatRoom; // 是否显示聊天室入口

    public int autoClearStatus;
    public int topicNeedCheck; // 发帖是否需要审核
    public int replyNeedCheck; // 回帖是否需要审核
    public int topicNeedCheckCount; // 待审核帖子的数量
    public int replyNeedCheckCount; // 待审核回帖的数量
    public int ntopic_Count;  // 帖子总数
    public int onlyMgrScore;  // 是否仅圈主或管理员可评分

    public int isShowCircleChat; // 是否显示 圈组会话
    public int isShowCircleCloud; // 是否显示 圈组文件

    public List<ManagersBean> managers;
    public int showManager;
    public int onlyManagerReply;
    public int prohibitTopicPasting;
    public int prohibitReplyPasting;
    public int leastTopicWord;
    public int addTopicNumber;
    public int replyInvitationWord;
    public int replyTopicNumber;
    public int showChoiceButton;
    public int memberShowRank;
    public CourseGroupClassItem courseTag;   //小组课程入口

    /**
     * Rebuilds groups through the Parcel constructor, which reads every field via readFromParcel;
     * newArray only allocates a null-filled array of the requested size for the framework to fill.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel source) {
            return new Group(source);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };

    /**
     * id and bbsid start non-null here, unlike the Parcel constructor, where they take whatever
     * the parcel holds.
     */
    public Group() {
        id = "";
        bbsid = "";
        ctype = 1;
        // chatRoomId starts at Integer.MIN_VALUE rather than 0, so an instance that was never
        // given a chat room id holds a value other than the int default; the parcel carries it
        // unchanged.
        chatRoomId = Integer.MIN_VALUE;
    }

    /**
     * None of the no-argument defaults run here, so every value, including id, bbsid, ctype and
     * chatRoomId, comes only from the parcel.
     */
    public Group(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Overwrites every parceled field of this instance in the exact order writeToParcel wrote
     * them; each read consumes the next value, so one skipped or reordered read misaligns all
     * later fields. parent is not touched, so an existing instance reused here keeps its old
     * parent.
     */
    public void readFromParcel(Parcel in) {
        this.fid = in.readInt();
        this.createTime = in.readLong();
        this.logo = in.readString();
        // Nested parcelables are read with their own class's loader; the class name stored in the
        // parcel must be one that loader can find, or the read fails.
        this.logo_img = in.readParcelable(GroupImage.class.getClassLoader());
        this.isShow = in.readInt();
        this.ispublicName = in.readString();
        this.createRealName = in.readString();
        this.lastUpdateTime = in.readLong();
        this.topic_Count = in.readInt();
        this.groupAuth = in.readParcelable(GroupAuth.class.getClassLoader());
        this.id = in.readString();
        this.mem_count = in.readInt();
        this.name = in.readString();
        this.createrId = in.readString();
        this.lastTopic = in.readParcelable(LastTopic.class.getClassLoader());
        this.bbsid = in.readString();
        // A fresh ArrayList is created before readList fills it, so list is non-null after reading
        // and any list the instance held before is replaced rather than cleared.
        this.list = new ArrayList<>();
        // Children are read with the Group class loader, each one through CREATOR and this same
        // method, so a whole tree of groups is rebuilt depth first; the children's parent fields
        // stay null.
        in.readList(list, Group.class.getClassLoader());
        this.recycleCount = in.readInt();
        this.showTopicList = in.readInt();
        this.extendType = in.readInt();
        this.extendTypeName = in.readString();
        // Typed lists are rebuilt through each element type's CREATOR and must match the
        // writeTypedList calls on the write side; a list written as null reads back as null.
        this.extendItem = in.createTypedArrayList(LearningCommunity.CREATOR);
        this.isShowCompanyValue = in.readInt();
        this.circleLabel = in.createTypedArrayList(TopicTagsInfo.CREATOR);
        this.sign_ban = in.readInt();
        this.sign_ban_startTime = in.readLong();
        this.status_join = in.readInt();
        this.groupUnReadMsgCount = in.readInt();
        this.nowTime = in.readLong();
        // Pairs with writeStringList; photoList and introduceImgList follow the same rule and read
        // back null if null was written.
        this.photoList = in.createStringArrayList();
        this.top = in.readInt();
        this.source = in.readInt();
        this.joinState = in.readInt();

        this.stype = in.readInt();
        this.sinfo = in.readString();
        this.check = in.readInt();
        // folderId is a long on both sides; changing its type in only one of the two methods would
        // misalign every field after it.
        this.folderId = in.readLong();
        this.sort = in.readInt();
        this.isFolder = in.readInt();

        this.showQrcode = in.readInt();
        this.memberVisible = in.readInt();
        this.isCheck = in.readInt();
        this.showQrcode_img = in.readInt();
        this.qrcode_img = in.readString();
        this.inviteCode = in.readString();
        this.expireTime = in.readLong();
        this.groupChatId = in.readString();
        this.showActivity = in.readInt();
        this.lock_add = in.readInt();
        this.attention = in.readInt();
        this.shareUrl = in.readString();
        this.showPic = in.readInt();
        this.announcement = in.readParcelable(GroupAnnouncement.class.getClassLoader());
        this.showGroupChat = in.readInt();
        // The value from the parcel replaces the constructor default of 1.
        this.ctype = in.readInt();
        this.hasRecs = in.readInt();
        this.deptId = in.readInt();
        this.updateFlag = in.readInt();
        this.topicIndex = in.readInt();
        this.introduce = in.readString();
        this.isCreater = in.readInt();
        this.order = in.readInt();
        this.rankUrl = in.readString();
        this.introduceImgList = in.createStringArrayList();
        // Restores whatever was written, including the Integer.MIN_VALUE set by the no-argument
        // constructor.
        this.chatRoomId = in.readInt();
        this.showChatRoom = in.readInt();
        this.autoClearStatus = in.readInt();
        this.topicNeedCheck = in.readInt();
        this.replyNeedCheck = in.readInt();
        this.topicNeedCheckCount = in.readInt();
        this.replyNeedCheckCount = in.readInt();
        this.ntopic_Count = in.readInt();
        this.onlyMgrScore = in.readInt();
        this.isShowCircleChat = in.readInt();
        this.isShowCircleCloud = in.readInt();
        // Read with ManagersBean.CREATOR to pair with writeTypedList(this.managers), the only
        // place the manager list is parceled.
        this.managers = in.createTypedArrayList(ManagersBean.CREATOR);
        this.showManager = in.readInt();
        this.onlyManagerReply = in.readInt();
        this.prohibitTopicPasting = in.readInt();
        this.prohibitReplyPasting = in.readInt();
        this.leastTopicWord = in.readInt();
        this.addTopicNumber = in.readInt();
        this.replyInvitationWord = in.readInt();
        this.replyTopicNumber = in.readInt();
        this.showChoiceButton = in.readInt();
        this.memberShowRank = in.readInt();
        // Last field read; a new field belongs after this line and after the matching write at the
        // end of writeToParcel so both sides keep the same positions.
        this.courseTag = in.readParcelable(CourseGroupClassItem.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.fid);
        dest.writeLong(this.createTime);
        dest.writeString(this.logo);
        // writeParcelable records the nested object's class name before its fields, which is why
        // readParcelable needs a class loader; a null value is written as a null marker and reads
        // back as null.
        dest.writeParcelable(this.logo_img, flags);
        dest.writeInt(this.isShow);
        dest.writeString(this.ispublicName);
        dest.writeString(this.createRealName);
        dest.writeLong(this.lastUpdateTime);
        dest.writeInt(this.topic_Count);
        dest.writeParcelable(this.groupAuth, flags);
        dest.writeString(this.id);
        dest.writeInt(this.mem_count);
        dest.writeString(this.name);
        dest.writeString(this.createrId);
        dest.writeParcelable(this.lastTopic, flags);
        dest.writeString(this.bbsid);
        // writeList writes each child with its class tag and its own writeToParcel, so the whole
        // subtree below this group goes into the parcel and grows it with every level.
        dest.writeList(this.list);
        dest.writeInt(this.recycleCount);
        dest.writeInt(this.showTopicList);
        dest.writeInt(this.extendType);
        dest.writeString(this.extendTypeName);
        // writeTypedList writes elements without class names, which is why the read side must name
        // the CREATOR for each of extendItem, circleLabel and managers.
        dest.writeTypedList(extendItem);
        dest.writeInt(isShowCompanyValue);
        dest.writeTypedList(circleLabel);
        dest.writeInt(sign_ban);
        dest.writeLong(sign_ban_startTime);
        dest.writeInt(this.status_join);
        dest.writeInt(this.groupUnReadMsgCount);
        dest.writeLong(this.nowTime);
        dest.writeStringList(this.photoList);
        dest.writeInt(this.top);
        dest.writeInt(this.source);
        dest.writeInt(this.joinState);

        dest.writeInt(this.stype);
        dest.writeString(this.sinfo);
        dest.writeInt(this.check);
        dest.writeLong(this.folderId);
        dest.writeInt(this.sort);
        dest.writeInt(this.isFolder);

        dest.writeInt(this.showQrcode);
        dest.writeInt(this.memberVisible);
        dest.writeInt(this.isCheck);
        dest.writeInt(this.showQrcode_img);
        dest.writeString(this.qrcode_img);
        dest.writeString(this.inviteCode);
        dest.writeLong(this.expireTime);
        dest.writeString(this.groupChatId);
        dest.writeInt(this.showActivity);
        dest.writeInt(this.lock_add);
        dest.writeInt(this.attention);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.showPic);
        dest.writeParcelable(this.announcement, flags);
        dest.writeInt(this.showGroupChat);
        dest.writeInt(this.ctype);
        dest.writeInt(this.hasRecs);
        dest.writeInt(this.deptId);
        dest.writeInt(this.updateFlag);
        dest.writeInt(this.topicIndex);
        dest.writeString(this.introduce);
        dest.writeInt(this.isCreater);
        dest.writeInt(this.order);
        dest.writeString(this.rankUrl);
        dest.writeStringList(this.introduceImgList);
        // From here on the fields are written without the this prefix, which changes nothing in
        // what is written.
        dest.writeInt(chatRoomId);
        dest.writeInt(showChatRoom);
        dest.writeInt(autoClearStatus);
        dest.writeInt(topicNeedCheck);
        dest.writeInt(replyNeedCheck);
        dest.writeInt(topicNeedCheckCount);
        dest.writeInt(replyNeedCheckCount);
        dest.writeInt(ntopic_Count);
        dest.writeInt(onlyMgrScore);

        dest.writeInt(isShowCircleChat);
        dest.writeInt(isShowCircleCloud);
        dest.writeTypedList(this.managers);
        dest.writeInt(showManager);
        dest.writeInt(onlyManagerReply);
        dest.writeInt(prohibitTopicPasting);
        dest.writeInt(prohibitReplyPasting);
        dest.writeInt(leastTopicWord);
        dest.writeInt(addTopicNumber);
        dest.writeInt(replyInvitationWord);
        dest.writeInt(replyTopicNumber);
        dest.writeInt(showChoiceButton);
        dest.writeInt(memberShowRank);
        // Pairs with the courseTag readParcelable that ends readFromParcel.
        dest.writeParcelable(courseTag, flags);
    }


    public int getFid() {
        return fid;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public GroupImage getLogo_img() {
        return logo_img;
    }

    public void setLogo_img(GroupImage logo_img) {
        this.logo_img = logo_img;
    }

    public int getIsShow() {
        return isShow;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public String getIspublicName() {
        return ispublicName;
    }

    public void setIspublicName(String ispublicName) {
        this.ispublicName = ispublicName;
    }

    public String getCreateRealName() {
        return createRealName;
    }

    public void setCreateRealName(String createRealName) {
        this.createRealName = createRealName;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getTopic_Count() {
        return topic_Count;
    }

    public void setTopic_Count(int topic_Count) {
        this.topic_Count = topic_Count;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMem_count() {
        return mem_count;
    }

    public void setMem_count(int mem_count) {
        this.mem_count = mem_count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreaterId() {
        return createrId;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public LastTopic getLastTopic() {
        return lastTopic;
    }

    public void setLastTopic(LastTopic lastTopic) {
        this.lastTopic = lastTopic;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    /**
     * Creates and stores an empty list when list is null, so callers never get null and may add
     * children directly; the returned list is the live field, so changes to it change this group.
     */
    public List<Group> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Accepts null, after which the next getList call stores a new empty list; the children's
     * parent fields are not set here.
     */
    public void setList(List<Group> list) {
        this.list = list;
    }

    public int getRecycleCount() {
        return recycleCount;
    }

    public void setRecycleCount(int recycleCount) {
        this.recycleCount = recycleCount;
    }

    /**
     * Null for a top-level group and for any group just read from a parcel, since parent is not
     * parceled.
     */
    public Group getParent() {
        return parent;
    }

    /**
     * Only sets this link; it does not add this group to the parent's list.
     */
    public void setParent(Group parent) {
        this.parent = parent;
    }

    public int getShowTopicList() {
        return showTopicList;
    }

    public void setShowTopicList(int showTopicList) {
        this.showTopicList = showTopicList;
    }

    public int getExtendType() {
        return extendType;
    }

    public void setExtendType(int extendType) {
        this.extendType = extendType;
    }

    public String getExtendTypeName() {
        return extendTypeName;
    }

    public void setExtendTypeName(String extendTypeName) {
        this.extendTypeName = extendTypeName;
    }

    public List<LearningCommunity> getExtendItem() {
        return extendItem;
    }

    public void setExtendItem(List<LearningCommunity> extendItem) {
        this.extendItem = extendItem;
    }

    public int getIsShowCompanyValue() {
        return isShowCompanyValue;
    }

    public void setIsShowCompanyValue(int isShowCompanyValue) {
        this.isShowCompanyValue = isShowCompanyValue;
    }

    public List<TopicTagsInfo> getCircleLabel() {
        return circleLabel;
    }

    public void setCircleLabel(List<TopicTagsInfo> circleLabel) {
        this.circleLabel = circleLabel;
    }

    public int getSign_ban() {
        return sign_ban;
    }

    public void setSign_ban(int sign_ban) {
        this.sign_ban = sign_ban;
    }

    public long getSign_ban_startTime() {
        return sign_ban_startTime;
    }

    public void setSign_ban_startTime(long sign_ban_startTime) {
        this.sign_ban_startTime = sign_ban_startTime;
    }

    public int getStatus_join() {
        return status_join;
    }

    public void setStatus_join(int status_join) {
        this.status_join = status_join;
    }

    public int getGroupUnReadMsgCount() {
        return groupUnReadMsgCount;
    }

    public void setGroupUnReadMsgCount(int groupUnReadMsgCount) {
        this.groupUnReadMsgCount = groupUnReadMsgCount;
    }

    public long getNowTime() {
        return nowTime;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    /**
     * Returned as is, so it can be null, unlike getList, which never returns null.
     */
    public List<String> getPhotoList() {
        return photoList;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public int getTop() {
        return top;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getJoinState() {
        return joinState;
    }

    public void setJoinState(int joinState) {
        this.joinState = joinState;
    }


    public int getStype() {
        return stype;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public String getSinfo() {
        return sinfo;
    }

    public void setSinfo(String sinfo) {
        this.sinfo = sinfo;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public long getFolderId() {
        return folderId;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    /**
     * Returns the int sort boxed as Integer so compareTo can call Integer.compareTo; the result is
     * never null.
     */
    public Integer getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public int getShowQrcode() {
        return showQrcode;
    }

    public void setShowQrcode(int showQrcode) {
        this.showQrcode = showQrcode;
    }

    public int getMemberVisible() {
        return memberVisible;
    }

    public void setMemberVisible(int memberVisible) {
        this.memberVisible = memberVisible;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }


    public int getShowQrcode_img() {
        return showQrcode_img;
    }

    public void setShowQrcode_img(int showQrcode_img) {
        this.showQrcode_img = showQrcode_img;
    }

    public String getQrcode_img() {
        return qrcode_img;
    }

    public void setQrcode_img(String qrcode_img) {
        this.qrcode_img = qrcode_img;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public int getShowActivity() {
        return showActivity;
    }

    public void setShowActivity(int showActivity) {
        this.showActivity = showActivity;
    }

    /**
     * Reads the lock_add field despite the camel-case accessor name.
     */
    public int getLockAdd() {
        return lock_add;
    }

    public void setLockAdd(int lock_add) {
        this.lock_add = lock_add;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getShowPic() {
        return showPic;
    }

    public void setShowPic(int showPic) {
        this.showPic = showPic;
    }

    public GroupAnnouncement getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(GroupAnnouncement announcement) {
        this.announcement = announcement;
    }

    public int getShowGroupChat() {
        return showGroupChat;
    }

    public void setShowGroupChat(int showGroupChat) {
        this.showGroupChat = showGroupChat;
    }

    public int getCtype() {
        return ctype;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public int getHasRecs() {
        return hasRecs;
    }

    public void setHasRecs(int hasRecs) {
        this.hasRecs = hasRecs;
    }

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public int getUpdateFlag() {
        return updateFlag;
    }

    public void setUpdateFlag(int updateFlag) {
        this.updateFlag = updateFlag;
    }

    public int getTopicIndex() {
        return topicIndex;
    }

    public void setTopicIndex(int topicIndex) {
        this.topicIndex = topicIndex;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getIsCreater() {
        return isCreater;
    }

    public void setIsCreater(int isCreater) {
        this.isCreater = isCreater;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getRankUrl() {
        return rankUrl;
    }

    public void setRankUrl(String rankUrl) {
        this.rankUrl = rankUrl;
    }

    public List<String> getIntroduceImgList() {
        return introduceImgList;
    }

    public void setIntroduceImgList(List<String> introduceImgList) {
        this.introduceImgList = introduceImgList;
    }

    @Override
    public int compareTo(Group o) {
        return this.getSort().compareTo(o.getSort());
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public int getShowChatRoom() {
        return showChatRoom;
    }

    public void setShowChatRoom(int showChatRoom) {
        this.showChatRoom = showChatRoom;
    }

    public int getAutoClearStatus() {
        return autoClearStatus;
    }

    public void setAutoClearStatus(int autoClearStatus) {
        this.autoClearStatus = autoClearStatus;
    }

    public int getTopicNeedCheck() {
        return topicNeedCheck;
    }

    public void setTopicNeedCheck(int topicNeedCheck) {
        this.topicNeedCheck = topicNeedCheck;
    }

    public int getReplyNeedCheck() {
        return replyNeedCheck;
    }

    public void setReplyNeedCheck(int replyNeedCheck) {
        this.replyNeedCheck = replyNeedCheck;
    }

    public int getTopicNeedCheckCount() {
        return topicNeedCheckCount;
    }

    public void setTopicNeedCheckCount(int topicNeedCheckCount) {
        this.topicNeedCheckCount = topicNeedCheckCount;
    }

    public int getReplyNeedCheckCount() {
        return replyNeedCheckCount;
    }

    public void setReplyNeedCheckCount(int replyNeedCheckCount) {
        this.replyNeedCheckCount = replyNeedCheckCount;
    }

    public int getNtopic_Count() {
        return ntopic_Count;
    }

    public void setNtopic_Count(int ntopic_Count) {
        this.ntopic_Count = ntopic_Count;
    }

    public int getOnlyMgrScore() {
        return onlyMgrScore;
    }

    public void setOnlyMgrScore(int onlyMgrScore) {
        this.onlyMgrScore = onlyMgrScore;
    }

    public int getIsShowCircleChat() {
        return isShowCircleChat;
    }

    public void setIsShowCircleChat(int isShowCircleChat) {
        this.isShowCircleChat = isShowCircleChat;
    }

    public int getIsShowCircleCloud() {
        return isShowCircleCloud;
    }

    public void setIsShowCircleCloud(int isShowCircleCloud) {
        this.isShowCircleCloud = isShowCircleCloud;
    }

    /**
     * May return null; unlike getList, no empty list is created here.
     */
    public List<ManagersBean> getManagers() {
        return managers;
    }

    public void setManagers(List<ManagersBean> managers) {
        this.managers = managers;
    }

    public int getShowManager() {
        return showManager;
    }

    public void setShowManager(int showManager) {
        this.showManager = showManager;
    }

    public int getOnlyManagerReply() {
        return onlyManagerReply;
    }

    public void setOnlyManagerReply(int onlyManagerReply) {
        this.onlyManagerReply = onlyManagerReply;
    }

    public int getProhibitTopicPasting() {
        return prohibitTopicPasting;
    }

    public void setProhibitTopicPasting(int prohibitTopicPasting) {
        this.prohibitTopicPasting = prohibitTopicPasting;
    }

    public int getProhibitReplyPasting() {
        return prohibitReplyPasting;
    }

    public void setProhibitReplyPasting(int prohibitReplyPasting) {
        this.prohibitReplyPasting = prohibitReplyPasting;
    }

    public int getLeastTopicWord() {
        return leastTopicWord;
    }

    public void setLeastTopicWord(int leastTopicWord) {
        this.leastTopicWord = leastTopicWord;
    }

    public int getAddTopicNumber() {
        return addTopicNumber;
    }

    public void setAddTopicNumber(int addTopicNumber) {
        this.addTopicNumber = addTopicNumber;
    }

    public int getReplyInvitationWord() {
        return replyInvitationWord;
    }

    public void setReplyInvitationWord(int replyInvitationWord) {
        this.replyInvitationWord = replyInvitationWord;
    }

    public int getReplyTopicNumber() {
        return replyTopicNumber;
    }

    public void setReplyTopicNumber(int replyTopicNumber) {
        this.replyTopicNumber = replyTopicNumber;
    }

    public int getShowChoiceButton() {
        return showChoiceButton;
    }

    public void setShowChoiceButton(int showChoiceButton) {
        this.showChoiceButton = showChoiceButton;
    }

    public int getMemberShowRank() {
        return memberShowRank;
    }

    public void setMemberShowRank(int memberShowRank) {
        this.memberShowRank = memberShowRank;
    }

    public CourseGroupClassItem getCourseTag() {
        return courseTag;
    }

    public void setCourseTag(CourseGroupClassItem courseTag) {
        this.courseTag = courseTag;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared exactly, so a Group and a subclass instance with the same id are
        // not equal.
        if (o == null || getClass() != o.getClass()) return false;
        Group group = (Group) o;
        // TextUtils.equals treats two null ids as equal, so two groups read from a parcel that
        // carried no id match each other.
        return TextUtils.equals(id, group.id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
