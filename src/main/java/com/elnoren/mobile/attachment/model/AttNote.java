/*
 * Holds one note attachment (creator, notebook, title, text, images, share link and a rich-text
 * flag) as public fields with matching getter/setter pairs, so callers can fill it either way. It
 * travels between Android components as a Parcel. writeToParcel writes fifteen values in a fixed
 * sequence, and the Parcel constructor, reached through CREATOR, reads them back in exactly that
 * sequence. Adding, removing or reordering a field means changing both methods together, or every
 * later value lands in the wrong field.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AttNote implements Parcelable {
    public String creatorId;
    public String createrPuid;
    public String creatorName;
    public String creatorAvatar;
    public String creatorOrganization;
    public String noteBookCid;
    public String noteBookName;
    public String noteBookOpenState;
    public long createTime;
    public String cid;
    public String title;
    public String contentTxt;
    public List<String> images;
    public String shareUrl;
    public int isRtf;

    /**
     * Leaves every field at its Java default (null references, 0 for createTime and isRtf) for
     * callers that populate the object afterwards.
     */
    public AttNote() {
    }

    public String getCid() {
        return cid;
    }

    public String getContentTxt() {
        return contentTxt;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreaterPuid() {
        return createrPuid;
    }

    public String getCreatorAvatar() {
        return creatorAvatar;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorOrganization() {
        return creatorOrganization;
    }

    /**
     * Returns the stored list itself, so a caller that modifies it changes this note's images too.
     */
    public List<String> getImages() {
        return images;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public String getNoteBookCid() {
        return noteBookCid;
    }

    public String getNoteBookName() {
        return noteBookName;
    }

    public String getNoteBookOpenState() {
        return noteBookOpenState;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setContentTxt(String contentTxt) {
        this.contentTxt = contentTxt;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setCreaterPuid(String createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setCreatorAvatar(String creatorAvatar) {
        this.creatorAvatar = creatorAvatar;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public void setCreatorOrganization(String creatorOrganization) {
        this.creatorOrganization = creatorOrganization;
    }

    /**
     * Keeps the caller's list reference as given, so later changes to that list show up here.
     */
    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public void setNoteBookCid(String noteBookCid) {
        this.noteBookCid = noteBookCid;
    }

    public void setNoteBookName(String noteBookName) {
        this.noteBookName = noteBookName;
    }

    public void setNoteBookOpenState(String noteBookOpenState) {
        this.noteBookOpenState = noteBookOpenState;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    @Override
    public int describeContents() {
        // Zero declares that the flattened contents hold no special objects such as file
        // descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild notes from a Parcel, and
     * each rebuilt note comes from the Parcel constructor below.
     */
    public static final Creator<AttNote> CREATOR = new Creator<AttNote>() {
        @Override
        public AttNote createFromParcel(Parcel in) {
            return new AttNote(in);
        }

        @Override
        public AttNote[] newArray(int size) {
            return new AttNote[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence must match the constructor: eight strings, a long, three strings, a string
        // list, a string and an int.
        dest.writeString(this.creatorId);
        dest.writeString(this.createrPuid);
        dest.writeString(this.creatorName);
        dest.writeString(this.creatorAvatar);
        dest.writeString(this.creatorOrganization);
        dest.writeString(this.noteBookCid);
        dest.writeString(this.noteBookName);
        dest.writeString(this.noteBookOpenState);
        dest.writeLong(this.createTime);
        dest.writeString(this.cid);
        dest.writeString(this.title);
        dest.writeString(this.contentTxt);
        // The reading side rebuilds this with createStringArrayList, so the receiver gets a fresh
        // ArrayList rather than this instance's list.
        dest.writeStringList(this.images);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.isRtf);
    }

    /**
     * Reads in the same order and with the same types as writeToParcel. If the count or a type
     * differs, every following read is shifted.
     */
    public AttNote(Parcel in) {
        this.creatorId = in.readString();
        this.createrPuid = in.readString();
        this.creatorName = in.readString();
        this.creatorAvatar = in.readString();
        this.creatorOrganization = in.readString();
        this.noteBookCid = in.readString();
        this.noteBookName = in.readString();
        this.noteBookOpenState = in.readString();
        this.createTime = in.readLong();
        this.cid = in.readString();
        this.title = in.readString();
        this.contentTxt = in.readString();
        this.images = in.createStringArrayList();
        this.shareUrl = in.readString();
        this.isRtf = in.readInt();
    }
}
