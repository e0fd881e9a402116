/*
 * Holds the parameters of one live session (stream, viewer, chat, replay and display settings) and
 * moves them between Android components as a Parcelable. Every field is written by writeToParcel
 * and read back by the Parcel constructor, field by field in one fixed sequence. Both methods must
 * keep the same order and types, or every later field is read from the wrong bytes. CREATOR is how
 * the framework rebuilds an instance from a Parcel. Identity for equals and hashCode rests on
 * streamName and vdoid alone, so two instances with different titles, ids or URLs still compare
 * equal when those two strings match.
 */
package com.elnoren.mobile.live;

import android.os.Parcel;
import android.os.Parcelable;

public class LiveParams implements Parcelable {
    /**
     * The framework looks up this static CREATOR when unparcelling. createFromParcel hands the
     * Parcel to the reading constructor, and newArray only allocates an array of nulls.
     */
    public static final Creator<LiveParams> CREATOR = new Creator<LiveParams>() {
        public LiveParams createFromParcel(Parcel parcel) {
            return new LiveParams(parcel);
        }

        public LiveParams[] newArray(int size) {
            return new LiveParams[size];
        }
    };
    public String chatName;
    /**
     * Starts at Integer.MIN_VALUE instead of 0, so a default-built instance can be told apart from
     * one given id 0. The Parcel round trip keeps whatever value is set.
     */
    public int chatRoomId = Integer.MIN_VALUE;
    public String courseId;
    public String coverImgUrl;
    public int deleteInfo;
    public int directBroadcast;
    /**
     * Nested Parcelable, written with writeParcelable, so null survives the round trip as null.
     */
    public ReplayUrl downUrl;
    public int forward;
    public String funconfig;
    public String iconUrl;
    public String introductionName;
    public int isYunShi;
    public String labelURL;
    public String liveId;
    public String liveIntroduce;
    public String liveIntroduceRichText;
    public long liveMaxTime;
    public String liveTitle;
    public int livestatus;
    public int modeType;
    public int puid;
    public PullLinks pullUrl;
    public String pushUrl;
    public String pwd;
    public int reward;
    public int showUserCountInLivingRoom;
    public String source;
    public String streamName;
    public int type;
    public String userName;
    public String vdoid;
    public String ViewerName;
    public String viewerUrl;
    public long watchMoment;
    public String ygDate;

    /**
     * Returns 0 because no field carries a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getStreamName() {
        return this.streamName;
    }

    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }

    public String getVdoid() {
        return this.vdoid;
    }

    public void setVdoid(String vdoid) {
        this.vdoid = vdoid;
    }

    public String getPushUrl() {
        return this.pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public int getPuid() {
        return this.puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public PullLinks getPullUrl() {
        return this.pullUrl;
    }

    public void setPullUrl(PullLinks pullLinks) {
        this.pullUrl = pullLinks;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ReplayUrl getDownUrl() {
        return this.downUrl;
    }

    public void setDownUrl(ReplayUrl replayUrl) {
        this.downUrl = replayUrl;
    }

    public int getModeType() {
        return this.modeType;
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public int getChatRoomId() {
        return this.chatRoomId;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    /**
     * Hashes only the two fields equals compares, so equal objects always get equal hashes. With
     * both fields null the result is (31 + 0) * 31 + 0 = 961.
     */
    public int hashCode() {
        String streamName = this.streamName;
        int vdoidHash = 0;
        // A null streamName counts as 0. The sum is multiplied by 31 before vdoid's hash is added,
        // so swapping the two strings usually changes the result.
        int hashCode = (31 + (streamName == null ? 0 : streamName.hashCode())) * 31;
        String vdoid = this.vdoid;
        if (vdoid != null) {
            vdoidHash = vdoid.hashCode();
        }
        return hashCode + vdoidHash;
    }

    /**
     * Two instances are equal when streamName and vdoid match, with null equal only to null. All
     * other fields are ignored.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses getClass instead of instanceof, so a subclass instance never equals a plain
        // LiveParams, even with the same two strings.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        LiveParams liveParams = (LiveParams) obj;
        // Compares null-safely. If this streamName is null, the other must be null too; otherwise
        // String.equals decides.
        if (this.streamName == null ? liveParams.streamName != null : !this.streamName.equals(liveParams.streamName)) {
            return false;
        }
        return this.vdoid == null ? liveParams.vdoid == null : this.vdoid.equals(liveParams.vdoid);
    }

    /**
     * Backed by the capitalized field ViewerName, which is a separate field from userName.
     */
    public String getViewerName() {
        return this.ViewerName;
    }

    public void setViewerName(String viewerName) {
        this.ViewerName = viewerName;
    }

    public String getLiveTitle() {
        return this.liveTitle;
    }

    public void setLiveTitle(String liveTitle) {
        this.liveTitle = liveTitle;
    }

    public String getSource() {
        return this.source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getLiveId() {
        return this.liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getCourseId() {
        return this.courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getYgDate() {
        return this.ygDate;
    }

    public void setYgDate(String ygDate) {
        this.ygDate = ygDate;
    }

    public int getReward() {
        return this.reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getForward() {
        return this.forward;
    }

    public void setForward(int forward) {
        this.forward = forward;
    }

    public String getViewerUrl() {
        return this.viewerUrl;
    }

    public void setViewerUrl(String viewerUrl) {
        this.viewerUrl = viewerUrl;
    }

    public String getLiveIntroduce() {
        return this.liveIntroduce;
    }

    public void setLiveIntroduce(String liveIntroduce) {
        this.liveIntroduce = liveIntroduce;
    }

    public int getLivestatus() {
        return this.livestatus;
    }

    public void setLivestatus(int livestatus) {
        this.livestatus = livestatus;
    }

    public int getDirectBroadcast() {
        return this.directBroadcast;
    }

    public void setDirectBroadcast(int directBroadcast) {
        this.directBroadcast = directBroadcast;
    }

    public String getCoverImgUrl() {
        return this.coverImgUrl;
    }

    public void setCoverImgUrl(String coverImgUrl) {
        this.coverImgUrl = coverImgUrl;
    }

    public int getDeleteInfo() {
        return this.deleteInfo;
    }

    public void setDeleteInfo(int deleteInfo) {
        this.deleteInfo = deleteInfo;
    }

    public int getIsYunShi() {
        return this.isYunShi;
    }

    public void setIsYunShi(int isYunShi) {
        this.isYunShi = isYunShi;
    }

    public String getFunconfig() {
        return this.funconfig;
    }

    public void setFunconfig(String funconfig) {
        this.funconfig = funconfig;
    }

    public long getLiveMaxTime() {
        return this.liveMaxTime;
    }

    public void setLiveMaxTime(long liveMaxTime) {
        this.liveMaxTime = liveMaxTime;
    }

    public String getChatName() {
        return this.chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getLiveIntroduceRichText() {
        return this.liveIntroduceRichText;
    }

    public void setLiveIntroduceRichText(String liveIntroduceRichText) {
        this.liveIntroduceRichText = liveIntroduceRichText;
    }

    public String getIntroductionName() {
        return this.introductionName;
    }

    public void setIntroductionName(String introductionName) {
        this.introductionName = introductionName;
    }

    public String getLabelURL() {
        return this.labelURL;
    }

    public void setLabelURL(String labelURL) {
        this.labelURL = labelURL;
    }

    public long getWatchMoment() {
        return this.watchMoment;
    }

    public void setWatchMoment(long watchMoment) {
        this.watchMoment = watchMoment;
    }

    public String getPwd() {
        return this.pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public int getShowUserCountInLivingRoom() {
        return this.showUserCountInLivingRoom;
    }

    public void setShowUserCountInLivingRoom(int showUserCountInLivingRoom) {
        this.showUserCountInLivingRoom = showUserCountInLivingRoom;
    }

    /**
     * Writes all 35 fields in a fixed order that the Parcel constructor mirrors exactly. To add a
     * field, append it at the same position in both methods. The flags are passed on to the nested
     * Parcelables.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.streamName);
        parcel.writeString(this.vdoid);
        parcel.writeString(this.pushUrl);
        parcel.writeInt(this.puid);
        parcel.writeString(this.iconUrl);
        parcel.writeString(this.userName);
        parcel.writeString(this.ViewerName);
        // writeParcelable records the concrete class name ahead of the object's data, which is why
        // the reader needs a ClassLoader that can find PullLinks.
        parcel.writeParcelable(this.pullUrl, flags);
        parcel.writeInt(this.type);
        parcel.writeParcelable(this.downUrl, flags);
        parcel.writeInt(this.modeType);
        // Written as a raw int, so the Integer.MIN_VALUE default arrives unchanged on the reading
        // side.
        parcel.writeInt(this.chatRoomId);
        parcel.writeString(this.liveTitle);
        parcel.writeString(this.liveIntroduce);
        parcel.writeString(this.liveIntroduceRichText);
        parcel.writeInt(this.livestatus);
        parcel.writeString(this.source);
        parcel.writeInt(this.directBroadcast);
        parcel.writeInt(this.isYunShi);
        parcel.writeString(this.viewerUrl);
        parcel.writeString(this.liveId);
        parcel.writeString(this.courseId);
        parcel.writeString(this.coverImgUrl);
        parcel.writeString(this.ygDate);
        parcel.writeInt(this.reward);
        parcel.writeInt(this.forward);
        parcel.writeInt(this.deleteInfo);
        parcel.writeString(this.funconfig);
        // liveMaxTime and watchMoment are longs, so their writeLong calls must pair with readLong.
        // A readInt here would shift every later field.
        parcel.writeLong(this.liveMaxTime);
        parcel.writeString(this.chatName);
        parcel.writeString(this.introductionName);
        parcel.writeString(this.labelURL);
        parcel.writeLong(this.watchMoment);
        parcel.writeString(this.pwd);
        parcel.writeInt(this.showUserCountInLivingRoom);
    }

    /**
     * Leaves every field at its default: null for objects, 0 for numbers, and Integer.MIN_VALUE
     * for chatRoomId.
     */
    public LiveParams() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A Parcel written by a
     * different field sequence yields garbage, or a runtime error at the first type mismatch.
     */
    public LiveParams(Parcel parcel) {
        this.streamName = parcel.readString();
        this.vdoid = parcel.readString();
        this.pushUrl = parcel.readString();
        this.puid = parcel.readInt();
        this.iconUrl = parcel.readString();
        this.userName = parcel.readString();
        this.ViewerName = parcel.readString();
        // Each nested type is loaded through its own class's loader so the framework can
        // instantiate it. The cast assumes the stored class is PullLinks, or that the value is
        // null.
        this.pullUrl = (PullLinks) parcel.readParcelable(PullLinks.class.getClassLoader());
        this.type = parcel.readInt();
        this.downUrl = (ReplayUrl) parcel.readParcelable(ReplayUrl.class.getClassLoader());
        this.modeType = parcel.readInt();
        this.chatRoomId = parcel.readInt();
        this.liveTitle = parcel.readString();
        this.liveIntroduce = parcel.readString();
        this.liveIntroduceRichText = parcel.readString();
        this.livestatus = parcel.readInt();
        this.source = parcel.readString();
        this.directBroadcast = parcel.readInt();
        this.isYunShi = parcel.readInt();
        this.viewerUrl = parcel.readString();
        this.liveId = parcel.readString();
        this.courseId = parcel.readString();
        this.coverImgUrl = parcel.readString();
        this.ygDate = parcel.readString();
        this.reward = parcel.readInt();
        this.forward = parcel.readInt();
        this.deleteInfo = parcel.readInt();
        this.funconfig = parcel.readString();
        this.liveMaxTime = parcel.readLong();
        this.chatName = parcel.readString();
        this.introductionName = parcel.readString();
        this.labelURL = parcel.readString();
        this.watchMoment = parcel.readLong();
        this.pwd = parcel.readString();
        this.showUserCountInLivingRoom = parcel.readInt();
    }
}
