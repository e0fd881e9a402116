/*
 * Describes one item tied to a video, such as a question with its options, its answer state and
 * its follow-up settings, and moves it between Android components as a Parcelable. writeToParcel
 * and the Parcel constructor handle the same eighteen values in the same order. The options list
 * is delegated to TestOptionItem.CREATOR. style is kept as a plain string rather than as a Style
 * value.
 */
package com.elnoren.mobile.player.course.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * All fields are public and unvalidated; the accessors read and write the same fields directly.
 */
public class TestItem implements Parcelable {
    public int startTime;        // 开始时间
    public int resourceId;    //弹题才会出现
    public String description; // 题目内容
    public String questionType; // 试题类型 choice-选择题；judge-判断题；filling-填空题：fillblank等
    public int endTime;//弹题才会出现，其他是没有的
    /**
     * validation 验证答案的接口
     */
    public String validationUrl;
    /**
     * Parceled as a single byte, like finished.
     */
    public boolean answered;
    /**
     * Null and empty lists stay distinct across a Parcel: writeTypedList writes a length of -1 for
     * null, and createTypedArrayList turns that back into null.
     */
    public List<TestOptionItem> options;

    public String errorReportUrl;    //访问地址，点错了，提交的（可能）

    /**
     * memberinfo 每个独特的userId
     */
    public String memberinfo;
    /**
     * errorBack
     * 返回几个题
     */
    public int errorBack;
    /**
     * errorBackTime
     * 返回几秒
     */
    public int errorBackTime;
    /**
     * url
     * 直接跳一个page
     */
    public String url;

    /**
     * 视频播放的屏幕方向
     */
    public int orientation;
    /**
     * 每道题都有可能设置过不同的toolbar类型. 这里记录当前点击的题目使用的toolbar类型
     * ex:
     * 第一道题使用的是截屏, 第二道题使用的是弹幕
     * 那么在第二道题刚展示的时候,就只会显示弹幕和截屏功能可用, 其他功能不可用.
     */
    public int toolbarType;

    /**
     * 实际使用的是 Style.xxx 枚举
     */
    public String style;

    /**
     * 是否已完成当前项目
     */
    public boolean finished;

    /**
     * 内嵌弹题作业还是其它作业
     */
    public int itemType;

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getMemberinfo() {
        return memberinfo;
    }

    public void setMemberinfo(String memberinfo) {
        this.memberinfo = memberinfo;
    }

    public int getErrorBack() {
        return errorBack;
    }

    public void setErrorBack(int errorBack) {
        this.errorBack = errorBack;
    }

    public int getErrorBackTime() {
        return errorBackTime;
    }

    public void setErrorBackTime(int errorBackTime) {
        this.errorBackTime = errorBackTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public int getEndTime() {
        return endTime;
    }


    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }


    /**
     * Returns the raw string, so checking it against a Style constant means comparing it with that
     * constant's name, for example Style.QUIZ.name().
     */
    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }


    public String getErrorReportUrl() {
        return errorReportUrl;
    }

    public void setErrorReportUrl(String errorReportUrl) {
        this.errorReportUrl = errorReportUrl;
    }

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQuestionType() {
        return questionType;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getValidationUrl() {
        return validationUrl;
    }

    public void setValidationUrl(String validationUrl) {
        this.validationUrl = validationUrl;
    }

    public List<TestOptionItem> getOptions() {
        return options;
    }

    public void setOptions(List<TestOptionItem> options) {
        this.options = options;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * @param itemType 1 弹题类型视频， 0 视频末尾作业
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Leaves strings and options null, ints 0 and both booleans false.
     */
    public TestItem() {
    }

    /**
     * Returns 0 because none of the written values is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.startTime);
        dest.writeInt(this.resourceId);
        dest.writeString(this.description);
        dest.writeString(this.questionType);
        dest.writeInt(this.endTime);
        dest.writeString(this.validationUrl);
        // true becomes 1 and false becomes 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.answered ? (byte) 1 : (byte) 0);
        // Each TestOptionItem writes itself through its own writeToParcel, so a change to that
        // class's format also changes this item's format.
        dest.writeTypedList(this.options);
        dest.writeString(this.errorReportUrl);
        dest.writeString(this.memberinfo);
        dest.writeInt(this.errorBack);
        dest.writeInt(this.errorBackTime);
        dest.writeString(this.url);
        dest.writeInt(this.orientation);
        dest.writeInt(this.toolbarType);
        dest.writeString(this.style);
        dest.writeByte(this.finished ? (byte) 1 : (byte) 0);
        dest.writeInt(this.itemType);
    }

    /**
     * Mirrors writeToParcel one value at a time. Skipping or reordering a read makes every later
     * field take bytes written for another; for example, reading endTime before questionType would
     * put string bytes into an int.
     */
    public TestItem(Parcel in) {
        this.startTime = in.readInt();
        this.resourceId = in.readInt();
        this.description = in.readString();
        this.questionType = in.readString();
        this.endTime = in.readInt();
        this.validationUrl = in.readString();
        this.answered = in.readByte() != 0;
        // Needs TestOptionItem.CREATOR to rebuild each option; the result is a new ArrayList, or
        // null when null was written.
        this.options = in.createTypedArrayList(TestOptionItem.CREATOR);
        this.errorReportUrl = in.readString();
        this.memberinfo = in.readString();
        this.errorBack = in.readInt();
        this.errorBackTime = in.readInt();
        this.url = in.readString();
        this.orientation = in.readInt();
        this.toolbarType = in.readInt();
        this.style = in.readString();
        this.finished = in.readByte() != 0;
        // Last value read; new fields go after this line and after the matching final write.
        this.itemType = in.readInt();
    }

    /**
     * Android finds this static CREATOR to rebuild TestItem objects; newArray returns an array of
     * nulls of the requested size.
     */
    public static final Parcelable.Creator<TestItem> CREATOR = new Parcelable.Creator<TestItem>() {
        @Override
        public TestItem createFromParcel(Parcel source) {
            return new TestItem(source);
        }

        @Override
        public TestItem[] newArray(int size) {
            return new TestItem[size];
        }
    };
}
