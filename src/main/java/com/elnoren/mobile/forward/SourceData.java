package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.ForwardVideoInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * What is being forwarded: the source type and the one object of that type.
 */
public class SourceData implements Parcelable {

    private int sourceType;
    private Attachment chatAttachment;
    private Account user;
    private List<ForwardPictureInfo> pictureInfoList;
    private Group group;
    private Topic topic;
    private Resource resource;
    private DalneTiaFile1 dalneTiaFile;
    private String resWebJson;
    private AppDownLoadObj appDownLoadObj;
    private ArrayList<String> textContent;
    private AttChatGroup attChatGroup;
    private List<ForwardVideoInfo> videoInfoList;
    private AttWebPage attWebPage;
    private NoteBook noteBook;
    private AttClassQRCodeInfo attClassQRCodeInfo;
    private Folders folders;
    private NoteInfo noteInfo;
    private NoticeInfo noticeInfo;

    public SourceData() {
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public Attachment getChatAttachment() {
        return chatAttachment;
    }

    public void setChatAttachment(Attachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }

    public Account getUser() {
        return user;
    }

    public void setUser(Account user) {
        this.user = user;
    }

    public List<ForwardPictureInfo> getPictureInfoList() {
        return pictureInfoList;
    }

    public void setPictureInfoList(List<ForwardPictureInfo> pictureInfoList) {
        this.pictureInfoList = pictureInfoList;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Topic getTopic() {
        return topic;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public void setNoticeInfo(NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public Resource getResource() {
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public DalneTiaFile1 getDalneTiaFile() {
        return dalneTiaFile;
    }

    public void setDalneTiaFile(DalneTiaFile1 dalneTiaFile) {
        this.dalneTiaFile = dalneTiaFile;
    }

    public String getResWebJson() {
        return resWebJson;
    }

    public ArrayList<String> getTextContent() {
        return textContent;
    }

    public void setTextContent(ArrayList<String> textContent) {
        this.textContent = textContent;
    }

    public AttChatGroup getAttChatGroup() {
        return attChatGroup;
    }

    public void setAttChatGroup(AttChatGroup attChatGroup) {
        this.attChatGroup = attChatGroup;
    }

    public AttClassQRCodeInfo getAttClassQRCodeInfo() {
        return attClassQRCodeInfo;
    }

    public void setAttClassQRCodeInfo(AttClassQRCodeInfo attClassQRCodeInfo) {
        this.attClassQRCodeInfo = attClassQRCodeInfo;
    }

    public List<ForwardVideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public void setVideoInfoList(List<ForwardVideoInfo> videoInfoList) {
        this.videoInfoList = videoInfoList;
    }

    public AttWebPage getAttWebPage() {
        return attWebPage;
    }

    public void setAttWebPage(AttWebPage attWebPage) {
        this.attWebPage = attWebPage;
    }

    public AppDownLoadObj getAppDownLoadObj() {
        return appDownLoadObj;
    }

    public void setAppDownLoadObj(AppDownLoadObj appDownLoadObj) {
        this.appDownLoadObj = appDownLoadObj;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public Folders getFolders() {
        return folders;
    }

    public void setFolders(Folders folders) {
        this.folders = folders;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.sourceType);
        dest.writeParcelable(this.chatAttachment, flags);
        dest.writeParcelable(this.user, flags);
        dest.writeList(this.pictureInfoList);
        dest.writeParcelable(this.group, flags);
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.resource, flags);
        dest.writeParcelable(this.dalneTiaFile, flags);
        dest.writeString(this.resWebJson);
        dest.writeStringList(this.textContent);
        dest.writeParcelable(this.attChatGroup, flags);
        dest.writeList(this.videoInfoList);
        dest.writeParcelable(this.attWebPage, flags);
        dest.writeParcelable(this.noteBook, flags);
        dest.writeParcelable(this.attClassQRCodeInfo, flags);
        dest.writeParcelable(this.appDownLoadObj, flags);
        dest.writeParcelable(this.folders, flags);
        dest.writeParcelable(this.noteInfo, flags);
        dest.writeParcelable(this.noticeInfo, flags);
    }

    protected SourceData(Parcel in) {
        this.sourceType = in.readInt();
        this.chatAttachment = in.readParcelable(Attachment.class.getClassLoader());
        this.user = in.readParcelable(Account.class.getClassLoader());
        this.pictureInfoList = in.readArrayList(SourceData.class.getClassLoader());
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.topic = in.readParcelable(Topic.class.getClassLoader());
        this.resource = in.readParcelable(Resource.class.getClassLoader());
        this.dalneTiaFile = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.resWebJson = in.readString();
        this.textContent = in.createStringArrayList();
        this.attChatGroup = in.readParcelable(AttChatGroup.class.getClassLoader());
        this.videoInfoList = in.readArrayList(SourceData.class.getClassLoader());
        this.attWebPage = in.readParcelable(AttWebPage.class.getClassLoader());
        this.noteBook = in.readParcelable(NoteBook.class.getClassLoader());
        this.attClassQRCodeInfo = in.readParcelable(AttClassQRCodeInfo.class.getClassLoader());
        this.appDownLoadObj = in.readParcelable(AppDownLoadObj.class.getClassLoader());
        this.folders = in.readParcelable(Folders.class.getClassLoader());
        this.noteInfo = in.readParcelable(NoteInfo.class.getClassLoader());
        this.noticeInfo = in.readParcelable(NoticeInfo.class.getClassLoader());
    }

    public static final Creator<SourceData> CREATOR = new Creator<SourceData>() {
        @Override
        public SourceData createFromParcel(Parcel source) {
            return new SourceData(source);
        }

        @Override
        public SourceData[] newArray(int size) {
            return new SourceData[size];
        }
    };
}
