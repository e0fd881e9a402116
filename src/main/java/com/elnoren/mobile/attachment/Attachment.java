package com.elnoren.mobile.attachment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.attachment.bean.CardInfo;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttChatMessage;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttDalneTiaFolder;
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.attachment.model.AttMeeting;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.attachment.model.AttShareTeacherScreen;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.google.gson.annotations.SerializedName;

/**
 * An attachment of a note, topic, notice or chat message: its type and the one card object of that type.
 */
public class Attachment implements Parcelable {

    private int attachmentType;
    private AttVideo att_video;
    private AttVoice att_voice;
    private AttDalneTiaFile att_dalnetia;
    private AttChatCourse att_chat_course;
    private String cid;
    private AttNoteVideo att_noteVideo;
    private AttSubject att_subject;
    private AttNote att_note;
    private AttRedPacket att_red_packet;
    private AttTopic att_topic;
    private AttNotice att_notice;
    private AttNoteBook att_notebook;
    private MicroCourse att_micro_course;
    private AttDalneTiaFolder att_cloudFolder;
    private AttBook att_book;
    private AttMission att_mission;
    private AttWebPage att_web;
    private AttCourse att_course;
    private AttRemind att_remind;
    private AppDownLoadObj att_appdownload;
    private Att_CourseInfo att_lesson;
    private AttClassQRCodeInfo att_class_qrcode_info;
    private AttShareTeacherScreen att_shareTeacherScreen;
    private AttGroupInfo att_group;
    private AttCourseCeyan att_course_ceyan;
    private MeetingNote att_meeting_note;
    private AttNoticeFolder att_noticefile;
    private AttStudyRoom att_bookroom;
    private AttTopicFolder att_topicfolder;
    private UserForwordInfo att_user;
    private AttChatGroup att_chat_group;
    private AttDataFolder att_datafolder;
    private AttMapLocation att_map_location;
    private AttCourseDiscuss att_course_discuss;
    private AttResource att_resource;
    private AttScheduleInfo att_schedule;
    private AttWifiCard att_ClockIn;
    private AttBuildSubjectFolder att_createSpecialResFile;
    private Region att_region;
    private AttMeeting att_meeting;
    @SerializedName("att_course_clone")
    private AttCourseCloneInfo attCourseCloneInfo;
    private AttLinker att_linker;
    private AttChatMessage att_chat_message;
    private CardInfo cardInfo;

    public Attachment() {
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public void setAtt_voice(AttVoice att_voice) {
        this.att_voice = att_voice;
    }

    public AttDalneTiaFile getAtt_dalnetia() {
        return att_dalnetia;
    }

    public void setAtt_dalnetia(AttDalneTiaFile att_dalnetia) {
        this.att_dalnetia = att_dalnetia;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public void setAtt_chat_course(AttChatCourse att_chat_course) {
        this.att_chat_course = att_chat_course;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public AttNoteVideo getAtt_noteVideo() {
        return att_noteVideo;
    }

    public void setAtt_noteVideo(AttNoteVideo att_noteVideo) {
        this.att_noteVideo = att_noteVideo;
    }

    public AttSubject getAtt_subject() {
        return att_subject;
    }

    public void setAtt_subject(AttSubject att_subject) {
        this.att_subject = att_subject;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public AttRedPacket getAtt_red_packet() {
        return att_red_packet;
    }

    public void setAtt_red_packet(AttRedPacket att_red_packet) {
        this.att_red_packet = att_red_packet;
    }

    public AttTopic getAtt_topic() {
        return att_topic;
    }

    public void setAtt_topic(AttTopic att_topic) {
        this.att_topic = att_topic;
    }

    public AttNotice getAtt_notice() {
        return att_notice;
    }

    public void setAtt_notice(AttNotice att_notice) {
        this.att_notice = att_notice;
    }

    public AttNoteBook getAtt_notebook() {
        return att_notebook;
    }

    public void setAtt_notebook(AttNoteBook att_notebook) {
        this.att_notebook = att_notebook;
    }

    public MicroCourse getAtt_micro_course() {
        return att_micro_course;
    }

    public void setAtt_micro_course(MicroCourse att_micro_course) {
        this.att_micro_course = att_micro_course;
    }

    public AttDalneTiaFolder getAtt_cloudFolder() {
        return att_cloudFolder;
    }

    public void setAtt_cloudFolder(AttDalneTiaFolder att_cloudFolder) {
        this.att_cloudFolder = att_cloudFolder;
    }

    public AttBook getAtt_book() {
        return att_book;
    }

    public void setAtt_book(AttBook att_book) {
        this.att_book = att_book;
    }

    public AttMission getAtt_mission() {
        return att_mission;
    }

    public void setAtt_mission(AttMission att_mission) {
        this.att_mission = att_mission;
    }

    public AttWebPage getAtt_web() {
        return att_web;
    }

    public void setAtt_web(AttWebPage att_web) {
        this.att_web = att_web;
    }

    public AttCourse getAtt_course() {
        return att_course;
    }

    public void setAtt_course(AttCourse att_course) {
        this.att_course = att_course;
    }

    public AttRemind getAtt_remind() {
        return att_remind;
    }

    public void setAtt_remind(AttRemind att_remind) {
        this.att_remind = att_remind;
    }

    public AppDownLoadObj getAtt_appdownload() {
        return att_appdownload;
    }

    public void setAtt_appdownload(AppDownLoadObj att_appdownload) {
        this.att_appdownload = att_appdownload;
    }

    public Att_CourseInfo getAtt_lesson() {
        return att_lesson;
    }

    public void setAtt_lesson(Att_CourseInfo att_lesson) {
        this.att_lesson = att_lesson;
    }

    public AttClassQRCodeInfo getAtt_class_qrcode_info() {
        return att_class_qrcode_info;
    }

    public void setAtt_class_qrcode_info(AttClassQRCodeInfo att_class_qrcode_info) {
        this.att_class_qrcode_info = att_class_qrcode_info;
    }

    public AttShareTeacherScreen getAtt_shareTeacherScreen() {
        return att_shareTeacherScreen;
    }

    public void setAtt_shareTeacherScreen(AttShareTeacherScreen att_shareTeacherScreen) {
        this.att_shareTeacherScreen = att_shareTeacherScreen;
    }

    public AttGroupInfo getAtt_group() {
        return att_group;
    }

    public void setAtt_group(AttGroupInfo att_group) {
        this.att_group = att_group;
    }

    public AttCourseCeyan getAtt_course_ceyan() {
        return att_course_ceyan;
    }

    public void setAtt_course_ceyan(AttCourseCeyan att_course_ceyan) {
        this.att_course_ceyan = att_course_ceyan;
    }

    public MeetingNote getAtt_meeting_note() {
        return att_meeting_note;
    }

    public void setAtt_meeting_note(MeetingNote att_meeting_note) {
        this.att_meeting_note = att_meeting_note;
    }

    public AttNoticeFolder getAtt_noticefile() {
        return att_noticefile;
    }

    public void setAtt_noticefile(AttNoticeFolder att_noticefile) {
        this.att_noticefile = att_noticefile;
    }

    public AttStudyRoom getAtt_bookroom() {
        return att_bookroom;
    }

    public void setAtt_bookroom(AttStudyRoom att_bookroom) {
        this.att_bookroom = att_bookroom;
    }

    public AttTopicFolder getAtt_topicfolder() {
        return att_topicfolder;
    }

    public void setAtt_topicfolder(AttTopicFolder att_topicfolder) {
        this.att_topicfolder = att_topicfolder;
    }

    public UserForwordInfo getAtt_user() {
        return att_user;
    }

    public void setAtt_user(UserForwordInfo att_user) {
        this.att_user = att_user;
    }

    public AttChatGroup getAtt_chat_group() {
        return att_chat_group;
    }

    public void setAtt_chat_group(AttChatGroup att_chat_group) {
        this.att_chat_group = att_chat_group;
    }

    public AttDataFolder getAtt_datafolder() {
        return att_datafolder;
    }

    public void setAtt_datafolder(AttDataFolder att_datafolder) {
        this.att_datafolder = att_datafolder;
    }

    public AttMapLocation getAtt_map_location() {
        return att_map_location;
    }

    public void setAtt_map_location(AttMapLocation att_map_location) {
        this.att_map_location = att_map_location;
    }

    public AttCourseDiscuss getAtt_course_discuss() {
        return att_course_discuss;
    }

    public void setAtt_course_discuss(AttCourseDiscuss att_course_discuss) {
        this.att_course_discuss = att_course_discuss;
    }

    public AttResource getAtt_resource() {
        return att_resource;
    }

    public void setAtt_resource(AttResource att_resource) {
        this.att_resource = att_resource;
    }

    public AttScheduleInfo getAtt_schedule() {
        return att_schedule;
    }

    public void setAtt_schedule(AttScheduleInfo att_schedule) {
        this.att_schedule = att_schedule;
    }

    public AttWifiCard getAtt_ClockIn() {
        return att_ClockIn;
    }

    public void setAtt_ClockIn(AttWifiCard att_ClockIn) {
        this.att_ClockIn = att_ClockIn;
    }

    public AttBuildSubjectFolder getAtt_createSpecialResFile() {
        return att_createSpecialResFile;
    }

    public void setAtt_createSpecialResFile(AttBuildSubjectFolder att_createSpecialResFile) {
        this.att_createSpecialResFile = att_createSpecialResFile;
    }

    public Region getAtt_region() {
        return att_region;
    }

    public void setAtt_region(Region att_region) {
        this.att_region = att_region;
    }

    public AttMeeting getAtt_meeting() {
        return att_meeting;
    }

    public void setAtt_meeting(AttMeeting att_meeting) {
        this.att_meeting = att_meeting;
    }

    public AttCourseCloneInfo getAttCourseCloneInfo() {
        return attCourseCloneInfo;
    }

    public void setAttCourseCloneInfo(AttCourseCloneInfo attCourseCloneInfo) {
        this.attCourseCloneInfo = attCourseCloneInfo;
    }

    public AttLinker getAtt_linker() {
        return att_linker;
    }

    public void setAtt_linker(AttLinker att_linker) {
        this.att_linker = att_linker;
    }

    public AttChatMessage getAtt_chat_message() {
        return att_chat_message;
    }

    public void setAtt_chat_message(AttChatMessage att_chat_message) {
        this.att_chat_message = att_chat_message;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    /**
     * Whether the other attachment is the same one: same type and, for voice, video and cloud
     * files, the same stored object.
     */
    public boolean compareTo(Attachment other) {
        if (other == null || other.attachmentType != attachmentType) {
            return false;
        }
        if (att_voice != null && other.att_voice != null) {
            return TextUtils.equals(att_voice.getObjectId(), other.att_voice.getObjectId());
        }
        if (att_video != null && other.att_video != null) {
            return TextUtils.equals(att_video.getObjectId(), other.att_video.getObjectId());
        }
        if (att_dalnetia != null && other.att_dalnetia != null) {
            return TextUtils.equals(att_dalnetia.getObjectId(), other.att_dalnetia.getObjectId());
        }
        return this == other;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.attachmentType);
        dest.writeParcelable(this.att_video, flags);
        dest.writeParcelable(this.att_voice, flags);
        dest.writeValue(this.att_dalnetia);
        dest.writeValue(this.att_chat_course);
        dest.writeString(this.cid);
        dest.writeValue(this.att_noteVideo);
        dest.writeParcelable(this.att_subject, flags);
        dest.writeParcelable(this.att_note, flags);
        dest.writeValue(this.att_red_packet);
        dest.writeValue(this.att_topic);
        dest.writeParcelable(this.att_notice, flags);
        dest.writeValue(this.att_notebook);
        dest.writeValue(this.att_micro_course);
        dest.writeValue(this.att_cloudFolder);
        dest.writeValue(this.att_book);
        dest.writeValue(this.att_mission);
        dest.writeParcelable(this.att_web, flags);
        dest.writeValue(this.att_course);
        dest.writeValue(this.att_remind);
        dest.writeValue(this.att_appdownload);
        dest.writeValue(this.att_lesson);
        dest.writeValue(this.att_class_qrcode_info);
        dest.writeValue(this.att_shareTeacherScreen);
        dest.writeValue(this.att_group);
        dest.writeValue(this.att_course_ceyan);
        dest.writeValue(this.att_meeting_note);
        dest.writeValue(this.att_noticefile);
        dest.writeValue(this.att_bookroom);
        dest.writeValue(this.att_topicfolder);
        dest.writeValue(this.att_user);
        dest.writeParcelable(this.att_chat_group, flags);
        dest.writeValue(this.att_datafolder);
        dest.writeValue(this.att_map_location);
        dest.writeParcelable(this.att_course_discuss, flags);
        dest.writeValue(this.att_resource);
        dest.writeValue(this.att_schedule);
        dest.writeValue(this.att_ClockIn);
        dest.writeValue(this.att_createSpecialResFile);
        dest.writeValue(this.att_region);
        dest.writeValue(this.att_meeting);
        dest.writeValue(this.attCourseCloneInfo);
        dest.writeValue(this.att_linker);
        dest.writeValue(this.att_chat_message);
        dest.writeValue(this.cardInfo);
    }

    protected Attachment(Parcel in) {
        this.attachmentType = in.readInt();
        this.att_video = in.readParcelable(AttVideo.class.getClassLoader());
        this.att_voice = in.readParcelable(AttVoice.class.getClassLoader());
        this.att_dalnetia = (AttDalneTiaFile) in.readValue(Attachment.class.getClassLoader());
        this.att_chat_course = (AttChatCourse) in.readValue(Attachment.class.getClassLoader());
        this.cid = in.readString();
        this.att_noteVideo = (AttNoteVideo) in.readValue(Attachment.class.getClassLoader());
        this.att_subject = in.readParcelable(AttSubject.class.getClassLoader());
        this.att_note = in.readParcelable(AttNote.class.getClassLoader());
        this.att_red_packet = (AttRedPacket) in.readValue(Attachment.class.getClassLoader());
        this.att_topic = (AttTopic) in.readValue(Attachment.class.getClassLoader());
        this.att_notice = in.readParcelable(AttNotice.class.getClassLoader());
        this.att_notebook = (AttNoteBook) in.readValue(Attachment.class.getClassLoader());
        this.att_micro_course = (MicroCourse) in.readValue(Attachment.class.getClassLoader());
        this.att_cloudFolder = (AttDalneTiaFolder) in.readValue(Attachment.class.getClassLoader());
        this.att_book = (AttBook) in.readValue(Attachment.class.getClassLoader());
        this.att_mission = (AttMission) in.readValue(Attachment.class.getClassLoader());
        this.att_web = in.readParcelable(AttWebPage.class.getClassLoader());
        this.att_course = (AttCourse) in.readValue(Attachment.class.getClassLoader());
        this.att_remind = (AttRemind) in.readValue(Attachment.class.getClassLoader());
        this.att_appdownload = (AppDownLoadObj) in.readValue(Attachment.class.getClassLoader());
        this.att_lesson = (Att_CourseInfo) in.readValue(Attachment.class.getClassLoader());
        this.att_class_qrcode_info = (AttClassQRCodeInfo) in.readValue(Attachment.class.getClassLoader());
        this.att_shareTeacherScreen = (AttShareTeacherScreen) in.readValue(Attachment.class.getClassLoader());
        this.att_group = (AttGroupInfo) in.readValue(Attachment.class.getClassLoader());
        this.att_course_ceyan = (AttCourseCeyan) in.readValue(Attachment.class.getClassLoader());
        this.att_meeting_note = (MeetingNote) in.readValue(Attachment.class.getClassLoader());
        this.att_noticefile = (AttNoticeFolder) in.readValue(Attachment.class.getClassLoader());
        this.att_bookroom = (AttStudyRoom) in.readValue(Attachment.class.getClassLoader());
        this.att_topicfolder = (AttTopicFolder) in.readValue(Attachment.class.getClassLoader());
        this.att_user = (UserForwordInfo) in.readValue(Attachment.class.getClassLoader());
        this.att_chat_group = in.readParcelable(AttChatGroup.class.getClassLoader());
        this.att_datafolder = (AttDataFolder) in.readValue(Attachment.class.getClassLoader());
        this.att_map_location = (AttMapLocation) in.readValue(Attachment.class.getClassLoader());
        this.att_course_discuss = in.readParcelable(AttCourseDiscuss.class.getClassLoader());
        this.att_resource = (AttResource) in.readValue(Attachment.class.getClassLoader());
        this.att_schedule = (AttScheduleInfo) in.readValue(Attachment.class.getClassLoader());
        this.att_ClockIn = (AttWifiCard) in.readValue(Attachment.class.getClassLoader());
        this.att_createSpecialResFile = (AttBuildSubjectFolder) in.readValue(Attachment.class.getClassLoader());
        this.att_region = (Region) in.readValue(Attachment.class.getClassLoader());
        this.att_meeting = (AttMeeting) in.readValue(Attachment.class.getClassLoader());
        this.attCourseCloneInfo = (AttCourseCloneInfo) in.readValue(Attachment.class.getClassLoader());
        this.att_linker = (AttLinker) in.readValue(Attachment.class.getClassLoader());
        this.att_chat_message = (AttChatMessage) in.readValue(Attachment.class.getClassLoader());
        this.cardInfo = (CardInfo) in.readValue(Attachment.class.getClassLoader());
    }

    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };
}
