/*
 * Holds the settings and identifiers of one course video as public fields with matching getters
 * and setters, and carries them between Android components as a Parcelable. writeToParcel writes
 * thirty values in a fixed order, and the Parcel constructor reads them back in that same order.
 * CREATOR calls that constructor when the system rebuilds an instance. videoLines and webView are
 * not among those values, so an instance rebuilt from a Parcel has both null. The two static
 * strings are shared by all instances and are not parceled.
 */
package com.elnoren.mobile.player.course.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.WebView;

import com.elnoren.fanya.aphone.ui.video.VideoLineBean;

import java.util.List;

/**
 * Every field is public, so callers may read and write it directly or through the accessors. Both
 * paths touch the same storage, and nothing validates the values.
 */
public class CourseVideo
        implements Parcelable {
    public String jobid;
    public String objectid;
    public int headOffset;
    public int duration;
    public String courseId;
    public String clazzId;
    public String knowledgeId;
    public String cpi;
    public String aid;
    public String otherInfo;
    public String mid;
    public String cardId;
    public String chapterVideoTranslate;
    /**
     * Starts at 0 for objects made with the no-argument constructor; the Parcel constructor
     * replaces it with the written value.
     */
    public int headOffsetVersion = 0;
    /**
     * Static and not final, so any assignment changes the value every instance sees; neither
     * string is written to a Parcel.
     */
    public static String SP_NAME_COURSE_VIDEO = "course_video";

    public static String SP_KEY_OFFSET_VERSION = "offset_version";
    /**
     * Kept as a double and parceled with writeDouble and readDouble, so a fractional value such as
     * 1.5 survives the round trip, unlike the int fields.
     */
    public double rt;
    public String doubleSpeed;
    public String url;
    public String screenshot;
    public int reportTimeInterval;
    public int playTime;
    public int videoAutoPlay;
    public String reportUrl;
    /**
     * Left out of writeToParcel, so a copy rebuilt from a Parcel has this list null until
     * setVideoLines is called.
     */
    public List<VideoLineBean> videoLines;
    public String initDataUrl;

    public String getAid() {
        return aid;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public String getMid() {
        return mid;
    }

    public int vbegin;
    public int vend;
    public String jsonStr;
    public String title;

    public String captureConfig;
    public String faceRecConfig;
    public int getVideoAutoPlay() {
        return videoAutoPlay;
    }

    public String getCardId() {
        return cardId;
    }

    public String getChapterVideoTranslate() {
        return chapterVideoTranslate;
    }

    /**
     * Only attaches the view to this object; the reference is lost when the object goes through a
     * Parcel, because writeToParcel never writes it.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public String getCpi() {
        return cpi;
    }

    public String getInitDataUrl() {
        return initDataUrl;
    }

    public void setInitDataUrl(String initDataUrl) {
        this.initDataUrl = initDataUrl;
    }

    public String getDoubleSpeed() {
        return doubleSpeed;
    }

    public double getRt() {
        return rt;
    }

    public void setRt(double rt) {
        this.rt = rt;
    }

    public String getCaptureConfig() {
        return captureConfig;
    }

    public String getFaceRecConfig() {
        return faceRecConfig;
    }

    /**
     * The transient keyword only affects Java serialization; for Parcel transfer the view is
     * skipped simply because writeToParcel does not write it.
     */
    public transient WebView webView;

    /**
     * Leaves object fields null, numeric fields 0 and fastforward false.
     */
    public CourseVideo() {
    }

    /**
     * Reads the fields in exactly the order and types writeToParcel writes them, since a Parcel
     * holds no field names. Inserting, removing or reordering a read without the matching write
     * shifts every later value; for example, dropping the read of screenshot would make duration
     * read the slot written for screenshot.
     */
    public CourseVideo(Parcel in) {
        url = in.readString();
        screenshot = in.readString();
        duration = in.readInt();
        vbegin = in.readInt();
        vend = in.readInt();
        // Stored as one byte; any non-zero byte reads back as true, so the 1 written for true
        // gives true and the 0 written for false gives false.
        fastforward = in.readByte() != 0;
        objectid = in.readString();
        jobid = in.readString();
        reportTimeInterval = in.readInt();
        reportUrl = in.readString();
        playTime = in.readInt();
        headOffset = in.readInt();
        headOffsetVersion = in.readInt();
        courseId = in.readString();
        clazzId = in.readString();
        knowledgeId = in.readString();
        title = in.readString();
        jsonStr = in.readString();
        otherInfo = in.readString();
        mid = in.readString();
        initDataUrl = in.readString();
        // Must stay readDouble to match writeDouble(rt); reading it as an int would consume too
        // few bytes and misalign every field read after it.
        rt = in.readDouble();
        doubleSpeed = in.readString();
        captureConfig = in.readString();
        faceRecConfig = in.readString();
        chapterVideoTranslate = in.readString();
        cardId=in.readString();
        cpi = in.readString();
        aid = in.readString();
        // Last value in the Parcel; a new parceled field belongs after this line and after the
        // final write in writeToParcel.
        videoAutoPlay=in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean fastforward;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getScreenshot() {
        return screenshot;
    }

    public void setScreenshot(String screenshot) {
        this.screenshot = screenshot;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getVbegin() {
        return vbegin;
    }

    public void setVbegin(int vbegin) {
        this.vbegin = vbegin;
    }

    public int getVend() {
        return vend;
    }

    public void setVend(int vend) {
        this.vend = vend;
    }

    public boolean isFastforward() {
        return fastforward;
    }

    public void setFastforward(boolean fastforward) {
        this.fastforward = fastforward;
    }

    public String getObjectid() {
        return objectid;
    }

    public void setObjectid(String objectid) {
        this.objectid = objectid;
    }

    public String getJobid() {
        return jobid;
    }

    public void setJobid(String jobid) {
        this.jobid = jobid;
    }

    public int getReportTimeInterval() {
        return reportTimeInterval;
    }

    public void setReportTimeInterval(int reportTimeInterval) {
        this.reportTimeInterval = reportTimeInterval;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public int getHeadOffset() {
        return headOffset;
    }

    public void setHeadOffset(int headOffset) {
        this.headOffset = headOffset;
    }

    public int getHeadOffsetVersion() {
        return headOffsetVersion;
    }

    public void setHeadOffsetVersion(int headOffsetVersion) {
        this.headOffsetVersion = headOffsetVersion;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getClazzId() {
        return clazzId;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    /**
     * Returns null after a Parcel round trip or if setWebView was never called.
     */
    public WebView getWebView() {return webView;}

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public void setDoubleSpeed(String doubleSpeed) {
        this.doubleSpeed = doubleSpeed;
    }

    public List<VideoLineBean> getVideoLines() {
        return videoLines;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getVideoLines.
     */
    public void setVideoLines(List<VideoLineBean> videoLines) {
        this.videoLines = videoLines;
    }
    
    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }
    
    public void setMid(String mid) {
        this.mid = mid;
    }
    
    public void setCaptureConfig(String captureConfig) {
        this.captureConfig = captureConfig;
    }

    public void setFaceRecConfig(String faceRecConfig) {
        this.faceRecConfig = faceRecConfig;
    }

    public void setChapterVideoTranslate(String chapterVideoTranslate) {
        this.chapterVideoTranslate = chapterVideoTranslate;
    }
    
    public void setCardId(String cardId) {
        this.cardId = cardId;
    }
    
    public void setCpi(String cpi) {
        this.cpi = cpi;
    }
    
    public void setAid(String aid) {
        this.aid = aid;
    }

    public void setVideoAutoPlay(int videoAutoPlay) {
        this.videoAutoPlay = videoAutoPlay;
    }

    /**
     * Returning 0 tells the Parcelable contract that none of the written values is a file
     * descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Writes the fields in the order the Parcel constructor reads them; the flags argument is not
     * consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(screenshot);
        dest.writeInt(duration);
        dest.writeInt(vbegin);
        dest.writeInt(vend);
        // Writes 1 for true and 0 for false, matching the != 0 test applied when reading.
        dest.writeByte((byte) (fastforward ? 1 : 0));
        dest.writeString(objectid);
        dest.writeString(jobid);
        dest.writeInt(reportTimeInterval);
        dest.writeString(reportUrl);
        dest.writeInt(playTime);
        dest.writeInt(headOffset);
        dest.writeInt(headOffsetVersion);
        dest.writeString(courseId);
        dest.writeString(clazzId);
        dest.writeString(knowledgeId);
        dest.writeString(title);
        dest.writeString(jsonStr);
        dest.writeString(otherInfo);
        dest.writeString(mid);
        dest.writeString(initDataUrl);
        dest.writeDouble(rt);
        dest.writeString(doubleSpeed);
        dest.writeString(captureConfig);
        dest.writeString(faceRecConfig);
        dest.writeString(chapterVideoTranslate);
        dest.writeString(cardId);
        dest.writeString(cpi);
        dest.writeString(aid);
        // Final write; it stays paired with the last read, of videoAutoPlay, in the Parcel
        // constructor.
        dest.writeInt(videoAutoPlay);
    }
    
    /**
     * Android looks up this static CREATOR field to rebuild CourseVideo objects and arrays from a
     * Parcel.
     */
    public static final Creator<CourseVideo> CREATOR = new Creator<CourseVideo>() {
        @Override
        public CourseVideo createFromParcel(Parcel in) {
            return new CourseVideo(in);
        }
        
        @Override
        public CourseVideo[] newArray(int size) {
            // Returns an array of the requested size whose entries are all null.
            return new CourseVideo[size];
        }
    };
}
