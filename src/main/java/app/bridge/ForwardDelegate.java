/*
 * Implements the attachment bridge: it opens or plays attachments, forwards content to a contact
 * or a conversation, builds attachments from app objects, and sends voice playback either to the
 * cast SDK or to the local voice player. Forwarding to a contact takes one of two paths. With
 * nothing to compose, it confirms in a dialog and goes straight to chat creation. Otherwise it
 * opens a compose screen and stores its inputs in the public pending fields, which
 * onActivityResult later reads to finish the hand-off through openCreateChat. Both calls must
 * therefore reach the same instance, in that order.
 */
package app.bridge;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.ShareToChatActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;

import app.api.ApiUrls;
import app.attachment.AttachmentOpener;
import app.attachment.AttachmentTitleHelper;
import app.attachment.VoicePlayManager;
import app.attachment.player.AttachmentVideoPlayHelper;
import app.attachment.videoupload.ForwardMessageManager;
import app.base.lifecycle.AppLifecycleManager;
import app.base2.util.StringUtils2;
import app.core.window.api.AttachmentCallback;
import app.cloud.audio.DalneTiaFileHelper;
import app.dalnetia.api.CloudUrls;
import app.dalnetia.api.TokenManager;
import app.dalnetia.mirror.MirrorResolver;
import app.screencast.media.SdkManager;
import app.startup.api.AttachmentConverter;
import app.async.TaskCallback;
import app.util2.ToastUtils2;
import app.window.controller.listener.AttachmentFactory;
import group.topic.detail.ForwardManager;

import java.util.ArrayList;
import java.util.List;

public class ForwardDelegate implements AttachmentFactory {

    /**
     * Request code for the compose round trip, and the only value onActivityResult acts on. It
     * fits in the lower 16 bits that the support library allows for request codes started from a
     * FragmentActivity or Fragment.
     */
    public static final int REQUEST_SHARE = 0xFF01;

    /**
     * Compose-path state. It is written only by the compose branch of sendToContact and read back
     * by onActivityResult, so a second compose launched before the first result arrives overwrites
     * it.
     */
    public Activity pendingActivity;
    public Fragment pendingFragment;
    public Bundle pendingBundle;
    public ContactPersonInfo pendingContact;
    public int pendingRequestCode;

    @Override
    public void saveAttachment(Context context, Attachment att) {
        // Embed classId if available
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                String classId = intent.getStringExtra("classId");
                // Only attachments of type 15 get the class id, and only when the launch intent
                // carries a non-empty classId. The course info is changed in place on the
                // Attachment the caller passed, which is the object opened afterwards.
                if (!TextUtils.isEmpty(classId) && att.getAttachmentType() == 15) {
                    AttChatCourse chatCourse = att.getAtt_chat_course();
                    if (chatCourse != null && chatCourse.getCourseInfo() != null) {
                        chatCourse.getCourseInfo().setClassid(classId);
                    }
                }
            }
        }

        // Audio resolution
        if (DalneTiaFileHelper.isAudioAttachment(att)) {
            Attachment resolved = DalneTiaFileHelper.toAudioAttachment(att);
            // When conversion yields null, control falls through to the generic opener below
            // instead of returning.
            if (resolved != null) {
                PlayVoiceAttachment pva = new PlayVoiceAttachment();
                pva.setAttachment(resolved);
                List<PlayVoiceAttachment> list = new ArrayList<>();
                list.add(pva);
                // Plays the single converted track from index 0 with no time ranges. playVoice
                // runs the conversion on it again before choosing cast or local playback.
                playVoice(context, list, 0, null);
                return;
            }
        }
        AttachmentOpener.openAttachment(context, att);
    }

    /**
     * The host activity comes from the fragment when one is given. A detached fragment (null
     * activity) or a null args Bundle ends the call without feedback. contact must be non-null
     * because its name is read immediately.
     */
    @Override
    public void sendToContact(Activity activity, Fragment fragment, ContactPersonInfo contact, Bundle args, int requestCode) {
        Activity act = fragment != null ? fragment.getActivity() : activity;
        if (act == null) return;
        if (args == null) return;

        String contactName = contact.getName();
        ArrayList<Attachment> attachmentList = args.getParcelableArrayList("attachmentList");
        ArrayList<ForwardPictureInfo> pictureList = args.getParcelableArrayList("pictureList");
        ArrayList<String> textList = args.getStringArrayList("textContent");

        // The dialog path runs only when StringUtils2.isEmpty holds for all three lists; content
        // in any one list sends the user to the compose screen instead.
        boolean isEmpty = StringUtils2.isEmpty(attachmentList) &&
                StringUtils2.isEmpty(pictureList) &&
                StringUtils2.isEmpty(textList);

        if (isEmpty) {
            // Direct confirmation
            final CustomerDialog confirmDialog = new CustomerDialog(act);
            // The prompt is a fixed string followed by two line breaks and the contact's name.
            confirmDialog.setMessage("确定转发给：\n\n" + contactName);
            confirmDialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    confirmDialog.dismiss();
                }
            });
            // Confirming wraps the single contact in a recipient list and opens chat creation with
            // the original args and requestCode; on this path the text and album lists are passed
            // as null.
            confirmDialog.setOkButton("确定", new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    confirmDialog.dismiss();
                    ArrayList<ContactPersonInfo> recipients = new ArrayList<>();
                    recipients.add(contact);
                    openCreateChat(act, fragment, args, recipients, null, pictureList, null, requestCode);
                }
            });
            confirmDialog.show();
        } else {
            // Need to compose
            pendingActivity = act;
            pendingFragment = fragment;
            pendingBundle = args;
            pendingContact = contact;
            pendingRequestCode = requestCode;

            // The pending fields set just above are the only link between this launch and
            // onActivityResult, so they must be in place before the compose screen starts.
            Intent newIntent = new Intent(act, ShareToChatActivity.class);
            // The title is the comment_send_to string with the contact name appended directly; no
            // separator is added here.
            newIntent.putExtra("title", act.getString(R.string.comment_send_to) + contactName);

            // Each list becomes an extra only when it is non-empty, so the compose screen sees no
            // key at all for an absent or empty list.
            if (attachmentList != null && attachmentList.size() > 0) {
                newIntent.putParcelableArrayListExtra("attachment", attachmentList);
            }
            if (pictureList != null && pictureList.size() > 0) {
                newIntent.putParcelableArrayListExtra("pictureList", pictureList);
            }
            if (textList != null && textList.size() > 0) {
                newIntent.putStringArrayListExtra("textContent", textList);
            }

            // Launching from the fragment delivers the result to the fragment's onActivityResult
            // rather than the activity's; whichever receives it has to pass it to onActivityResult
            // here for the forward to complete.
            if (fragment != null) {
                fragment.startActivityForResult(newIntent, REQUEST_SHARE);
            } else {
                act.startActivityForResult(newIntent, REQUEST_SHARE);
            }
        }
    }

    /**
     * Acts only on a successful REQUEST_SHARE result that has data. The edited texts and selected
     * album images arrive under content and selectedBmp and go to openCreateChat with pictureList
     * null. Returns false on every path.
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> texts = data.getStringArrayListExtra("content");
            ArrayList<AlbumItem> albums = data.getParcelableArrayListExtra("selectedBmp");

            ArrayList<ContactPersonInfo> recipients = new ArrayList<>();
            // The recipient is pendingContact from the last compose launch; the activity,
            // fragment, Bundle and request code are likewise the stored values.
            recipients.add(pendingContact);

            openCreateChat(pendingActivity, pendingFragment, pendingBundle, recipients, texts, null, albums, pendingRequestCode);
        }
        return false;
    }

    @Override
    public void openProfile(Context context, UserProfile profile) {
        // The profile converter is written with its full package because the simple name
        // AttachmentConverter in this class refers to the imported app.startup.api class, which
        // forwards the card below.
        UserForwordInfo info = app.attachment.AttachmentConverter.toForwardInfo(profile);
        SourceData sourceData = new SourceData();
        // Source type 20 is the same value as the attachment type set below.
        sourceData.setSourceType(20);
        // The card travels as a user attachment (type 20) holding the profile.
        Attachment userAttachment = new Attachment();
        userAttachment.setAttachmentType(20);
        userAttachment.setAtt_user(info);
        sourceData.setChatAttachment(userAttachment);
        AttachmentConverter.forwardSource(context, sourceData);
    }

    @Override
    public void sendToConversation(Activity activity, ConversationInfo target) {
        if (activity == null) return;
        Intent intent = activity.getIntent();
        // Attachments are read from the calling activity's own launch intent. With none there,
        // nothing is forwarded and the activity stays open.
        List<Attachment> attachments = intent.getParcelableArrayListExtra("attachmentList");

        if (attachments != null && !attachments.isEmpty()) {
            ForwardMessageManager manager = new ForwardMessageManager(activity);
            manager.setTarget(target);
            manager.forwardAttachments(attachments, new TaskCallback() {
                @Override public void onPostExecute(Object result) {
                    // result is compared with boxed Integer literals, so it matches only Integer
                    // values and must be non-null. Code 1 records the conversation through
                    // ForwardManager before the success toast. Codes 2 and 6 only show a toast,
                    // and any other value shows nothing.
                    if (result.equals(1)) {
                        new ForwardManager().forwardConversation(activity, target);
                        ToastUtils2.showMessage(activity, R.string.forward_successful);
                    } else if (result.equals(2)) {
                        ToastUtils2.showText(activity, activity.getString(R.string.forward_failed));
                    } else if (result.equals(6)) {
                        ToastUtils2.showText(activity, "该班级已禁言");
                    }
                    // Whatever the result code, the activity reports RESULT_OK and closes once the
                    // callback runs.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            });
        }
    }

    /**
     * Applies the same class-id step as saveAttachment, then one of three outcomes. A video
     * attachment in a FragmentActivity returns LiveData that emits the attachment once a playback
     * URL is known. Audio, and video outside a FragmentActivity, is played directly; anything else
     * goes to AttachmentOpener. Those two paths return null, so callers must null-check.
     */
    @Override
    public LiveData<Attachment> loadAttachment(Context context, Attachment att) {
        // Embed classId
        if (context instanceof Activity) {
            Intent intent = ((Activity) context).getIntent();
            if (intent != null) {
                String classId = intent.getStringExtra("classId");
                if (!TextUtils.isEmpty(classId) && att.getAttachmentType() == 15) {
                    AttChatCourse chatCourse = att.getAtt_chat_course();
                    if (chatCourse != null && chatCourse.getCourseInfo() != null) {
                        chatCourse.getCourseInfo().setClassid(classId);
                    }
                }
            }
        }

        // Video
        if (att.getAtt_video() != null && context instanceof FragmentActivity) {
            MutableLiveData<Attachment> liveData = new MutableLiveData<>();
            AttachmentVideoPlayHelper helper = new AttachmentVideoPlayHelper((Activity) context);
            helper.setCallback(new AttachmentVideoPlayHelper.PlaybackCallback() {
                @Override
                public void play(String url, String name, String type, String objectId) {
                    // The URL is written into the attachment's video part before posting, so
                    // observers receive the same object with its url filled in. postValue hands
                    // delivery to the main thread, so this callback may run on any thread.
                    att.getAtt_video().setUrl(url);
                    liveData.postValue(att);
                }
                // When playback fails, nothing is posted and the returned LiveData never emits.
                @Override
                public void onError() {
                    // Error ignored
                }
            });
            helper.playAttachment((FragmentActivity) context, att);
            return liveData;
        }

        // Audio
        if (DalneTiaFileHelper.isAudioAttachment(att)) {
            Attachment audio = DalneTiaFileHelper.toAudioAttachment(att);
            // A null conversion falls through to the generic opener, the same as in
            // saveAttachment.
            if (audio != null) {
                PlayVoiceAttachment pva = new PlayVoiceAttachment();
                pva.setAttachment(audio);
                List<PlayVoiceAttachment> list = new ArrayList<>();
                list.add(pva);
                playVoice(context, list, 0, null);
                return null;
            }
        }
        AttachmentOpener.openAttachment(context, att);
        return null;
    }

    /**
     * Null or empty lists are ignored. Each item is replaced in place whenever conversion
     * succeeds, so the caller's list objects change. Cast mode 1 sends MediaData to the cast SDK
     * starting at start and does not use timeRanges; any other mode plays through VoicePlayManager
     * with timeRanges. Both use the activity AppLifecycleManager reports as current.
     */
    @Override
    public void playVoice(Context context, List<PlayVoiceAttachment> attachments, int start, int[][] timeRanges) {
        if (attachments == null || attachments.isEmpty()) return;
        for (PlayVoiceAttachment item : attachments) {
            Attachment audioAtt = DalneTiaFileHelper.toAudioAttachment(item.getAttachment());
            if (audioAtt != null) {
                item.setAttachment(audioAtt);
            }
        }
        if (ClassCastScreenManager.getInstance().getCastMode() == 1) {
            List<MediaData> mediaDataList = toMediaData(attachments);
            SdkManager.getInstance().playMedia(AppLifecycleManager.getInstance().getCurrentActivity(), mediaDataList, start);
        } else {
            VoicePlayManager.getInstance().play(AppLifecycleManager.getInstance().getCurrentActivity(), attachments, start, timeRanges);
        }
    }

    /**
     * Builds one MediaData per item whose attachment has a voice part and skips the others, so the
     * result can be shorter than the input.
     */
    private List<MediaData> toMediaData(List<PlayVoiceAttachment> attachments) {
        List<MediaData> mediaDataList = new ArrayList<>();
        for (PlayVoiceAttachment item : attachments) {
            AttVoice voice = item.getAttachment().getAtt_voice();
            if (voice != null) {
                String voiceUrl = ApiUrls.audioStatusUrl(voice.getObjectId2());
                // TokenManager is a shared singleton. The mirror flag and fid must be set before
                // getToken is read below, and after the loop it keeps the values of the last voice
                // handled.
                TokenManager.getInstance().setTokenType(voice.getIsMirror());
                TokenManager.getInstance().setAccountFid(voice.getFid());
                // For mirror value 1, the audio-status URL is replaced by a media-info URL built
                // from the resolved mirror base, the current account's puid and the current token.
                if (voice.getIsMirror() == 1) {
                    String mirrorUrl = MirrorResolver.resolveYunPanUrl(voice.getFid(), voice.getIsMirror(), voice.getMirrorConfig());
                    String accountName = AccountManager.getInstance().getCurrentAccount().getPuid();
                    voiceUrl = CloudUrls.getMediaInfoUrl(mirrorUrl, accountName, "", voice.getObjectId2(), TokenManager.getInstance().getToken());
                }
                MediaData mediaData = new MediaData(null, voiceUrl, voice.getFileTitle());
                mediaData.setObjectId(voice.getObjectId2());
                // 1000L makes the product a long; a voice length of 42 becomes 42000.
                mediaData.setDuration(voice.getVoiceLength() * 1000L);
                mediaDataList.add(mediaData);
            }
        }
        return mediaDataList;
    }

    @Override
    public void setCallback(final AttachmentCallback provider) {
        // A null provider clears the voice list source. Otherwise the adapter calls
        // provider.getAttachments() on each getVoiceList call, so it returns whatever the provider
        // holds at that moment.
        if (provider == null) {
            AttachmentOpener.setVoiceListProvider((ViewAttachmentNewVoice.VoiceListProvider) null);
        } else {
            AttachmentOpener.setVoiceListProvider(new ViewAttachmentNewVoice.VoiceListProvider() {
                @Override
                public List<Attachment> getVoiceList() {
                    return provider.getAttachments();
                }
            });
        }
    }

    /**
     * The from-methods below pass straight through to the static converter imported from
     * app.startup.api; nothing is added or checked here.
     */
    @Override
    public Attachment fromResource(Resource resource, Account account) {
        return AttachmentConverter.fromResource(resource, account);
    }

    @Override
    public Attachment fromDalneTia(DalneTiaFile1 file1) {
        return AttachmentConverter.fromDalneTiaFile(file1);
    }

    @Override
    public Attachment fromNote(Context context, Note note, Account account) {
        return AttachmentConverter.fromNote(context, note, account);
    }

    @Override
    public Attachment fromNoteInfo(Context context, NoteInfo noteInfo) {
        return AttachmentConverter.fromNoteInfo(context, noteInfo);
    }

    @Override
    public Attachment fromNoteBook(NoteBook noteBook) {
        return AttachmentConverter.fromNoteBook(noteBook);
    }

    @Override
    public Attachment fromConversation(ConversationInfo info) {
        return AttachmentConverter.fromConversation(info);
    }

    @Override
    public Attachment fromGroup(Group group) {
        return AttachmentConverter.fromGroup(group);
    }

    @Override
    public Attachment fromTopic(Topic topic) {
        return AttachmentConverter.fromTopic(topic);
    }

    @Override
    public Attachment fromTopicFolder(TopicFolder folder, Group group) {
        return AttachmentConverter.fromTopicFolder(folder, group);
    }

    @Override
    public Attachment copy(Attachment attachment) {
        return DalneTiaFileHelper.toAudioAttachment(attachment);
    }

    @Override
    public String getUrl(Attachment attachment) {
        return AttachmentTitleHelper.getTitle(attachment);
    }

    // === Private helpers ===

    private void openCreateChat(Activity activity,
                                Fragment fragment,
                                Bundle args,
                                ArrayList<ContactPersonInfo> recipients,
                                List<String> textList,
                                List<ForwardPictureInfo> pictureList,
                                List<AlbumItem> albumList,
                                int requestCode) {
        // An empty recipient list stops here with a toast and no launch; recipients itself must be
        // non-null.
        if (recipients.isEmpty()) {
            ToastUtils2.showText(activity, "请选择联系人");
            return;
        }

        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        // A missing Bundle is replaced with a new one. Otherwise the caller's Bundle is written
        // into directly, so selPersonInfo and chatMessageBodyList stay in it after the launch.
        if (args == null) {
            args = new Bundle();
        }

        SelPersonInfo receivers = new SelPersonInfo();
        receivers.list_person.addAll(recipients);
        args.putParcelable("selPersonInfo", receivers);

        ArrayList<ChatMessageBody> messageBodies = new ArrayList<>();

        // Message bodies are built in a fixed order: texts, then album items, then local picture
        // paths. Album and picture bodies that come back as null are dropped.
        if (!StringUtils2.isEmpty(textList)) {
            for (String text : textList) {
                messageBodies.add(AttachmentConverter.textMessageBody(text));
            }
        }
        if (albumList != null && !albumList.isEmpty()) {
            for (AlbumItem item : albumList) {
                ChatMessageBody body = AttachmentConverter.albumMessageBody(item);
                if (body != null) messageBodies.add(body);
            }
        }
        if (pictureList != null && pictureList.size() > 0) {
            for (ForwardPictureInfo picInfo : pictureList) {
                ChatMessageBody body = AttachmentConverter.imageMessageBody(picInfo.getLocalPath());
                if (body != null) messageBodies.add(body);
            }
        }
        // The list key is written only when at least one body exists.
        if (!messageBodies.isEmpty()) {
            args.putParcelableArrayList("chatMessageBodyList", messageBodies);
        }

        intent.putExtras(args);

        // The result returns with the caller's requestCode, not REQUEST_SHARE, so it does not
        // re-enter the compose handling in onActivityResult unless the caller chose that same
        // value.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
