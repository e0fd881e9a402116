package com.elnoren.reader.epub.mark;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 标注: a marked passage of an epub book, from fileId/contentId/offset to
 * fileId2/contentId2/offset2, with the note it is linked to. The fields carry the names of the
 * server's JSON; operation holds the ordinal of {@link OPERATION} that is still to be synced.
 */
public class PageMark implements Parcelable {

    public enum OPERATION {
        DEFAULT, MODIFY, DELETE
    }

    private String uuid;
    private String puid;
    private String chapterTitle;
    private String content;
    private int fileId;
    private int contentId;
    private int offset;
    private int fileId2;
    private int contentId2;
    private int offset2;
    private String noteCid;
    // 分享笔记的 id, 以逗号分隔
    private String noteCids;
    private int count;
    private int deleted;
    private int operation;
    private long createTime;
    private long modifyTime;

    public PageMark() {
    }

    protected PageMark(Parcel in) {
        uuid = in.readString();
        puid = in.readString();
        chapterTitle = in.readString();
        content = in.readString();
        fileId = in.readInt();
        contentId = in.readInt();
        offset = in.readInt();
        fileId2 = in.readInt();
        contentId2 = in.readInt();
        offset2 = in.readInt();
        noteCid = in.readString();
        noteCids = in.readString();
        count = in.readInt();
        deleted = in.readInt();
        operation = in.readInt();
        createTime = in.readLong();
        modifyTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeString(puid);
        dest.writeString(chapterTitle);
        dest.writeString(content);
        dest.writeInt(fileId);
        dest.writeInt(contentId);
        dest.writeInt(offset);
        dest.writeInt(fileId2);
        dest.writeInt(contentId2);
        dest.writeInt(offset2);
        dest.writeString(noteCid);
        dest.writeString(noteCids);
        dest.writeInt(count);
        dest.writeInt(deleted);
        dest.writeInt(operation);
        dest.writeLong(createTime);
        dest.writeLong(modifyTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PageMark> CREATOR = new Creator<PageMark>() {
        @Override
        public PageMark createFromParcel(Parcel in) {
            return new PageMark(in);
        }

        @Override
        public PageMark[] newArray(int size) {
            return new PageMark[size];
        }
    };

    /**
     * Two marks are the same mark when their uuids match, so a mark sent again by the server
     * (for example as deleted) finds its local copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PageMark)) return false;
        return TextUtils.equals(uuid, ((PageMark) o).uuid);
    }

    @Override
    public int hashCode() {
        return uuid == null ? 0 : uuid.hashCode();
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getChapterTitle() {
        return chapterTitle;
    }

    public void setChapterTitle(String chapterTitle) {
        this.chapterTitle = chapterTitle;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public int getContentId() {
        return contentId;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getFileId2() {
        return fileId2;
    }

    public void setFileId2(int fileId2) {
        this.fileId2 = fileId2;
    }

    public int getContentId2() {
        return contentId2;
    }

    public void setContentId2(int contentId2) {
        this.contentId2 = contentId2;
    }

    public int getOffset2() {
        return offset2;
    }

    public void setOffset2(int offset2) {
        this.offset2 = offset2;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public String getNoteCids() {
        return noteCids;
    }

    public void setNoteCids(String noteCids) {
        this.noteCids = noteCids;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }
}
