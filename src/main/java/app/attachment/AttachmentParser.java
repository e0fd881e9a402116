/*
 * Turns JSON text into Attachment objects, either one object or an array of them. The work is done
 * in fromJsonObject, which reads the type code and cid and then looks for a fixed series of
 * optional keys. It re-serializes each nested object it finds and converts it with a shared Gson
 * into the matching model, then stores it through its setter. The two string entry points parse
 * the raw text with org.json, hand each object to fromJsonObject, and log elapsed milliseconds
 * through Logger2.
 */
package app.attachment;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.attachment.bean.CardInfo;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttChatMessage;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttDalneTiaFolder;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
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
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util2.Logger2;
import app.json.GsonFactory;

/**
 * 解析json为Attachment
 */
public class AttachmentParser {
    /**
     * Parses a single JSON object string. Malformed text, or text whose top level is not an
     * object, makes the JSONObject constructor throw, and this method then returns null. Errors
     * inside fromJsonObject are caught there and do not reach this catch.
     */
    public static Attachment parseAttachment(String jsonContent) {
        try {
            return fromJsonObject(new JSONObject(jsonContent));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses a JSON array string into a list that is never null. If the text is not a valid array,
     * the result is empty. If element i is not an object, getJSONObject throws and the loop stops,
     * so the list keeps elements 0 to i-1 and drops the rest. For example, with
     * [{...},{...},"x",{...}] two attachments come back.
     */
    public static ArrayList<Attachment> parseAttachmentList(String jsonContent) {
        long startTime = System.currentTimeMillis();
        ArrayList<Attachment> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonContent);
            for (int i = 0; i < jsonArray.length(); i++) {
                Attachment att = fromJsonObject(jsonArray.getJSONObject(i));
                // A null result is skipped so callers can iterate without null checks.
                // fromJsonObject only yields null if creating the Attachment itself fails.
                if (att != null) {
                    list.add(att);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Total time for the whole array. Each element also logs its own time from fromJsonObject,
        // so an array of n objects writes n+1 log lines.
        Logger2.log("Attachment", "解析全部附件时间：" + (System.currentTimeMillis() - startTime));
        return list;
    }

    /**
     * Builds one Attachment from an already parsed object. Every key is optional and several model
     * fields can be filled at once; nothing here checks them against attachmentType. Because the
     * Attachment is created before any field is read, a failure part way through (for example a
     * null jsonObject, or a Gson type mismatch) returns the partly filled object rather than null.
     * Fields read before the failure are kept and later ones stay unset.
     */
    public static Attachment fromJsonObject(JSONObject jsonObject) {
        long startTime = System.currentTimeMillis();
        Attachment attachment = null;
        try {
            attachment = new Attachment();
            // 用于区分分享的具体类型
            attachment.setAttachmentType(jsonObject.optInt("attachmentType"));
            // optString gives an empty string rather than null when cid is absent.
            attachment.setCid(jsonObject.optString("cid"));

            // optJSONObject returns null both when the key is missing and when its value is not a
            // JSON object (a string, number or array). Every block below therefore skips such
            // values silently instead of throwing.
            JSONObject subjectObject = jsonObject.optJSONObject("att_subject");
            JSONObject cardObject = jsonObject.optJSONObject("cardInfo");
            // cardInfo is parsed up front but attached only in the last three blocks. It stays
            // null when the cardInfo key is absent.
            CardInfo cardInfo = null;
            // One Gson instance serves every conversion in this call. Each nested org.json object
            // is written back to a string with toString and read again by Gson, because the two
            // libraries use different tree types.
            Gson gson = GsonFactory.getGson();
            if (cardObject != null) {
                // A Gson failure here jumps to the catch at the end. All later fields are then
                // left unset, even att_subject, which comes after this line.
                cardInfo = gson.fromJson(cardObject.toString(), CardInfo.class);
            }
            // From here on each block follows the same pattern: look up the key, and only if it
            // holds an object, convert it and call the setter. Keys are case sensitive, so
            // "att_clockin" would not match "att_ClockIn".
            if (subjectObject != null) {
                AttSubject attSubject = gson.fromJson(subjectObject.toString(), AttSubject.class);
                attachment.setAtt_subject(attSubject);
            }

            JSONObject topicObject = jsonObject.optJSONObject("att_topic");
            if (topicObject != null) {
                AttTopic attTopic = gson.fromJson(topicObject.toString(), AttTopic.class);
                attachment.setAtt_topic(attTopic);
            }

            JSONObject noteObject = jsonObject.optJSONObject("att_note");
            if (noteObject != null) {
                AttNote attNote = gson.fromJson(noteObject.toString(), AttNote.class);
                attachment.setAtt_note(attNote);
            }

            JSONObject chatCourseObject = jsonObject.optJSONObject("att_chat_course");
            if (chatCourseObject != null) {
                AttChatCourse attChatCourse = gson.fromJson(chatCourseObject.toString(), AttChatCourse.class);
                attachment.setAtt_chat_course(attChatCourse);
            }

            JSONObject noticeObject = jsonObject.optJSONObject("att_notice");
            if (noticeObject != null) {
                AttNotice attNotice = gson.fromJson(noticeObject.toString(), AttNotice.class);
                attachment.setAtt_notice(attNotice);
            }

            JSONObject noteBookObject = jsonObject.optJSONObject("att_notebook");
            if (noteBookObject != null) {
                AttNoteBook attNoteBook = gson.fromJson(noteBookObject.toString(), AttNoteBook.class);
                attachment.setAtt_notebook(attNoteBook);
            }

            JSONObject resourceObject = jsonObject.optJSONObject("att_resource");
            if (resourceObject != null) {
                AttResource attResource = gson.fromJson(resourceObject.toString(), AttResource.class);
                attachment.setAtt_resource(attResource);
            }

            // The key att_region is stored as a Region, the one model here without the Att prefix.
            JSONObject regionObject = jsonObject.optJSONObject("att_region");
            if (regionObject != null) {
                Region att_region = gson.fromJson(regionObject.toString(), Region.class);
                attachment.setAtt_region(att_region);
            }

            JSONObject courseObject = jsonObject.optJSONObject("att_course");
            if (courseObject != null) {
                AttCourse att_course = gson.fromJson(courseObject.toString(), AttCourse.class);
                attachment.setAtt_course(att_course);
            }

            // att_dalnetia holds a file model. The folder form of the same family arrives under
            // att_cloudFolder further down.
            JSONObject dalneTiaObject = jsonObject.optJSONObject("att_dalnetia");
            if (dalneTiaObject != null) {
                AttDalneTiaFile att_dalnetia = gson.fromJson(dalneTiaObject.toString(), AttDalneTiaFile.class);
                attachment.setAtt_dalnetia(att_dalnetia);
            }
            JSONObject attGroupObject = jsonObject.optJSONObject("att_group");
            if (attGroupObject != null) {
                AttGroupInfo att_group = gson.fromJson(attGroupObject.toString(), AttGroupInfo.class);
                attachment.setAtt_group(att_group);
            }
            JSONObject attRedPacketObject = jsonObject.optJSONObject("att_red_packet");
            if (attRedPacketObject != null) {
                AttRedPacket att_red_packet = gson.fromJson(attRedPacketObject.toString(), AttRedPacket.class);
                attachment.setAtt_red_packet(att_red_packet);
            }
            // The att_user key fills a UserForwordInfo, the type name spelled as it stands.
            JSONObject userForwordInfo = jsonObject.optJSONObject("att_user");
            if (null != userForwordInfo) {
                UserForwordInfo att_user = gson.fromJson(userForwordInfo.toString(), UserForwordInfo.class);
                attachment.setAtt_user(att_user);
            }
            // att_lesson is converted to Att_CourseInfo. This type is separate from the AttCourse
            // stored under att_course, so the two keys can both be present and fill different
            // fields.
            JSONObject attLesson = jsonObject.optJSONObject("att_lesson");
            if (attLesson != null) {
                Att_CourseInfo att_course = gson.fromJson(attLesson.toString(), Att_CourseInfo.class);
                attachment.setAtt_lesson(att_course);
            }


            JSONObject attChatGroupObject = jsonObject.optJSONObject("att_chat_group");
            if (attChatGroupObject != null) {
                AttChatGroup att_chat_group = gson.fromJson(attChatGroupObject.toString(), AttChatGroup.class);
                attachment.setAtt_chat_group(att_chat_group);
            }

            // The key att_bookroom is stored as an AttStudyRoom.
            JSONObject attBookRoomInfo = jsonObject.optJSONObject("att_bookroom");
            if (attBookRoomInfo != null) {
                AttStudyRoom att_bookroom = gson.fromJson(attBookRoomInfo.toString(), AttStudyRoom.class);
                attachment.setAtt_bookroom(att_bookroom);
            }
            JSONObject attAppDownloadObj = jsonObject.optJSONObject("att_appdownload");
            if (attAppDownloadObj != null) {
                AppDownLoadObj att_appdownload = gson.fromJson(attAppDownloadObj.toString(), AppDownLoadObj.class);
                attachment.setAtt_appdownload(att_appdownload);
            }
            JSONObject attWebObj = jsonObject.optJSONObject("att_web");
            if (attWebObj != null) {
                AttWebPage att_web = gson.fromJson(attWebObj.toString(), AttWebPage.class);
                attachment.setAtt_web(att_web);
            }
            JSONObject attVoiceObj = jsonObject.optJSONObject("att_voice");
            if (attVoiceObj != null) {
                AttVoice att_voice = gson.fromJson(attVoiceObj.toString(), AttVoice.class);
                attachment.setAtt_voice(att_voice);
            }
            JSONObject attRemindObj = jsonObject.optJSONObject("att_remind");
            if (attRemindObj != null) {
                AttRemind att_remind = gson.fromJson(attRemindObj.toString(), AttRemind.class);
                attachment.setAtt_remind(att_remind);
            }
            JSONObject attVideoObj = jsonObject.optJSONObject("att_video");
            if (attVideoObj != null) {
                AttVideo att_video = gson.fromJson(attVideoObj.toString(), AttVideo.class);
                attachment.setAtt_video(att_video);
            }
            JSONObject att_mission = jsonObject.optJSONObject("att_mission");
            if (att_mission != null) {
                AttMission att_mission_obj = gson.fromJson(att_mission.toString(), AttMission.class);
                attachment.setAtt_mission(att_mission_obj);
            }
            JSONObject att_linker = jsonObject.optJSONObject("att_linker");
            if (att_linker != null) {
                AttLinker att_linker_obj = gson.fromJson(att_linker.toString(), AttLinker.class);
                attachment.setAtt_linker(att_linker_obj);
            }
            JSONObject att_map_location = jsonObject.optJSONObject("att_map_location");
            if (att_map_location != null) {
                AttMapLocation att_map_location_obj = gson.fromJson(att_map_location.toString(), AttMapLocation.class);
                attachment.setAtt_map_location(att_map_location_obj);
            }
            JSONObject att_course_ceyan = jsonObject.optJSONObject("att_course_ceyan");
            if (att_course_ceyan != null) {
                AttCourseCeyan courseCeyan = gson.fromJson(att_course_ceyan.toString(), AttCourseCeyan.class);
                attachment.setAtt_course_ceyan(courseCeyan);
            }
            // The key name and the model differ here: att_createSpecialResFile becomes an
            // AttBuildSubjectFolder.
            JSONObject att_createSpecialResFile = jsonObject.optJSONObject("att_createSpecialResFile");
            if (att_createSpecialResFile != null) {
                AttBuildSubjectFolder att = gson.fromJson(att_createSpecialResFile.toString(), AttBuildSubjectFolder.class);
                attachment.setAtt_createSpecialResFile(att);
            }
            JSONObject att_meeting_obj = jsonObject.optJSONObject("att_meeting");
            if (att_meeting_obj != null) {
                AttMeeting att = gson.fromJson(att_meeting_obj.toString(), AttMeeting.class);
                attachment.setAtt_meeting(att);
            }
            // att_cloudFolder becomes an AttDalneTiaFolder, the folder counterpart of the
            // att_dalnetia file model parsed earlier.
            JSONObject att_cloudFolder_obj = jsonObject.optJSONObject("att_cloudFolder");
            if (att_cloudFolder_obj != null) {
                AttDalneTiaFolder att = gson.fromJson(att_cloudFolder_obj.toString(), AttDalneTiaFolder.class);
                attachment.setAtt_cloudFolder(att);
            }
            JSONObject att_book = jsonObject.optJSONObject("att_book");
            if (att_book != null) {
                AttBook att = gson.fromJson(att_book.toString(), AttBook.class);
                attachment.setAtt_book(att);
            }
            // The setter breaks the att_ naming pattern: the object goes to setAttCourseCloneInfo.
            JSONObject att_course_clone = jsonObject.optJSONObject("att_course_clone");
            if (att_course_clone != null) {
                AttCourseCloneInfo att = gson.fromJson(att_course_clone.toString(), AttCourseCloneInfo.class);
                attachment.setAttCourseCloneInfo(att);
            }
            // att_micro_course is stored as a MicroCourse, a model class without the Att prefix.
            JSONObject att_micro_course = jsonObject.optJSONObject("att_micro_course");
            if (att_micro_course != null) {
                MicroCourse att = gson.fromJson(att_micro_course.toString(), MicroCourse.class);
                attachment.setAtt_micro_course(att);
            }
            JSONObject att_chat_message = jsonObject.optJSONObject("att_chat_message");
            if (att_chat_message != null) {
                AttChatMessage att = gson.fromJson(att_chat_message.toString(), AttChatMessage.class);
                attachment.setAtt_chat_message(att);
            }
            // att_ClockIn is converted to AttWifiCard, so the field name and the model name do not
            // match.
            JSONObject att_ClockIn = jsonObject.optJSONObject("att_ClockIn");
            if (att_ClockIn != null) {
                AttWifiCard att = gson.fromJson(att_ClockIn.toString(), AttWifiCard.class);
                attachment.setAtt_ClockIn(att);
            }
            JSONObject att_class_qrcode_info = jsonObject.optJSONObject("att_class_qrcode_info");
            if (att_class_qrcode_info != null) {
                AttClassQRCodeInfo att = gson.fromJson(att_class_qrcode_info.toString(), AttClassQRCodeInfo.class);
                attachment.setAtt_class_qrcode_info(att);
            }
            JSONObject att_schedule = jsonObject.optJSONObject("att_schedule");
            if (att_schedule != null) {
                AttScheduleInfo att = gson.fromJson(att_schedule.toString(), AttScheduleInfo.class);
                attachment.setAtt_schedule(att);
            }
            // Objects under att_shareTeacherScreen become an AttShareTeacherScreen through the
            // same convert-then-set pattern as the blocks above.
            JSONObject att_shareTeacherScreen = jsonObject.optJSONObject("att_shareTeacherScreen");
            if (att_shareTeacherScreen != null) {
                AttShareTeacherScreen att = gson.fromJson(att_shareTeacherScreen.toString(), AttShareTeacherScreen.class);
                attachment.setAtt_shareTeacherScreen(att);
            }
            JSONObject att_topicfolder = jsonObject.optJSONObject("att_topicfolder");
            if (att_topicfolder != null) {
                AttTopicFolder att = gson.fromJson(att_topicfolder.toString(), AttTopicFolder.class);
                attachment.setAtt_topicfolder(att);
            }
            // att_noticefile is converted to AttNoticeFolder, a folder model despite the file-like
            // key.
            JSONObject att_noticefile = jsonObject.optJSONObject("att_noticefile");
            if (att_noticefile != null) {
                AttNoticeFolder att = gson.fromJson(att_noticefile.toString(), AttNoticeFolder.class);
                attachment.setAtt_noticefile(att);
            }

            JSONObject att_datafolder = jsonObject.optJSONObject("att_datafolder");
            if (att_datafolder != null) {
                AttDataFolder att = gson.fromJson(att_datafolder.toString(), AttDataFolder.class);
                attachment.setAtt_datafolder(att);
            }
            // This block and the two after it are the only places the card info is stored. The
            // card is set only when one of these three keys is present; if cardInfo was absent
            // from the JSON, null is stored.
            JSONObject att_meeting_note = jsonObject.optJSONObject("att_meeting_note");
            if (att_meeting_note != null) {
                MeetingNote att = gson.fromJson(att_meeting_note.toString(), MeetingNote.class);
                // The card is set before the model, so if Gson has already thrown on this block's
                // own object, neither is stored. If two or three of these keys appear, the same
                // cardInfo is set each time, which leaves the same result.
                attachment.setCardInfo(cardInfo);
                attachment.setAtt_meeting_note(att);
            }
            JSONObject att_noteVideo = jsonObject.optJSONObject("att_noteVideo");
            if (att_noteVideo != null) {
                AttNoteVideo att = gson.fromJson(att_noteVideo.toString(), AttNoteVideo.class);
                attachment.setCardInfo(cardInfo);
                attachment.setAtt_noteVideo(att);
            }
            // AttCourseDiscuss is taken from the bean package, like CardInfo, and not from the
            // model package used by the other types.
            JSONObject att_course_discuss = jsonObject.optJSONObject("att_course_discuss");
            if (att_course_discuss != null) {
                AttCourseDiscuss att = gson.fromJson(att_course_discuss.toString(), AttCourseDiscuss.class);
                attachment.setCardInfo(cardInfo);
                attachment.setAtt_course_discuss(att);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logged even when parsing failed, so the time covers the partial work as well.
        Logger2.log("Attachment", "解析时间：" + (System.currentTimeMillis() - startTime));
        return attachment;
    }
}
