/*
 * Converts attachment-related models into other forms: a user profile into forward info, an audio
 * cloud-disk attachment into a voice attachment, and any attachment into an ImageSrc that carries
 * either a remote URL or a drawable resource id for its icon. The three static methods are
 * independent and keep no state. toVoiceAttachment and toImageSrc both rely on DalneTiaFileHelper
 * to classify cloud-disk files.
 */
package app.attachment;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.group.ImageSrc;
import com.elnoren.mobile.group.UserProfile;
import com.gartetor.R;

import app.cloud.audio.DalneTiaFileHelper;
import app.util2.StringUtils3;
import app.base2.util.StringUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentConverter {
    /**
     * Copies each profile field into a new UserForwordInfo one setter at a time, so a field added
     * to both classes is not carried over until a matching setter call is added here. A null
     * profile throws NullPointerException at the first getter.
     */
    public static UserForwordInfo toForwardInfo(UserProfile userProfile) {
        UserForwordInfo userForwordInfo = new UserForwordInfo();
        userForwordInfo.setUid(userProfile.getUid());
        userForwordInfo.setDept(userProfile.getDept());
        userForwordInfo.setEmail(userProfile.getEmail());
        userForwordInfo.setExpireTime(userProfile.getExpireTime());
        userForwordInfo.setFid(userProfile.getFid());
        userForwordInfo.setHiddenDept(userProfile.getHiddenDept());
        userForwordInfo.setHiddenEmail(userProfile.getHiddenEmail());
        userForwordInfo.setHiddenName(userProfile.getHiddenName());
        userForwordInfo.setHiddenPhone(userProfile.getHiddenPhone());
        userForwordInfo.setHiddenSchoolName(userProfile.getHiddenSchoolName());
        userForwordInfo.setInviteCode(userProfile.getInviteCode());
        userForwordInfo.setIsShield(userProfile.getIsShield());
        userForwordInfo.setMyFriendCount(userProfile.getMyFriendCount());
        userForwordInfo.setMyReplyCount(userProfile.getMyReplyCount());
        userForwordInfo.setMySpecialCount(userProfile.getMySpecialCount());
        userForwordInfo.setMySpecialsSubCount(userProfile.getMySpecialsSubCount());
        userForwordInfo.setMyStarCount(userProfile.getMyStarCount());
        userForwordInfo.setName(userProfile.getName());
        userForwordInfo.setNick(userProfile.getNick());
        userForwordInfo.setOpenedNoteCount(userProfile.getOpenedNoteCount());
        userForwordInfo.setPhone(userProfile.getPhone());
        userForwordInfo.setPic(userProfile.getPic());
        userForwordInfo.setPuid(userProfile.getPuid());
        userForwordInfo.setReplyCount(userProfile.getReplyCount());
        userForwordInfo.setRights(userProfile.getRights());
        userForwordInfo.setSchoolname(userProfile.getSchoolname());
        userForwordInfo.setSex(userProfile.getSex());
        userForwordInfo.setUid(userProfile.getUid());
        userForwordInfo.setTopicCount(userProfile.getTopicCount());
        userForwordInfo.setShowQrcode(userProfile.getShowQrcode());
        return userForwordInfo;
    }

    /**
     * Returns null when DalneTiaFileHelper does not treat the attachment as audio, or when
     * building the voice throws. Otherwise it returns a new attachment of type 26 wrapping an
     * AttVoice, which AttachmentViewFactory renders with ViewAttachmentNewVoice.
     */
    public static Attachment toVoiceAttachment(Attachment attachment) {
        if (!DalneTiaFileHelper.isAudioAttachment(attachment)) return null;
        Attachment att = null;
        try {
            // A null cloud-disk file or a null or non-numeric size makes the next steps throw; the
            // catch then discards the partly built att and yields null.
            AttDalneTiaFile audio = attachment.getAtt_dalnetia();
            att = new Attachment();
            att.setAttachmentType(26);
            AttVoice voice = new AttVoice();
            // The creation time is the moment of conversion, not the cloud file's own time.
            voice.setCreateTime(System.currentTimeMillis());
            // The size arrives as a string; for example "2048" gives a file length of 2048.
            voice.setFileLength(Long.parseLong(audio.getSize()));
            voice.setObjectId2(audio.getObjectId());
            // objectId2 falls back to the file id when the object id is empty, so a file with no
            // object id is still identified.
            if (StringUtils2.isEmpty(audio.getObjectId())) voice.setObjectId2(audio.getFileId());
            // objectId holds the file's CRC, not its object id.
            voice.setObjectId(audio.getCrc());
            voice.setFileTitle(audio.getName());
            voice.setVoiceLength(audio.getDuration());
            voice.setTitleEdited(1);
            voice.setFid(audio.getFid());
            voice.setIsMirror(audio.getIsMirror());
            voice.setMirrorConfig(audio.getMirrorConfig());
            att.setAtt_voice(voice);
            // Only the cid is carried over from the source attachment; no other fields of the
            // source are copied.
            att.setCid(attachment.getCid());
        } catch (Exception e) {
            e.printStackTrace();
            att = null;
        }
        return att;
    }


    /**
     * Checks the attachment's typed payloads in a fixed order and uses the first non-null one, so
     * an attachment carrying both a notice and a topic gets the notice logo. Each branch sets
     * either a URL or a resource id, and a few paths set neither and return an empty ImageSrc. The
     * context is read only in the cloud-disk branch.
     */
    public static ImageSrc toImageSrc(Context c, Attachment attachment) {
        ImageSrc imageSrc = new ImageSrc();
        if (attachment.getAtt_notice() != null) {
            imageSrc.setUrl(attachment.getAtt_notice().getLogo());
        } else if (attachment.getAtt_topic() != null) {
            imageSrc.setResouceId(R.drawable.ic_resource_topic_40dp);
        } else if (attachment.getAtt_subject() != null) {
            // Category 0 takes the subject logo and 1 the chapter logo; any other category leaves
            // the ImageSrc empty.
            if (attachment.getAtt_subject().getCategory() == 0)
                imageSrc.setUrl(attachment.getAtt_subject().getSubjectLogo());
            else if (attachment.getAtt_subject().getCategory() == 1)
                imageSrc.setUrl(attachment.getAtt_subject().getChapterLogo());
        } else if (attachment.getAtt_note() != null) {
            imageSrc.setResouceId(R.drawable.ic_resource_note_40dp);
        } else if (attachment.getAtt_chat_course() != null) {
            imageSrc.setUrl(attachment.getAtt_chat_course().getLogo());
        } else if (attachment.getAtt_notebook() != null) {
            // Opened state 0 gets the private folder icon; every other state gets the shared
            // folder icon.
            if (attachment.getAtt_notebook().getOpenedState() == 0) {
                imageSrc.setResouceId(R.drawable.ic_folder_private);
            } else {
                imageSrc.setResouceId(R.drawable.ic_cloud_share_folder);
            }
        } else if (attachment.getAtt_course() != null) {
            imageSrc.setUrl(attachment.getAtt_course().getKnowledgeLogo());
        } else if (attachment.getAtt_class_qrcode_info() != null) {
            imageSrc.setUrl(attachment.getAtt_class_qrcode_info().getCourseLogo());
        } else if (attachment.getAtt_micro_course() != null) {
            imageSrc.setUrl(attachment.getAtt_micro_course().getCover());
        } else if (attachment.getAtt_dalnetia() != null) {
            String url = attachment.getAtt_dalnetia().getThumbnail();
            // Only image files have their thumbnail passed through fillOriginPlaceholder with 100,
            // 100 and 50; other files keep the raw thumbnail.
            if (DalneTiaFileHelper.isImageAttachment(attachment.getAtt_dalnetia())) {
                url = StringUtils3.isEmpty(url) ? "" : DalneTiaFileHelper.fillOriginPlaceholder(url, 100, 100, 50);
            }
            // A blank URL, from a missing thumbnail or an image with no thumbnail, falls back to
            // an icon chosen from the file itself.
            if (StringUtils3.isBlank(url)) {
                imageSrc.setResouceId(DalneTiaFileHelper.getAttachmentIconRes(c, attachment.getAtt_dalnetia()));
            } else {
                imageSrc.setUrl(url);
            }
        } else if (attachment.getAtt_cloudFolder() != null) {
            imageSrc.setResouceId(R.drawable.ic_folder_private);
        } else if (attachment.getAtt_resource() != null) {
            // Resource payloads on any other attachment type get neither an icon nor a URL.
            if (attachment.getAttachmentType() == 11) {
                try {
                    JSONObject jsonObject =
                            new JSONObject(attachment.getAtt_resource().getContent());
                    // A missing shareType counts as 2, which gives the 36dp folder; 0 and 3 share
                    // the plain private folder, and any other value sets nothing.
                    int share_type = jsonObject.optInt("shareType", 2);
                    if (share_type == 0) {
                        imageSrc.setResouceId(R.drawable.ic_folder_private);
                    } else if (share_type == 2) {
                        imageSrc.setResouceId(R.drawable.ic_folder_private_36dp);
                    } else if (share_type == 3) {
                        imageSrc.setResouceId(R.drawable.ic_folder_private);
                    }
                } catch (JSONException e) {
                    // Content that is not valid JSON is logged and leaves the ImageSrc empty.
                    e.printStackTrace();
                }
            }
        } else if (attachment.getAttachmentType() == 37) {
            // Type 37 is reached only when none of the payload fields checked above is set.
            imageSrc.setResouceId(R.drawable.ic_folder_private);
        } else if (attachment.getAtt_shareTeacherScreen() != null) {
            imageSrc.setUrl(attachment.getAtt_shareTeacherScreen().getLogo());
        } else {
            // Reached when no known payload is present and the type is not 37.
            imageSrc.setResouceId(R.drawable.ic_resource_default);
        }
        return imageSrc;
    }
}
