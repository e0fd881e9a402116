package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chapter of a course live that can be downloaded for offline replay, as listed by the server
 * and kept in ChapterDbHelper: where the archive comes from, how far it got and where it was
 * unpacked. A chapter's tag is "courseId_chapterId".
 */
public class RkChapterEntity implements Parcelable {

    public static final Creator<RkChapterEntity> CREATOR = new Creator<RkChapterEntity>() {
        @Override
        public RkChapterEntity createFromParcel(Parcel in) {
            return new RkChapterEntity(in);
        }

        @Override
        public RkChapterEntity[] newArray(int size) {
            return new RkChapterEntity[size];
        }
    };
    public int id;
    public int courseId;
    public String chapterName;
    public int chapterIndex;
    public String teacher;
    public String classify;
    public String courseName;
    public String filePath;
    public String downloadUrl;
    public String subRoomId;
    public String share;
    public String expiryTime;
    public String puid;
    public String timeStamp;
    public long currentSize;
    public long totalSize;
    public int downloadStatus;
    public int unzipStatus;
    public int startDownload;
    public boolean enable = true;
    // Chosen in the download list; not stored
    public transient boolean selected;

    public RkChapterEntity() {
    }

    protected RkChapterEntity(Parcel in) {
        id = in.readInt();
        courseId = in.readInt();
        chapterName = in.readString();
        chapterIndex = in.readInt();
        teacher = in.readString();
        classify = in.readString();
        courseName = in.readString();
        filePath = in.readString();
        downloadUrl = in.readString();
        subRoomId = in.readString();
        share = in.readString();
        expiryTime = in.readString();
        puid = in.readString();
        timeStamp = in.readString();
        currentSize = in.readLong();
        totalSize = in.readLong();
        downloadStatus = in.readInt();
        unzipStatus = in.readInt();
        startDownload = in.readInt();
        enable = in.readByte() != 0;
    }

    /**
     * The key of the chapter's download task: "courseId_chapterId".
     */
    public String getTag() {
        return courseId + "_" + id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getSubRoomId() {
        return subRoomId;
    }

    public void setSubRoomId(String subRoomId) {
        this.subRoomId = subRoomId;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getUnzipStatus() {
        return unzipStatus;
    }

    public void setUnzipStatus(int unzipStatus) {
        this.unzipStatus = unzipStatus;
    }

    public int isStartDownload() {
        return startDownload;
    }

    public void setStartDownload(int startDownload) {
        this.startDownload = startDownload;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(courseId);
        dest.writeString(chapterName);
        dest.writeInt(chapterIndex);
        dest.writeString(teacher);
        dest.writeString(classify);
        dest.writeString(courseName);
        dest.writeString(filePath);
        dest.writeString(downloadUrl);
        dest.writeString(subRoomId);
        dest.writeString(share);
        dest.writeString(expiryTime);
        dest.writeString(puid);
        dest.writeString(timeStamp);
        dest.writeLong(currentSize);
        dest.writeLong(totalSize);
        dest.writeInt(downloadStatus);
        dest.writeInt(unzipStatus);
        dest.writeInt(startDownload);
        dest.writeByte((byte) (enable ? 1 : 0));
    }
}
