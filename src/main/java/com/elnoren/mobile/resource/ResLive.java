/*
 * Holds the data of one live broadcast (ids, titles, stream and replay links, chat room, state
 * flags and viewer counts) as public fields, each with a getter and setter. It is Parcelable, so
 * it can be put into an Intent or Bundle. writeToParcel and the ResLive(Parcel) constructor form a
 * matched pair: one writes every field in a fixed order and type, the other reads them back the
 * same way. CREATOR hands that constructor to the framework. Callers may read or write fields
 * either directly or through the accessors, since both reach the same storage.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.live.PullLinks;
import com.elnoren.mobile.live.ReplayUrl;

public class ResLive implements Parcelable {
    public String liveId;
    public String streamName;
    public String logo;
    public String subTitle;
    public String title;
    public String userName;
    public int toolbarType;
    public int type;
    public String vdoid;//并发课堂 视频页面获取课堂信息时需要的 值
    public String pushUrl;//并发课堂 视频页面里推流地址（弹幕使用）
    public int puid;//并发课堂 视频页面  观众端点赞时需要的 值
    public String iconUrl;//并发课堂 视频页面 菜单上方头像icon
    public String ViewerName;//并发课堂 视频页面 菜单上方直播主题标题、
    public PullLinks pullUrl;
    public ReplayUrl downUrl;
    public int liveState;
    public int modeType;
    /**
     * Defaults to Integer.MIN_VALUE, not 0, when the object is built with the no-argument
     * constructor. The parcel carries it as a plain int, so this default survives a round trip
     * unchanged.
     */
    public int chatRoomId = Integer.MIN_VALUE;
    public String liveTitle;
    public String liveIntroduce;
    /**
     * Kept apart from liveState; each has its own int slot in the parcel, and one is never copied
     * into the other.
     */
    public int livestatus;
    /**
     * 直播来源（创建方式）
     */
    public String source;
    public int directBroadcast;
    public int isYunShi;//1-表示云诗直播
    public String viewerUrl;//云诗  观看页面地址
    public String courseId;//云诗 课程id
    public String coverImgUrl;// 云诗 海报图片地址
    public String ygDate;//云诗 直播时间yyyy/MM/dd HH:mm
    public int reward;
    public int forward;
    public int deleteInfo;// 删除信息 (1 已发布 ，2 被删除 ，3 已结束）
    public String funconfig;//直播间简介
    public long liveMaxTime;//最大可播放时间，单位毫秒
    public String chatName;//聊天室名称，没有的可以不填
    public String introductionName;//简介显示的名称，没有的可以不填
    public String labelURL;//右上角博士标签中的图标URL
    public long watchMoment;//当前观看人数
    public long watchCounts;//总观看人数

    /**
     * Leaves every field at its Java default (null, 0 or 0L) except chatRoomId. Values are then
     * filled through the setters or by direct assignment.
     */
    public ResLive() {

    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public int getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCoverImgUrl() {
        return coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public int getDeleteInfo() {
        return deleteInfo;
    }

    public void setDeleteInfo(int deleteInfo) {
        this.deleteInfo = deleteInfo;
    }

    public int getDirectBroadcast() {
        return directBroadcast;
    }

    public void setDirectBroadcast(int directBroadcast) {
        this.directBroadcast = directBroadcast;
    }

    public ReplayUrl getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(ReplayUrl downUrl) {
        this.downUrl = downUrl;
    }

    public int getForward() {
        return forward;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public String getFunconfig() {
        return funconfig;
    }

    public void setFunconfig(String funconfig) {
        this.funconfig = funconfig;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIntroductionName() {
        return introductionName;
    }

    public void setIntroductionName(String introductionName) {
        this.introductionName = introductionName;
    }

    public int getIsYunShi() {
        return isYunShi;
    }

    public void setIsYunShi(int isYunShi) {
        this.isYunShi = isYunShi;
    }

    public String getLabelURL() {
        return labelURL;
    }

    public void setLabelURL(String labelURL) {
        this.labelURL = labelURL;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getLiveIntroduce() {
        return liveIntroduce;
    }

    public void setLiveIntroduce(String liveIntroduce) {
        this.liveIntroduce = liveIntroduce;
    }

    public long getLiveMaxTime() {
        return liveMaxTime;
    }

    public void setLiveMaxTime(long liveMaxTime) {
        this.liveMaxTime = liveMaxTime;
    }


    public int getLiveState() {
        return liveState;
    }

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    public String getLiveTitle() {
        return liveTitle;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public int getLivestatus() {
        return livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getModeType() {
        return modeType;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }


    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public PullLinks getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(PullLinks pullUrl) {
        this.pullUrl = pullUrl;
    }


    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStreamName() {
        return streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getVdoid() {
        return vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public String getViewerName() {
        return ViewerName;
    }

    /**
     * The parameter is viewerName with a lower-case v while the field is ViewerName, so this plain
     * assignment writes the field without needing this.
     */
    public void setViewerName(String viewerName) {
        ViewerName = viewerName;
    }

    public String getViewerUrl() {
        return viewerUrl;
    }

    public void setViewerUrl(String viewerUrl) {
        this.viewerUrl = viewerUrl;
    }

    public long getWatchCounts() {
        return watchCounts;
    }

    public void setWatchCounts(long watchCounts) {
        this.watchCounts = watchCounts;
    }

    public long getWatchMoment() {
        return watchMoment;
    }

    public void setWatchMoment(long watchMoment) {
        this.watchMoment = watchMoment;
    }

    public String getYgDate() {
        return ygDate;
    }

    public void setYgDate(String ygDate) {
        this.ygDate = ygDate;
    }

    /**
     * Returns 0, so the parcel is reported as holding no special contents such as file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A Parcel has no field names, only a sequence of values, so the 38 values written here must
     * be read by ResLive(Parcel) with the same types in the same order. Adding, removing or
     * reordering a field means editing both methods together; otherwise every later value is read
     * from the wrong position. Null strings are allowed, because writeString records null and
     * readString returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.liveId);
        dest.writeString(this.streamName);
        dest.writeString(this.logo);
        dest.writeString(this.subTitle);
        dest.writeString(this.title);
        dest.writeString(this.userName);
        dest.writeInt(this.toolbarType);
        dest.writeInt(this.type);
        dest.writeString(this.vdoid);
        dest.writeString(this.pushUrl);
        dest.writeInt(this.puid);
        dest.writeString(this.iconUrl);
        dest.writeString(this.ViewerName);
        // Each nested object is written as its class name followed by its own data, or as a null
        // marker when the field is null. flags is passed on so the nested objects see the same
        // write context.
        dest.writeParcelable(this.pullUrl, flags);
        dest.writeParcelable(this.downUrl, flags);
        dest.writeInt(this.liveState);
        dest.writeInt(this.modeType);
        dest.writeInt(this.chatRoomId);
        dest.writeString(this.liveTitle);
        dest.writeString(this.liveIntroduce);
        dest.writeInt(this.livestatus);
        dest.writeString(this.source);
        dest.writeInt(this.directBroadcast);
        dest.writeInt(this.isYunShi);
        dest.writeString(this.viewerUrl);
        dest.writeString(this.courseId);
        dest.writeString(this.coverImgUrl);
        dest.writeString(this.ygDate);
        dest.writeInt(this.reward);
        dest.writeInt(this.forward);
        dest.writeInt(this.deleteInfo);
        dest.writeString(this.funconfig);
        // liveMaxTime, watchMoment and watchCounts are longs, so the reader must use readLong at
        // these positions. Reading them as ints would shift every value after them.
        dest.writeLong(this.liveMaxTime);
        dest.writeString(this.chatName);
        dest.writeString(this.introductionName);
        dest.writeString(this.labelURL);
        dest.writeLong(this.watchMoment);
        dest.writeLong(this.watchCounts);
    }

    /**
     * Mirrors writeToParcel step for step. Each position is read with the same type it was written
     * with, and nulls written for strings or nested objects come back as null.
     */
    public ResLive(Parcel in) {
        this.liveId = in.readString();
        this.streamName = in.readString();
        this.logo = in.readString();
        this.subTitle = in.readString();
        this.title = in.readString();
        this.userName = in.readString();
        this.toolbarType = in.readInt();
        this.type = in.readInt();
        this.vdoid = in.readString();
        this.pushUrl = in.readString();
        this.puid = in.readInt();
        this.iconUrl = in.readString();
        this.ViewerName = in.readString();
        // Nested objects are read with the class loader of their own class, so the framework can
        // create PullLinks and ReplayUrl instances even where its default loader cannot see app
        // classes.
        this.pullUrl = in.readParcelable(PullLinks.class.getClassLoader());
        this.downUrl = in.readParcelable(ReplayUrl.class.getClassLoader());
        this.liveState = in.readInt();
        this.modeType = in.readInt();
        // Overwrites the Integer.MIN_VALUE set by the field initializer, so that default only
        // matters for objects built with the no-argument constructor.
        this.chatRoomId = in.readInt();
        this.liveTitle = in.readString();
        this.liveIntroduce = in.readString();
        this.livestatus = in.readInt();
        this.source = in.readString();
        this.directBroadcast = in.readInt();
        this.isYunShi = in.readInt();
        this.viewerUrl = in.readString();
        this.courseId = in.readString();
        this.coverImgUrl = in.readString();
        this.ygDate = in.readString();
        this.reward = in.readInt();
        this.forward = in.readInt();
        this.deleteInfo = in.readInt();
        this.funconfig = in.readString();
        this.liveMaxTime = in.readLong();
        this.chatName = in.readString();
        this.introductionName = in.readString();
        this.labelURL = in.readString();
        this.watchMoment = in.readLong();
        this.watchCounts = in.readLong();
    }

    /**
     * The Parcelable contract requires this field: the framework finds it by the name CREATOR to
     * rebuild instances, so it must stay public, static, final and keep that name.
     */
    public static final Creator<ResLive> CREATOR = new Creator<ResLive>() {
        @Override
        public ResLive createFromParcel(Parcel source) {
            // Delegates all reading to the Parcel constructor, so the field order lives in one
            // place on the reading side.
            return new ResLive(source);
        }

        @Override
        public ResLive[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the framework fills the
            // slots itself.
            return new ResLive[size];
        }
    };


}
