/*
 * Models one entry of the conversation list as a mutable bean: identity, titles, a type code,
 * unread and display counts, avatars, pin state and several flags. The numeric type codes are
 * translated to and from message-category codes through a static lookup table that is built on
 * first use. Instances are turned into JSON and back through one shared Gson instance, and they
 * pass between Android components as a Parcelable. Only part of the state travels in the parcel:
 * the draft content, cache time, send status, wrapped conversation, tag objects and the at-me and
 * reply-me flags are left out.
 */
package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import chat.model.ConversationWrapper;
import lib.data.serialize.SerializerBuilder;
import lib.data.serialize.annotation.DbColumn;

import java.util.List;

/**
 * The class carries the instrumentation marker that belongs to the Gson wrapper used by
 * fromJsonStr and toJsonStr.
 */
@NBSInstrumented
public class ConversationInfo implements Parcelable {

    /**
     * These values are what the type field holds. Each key in mapType is one of them. They are not
     * contiguous: 5 is unused, and TYPE_SEARCH_EXPAND_GROUP is 301 rather than a small number.
     */
    public final static int TYPE_CHAT_SINGLE = 1;
    public final static int TYPE_CHAT_GOURP = 2;
    public final static int TYPE_CHAT_GROUP_VALIDATE = 32;
    public final static int TYPE_NOTICE = 3; //消息列表
    public final static int TYPE_HOME_WORK = 4;
    public final static int TYPE_REMIND = 22;
    public final static int TYPE_TASK = 23;
    public final static int TYPE_GROUP_VALIDATE = 7;//验证消息
    public final static int TYPE_HOME_EXAM = 6;
    public final static int TYPE_GROUP_INVITATION = 33;//群邀请
    public final static int TYPE_AT_ME = 9; //有人@我
    public final static int TYPE_PERSON = 8; //好友请求验证消息
    public final static int TYPE_MESSAGE_SPECIES = 10; //消息分类列表
    public final static int TYPE_SYS_PERSON = 17; //系统通知
    public final static int TYPE_VALIDATE = 18; //验证信息
    public final static int TYPE_COURSE = 19; //聊课
    public final static int TYPE_OPEN_URL = 20; //可跳转链接聊课
    public final static int TYPE_REPLY_ME = 12; //有人回复我
    public final static int TYPE_CHAT_COURSE = 11; //课程
    public final static int TYPE_PERSON_SERACH = 16; //搜索结果框架页——人员
    public final static int TYPE_MAIL = 15; //邮件
    public final static int TYPE_CONTACTS = 13; //联系人list
    public final static int TYPE_FRIEND_INFO_RANK = 14; //好友新动态
    public final static int TYPE_APPROVAL_ASSISTANT = 25;//审批助手
    public final static int TYPE_NEW_ATTENTION = 24;
    public final static int TYPE_MY_ATTENTION_PERSON = 27;
    public final static int TYPE_PERSON_IN_UNIT_CONTACT = 28;//单位通讯录中的讨论
    public final static int TYPE_PERSON_IN_SELF_CONTACT = 29;//个人通讯录中的讨论
    public final static int TYPE_SEARCH_EXPAND = 30;//二次搜索展开项
    public final static int TYPE_SEARCH_EXPAND_GROUP = 301;//二次搜索展开群
    public final static int TYPE_SEARCH_TAG = 31;//二次搜索展开搜索中带标签的人名
    public final static int TYPE_TO_DO = 26;//待办
    public final static int TYPE_CONVERSATION_FOLDER = 21;//对话折叠面板

    /**
     * 会话id
     */
    @DbColumn
    public String id;
    /**
     * 会话标题:人名，群id
     */
    @DbColumn
    public String title;
    /**
     * 标题2：可能为识别码和签名
     */
    @DbColumn
    public String title2;
    /**
     * 拼音
     */
    public String fullpinyin;
    /**
     * 会话类型
     */
    @DbColumn
    public int type;
    /**
     * 未读消息
     */
    public int unReadCount;
    /**
     * 是否是免打扰
     */
    public boolean isNoDisturbing = false;
    /**
     * 最后一条消息时间
     */
    @DbColumn
    public long lastMsgTime;
    /**
     * 展示的头像的url或者id
     */
    @DbColumn
    public String pic;
    /**
     * 多个头像
     */
    @DbColumn
    public List<String> listPic;
    /**
     * 头像资源
     */
    @DbColumn
    public int imageResourse = 0;

    /**
     * 好友请求列表置顶操作：-1未置顶, -2不能置顶，-3永远置顶
     */
    @DbColumn
    public int top = TOP_CAN_NOT;
    /**
     * 未读条数
     */
    @DbColumn
    public int showNum = 1;
    /**
     * 预留 会被绑定到控件上的数据
     */
    public Parcelable tagObj;
    /**
     * Like tagObj, this is not written by writeToParcel, so a parcelled copy comes back with null
     * here.
     */
    public Parcelable tagObj2;
    /**
     * 标签
     */
    @DbColumn
    public String tag;

    /**
     * The at-me and reply-me flags are DbColumn fields but are not parcelled. After a Parcel round
     * trip they fall back to their false initialisers.
     */
    @DbColumn
    public boolean isAtMe = false;
    @DbColumn
    public boolean isReplyMe = false;
    @DbColumn
    public boolean isSmartService;
    @DbColumn
    public boolean needUpdateGroup;
    @DbColumn
    public boolean isDraft = false;
    @DbColumn
    public boolean isMyGroup;


    /**
     * These pin states are negative sentinels, so they cannot collide with a count or an index. A
     * new instance starts at TOP_CAN_NOT (-2).
     */
    public final static int TOP_CAN_NOT = -2;
    public final static int TOP_NOT = -1;
    public final static int TOP_ALWAYS = -3;

    /**
     * This field is written last in the parcel and is read back with ChatCourseInfo's class
     * loader.
     */
    @DbColumn
    public ChatCourseInfo chatCourseInfo;

    //未转化的对象
    public ConversationWrapper emConversation;

    //发送状态
    public int msgStatus = -1;
    //草稿或是消息内容
    public Spannable content;
    //草稿或则消息时间
    public long cacheMsgTime;


    /**
     * 消息转换成ConversationInfo时需要根据映射数组来转换
     * <p/>
     * key:ConversationInfo的type
     * <p/>
     * value:消息分类类型
     */

    public static SparseIntArray mapType;

    /**
     * A single static Gson serves every fromJsonStr and toJsonStr call, so all instances share
     * whatever configuration SerializerBuilder sets up.
     */
    public static Gson gson = new SerializerBuilder().configure().build();

    /**
     * SparseIntArray.get returns 0 for a missing key. For example, TYPE_AT_ME (9) maps to category
     * 5, while TYPE_CHAT_SINGLE (1) has no entry and yields 0.
     */
    public static int convertToMessageSpeciesType(int from) {
        initMapType();

        return mapType.get(from);

    }

    /**
     * This is a linear reverse lookup. It walks the table in ascending key order and returns the
     * first key whose value matches, or 0 when no key matches. For example, category 17 returns
     * TYPE_GROUP_INVITATION (33). The table's values are distinct, so at most one key can match.
     */
    public static int convertFromMessageSpeciesType(int from) {
        initMapType();
        for (int i = 0; i < mapType.size(); i++) {
            if (mapType.valueAt(i) == from)
                return mapType.keyAt(i);
        }

        return 0;
    }

    public static void initMapType() {

        // The table is filled only once, when mapType is still null. Both convert methods call
        // this first, so neither one sees an empty table.
        if (mapType == null) {
            mapType = new SparseIntArray();

            mapType.put(10, 1); //聊天消息
            mapType.put(3, 3);  //通知
            mapType.put(7, 4);  //验证消息
            mapType.put(9, 5);  //@
            mapType.put(12, 6); //回复我

            mapType.put(15, 7); //邮件

            mapType.put(14, 8); //动态

            mapType.put(18, 9); //审批

            mapType.put(20, 10); //可跳转聊课


            mapType.put(22, 13); //提醒

            mapType.put(23, 14); //通知-发布任务

            mapType.put(24, 15); // 关注 （系统群）

            mapType.put(25, 16); // 审批助手

            mapType.put(33, 17); // 群邀请

            mapType.put(26, 991); // 待办
        }
    }

    /**
     * Blank input returns null before Gson is reached.
     */
    public static ConversationInfo fromJsonStr(String json) {

        if (TextUtils.isEmpty(json)) return null;

        // gson is declared as Gson, so the instanceof test is always true for a non-null gson. The
        // instrumented path is the one that actually runs.
        ConversationInfo conversationInfo = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, json, ConversationInfo.class) : gson.fromJson(json, ConversationInfo.class);

        // A JSON object without a type field leaves the int at its default of 0, which is not one
        // of the TYPE_ constants. Such a result is discarded as null, the same as a null from
        // Gson.
        if (conversationInfo != null && conversationInfo.getType() == 0) {
            return null;
        }

        return conversationInfo;
    }

    /**
     * Any serialisation exception becomes an empty string. Passing that string back to fromJsonStr
     * yields null, so a failed round trip surfaces as null rather than as an exception.
     */
    public String toJsonStr() {

        try {
            String json = gson instanceof Gson ? NBSGsonInstrumentation.toJson(gson, this) : gson.toJson(this);

            return json;
        } catch (Exception e) {
            return "";
        }

    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public boolean isNoDisturbing() {
        return isNoDisturbing;
    }

    public void setNoDisturbing(boolean noDisturbing) {
        isNoDisturbing = noDisturbing;
    }

    public long getLastMsgTime() {
        return lastMsgTime;
    }

    public void setLastMsgTime(long lastMsgTime) {
        this.lastMsgTime = lastMsgTime;
    }

    /**
     * This returns the later of the draft/cache time and the last message time, for ordering the
     * list. For example, a draft at 2000 beside a last message at 1500 sorts at 2000. On a tie,
     * lastMsgTime is returned, which is the same value.
     */
    public long getLastSortTime() {
        if (cacheMsgTime > lastMsgTime) {
            return cacheMsgTime;
        } else {
            return lastMsgTime;
        }
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public List<String> getListPic() {
        return listPic;
    }

    public void setListPic(List<String> listPic) {
        this.listPic = listPic;
    }

    public int getImageResourse() {
        return imageResourse;
    }

    public void setImageResourse(int imageResourse) {
        this.imageResourse = imageResourse;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public Parcelable getTagObj() {
        return tagObj;
    }

    public void setTagObj(Parcelable tagObj) {
        this.tagObj = tagObj;
    }

    public Parcelable getTagObj2() {
        return tagObj2;
    }

    public void setTagObj2(Parcelable tagObj2) {
        this.tagObj2 = tagObj2;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isAtMe() {
        return isAtMe;
    }

    public void setAtMe(boolean atMe) {
        isAtMe = atMe;
    }

    public boolean isReplyMe() {
        return isReplyMe;
    }

    public void setReplyMe(boolean replyMe) {
        isReplyMe = replyMe;
    }

    public ConversationWrapper getEmConversation() {
        return emConversation;
    }

    public void setEmConversation(ConversationWrapper emConversation) {
        this.emConversation = emConversation;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public Spannable getContent() {
        return content;
    }

    public void setContent(Spannable content) {
        this.content = content;
    }

    public void setCacheMsgTime(long cacheMsgTime) {
        this.cacheMsgTime = cacheMsgTime;
    }

    public boolean isDraft() {
        return isDraft;
    }

    public void setDraft(boolean draft) {
        isDraft = draft;
    }

    public boolean isMyGroup() {
        return isMyGroup;
    }

    public void setMyGroup(boolean myGroup) {
        isMyGroup = myGroup;
    }

    public boolean isNeedUpdateGroup() {
        return needUpdateGroup;
    }

    public void setNeedUpdateGroup(boolean needUpdateGroup) {
        this.needUpdateGroup = needUpdateGroup;
    }

    public int getShowNum() {
        return showNum;
    }

    public void setShowNum(int showNum) {
        this.showNum = showNum;
    }

    public boolean isSmartService() {
        return isSmartService;
    }

    public void setSmartService(boolean smartService) {
        isSmartService = smartService;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
    }

    public ChatCourseInfo getChatCourseInfo() {
        return chatCourseInfo;
    }

    public void setChatCourseInfo(ChatCourseInfo chatCourseInfo) {
        this.chatCourseInfo = chatCourseInfo;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * The write order here is the contract for the Parcel constructor below. The sequence is four
     * strings, two ints, a byte, a long, a string, a string list, two ints, a string, four bytes,
     * and then the nested Parcelable. Adding, removing or reordering one write without the
     * matching read shifts every later field. Booleans go out as single bytes, 1 for true and 0
     * for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.title2);
        dest.writeString(this.fullpinyin);
        dest.writeInt(this.type);
        dest.writeInt(this.unReadCount);
        dest.writeByte(this.isNoDisturbing ? (byte) 1 : (byte) 0);
        dest.writeLong(this.lastMsgTime);
        dest.writeString(this.pic);
        dest.writeStringList(this.listPic);
        dest.writeInt(this.imageResourse);
        dest.writeInt(this.top);
        dest.writeInt(this.showNum);
        dest.writeString(this.tag);
        dest.writeByte(this.isSmartService ? (byte) 1 : (byte) 0);
        dest.writeByte(this.needUpdateGroup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isMyGroup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDraft ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.chatCourseInfo, flags);
    }

    public ConversationInfo() {
    }

    /**
     * Field initialisers run before these reads. Fields that are not parcelled therefore keep
     * their declared defaults, for example msgStatus -1, rather than zero.
     */
    public ConversationInfo(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.title2 = in.readString();
        this.fullpinyin = in.readString();
        this.type = in.readInt();
        this.unReadCount = in.readInt();
        this.isNoDisturbing = in.readByte() != 0;
        this.lastMsgTime = in.readLong();
        this.pic = in.readString();
        this.listPic = in.createStringArrayList();
        this.imageResourse = in.readInt();
        this.top = in.readInt();
        this.showNum = in.readInt();
        this.tag = in.readString();
        // same order as writeToParcel
        this.isSmartService = in.readByte() != 0;
        this.needUpdateGroup = in.readByte() != 0;
        this.isMyGroup = in.readByte() != 0;
        this.isDraft = in.readByte() != 0;
        this.chatCourseInfo = in.readParcelable(ChatCourseInfo.class.getClassLoader());
    }

    /**
     * Android uses this factory to rebuild instances from a Parcel and to allocate typed arrays
     * when unparcelling lists.
     */
    public static final Parcelable.Creator<ConversationInfo> CREATOR = new Parcelable.Creator<ConversationInfo>() {
        @Override
        public ConversationInfo createFromParcel(Parcel source) {
            return new ConversationInfo(source);
        }

        @Override
        public ConversationInfo[] newArray(int size) {
            return new ConversationInfo[size];
        }
    };
}
