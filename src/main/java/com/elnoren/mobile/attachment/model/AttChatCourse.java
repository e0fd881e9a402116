package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.attachment.bean.GroupDiscussParm;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;

/**
 * Attachment card of a course activity (task, live, sign-in ...) sent into a course chat.
 */
public class AttChatCourse implements Parcelable {

    private String subTitle;
    private int activeType;
    private int type;
    private String aid;
    private String url;
    private AttCourseInfo courseInfo;
    private String extraInfo;
    private String title;
    private HashMap<String, String> description;
    private String planId;
    private int toolbarType;
    private GroupDiscussParm group;
    private int msgStatus;
    private int ifReview;
    private int ishtml;
    private String timeLongch;
    private int atype;
    private int status;
    private String cardStatusTip;
    private Object general;
    private String typeTitle;
    private String curl;
    private String sendurl;
    private String logo;

    public AttChatCourse() {
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public int getActiveType() {
        return activeType;
    }

    public void setActiveType(int activeType) {
        this.activeType = activeType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public AttCourseInfo getCourseInfo() {
        return courseInfo;
    }

    public void setCourseInfo(AttCourseInfo courseInfo) {
        this.courseInfo = courseInfo;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public HashMap<String, String> getDescription() {
        return description;
    }

    public void setDescription(HashMap<String, String> description) {
        this.description = description;
    }

    public String getPlanId() {
        return planId;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public GroupDiscussParm getGroup() {
        return group;
    }

    public void setGroup(GroupDiscussParm group) {
        this.group = group;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public int getIfReview() {
        return ifReview;
    }

    public void setIfReview(int ifReview) {
        this.ifReview = ifReview;
    }

    public int getIshtml() {
        return ishtml;
    }

    public void setIshtml(int ishtml) {
        this.ishtml = ishtml;
    }

    public String getTimeLongch() {
        return timeLongch;
    }

    public void setTimeLongch(String timeLongch) {
        this.timeLongch = timeLongch;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCardStatusTip() {
        return cardStatusTip;
    }

    public void setCardStatusTip(String cardStatusTip) {
        this.cardStatusTip = cardStatusTip;
    }

    public Object getGeneral() {
        return general;
    }

    public void setGeneral(Object general) {
        this.general = general;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String typeTitle) {
        this.typeTitle = typeTitle;
    }

    public String getCurl() {
        return curl;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public String getSendurl() {
        return sendurl;
    }

    public void setSendurl(String sendurl) {
        this.sendurl = sendurl;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * The live parameters carried as JSON in extraInfo, or null when there are none.
     */
    public <T> T getLiveParams(Class<T> clazz) {
        return parseExtraInfo(clazz);
    }

    /**
     * The live status carried as JSON in extraInfo, or null when there is none.
     */
    public <T> T getLiveStatus(Class<T> clazz) {
        return parseExtraInfo(clazz);
    }

    /**
     * Writes the status fields into the extraInfo JSON, keeping the other fields (the live
     * parameters) that are already there.
     */
    public void setLiveStatus(Object liveStatus) {
        com.google.gson.JsonObject merged = new com.google.gson.JsonObject();
        if (extraInfo != null && !extraInfo.trim().isEmpty()) {
            try {
                merged = new com.google.gson.JsonParser().parse(extraInfo).getAsJsonObject();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (liveStatus != null) {
            com.google.gson.JsonObject status = new Gson().toJsonTree(liveStatus).getAsJsonObject();
            for (java.util.Map.Entry<String, com.google.gson.JsonElement> entry : status.entrySet()) {
                merged.add(entry.getKey(), entry.getValue());
            }
        }
        extraInfo = merged.toString();
    }

    private <T> T parseExtraInfo(Class<T> clazz) {
        if (extraInfo == null || extraInfo.trim().isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(extraInfo, clazz);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.subTitle);
        dest.writeInt(this.activeType);
        dest.writeInt(this.type);
        dest.writeString(this.aid);
        dest.writeString(this.url);
        dest.writeParcelable(this.courseInfo, flags);
        dest.writeString(this.extraInfo);
        dest.writeString(this.title);
        dest.writeValue(this.description);
        dest.writeString(this.planId);
        dest.writeInt(this.toolbarType);
        dest.writeValue(this.group);
        dest.writeInt(this.msgStatus);
        dest.writeInt(this.ifReview);
        dest.writeInt(this.ishtml);
        dest.writeString(this.timeLongch);
        dest.writeInt(this.atype);
        dest.writeInt(this.status);
        dest.writeString(this.cardStatusTip);
        dest.writeValue(this.general);
        dest.writeString(this.typeTitle);
        dest.writeString(this.curl);
        dest.writeString(this.sendurl);
        dest.writeString(this.logo);
    }

    protected AttChatCourse(Parcel in) {
        this.subTitle = in.readString();
        this.activeType = in.readInt();
        this.type = in.readInt();
        this.aid = in.readString();
        this.url = in.readString();
        this.courseInfo = in.readParcelable(AttCourseInfo.class.getClassLoader());
        this.extraInfo = in.readString();
        this.title = in.readString();
        this.description = (HashMap<String, String>) in.readValue(AttChatCourse.class.getClassLoader());
        this.planId = in.readString();
        this.toolbarType = in.readInt();
        this.group = (GroupDiscussParm) in.readValue(AttChatCourse.class.getClassLoader());
        this.msgStatus = in.readInt();
        this.ifReview = in.readInt();
        this.ishtml = in.readInt();
        this.timeLongch = in.readString();
        this.atype = in.readInt();
        this.status = in.readInt();
        this.cardStatusTip = in.readString();
        this.general = in.readValue(AttChatCourse.class.getClassLoader());
        this.typeTitle = in.readString();
        this.curl = in.readString();
        this.sendurl = in.readString();
        this.logo = in.readString();
    }

    public static final Creator<AttChatCourse> CREATOR = new Creator<AttChatCourse>() {
        @Override
        public AttChatCourse createFromParcel(Parcel source) {
            return new AttChatCourse(source);
        }

        @Override
        public AttChatCourse[] newArray(int size) {
            return new AttChatCourse[size];
        }
    };
}
