/*
 * Turns a tapped attachment card into the screen or action that shows it. openAttachment reads the
 * attachment's numeric type and hands off to one open* method per type. Each handler reads its own
 * payload from the Attachment and, for most types, returns quietly when that payload is absent. It
 * then starts an activity with extras, routes through a helper, router or service, posts an
 * EventBus event, or shows a dialog. Static state is shared across calls: voiceListProvider feeds
 * playVoice's playlist, CourseChatActivity.chatCourseInfo decides the viewer's course role, and
 * VoiceHelper's playing attachment decides whether a voice tap plays or pauses.
 */
package app.attachment;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.attachment.model.AttChatMessage;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.VoiceHelper;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.bean.GroupDiscussParm;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttMeeting;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.attachment.view.ViewAttachmentNewVoice;
import com.elnoren.mobile.audioplayer.AudioPlayerFloatWindow;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.JoinChatMiddleActivity;
import com.elnoren.mobile.chat.ui.ShowLocationMapActivity;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.JoinGroupMiddleActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ui.BuildSubjectFolderActivity;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.elnoren.webkit.WebLink;
import com.gartetor.common.ImageObject;
import com.elnoren.mobile.dalnetia.bean.PreviewConfig;

import app.api.ApiUrls;
import app.api.LogTimer;
import app.chat.model.AttChatCourseHolder;
import app.chat.model.ChatCourseSendParams;
import app.chat.util.GroupWebHelper;
import app.cloud.audio.DalneTiaFileHelper;
import app.dalnetia.api.CloudUrls;
import app.dalnetia.api.TokenManager;
import app.dalnetia.service.DalneTiaService;
import app.course.LiveLauncher;
import app.datalist.ListRequestCodes;
import app.group.ExamEncryptHelper;
import app.group.listing.GroupUtils;
import app.group.share.ShareAttachmentOpener;
import group.topic.detail.TopicBodyFragment;
import app.launch.ChapterUrlResolver;
import app.launch.ResourceOpener;
import app.course.create.CollectionListFragment;
import app.live.push.CastHelper;
import app.live.push.LiveManager;
import app.meeting.MeetingOpener;
import app.dalnetia.mirror.MirrorResolver;
import app.popup.CoursePopupHelper;
import app.popup.GeneralCoursePopup;
import app.punch.quick.BookOpenHelper;
import app.punch.quick.WifiUtils;
import d.g.w.screencast.ScreenPushLauncher;
import app.todo.sync.ChatMessageSender;
import app.invitecode.ActivityLauncher;
import app.net.Resource2;
import app.image3.JsonUtil;
import app.base.lifecycle.AppLifecycleManager;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import app.core.base.util.DisplayUtils;
import app.image3.ImageUrlUtils;
import app.screencast.media.SdkManager;
import app.json.GsonFactory;
import app.core.util.lang.StringUtil;
import app.storage2.ToastUtil;
import app.course.CourseLoader;
import app.util2.Logger2;
import app.voicerecord.AudioRecordManager;
import app.remind.RemindSender;
import app.swipeback.AppContext;
import app.lib.weblink.route.WebLinkRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All entry points are static, so callers need no instance; every handler takes the context it
 * should launch from and the attachment card that was tapped.
 */
public class AttachmentOpener {

    /**
     * Static, so the provider set last by setVoiceListProvider is the one every later playVoice
     * call reads. When it is null, or returns a null list, playVoice plays only the tapped clip.
     */
    public static ViewAttachmentNewVoice.VoiceListProvider voiceListProvider;

    public ResourceOpener resourceLoader = new ResourceOpener();

    /**
     * Opens a meeting note's share URL through the app's web link router with toolbar type 2. A
     * missing note or empty share URL opens nothing, and any exception thrown while routing is
     * printed and swallowed, so a malformed card never breaks the list that showed it.
     */
    public static void openMeetingNote(Context context, Attachment attachment) {
        try {
            MeetingNote meetingNote = attachment.getAtt_meeting_note();
            if (meetingNote == null || StringUtils2.isEmpty(meetingNote.getShareurl())) {
                return;
            }
            WebLink webLink = new WebLink();
            webLink.setTitle(meetingNote.getTitle());
            webLink.setUrl(meetingNote.getShareurl());
            webLink.setToolbarType(2);

            WebLinkRouter.getInstance().getRouter().openLink(context, webLink);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Opens a micro course's URL and title in WebAppViewerActivity. The params travel under the
     * "webViewerParams" extra key, which every web viewer launch in this class uses.
     */
    public static void openMicroCourse(Context context, Attachment attachment) {
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (microCourse == null) {
            return;
        }
        Intent viewer = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(microCourse.getUrl());
        params.setTitle(microCourse.getTitle());
        params.setUseClientTool(1);
        params.setUseClientTool(2);
        viewer.putExtra("webViewerParams", params);
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application context. The same check guards almost every launch
        // below.
        if (!Activity.class.isInstance(context)) {
            viewer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(viewer);
    }

    /**
     * Opens one note in ShowNoteActivity. The notebook cid, notebook name and note cid let that
     * screen find the note, and extraFrom set to requestCode21 tells it where the launch came
     * from.
     */
    public static void openNote(Context context, Attachment attachment) {
        AttNote note = attachment.getAtt_note();
        if (note == null) return;
        // Starts a timer under the key "openNote" at the moment of the tap, so the time the note
        // page takes to initialise can be measured from here.
        LogTimer.start("openNote", "点击笔记，开始初始化页面");
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode21);
        intent.putExtra("notebookCid", note.getNoteBookCid());
        intent.putExtra("notebookName", note.getNoteBookName());
        intent.putExtra("noteId", note.getCid());
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the list of notes shared from a notebook, keyed by the notebook's cid and name. A card
     * without a notebook payload opens nothing.
     */
    public static void openShareNoteList(Context context, Attachment attachment) {
        // A MutableContextWrapper is never an Activity itself, so without this unwrap the Activity
        // check below would add FLAG_ACTIVITY_NEW_TASK even when the wrapper sits on a real
        // Activity. Handlers that unwrap again after openAttachment find a plain context and skip
        // this step.
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        AttNoteBook noteBook = attachment.getAtt_notebook();
        if (noteBook != null) {
            Intent intent = new Intent(context, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", noteBook.getCid());
            intent.putExtra("noteBookName", noteBook.getName());
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * Opens one notice in NoticeBodyActivity with its id, idCode, source type and folder id. The
     * notice's tag picks the extraFrom value: "topicDiscuss" gives requestCode25, "homework" gives
     * requestCode24, and any other tag sends no extraFrom. extraFrom2 is requestCode21 in every
     * case.
     */
    public static void openNotice(Context context, Attachment attachment) {
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        AttNotice notice = attachment.getAtt_notice();
        Intent noticeIntent = new Intent(context, NoticeBodyActivity.class);
        noticeIntent.putExtra("noticeId", notice.getId());
        noticeIntent.putExtra("idCode", notice.getIdCode());
        noticeIntent.putExtra("sourceType", notice.getSourceType());
        noticeIntent.putExtra("folderId", notice.getFolderId());
        if ("topicDiscuss".equals(notice.getTag())) {
            noticeIntent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode25);
        } else if ("homework".equals(notice.getTag())) {
            noticeIntent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode24);
            // Only when the notice is opened from the course chat screen is the class id known. It
            // is read from that screen's static course info and added as "clazzId".
            if (context instanceof CourseChatActivity) {
                noticeIntent.putExtra("clazzId", CourseChatActivity.chatCourseInfo.classid);
            }
        }
        noticeIntent.putExtra(ListRequestCodes.extraFrom2, ListRequestCodes.requestCode21);
        if (!Activity.class.isInstance(context)) {
            noticeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(noticeIntent);
    }

    /**
     * Opens a notice folder's list. The folder's file id is sent twice, as "folderId" and as
     * "sendFolder", together with its name and uuid, and requestCode6 marks the origin.
     */
    public static void openNoticeFolder(Context context, Attachment attachment) {
        if (attachment == null || attachment.getAtt_noticefile() == null) {
            return;
        }
        AttNoticeFolder attNoticeFolder = attachment.getAtt_noticefile();
        Intent intent = new Intent(context, NoticeListActivity.class);
        Bundle bdl = new Bundle();
        bdl.putInt("folderId", attNoticeFolder.getFileId());
        bdl.putString("folderName", attNoticeFolder.getName());
        bdl.putString("folder_uuid", attNoticeFolder.getUuid());
        bdl.putInt("sendFolder", attNoticeFolder.getFileId());
        bdl.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode6);
        intent.putExtras(bdl);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A red packet card only carries an id, and GroupWebHelper opens the packet by that id.
     */
    public static void openRedPacket(Context context, Attachment attachment) {
        AttRedPacket redPacket = attachment.getAtt_red_packet();
        if (redPacket == null) {
            return;
        }
        GroupWebHelper.openRedPacket(context, redPacket.getId());
    }

    /**
     * Shows a reminder from the card's creation time, happen time and content. Unlike most
     * handlers, this one has no early return for a missing payload.
     */
    public static void openRemind(Context context, Attachment attachment) {
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        AttRemind remind = attachment.getAtt_remind();
        RemindSender.showRemind(context, remind.getCreatTime(), remind.getHappenTime(), remind.getRemindContent());
    }

    /**
     * Opens a shared resource. Its JSON content is parsed into FolderInfo to decide the route.
     * Folder type 1 goes to the build-subject-folder screen with the raw content and creator. Any
     * other type goes to the preview intent built by ResourceSelectorFragment.
     */
    public static void openResource(Context context, Attachment attachment) {
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        AttResource res = attachment.getAtt_resource();
        // Gson yields null for null or empty JSON input, so a resource with no content stops at
        // the check below instead of reaching the folder-type test.
        FolderInfo folderInfo = GsonFactory.getGson().fromJson(res.getContent(), FolderInfo.class);
        if (folderInfo == null) {
            return;
        }

        // For example, content {"folderType":1,...} is copied into a new AttBuildSubjectFolder
        // with the resource's creator id, and it opens exactly as a type 37 card would.
        if (folderInfo.getFolderType() == 1) {
            AttBuildSubjectFolder attBuildSubjectFolder = new AttBuildSubjectFolder();
            attBuildSubjectFolder.setCreatorId(res.getCreatorId());
            attBuildSubjectFolder.setContent(res.getContent());
            openBuildSubjectFolder(context, attBuildSubjectFolder);
        } else {
            Intent intent = ResourceSelectorFragment.newPreviewIntent(context, res);
            // newPreviewIntent can return null, and then nothing is started.
            if (intent != null) {
                if (!Activity.class.isInstance(context)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        }
    }


    /**
     * Schedule cards are opened by ChatMessageSender, which takes the whole schedule info.
     */
    public static void openSchedule(Context context, Attachment attachment) {
        AttScheduleInfo scheduleInfo = attachment.getAtt_schedule();
        if (scheduleInfo == null) {
            return;
        }
        ChatMessageSender.openSchedule(context, scheduleInfo);
    }

    /**
     * Hands the shared teacher-screen data straight to the screen push launcher.
     */
    public static void openShareTeacherScreen(Context context, Attachment attachment) {
        ScreenPushLauncher.launchShare(context, attachment.getAtt_shareTeacherScreen().getData());


    }

    /**
     * Opens a study room card. The room counts as the viewer's own when the current account's uid
     * matches the room's uid, or its puid matches the room's pUid; either match is enough. The
     * viewer's own room opens ResourceActivity with a back button. Anyone else's room opens their
     * collection list.
     */
    public static void openBookRoom(Context context, Attachment attachment) {
        AttStudyRoom room = attachment.getAtt_bookroom();
        if (room == null) {
            return;
        }
        Account acc = AccountManager.getInstance().getCurrentAccount();
        boolean isMeAccount = StringUtil.isEqual(acc.getUid(), room.getUid()) || StringUtil.isEqual(acc.getPuid(), room.getpUid());
        if (isMeAccount) {
            Intent intent = new Intent(context, ResourceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", bundle);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            // ContainerFragmentActivity hosts the fragment named under "class", and the room
            // owner's name, puid and uid go to that fragment in the "data" bundle.
            Intent intent = new Intent(context, ContainerFragmentActivity.class);
            intent.putExtra("class", CollectionListFragment.class.getName());
            Bundle bundle = new Bundle();
            bundle.putString("name", room.getUserName());
            bundle.putString("puid", room.getpUid());
            bundle.putString("uid", room.getUid());
            intent.putExtra("data", bundle);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);

        }

    }

    /**
     * openAttachment routes subject cards of category 0 here and all other categories to
     * openSubjectWithChapter. Both wrappers unwrap the context before delegating.
     */
    public static void openSubjectDefault(Context context, Attachment attachment) {
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        openSubject(context, attachment);
    }

    public static void openSubjectWithChapter(Context context, Attachment attachment) {
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        openSubjectChapter(context, attachment);
    }

    /**
     * Builds the topic body intent from the topic and the group embedded in it, with 2 as the
     * final argument. A card without a topic payload opens nothing.
     */
    public static void openTopic(Context context, Attachment attachment) {
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        AttTopic att = attachment.getAtt_topic();
        if (att != null) {
            Intent topicBodyIntent = TopicBodyFragment.buildTopicBodyIntentFor(context, att.getAtt_group(), att, 2);
            if (!Activity.class.isInstance(context)) {
                topicBodyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(topicBodyIntent);
        }
    }

    /**
     * Opens the topic list of one folder. A TopicFolder (uuid, circle id, name) and a Group
     * holding only the id and bbsid are rebuilt from the card, and "from" is set to 10.
     */
    public static void openTopicFolder(Context context, Attachment attachment) {
        if (attachment == null || attachment.getAtt_topicfolder() == null) {
            return;
        }

        AttTopicFolder attTopicFolder = attachment.getAtt_topicfolder();
        TopicFolder topicFolder = new TopicFolder();
        topicFolder.setFolder_uuid(attTopicFolder.getFolder_uuid());
        topicFolder.setCircleId(attTopicFolder.getCircleId());
        topicFolder.setName(attTopicFolder.getName());

        Intent intent = new Intent(context, TopicListInFolderActivity.class);
        Bundle bdl = new Bundle();
        Group group = new Group();
        AttGroup attGroup = attTopicFolder.getGroupInfo();
        group.setId(attGroup.getId());
        group.setBbsid(attGroup.getBbsId());
        bdl.putParcelable("group", group);
        bdl.putInt("from", 10);
        bdl.putParcelable("folder", topicFolder);
        intent.putExtras(bdl);

        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a user's page. At least one of uid and puid must be present; when both are empty a
     * toast says the user ID does not exist. Both ids are passed on, so the launched page can use
     * whichever one is set.
     */
    public static void openUser(Context context, Attachment attachment) {
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        if (attachment.getAtt_user() == null) return;
        UserForwordInfo attUser = attachment.getAtt_user();
        if (StringUtil.isEmpty(attUser.getUid()) && StringUtil.isEmpty(attUser.getPuid())) {
            ToastUtil.show(context, "用户ID不存在");
            return;
        }
        ActivityLauncher.launchPageWithExtra(context, attUser.getUid(), attUser.getPuid());
    }

    /**
     * Opens a video. Taps within 1000 ms of the last one are dropped. On a mobile network, an
     * online video (one with either object id set) larger than 5 × 1024 × 1024 = 5,242,880 bytes
     * first asks for confirmation. For example, a 6,000,000-byte online video on cellular shows
     * the dialog, while the same file on Wi-Fi, or a local file with no object ids, plays at once.
     */
    public static void openVideo(final Context context, final Attachment attachment) {
        AttVideo video = attachment.getAtt_video();
        if (video == null) {
            return;
        }
        if (CommonUtils.isFastClick(1000L)) {
            return;
        }
        boolean isMobile = StringUtils2.isMobileNetwork(context);
        boolean isOnlineVideo = !StringUtil.isBlank(video.getObjectId()) || !StringUtil.isBlank(video.getObjectId2());
        boolean isLargerFile = video.getFileLength() > 5 * 1024 * 1024;
        if (isMobile && isOnlineVideo && isLargerFile) {
            showNoWifiDialog(context, attachment);
        } else {
            openVideoActivity(context, attachment);
        }


    }

    /**
     * Opens a web page card. Type 1 pages get a fixed title from a string resource instead of the
     * card's own title. The card's toolbar type is used as the client-tool value, and a toolbar
     * type of 0 also forces the viewer's toolbar type to 0.
     */
    public static void openWebPage(Context context, Attachment attachment) {
        AttWebPage webPage = attachment.getAtt_web();
        if (webPage == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(webPage.getUrl());
        if (webPage.getType() == 1) {
            params.setTitle(AppLifecycleManager.getInstance().getApplication().getString(R.string.pcenter_wechat_group_public));
        } else {
            params.setTitle(webPage.getTitle());
        }
        params.setUseClientTool(webPage.getToolbarType());
        if (webPage.getToolbarType() == 0) {
            params.setToolbarType(0);
        }
        params.setShowCloseBtnOnForwardPage(1);
        Intent share = new Intent(context, WebAppViewerActivity.class);
        share.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(share);
    }

    /**
     * Clock-in cards open their Wi-Fi card record. A missing card payload opens nothing.
     */
    public static void openClockIn(Context context, Attachment attachment) {
        AttWifiCard card = attachment.getAtt_ClockIn();
        if (card != null)
            WifiUtils.openWifiCardRecord(context, card);
    }

    /**
     * The confirmation shown before playing a large online video on mobile data. Cancel has no
     * listener, and continuing plays the video through playVideo. The parameters are final so the
     * anonymous listener can capture them.
     */
    public static void showNoWifiDialog(final Context context, final Attachment attachment) {

        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage(R.string.comment_no_wifi_message_without_size);
        dialog.setCancelButton(R.string.cancel, null);
        dialog.setOkButton(R.string.continuation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                playVideo(context, attachment);
            }
        });
        dialog.show();
    }

    /**
     * Exists only as the dialog's continue action, and it always opens the video screen without
     * the network checks.
     */
    public static void playVideo(final Context context, final Attachment attachment) {
        openVideoActivity(context, attachment);
    }

    /**
     * Opens a course card that carries a URL, in WebAppCommonViewer, after appending account and
     * class parameters to the URL. The launch uses startActivityForResult on the context cast to
     * Activity, so the caller must pass an Activity. Rapid repeated taps are dropped, and an empty
     * URL opens nothing.
     */
    public static void openChatCourse(final Context context, AttChatCourse chatCourse, boolean isCanAddCourse) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        String url = chatCourse.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }

        if (chatCourse.getCourseInfo() != null) {
            String classId = chatCourse.getCourseInfo().classid;
            // A blank class id or "0" is skipped. Otherwise an empty "classId=&" placeholder is
            // filled in place, and a URL with no classId gets one appended. A URL that already
            // carries a filled classId is left unchanged.
            if (!StringUtil.isBlank(classId) && !"0".equals(classId)) {
                if (url.contains("classId=&")) {
                    url = url.replace("classId=", "classId=" + classId);
                } else if (!url.contains("classId=")) {
                    url += "classId=" + classId + "&";
                }
            }
        }
        // Shown before the viewer starts: for students, a course with no general info pops the
        // general course popup over the current screen.
        recordCourseVisit(context, chatCourse, isCanAddCourse);

        url += "tid=" + uid + "&";
        if (!url.contains("uid=")) {
            url += "uid=" + puid;
        } else if (url.contains("uid=&")) {
            url = url.replace("uid=&", "uid=" + puid + "&");
        }

        if (!url.contains("ut=")) {
            url += "&ut=" + (isCanAddCourse ? "t" : "s");
        }

        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(chatCourse.getToolbarType());
        params.setUseClientTool(2);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode15);
        ((Activity) context).startActivityForResult(intent, 65328);
    }

    /**
     * Shows the general course popup, for the course's aid and the current puid, only when the
     * course has no general info and the caller is not a teacher who can add courses. In every
     * other case it does nothing.
     */
    public static void recordCourseVisit(Context context, AttChatCourse attChatCourse, boolean isAddCourse) {

        if (attChatCourse.getGeneral() == null && !isAddCourse) {
            // Concatenating with an empty string turns the aid into the text that the popup's show
            // method takes.
            String aid = "" + attChatCourse.getAid();
            String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
            new GeneralCoursePopup(context).show(aid, puid);
        }
    }

    /**
     * Plays a voice attachment with the simple float-window theme, through the same routing as
     * playVoice.
     */
    public static void playVoiceAttachment(Attachment attachment) {
        playVoice(attachment, AudioPlayerFloatWindow.Theme.SIMPLE);
    }

    /**
     * A shared launcher for a prepared params object. openBook uses it both for books that cannot
     * open locally and for books with no URL.
     */
    public static void openWebViewer(Context context, WebViewerParams params) {
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Converts the card into a cloud file. Images are first fetched as a cloud object and then
     * previewed. Every other file goes to the cloud service's openFile, and ARouter finds that
     * service by its IDalneTiaService interface.
     */
    public static void openCloudFile(Context context, Attachment attachment) {
        DalneTiaFile1 dalneTiaFile = DalneTiaFileHelper.toDalneTiaFileFromAttachment(attachment);

        if (DalneTiaFileHelper.isImageCloudFile(dalneTiaFile)) {
            openCloudObject(context, dalneTiaFile);
        } else {
            CloudParams params = new CloudParams();
            params.setDalneTiaFile(dalneTiaFile);
            ARouter.getInstance()
                    .navigation(IDalneTiaService.class)
                    .openFile(context, params);
        }
    }

    /**
     * Opens a subject card in one of two ways. If the type is not 4 and the settings carry both an
     * aid and an app URL, the card is converted to a Resource and opened through ResourceOpener
     * with a login step and no lifecycle owner. Otherwise the subject link opens in the web
     * viewer. Cards with no subject or no settings open nothing.
     */
    public static void openSubject(
            Context context, Attachment attachment) {
        AttSubject attSubject = attachment.getAtt_subject();
        if (attSubject == null || attSubject.getSettings() == null) {
            return;
        }
        if (attachment.getAttachmentType() != 4 &&
                !StringUtil.isEmpty(attSubject.getSettings().getAid()) &&
                !StringUtil.isEmpty(attSubject.getSettings().getAppurl())) {
            // toResource returns null for types outside 3 to 6 and on conversion errors.
            // openAttachment only sends types 3 to 6 here, so the null from the type test is not
            // reached on that path.
            Resource resource = toResource(attachment);
            new ResourceOpener().openResourceWithLogin(context, (LifecycleOwner) null, resource);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(attSubject.getSubjectLink());
            params.setTitle(attSubject.getSubjectTitle());
            // The toolbar type wins when it is non-zero; otherwise the use-client-tool setting is
            // used. For example, toolbar type 0 with client tool 2 gives client tool 2, while both
            // being 0 also forces the viewer's toolbar type to 0.
            int toolType = attSubject.getSettings().getToolbarType();
            if (toolType == 0) {
                toolType = attSubject.getSettings().getUseClientTool();
            }
            params.setUseClientTool(toolType);
            if (toolType == 0) {
                params.setToolbarType(0);
            }
            params.setShowCloseBtnOnForwardPage(1);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }


    /**
     * Passes the whole attachment under "videoAttachment", so the video screen reads the video
     * details from the card itself.
     */
    public static void openVideoActivity(Context context, Attachment attachment) {
        Intent intent = new Intent(context, AttachmentVideoActivity.class);
        intent.putExtra("videoAttachment", attachment);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens an app download card's download URL in the web viewer with client tool 1.
     */
    public static void openAppDownload(Context context, Attachment attachment) {
        AppDownLoadObj appDownLoadObj = attachment.getAtt_appdownload();
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        params.setUrl(appDownLoadObj.getDownloadUrl());
        Intent viewer = new Intent(context, WebAppViewerActivity.class);
        viewer.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            viewer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(viewer);
    }

    /**
     * The single entry point for tapped attachments. A null attachment is logged and dropped.
     * Types 3, 4, 5 and 6 all go the subject route, split by category, and every other listed type
     * has its own handler. A type not listed here falls through without any action or log.
     */
    public static void openAttachment(Context context, Attachment attachment) {
        if (attachment == null) {
            Logger2.logError("AttachmentOpener", "openAttachment error ;attachment is null");
            return;
        }
        // Unwrapped once here, so every handler below receives the base context and the Activity
        // checks see the real Activity.
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        int attachmentType = attachment.getAttachmentType();
        if (attachmentType == 3 || attachmentType == 4 || attachmentType == 5 || attachmentType == 6) {

            AttSubject attSubject = attachment.getAtt_subject();
            if (attSubject != null) {
                if (attSubject.getCategory() == 0) {
                    openSubjectDefault(context, attachment);
                } else {
                    openSubjectWithChapter(context, attachment);
                }
            }

        } else if (attachmentType == 18) {
            openCloudFileEntry(context, attachment);

        } else if (attachmentType == 7) {
            openGroup(context, attachment);

        } else if (attachmentType == 22) {
            openBookRoom(context, attachment);

        } else if (attachmentType == 17) {
            openCourse(context, attachment);

        } else if (attachmentType == 21) {
            openLesson(context, attachment);

        } else if (attachmentType == 1) {
            openTopic(context, attachment);
        } else if (attachmentType == 30) {
            // Type 30 cards are opened by the ShareAttachmentOpener singleton and not by a handler
            // in this class.
            ShareAttachmentOpener.getInstance().open(context, attachment);
        } else if (attachmentType == 20) {
            openUser(context, attachment);
        } else if (attachmentType == 24) {
            openAppDownload(context, attachment);
        } else if (attachmentType == 33) {
            openMapLocation(context, attachment);
        } else if (attachmentType == 19) {
            openRedPacket(context, attachment);
        } else if (attachmentType == 8) {
            openNotice(context, attachment);
        } else if (attachmentType == 27) {
            openRemind(context, attachment);
        } else if (attachmentType == 25) {
            openWebPage(context, attachment);
        } else if (attachmentType == 34) {
            openExam(context, attachment);
        } else if (attachmentType == 37) {
            openSpecialResFile(context, attachment);
        } else if (attachmentType == 36) {
            // Only the meeting payload is passed, and openMeeting returns early when it is null.
            openMeeting(context, attachment.getAtt_meeting());
        } else if (attachmentType == 11) {
            openResource(context, attachment);
        } else if (attachmentType == 10) {
            openShareNoteList(context, attachment);
        } else if (attachmentType == 38) {
            openCloudFolder(context, attachment);
        } else if (attachmentType == 39) {
            openBook(context, attachment);
        } else if (attachmentType == 40) {
            openCourseClone(context, attachment);
        } else if (attachmentType == 43) {
            openClockIn(context, attachment);
        } else if (attachmentType == 44) {
            openQRCode(context, attachment);
        } else if (attachmentType == 45) {
            openSchedule(context, attachment);
        } else if (attachmentType == 42) {
            openUnitItem(context, attachment);
        } else if (attachmentType == 2) {
            openNote(context, attachment);
        } else if (attachmentType == 15) {
            openChatCourseItem(context, attachment);
        } else if (attachmentType == 46) {
            openShareTeacherScreen(context, attachment);
        } else if (attachmentType == 47) {
            openTopicFolder(context, attachment);
        } else if (attachmentType == 52) {
            openNoticeFolder(context, attachment);
        } else if (attachmentType == 48) {
            openDataFolder(context, attachment);
        } else if (attachmentType == 29) {
            openVideo(context, attachment);
        } else if (attachmentType == 26) {
            // Voice playback needs no context; it launches from the current activity that
            // AppLifecycleManager knows.
            playVoiceAttachment(attachment);
        } else if (attachmentType == 23) {
            openChatGroup(context, attachment);
        } else if (attachmentType == 41) {
            openMicroCourse(context, attachment);
        } else if (attachmentType == 50) {
            openMeetingNote(context, attachment);
        } else if (attachmentType == 53) {
            openCourseDiscuss(context, attachment);
        }
    }

    /**
     * Opens a book. A local copy is tried only when the book has a non-blank URL and
     * BookOpenHelper says it can open it. Otherwise the book goes to the web viewer, which also
     * happens when the URL is blank.
     */
    public static void openBook(Context context, Attachment attachment) {
        AttBook attBook = attachment.getAtt_book();
        if (attBook == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(attBook.getBookUrl());
        params.setTitle(attBook.getBookTitle());
        params.setShowCloseBtnOnForwardPage(1);
        if (!StringUtil.isBlank(attBook.getBookUrl())) {
            if (BookOpenHelper.canOpenLocally(context, attBook)) {
                BookOpenHelper.openLocally(context, attBook);
            } else {
                openWebViewer(context, params);
            }
        } else {
            openWebViewer(context, params);
        }
    }

    /**
     * openBuildSubjectFolder does nothing for a null payload, so a card without a special resource
     * file opens nothing.
     */
    public static void openSpecialResFile(Context context, Attachment attachment) {
        openBuildSubjectFolder(context, attachment.getAtt_createSpecialResFile());
    }

    /**
     * Routes a course-chat card by its type, checking them in this order. Type 3 with a group
     * opens the group's topics. Type 5 is posted on EventBus for a subscriber to handle. Type 4
     * opens the live course. Any other card with a URL opens in the web viewer. Type 1 without a
     * URL but with a course id shows a course popup.
     */
    public static void openChatCourseItem(Context context, Attachment attachment) {
        AttChatCourse attChatCourse = attachment.getAtt_chat_course();
        if (attChatCourse == null) {
            return;
        }
        boolean isCanAddCourse = false;
        // The caller's role comes from the course chat screen's static info; a teacher there can
        // add courses. With no open course chat, the role defaults to not a teacher.
        ChatCourseInfo chatCourseInfo = CourseChatActivity.chatCourseInfo;
        if (chatCourseInfo != null) {
            isCanAddCourse = chatCourseInfo.isTeacher();
        }
        AttCourseInfo info = attChatCourse.getCourseInfo();
        if (attChatCourse.getType() == 3 && attChatCourse.getGroup() != null) {
            GroupDiscussParm parm = attChatCourse.getGroup();
            recordCourseVisit(context, attChatCourse, isCanAddCourse);
            GroupUtils.openGroupTopicsById(context, parm.getGroupId(), parm.getGroupbbsid(), null);
        } else if (attChatCourse.getType() == 5) {
            EventBus.getDefault().post(new AttChatCourseHolder(attChatCourse));
        } else if (attChatCourse.getType() == 4) {
            // A missing live status is replaced with one set to -1 and written back to the card.
            // openLiveCourse returns early on a null status, so this keeps the tap working and
            // sends it down the general, non-replay path there.
            LiveStatus liveStatus = attChatCourse.getLiveStatus(LiveStatus.class);
            if (liveStatus == null) {
                liveStatus = new LiveStatus();
                liveStatus.setLivestatus(-1);
            }
            attChatCourse.setLiveStatus(liveStatus);
            openLiveCourse(context, attachment);
        } else if (!StringUtil.isBlank(attChatCourse.getUrl())) {
            openChatCourse(context, attChatCourse, isCanAddCourse);
        } else if (attChatCourse.getType() == 1 && info != null && !StringUtil.isBlank(info.getCourseid())) {
            if (isCanAddCourse) {
                // The course info is serialised with Gson, and teachers get the teacher popup
                // while everyone else gets the student popup.
                CoursePopupHelper.showTeacherCourse(context, GsonFactory.getGson().toJson(info));
            } else {
                CoursePopupHelper.showStudentCourse(context, GsonFactory.getGson().toJson(info));
            }
        }
    }

    /**
     * Opens the join screen for a chat group with its id, name and picture list, which that screen
     * reads from the bundle.
     */
    public static void openChatGroup(Context context, Attachment attachment) {
        AttChatGroup attChatGroup = attachment.getAtt_chat_group();
        if (attChatGroup == null) {
            return;
        }
        Intent intent = new Intent(context, JoinChatMiddleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("chatGroupId", attChatGroup.getGroupId());
        bundle.putString("chatGroupName", attChatGroup.getGroupName());
        bundle.putStringArrayList("picList", attChatGroup.getListPic());
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A forwarded chat record card carries only the conversation's name, which is shown.
     */
    public static void openUnitItem(Context context, Attachment attachment) {
        // A card without a chat message payload opens nothing. The dialog's title and button text
        // are fixed, and only the conversation name changes between cards.
        AttChatMessage chatMessage = attachment.getAtt_chat_message();
        if (chatMessage == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setTitleText("聊天记录");
        dialog.setMessage(chatMessage.getConversationName());
        dialog.setOkButton("确定", null);
        dialog.show();
    }

    /**
     * Opens a class QR code card's URL, titled with the course name, in WebAppCommonViewer.
     */
    public static void openQRCode(Context context, Attachment attachment) {
        AttClassQRCodeInfo qrCodeInfo = attachment.getAtt_class_qrcode_info();
        if (qrCodeInfo == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(qrCodeInfo.getUrl());
        params.setTitle(qrCodeInfo.getCourseName());
        params.setShowCloseBtnOnForwardPage(1);
        Intent viewer = new Intent(context, WebAppCommonViewer.class);
        viewer.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            viewer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(viewer);
    }

    /**
     * Passes the group info whole as a Parcelable to the join-group screen. openCourseDiscuss
     * reuses the same screen.
     */
    public static void openGroup(Context context, Attachment attachment) {
        AttGroupInfo attGroupInfo = attachment.getAtt_group();
        if (attGroupInfo == null) {
            return;
        }
        Intent intent = new Intent(context, JoinGroupMiddleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("attGroupInfo", attGroupInfo);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Used for type 18 in openAttachment, and it only delegates to openCloudFile.
     */
    public static void openCloudFileEntry(Context context, Attachment attachment) {
        openCloudFile(context, attachment);
    }

    /**
     * Only folders that carry share info open. Other cloud folders do nothing. The attachment is
     * copied through JSON to build a DalneTiaFile1.
     */
    public static void openCloudFolder(Context context, Attachment attachment) {
        if (attachment.getAtt_cloudFolder() != null) {
            // A JSON round trip copies the folder payload into a DalneTiaFile1, so fields are
            // matched by their JSON names.
            DalneTiaFile1 dalneTiaFile1 = JsonUtil.fromJson(JsonUtil.toJson(attachment.getAtt_cloudFolder()), DalneTiaFile1.class);
            if (dalneTiaFile1.getShareInfo() != null) { //是云盘文件分享的文件夹
                CloudParams params = new CloudParams();
                params.setFolder(dalneTiaFile1);
                // Folder enabling and title clicks are both set to 0, and 20498 is passed as the
                // origin for the cloud service to read.
                params.setFolderEnable(0);
                params.setTitleClickAble(0);
                params.setFrom(20498);
                ARouter.getInstance()
                        .navigation(IDalneTiaService.class)
                        .openFolder(context, params);
            }
        }
    }

    /**
     * The same as openCourse except that it unwraps a MutableContextWrapper first, for callers
     * that do not go through openAttachment.
     */
    public static void openCourseWithBaseContext(Context context, Attachment attachment) {
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        AttCourse course = attachment.getAtt_course();
        if (course == null)
            return;
        // toClazz builds the class from the forwarded settings, and the course opens in the
        // "student" role with the course id, mirror flag and class id taken from it.
        Clazz clazz = toClazz(course.getforwardCourse());
        CourseLoader.openCourse(context, course.getKnowledgeId(), clazz.course.id, clazz.course.isMirror, "student", clazz.id);
    }

    /**
     * openAttachment calls this for type 17 with a context it has already unwrapped. A card
     * without a course payload opens nothing.
     */
    public static void openCourse(Context context, Attachment attachment) {
        AttCourse course = attachment.getAtt_course();
        if (course == null)
            return;
        Clazz clazz = toClazz(course.getforwardCourse());
        CourseLoader.openCourse(context, course.getKnowledgeId(), clazz.course.id, clazz.course.isMirror, "student", clazz.id);
    }

    /**
     * Opens the create-course screen seeded from a course-clone card. The course's id, name, logo
     * and teacher are copied into a Course, and the clone JSON rides along as "cloneData".
     */
    public static void openCourseClone(Context context, Attachment attachment) {
        AttCourseCloneInfo cloneInfo = attachment.getAttCourseCloneInfo();
        Course course = new Course();
        course.id = cloneInfo.getCourseId();
        course.name = cloneInfo.getCourseName();
        course.imageurl = cloneInfo.getCourseLogo();
        course.teacherfactor = cloneInfo.getCourseTeacher();

        CourseCloneJson data = cloneInfo.getCloneJson();

        Intent intent = new Intent(context, CreateCourseActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("cloneData", data);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a course discussion in the same join-group screen that openGroup uses. The viewer's
     * role comes from the course chat's static info and defaults to 4 when no course chat is open.
     * The course and class ids are sent alongside it.
     */
    public static void openCourseDiscuss(Context context, Attachment attachment) {
        AttCourseDiscuss attCourseDiscuss = attachment.getAtt_course_discuss();
        if (attCourseDiscuss == null) {
            return;
        }
        int role = 4;
        ChatCourseInfo chatCourseInfo = CourseChatActivity.chatCourseInfo;
        if (chatCourseInfo != null) {
            role = chatCourseInfo.getRole();
        }

        // The discussion payload is round-tripped through JSON into AttGroupInfo, so the join
        // screen gets the type it reads.
        String marticleJson = JsonUtil.toJson(attCourseDiscuss);
        AttGroupInfo attGroupInfo = JsonUtil.fromJson(marticleJson, AttGroupInfo.class);
        Intent intent = new Intent(context, JoinGroupMiddleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("attGroupInfo", attGroupInfo);
        bundle.putString("courseId", attCourseDiscuss.getCourseId());
        bundle.putString("classId", attCourseDiscuss.getClassId());
        bundle.putInt("role", role);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Opens a lesson's join link under a fixed "join course" title. The card opens nothing when it
     * has no lesson payload or the link is empty.
     */
    public static void openLesson(Context context, Attachment attachment) {
        if (attachment.getAtt_lesson() == null)
            return;
        String surl = attachment.getAtt_lesson().getSurl();
        if (StringUtil.isEmpty(surl))
            return;

        WebViewerParams params = new WebViewerParams();
        params.setTitle("加入课程");
        params.setUrl(surl);
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a data folder shared in a group. A Resource is built with a fixed catalogue id and the
     * folder id used as its cfid, key and id. Its content is a JSON object with cfid, folderName,
     * pid and shareType, and a FolderInfo holds the same fields plus the folder type. GroupUtils
     * then opens it in the owning group, whose id, bbsid and name are copied from the card.
     */
    public static void openDataFolder(Context context, Attachment attachment) {
        if (attachment == null || attachment.getAtt_datafolder() == null) {
            return;
        }
        try {
            AttDataFolder attDataFolder = attachment.getAtt_datafolder();
            Resource resource = new Resource();
            resource.setCataid("100000017");
            resource.setCfid(attDataFolder.getFolderId());
            resource.setKey(attDataFolder.getFolderId() + "");
            resource.setId(attDataFolder.getFolderId() + "");

            //内容content是跳转打开数据文件夹的一个结构。
            JSONObject content = new JSONObject();
            content.put("cfid", attDataFolder.getFolderId());
            content.put("folderName", attDataFolder.getFolderName());
            content.put("pid", attDataFolder.getParentFid());
            //分享类型
            content.put("shareType", attDataFolder.getShareType());
            AttGroup mAttGroup = attDataFolder.getGroupInfo();

            resource.setContent(content.toString());
            FolderInfo folderInfo = new FolderInfo();
            folderInfo.setCfid(attDataFolder.getFolderId());
            folderInfo.setFolderName(attDataFolder.getFolderName());
            folderInfo.setFolderType(attDataFolder.getFolderType());
            folderInfo.setShareType(attDataFolder.getShareType());
            folderInfo.setPid(attDataFolder.getParentFid());
            resource.setContents(folderInfo);

            Group group = new Group();

            group.setId(mAttGroup.getId());
            group.setBbsid(mAttGroup.getBbsId());
            group.setName(mAttGroup.getName());
            GroupUtils.openResourceActivity(context, group, resource, 1, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens a group's share page. The card's share URL is preferred. Without one, the URL is built
     * from the invite code and a parameter string holding the group id; for example, group id 123
     * gives "{circleId:123}".
     */
    public static void openGroupShare(Context context, Attachment attachment) {
        AttGroupInfo groupInfo = attachment.getAtt_group();
        if (groupInfo == null) {
            return;
        }
        String shareLink;
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        if (!StringUtil.isEmpty(groupInfo.getShareUrl())) {
            shareLink = groupInfo.getShareUrl();
        } else {
            //Json传参
            String paramsData = "{circleId:" + groupInfo.getGroupId() + "}";
            shareLink = ApiUrls.checkCircleUrl(groupInfo.getInviteCode(), paramsData);
        }
        params.setUrl(shareLink);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a live-stream card. The steps run in this order. A missing status stops at once. A
     * host with a recording in progress is blocked. A missing description stops the open. During
     * screen casting the stream goes to the cast controller. A deleted stream shows a notice.
     * Status 4 takes the replay path. Every other status opens the stream, after the check that
     * the host is not already streaming on another device.
     */
    public static void openLiveCourse(Context context, Attachment attachment) {
        AttChatCourse chatCourse = attachment.getAtt_chat_course();
        LiveStatus liveStatus = chatCourse.getLiveStatus(LiveStatus.class);
        if (liveStatus == null) {
            return;
        }
        // Status 0 applies only when the current account is the host: a recording in progress
        // (state 1) blocks the open with a toast, which keeps recording and going live from
        // happening together.
        if (liveStatus.getLivestatus() == 0) {
            if (chatCourse.getLiveParams(LiveParams.class) != null) {
                // Concatenating with an empty string makes the host's puid text, so it can be
                // compared with the account's puid string.
                String hostPuid = chatCourse.getLiveParams(LiveParams.class).getPuid() + "";
                String currentPuid = AccountManager.getInstance().getCurrentAccount().getPuid();
                if (TextUtils.equals(hostPuid, currentPuid)) {
                    if (AudioRecordManager.getInstance() != null && AudioRecordManager.getInstance().getState() == 1) {
                        ToastUtils2.show(AppLifecycleManager.getInstance().getApplication(), "有录音正在进行，请稍后再试");
                        return;
                    }
                }
            }
        }
        HashMap description = chatCourse.getDescription();
        if (description == null) {
            return;
        }
        // The description map is turned into JSON here. Each launch path later parses this string
        // back into LiveParams or passes it on as it is.
        String liveJson = GsonFactory.getGson().toJson(description);
        if (liveJson == null) {
            return;
        }

        // While casting, every outcome ends with the return below. A replay (status 4), or a cast
        // mode other than 1, only shows the busy hint. The live currently held by the controller
        // shows a "being watched" notice, and any other live is started on the controller with the
        // card's subtitle.
        if (CastHelper.isCasting()) {
            if (liveStatus.getLivestatus() == 4) {
                CastHelper.showCastBusyHint(context);
                return;
            }
            if (CastHelper.getCastMode() != 1) {
                CastHelper.showCastBusyHint(context);
                return;
            }
            LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
            if (liveParams == null) {
                return;
            }
            // Whether this counts as the same stream depends on LiveParams.equals, compared
            // against the params the live controller holds.
            if (liveParams.equals(LiveManager.getInstance().getLiveController().getLiveParams())) {
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setTitleText("此直播正在观看")
                        .setOkButton(AppContext.getString(com.gartetor.R.string.comment_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                dialog.show();
            } else {
                try {
                    LiveManager.getInstance().getLiveController().startLive(liveParams, chatCourse.getSubTitle());
                } catch (LiveException e) {
                    Logger2.logError("live_tag", e.getMessage());
                }
            }
            return;
        }
        // A deleted stream is checked only after the casting branch, so while casting a deleted
        // stream reaches the controller logic above instead of this notice.
        if (liveStatus.getIsDelete() == 1) {
            CustomerDialog dialog = new CustomerDialog(context);
            dialog.setTitleText("该直播已删除")
                    .setOkButton(AppContext.getString(com.gartetor.R.string.comment_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
            dialog.show();
            return;
        }

        if (liveStatus.getLivestatus() == 4) {
            // Status 4 is the replay path. An ifreview value of 1 refuses replay. A reviewCount of
            // 1 needs an m3u8 URL in the live params before it replays in the player, and any
            // other reviewCount opens the review web page for the stream name.
            if (liveStatus.getIfreview() == 1) {
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setTitleText("此直播不支持回看")
                        .setOkButton(AppContext.getString(com.gartetor.R.string.comment_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                dialog.show();
            } else {
                if (liveStatus.getReviewCount() == 1) {
                    if (chatCourse.getLiveParams(LiveParams.class) != null && chatCourse.getLiveParams(LiveParams.class).getDownUrl() != null) {
                        String url = chatCourse.getLiveParams(LiveParams.class).getDownUrl().getM3u8Url();
                        if (!StringUtil.isEmpty(url)) {
                            try {
                                // Building a JSONObject first makes any description that is not a
                                // JSON object throw before Gson parses it. The catch below
                                // swallows that exception, and nothing opens.
                                JSONObject jObject = new JSONObject(liveJson);
                                LiveParams param = GsonFactory.getGson().fromJson(jObject.toString(), LiveParams.class);
                                if (param != null) {
                                    // An isYunShi value of 1 uses the course LiveLauncher with the
                                    // parsed params. Other values hand the raw JSON to the push
                                    // module's LiveLauncher.
                                    if (param.getIsYunShi() == 1) {
                                        LiveLauncher.launchLive(context, param, chatCourse.getSubTitle());
                                    } else {
                                        app.live.push.LiveLauncher.openLiveDefault(context, liveJson, chatCourse.getSubTitle());
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            CustomerDialog dialog = new CustomerDialog(context);
                            dialog.setTitleText("此直播不支持回看")
                                    .setOkButton(AppContext.getString(com.gartetor.R.string.comment_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                            dialog.show();
                        }
                    } else {
                        CustomerDialog dialog = new CustomerDialog(context);
                        dialog.setTitleText("此直播不支持回看")
                                .setOkButton(AppContext.getString(com.gartetor.R.string.comment_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                        dialog.show();
                    }
                } else {
                    LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
                    if (liveParams != null) {
                        // The review page URL is built from the stream name alone, and the viewer
                        // takes the card's toolbar type.
                        String url = ApiUrls.liveReviewUrl(liveParams.getStreamName());

                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(url);
                        params.setToolbarType(chatCourse.getToolbarType());
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                        intent.putExtra("webViewerParams", params);
                        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode15);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }

            }
        } else {

            // If the live params report a non-zero status in mode type 1 and the host puid is the
            // current account, the stream is refused because it is already being started on
            // another device. The check below repeats that refusal when the card's own status is
            // 1.
            LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
            if (liveParams != null && liveParams.getLivestatus() != 0
                    && liveParams.getModeType() == 1) {
                if (StringUtil.isEqual("" + liveParams.getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitleText("你正在其他设备开启直播");
                    dialog.setOkButton(AppContext.getString(com.gartetor.R.string.comment_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    return;
                }
            }

            if (liveStatus.getLivestatus() == 1 && liveParams != null
                    && StringUtil.isEqual("" + liveParams.getPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setTitleText("你正在其他设备开启直播");
                dialog.setOkButton(AppContext.getString(com.gartetor.R.string.comment_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                return;
            }

            // Inside the chat screen, opening is handed to a subscriber through an EventBus
            // ChatCourseSendParams event that carries the JSON, the card and the status. Elsewhere
            // the stream is launched directly.
            if (context instanceof ChattingActivity) {    //在聊天界面跳转到直播
                ChatCourseSendParams courseSendParams = new ChatCourseSendParams(context, liveJson, chatCourse, liveStatus.getLivestatus());
                EventBus.getDefault().post(courseSendParams);
            } else { //不在聊天界面
                try {

                    JSONObject jObject = new JSONObject(liveJson);
                    LiveParams param = GsonFactory.getGson().fromJson(jObject.toString(), LiveParams.class);
                    if (param != null) {
                        if (param.getIsYunShi() == 1) {
                            LiveLauncher.launchLive(context, param, chatCourse.getSubTitle());
                        } else {
                            app.live.push.LiveLauncher.openLiveFromJson(context, liveJson, chatCourse.getSubTitle());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Passes the card's map location under "mapLocation" to the map screen.
     */
    public static void openMapLocation(Context context, Attachment attachment) {
        Intent intent = new Intent(context, ShowLocationMapActivity.class);
        intent.putExtra("mapLocation", attachment.getAtt_map_location());
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    public static void openExam(Context context, Attachment attachment) {
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        AttCourseCeyan attExam = attachment.getAtt_course_ceyan();
        String url = attExam.getUrl();
        if (TextUtils.isEmpty(url)) return;

        ExamEncryptHelper helper = ((ExamEncryptHelper) null).getInstance();
        // context is reassigned above, so it is not effectively final and the anonymous callback
        // cannot capture it. This copy gives the callback a capturable reference.
        Context examContext = context;
        helper.fetchEncrypt(context, url, new ExamEncryptHelper.Callback() {
            @Override
            public void onStart() {
                helper.showLoading(examContext);
            }

            @Override
            public void onError(String error) {
                openCeyanUrl(examContext, url, attExam);
                helper.hideLoading();
            }

            @Override
            public void onSuccess(String examEnc) {
                // Appending with "&" means the quiz URL is expected to already contain a query
                // part.
                openCeyanUrl(examContext, url + "&examEnc=" + examEnc, attExam);
                helper.hideLoading();
            }
        });
    }

    public static void openCeyanUrl(Context context, String url, AttCourseCeyan attExam) {
        openWebCommonViewer(context, url, attExam);
    }

    /**
     * Opens a quiz URL in WebAppCommonViewer with the quiz card's toolbar type.
     */
    public static void openWebCommonViewer(Context context, String url, AttCourseCeyan attExam) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        params.setToolbarType(attExam.getToolbarType());
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a subject at its chapter. ChapterUrlResolver may rewrite the chapter link, and a null
     * result falls back to the raw link. The toolbar type uses the same fallback to the
     * use-client-tool setting as openSubject.
     */
    public static void openSubjectChapter(Context context, Attachment attachment) {
        AttSubject attSubject = attachment.getAtt_subject();
        if (attSubject == null
                || attSubject.getSettings() == null) {
            return;
        }

        String link = attSubject.getChapterLink();
        String url = ChapterUrlResolver.resolveChapterUrl(attachment, link);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url == null ? link : url);
        params.setTitle(attSubject.getChapterTitle());
        int toolType = attSubject.getSettings().getToolbarType();
        if (toolType == 0) {
            toolType = attSubject.getSettings().getUseClientTool();
        }
        if (toolType == 0) {
            params.setToolbarType(0);
        }
        params.setUseClientTool(toolType);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Cloud image previews go through openImagePreview, which returns early for a blank URL.
     */
    public static void openCloudPreview(Context context, String url, DalneTiaFile1 dalneTiaFile1) {
        openImagePreview(context, url, dalneTiaFile1);
    }


    /**
     * Returns VoiceHelper's playing index when the given attachment is the clip now playing. It
     * returns 0 for a null attachment or when a different clip is playing.
     */
    public static int findPlayingVoiceIndex(Attachment attachmentToPlay) {
        if (attachmentToPlay != null && isPlayingVoice(attachmentToPlay.getAtt_voice())) {
            return VoiceHelper.getInstance().getPlayingIndex();
        }
        return 0;
    }

    /**
     * Decides whether a voice clip is the one VoiceHelper is playing. Nothing is playing when
     * there is no playing attachment or it has no voice payload. A clip with both object ids blank
     * is a local recording and matches by local path. Every other clip must match on both
     * objectId2 and objectId; for example, a clip ("k1","o1") matches a playing ("k1","o1") but
     * not ("k1","o2").
     */
    private static boolean isPlayingVoice(AttVoice attVoiceToPlay) {
        Attachment ctxAttachment = VoiceHelper.getInstance().getPlayingAttachment();
        AttVoice ctxAtt = ctxAttachment == null ? null : ctxAttachment.getAtt_voice();
        if (ctxAtt == null) {
            return false;
        }
        //本地录制的语音文件
        if (StringUtil.isBlank(attVoiceToPlay.getObjectId2())
                && StringUtil.isBlank(attVoiceToPlay.getObjectId())
                && StringUtil.isEqual(attVoiceToPlay.getLocal_Path(), ctxAtt.getLocal_Path())) {
            return true;
        }
        return StringUtil.isEqual(attVoiceToPlay.getObjectId2(), ctxAtt.getObjectId2())
                && StringUtil.isEqual(attVoiceToPlay.getObjectId(), ctxAtt.getObjectId());
    }

    /**
     * Replaces the shared provider for every later playVoice call, including calls from other
     * screens.
     */
    public static void setVoiceListProvider(ViewAttachmentNewVoice.VoiceListProvider voiceListProvider) {
        AttachmentOpener.voiceListProvider = voiceListProvider;
    }

    /**
     * Voice playback takes one of three routes. When screen casting is active (cast state 1), the
     * single clip goes to the cast SDK. When the tapped clip is the one playing, playback is paused.
     * Otherwise the provider's list is played, starting at the matching entry.
     */
    public static void playVoice(Attachment attachmentToPlay, AudioPlayerFloatWindow.Theme theme) {
        AttVoice attVoiceToPlay = attachmentToPlay.getAtt_voice();
        if (attVoiceToPlay == null) {
            return;
        }

        // Cast state 1 sends only the tapped clip to the cast SDK, as a one-item list starting at
        // index 0, and never touches local playback.
        if (ClassCastScreenManager.getInstance().getCastState() == 1) {
            List<MediaData> mediaDataList = new ArrayList<>();
            String url = ApiUrls.audioStatusUrl(attVoiceToPlay.getObjectId2());
            // The token type and account fid must be set before getToken is called below, so the
            // mirror URL carries the token that matches this clip.
            TokenManager.getInstance().setTokenType(attVoiceToPlay.getIsMirror());
            TokenManager.getInstance().setAccountFid(attVoiceToPlay.getFid());
            if (attVoiceToPlay.getIsMirror() == 1) {
                String yunpan = MirrorResolver.resolveYunPanUrl(attVoiceToPlay.getFid(), attVoiceToPlay.getIsMirror(), attVoiceToPlay.getMirrorConfig());
                url = CloudUrls.getMediaInfoUrl(yunpan, AccountManager.getInstance().getCurrentAccount().getPuid(),
                        "", attVoiceToPlay.getObjectId2(), TokenManager.getInstance().getToken());
            }

            MediaData mediaData = new MediaData(null, url, attVoiceToPlay.getFileTitle());
            mediaData.setObjectId(attVoiceToPlay.getObjectId2());
            // The clip length in seconds becomes milliseconds, and the 1000L keeps the product a
            // long; for example, a 12 s clip gives 12000.
            mediaData.setDuration(attVoiceToPlay.getVoiceLength() * 1000L);
            mediaDataList.add(mediaData);
            SdkManager.getInstance().playList(AppLifecycleManager.getInstance().getCurrentActivity(),
                    mediaDataList, 0);
        } else if (isPlayingVoice(attVoiceToPlay)) {
            // Tapping the clip that is already playing pauses it instead of restarting it.
            VoiceHelper.getInstance().pause();
        } else {
            List<Attachment> attachments = null;
            int ctxIndex = 0;
            if (voiceListProvider != null) {
                attachments = voiceListProvider.getVoiceList();
                if (attachments != null && !attachments.isEmpty()) {
                    for (int i = 0; i < attachments.size(); i++) {
                        AttVoice v = attachments.get(i).getAtt_voice();
                        // The match key depends on what the tapped clip has: objectId2 when it is
                        // set, otherwise objectId, otherwise the local path. An empty local path
                        // never matches. The first match sets the start index; for example,
                        // tapping the clip with objectId2 "k2" in the list [k1, k2, k3] starts at
                        // index 1. With no match, playback starts at index 0.
                        if (!StringUtil.isEmpty(attVoiceToPlay.getObjectId2()) ?
                                StringUtil.isEqual(attVoiceToPlay.getObjectId2(), v.getObjectId2()) :
                                (!StringUtil.isEmpty(attVoiceToPlay.getObjectId()) ?
                                        StringUtil.isEqual(attVoiceToPlay.getObjectId(), v.getObjectId()) :
                                        !StringUtil.isEmpty(attVoiceToPlay.getLocal_Path()) &&
                                                StringUtil.isEqual(attVoiceToPlay.getLocal_Path(), v.getLocal_Path()))) {
                            ctxIndex = i;
                            break;
                        }
                    }
                }
            }

            // Only a null list is replaced by a one-item list of the tapped clip; an empty but
            // non-null list from the provider is passed on as it is.
            if (attachments == null) {
                attachments = new ArrayList<>();
                attachments.add(attachmentToPlay);
                ctxIndex = 0;
            }


            // playVoice takes no context, so the player is attached to whichever activity
            // AppLifecycleManager reports as current.
            VoiceHelper.getInstance().play(AppLifecycleManager.getInstance().getCurrentActivity(), attachments, ctxIndex, theme);
        }
    }

    /**
     * Builds a Resource from a subject card, and only types 3 to 6 with a subject payload produce
     * one. Each type gets its own catalogue id and name, with type 3 taking the last branch. The
     * key is the settings' aid, and the content is the settings serialised as JSON. Any exception,
     * including malformed otherConfig JSON, gives null.
     */
    public static Resource toResource(Attachment attachment) {
        int attachmentType = attachment.getAttachmentType();
        if ((attachmentType == 3
                || attachmentType == 4
                || attachmentType == 5
                || attachmentType == 6) != true)
            return null;
        AttSubject attSubject = attachment.getAtt_subject();
        if (attSubject == null)
            return null;

        try {
            Resource resource = new Resource();
            if (attachment.getAttachmentType() == 6) {//期刊
                resource.setCataid("100000006");
                resource.setCataName("期刊");
            } else if (attachment.getAttachmentType() == 4) {//报纸
                resource.setCataid("100000005");
                resource.setCataName("报纸");
            } else if (attachment.getAttachmentType() == 5) {//网络阅读
                resource.setCataid("100000008");
                resource.setCataName("网络阅读");
            } else {
                resource.setCataid("100000001");
                resource.setCataName("专题");
            }
            resource.setKey(attSubject.getSettings().getAid());
            // The settings are serialised and reparsed into a JSONObject so that otherConfig can
            // be replaced below.
            JSONObject settings = new JSONObject(GsonFactory.getGson().toJson(attSubject.getSettings()));
            String otherConfig = attSubject.getSettings().getOtherConfig();
            // otherConfig holds JSON as a string. A non-empty value is replaced by the parsed
            // object, so "{\"a\":1}" ends up nested as {"a":1}, and an empty value removes the
            // key.
            if (StringUtil.isEmpty(otherConfig))
                settings.remove("otherConfig");
            else
                settings.put("otherConfig", new JSONObject(otherConfig));

            resource.setContent(settings.toString());
            return resource;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up a cloud image's download details and previews it. The lookup result is observed
     * with the context as lifecycle owner, so a context that is not a LifecycleOwner does nothing.
     * Loading updates are skipped, a success with data opens the preview from the object's http
     * URL, and a failure shows the result's error.
     */
    public static void openCloudObject(final Context context, final DalneTiaFile1 dalneTiaFile1) {
        if (context instanceof LifecycleOwner) {
            ((DalneTiaService) null).getInstance()
                    .getCloudObjectByFid(dalneTiaFile1.getResid(),
                            dalneTiaFile1.getObjectId(), dalneTiaFile1.getFid(),
                            dalneTiaFile1.getIsMirror(), dalneTiaFile1.getMirrorConfig())
                    .observe((LifecycleOwner) context, new Observer<Resource2<CloudObject>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudObject> resource) {
                            if (resource == null || resource.isLoading()) {
                                return;
                            }
                            if (resource.isSuccess()) {
                                CloudObject cloudObject = resource.data;
                                if (cloudObject != null) {
                                    openCloudPreview(context, cloudObject.getHttp(), dalneTiaFile1);
                                }
                            } else {
                                resource.showError();
                            }
                        }
                    });
        }
    }

    /**
     * Builds a Clazz from forwarded course settings. Only the first entry of the course data list
     * is used, so an empty list throws IndexOutOfBoundsException. The class's id, bbsid, chat id,
     * retire, start and state values are copied from the settings.
     */
    public static Clazz toClazz(ForwardSetting fs) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        ForwardCourse forwardcourse = fs.getCourse().getData().get(0);
        course.id = forwardcourse.getId();
        course.imageurl = forwardcourse.getImageurl();
        course.name = forwardcourse.getName();
        course.teacherfactor = forwardcourse.getTeacherfactor();
        clazz.course = course;
        clazz.id = fs.getId();
        clazz.bbsid = fs.getBbsid();
        clazz.chatid = fs.getChatid();
        clazz.isretire = fs.getIsretire();
        clazz.isstart = fs.isstart();
        clazz.state = fs.getState();
        return clazz;
    }

    /**
     * Rewrites an intent that names a fragment class so that it starts FragmentContainerActivity
     * in the same package, and the fragment's class name moves into the "fragment" extra. For
     * example, an intent for pkg/.FooFragment starts pkg/FragmentContainerActivity with
     * fragment=...FooFragment. An intent without a component throws IllegalArgumentException.
     */
    public static void startFragmentIntent(Context context, Intent intent) {
        if (context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens one cloud image in the topic image viewer. A blank URL opens nothing. The preview
     * config sets edit, show options and origin-only display to 1, and the image object is told to
     * load from its URL and carries the file's name, object id and resource id.
     */
    public static void openImagePreview(Context context, String url, DalneTiaFile1 dalneTiaFile1) {
        if (StringUtil.isBlank(url)) {
            return;
        }
        TopicImage topicImage = new TopicImage();
        PreviewConfig config = new PreviewConfig();
        ImageObject imageObject = new ImageObject();

        config.setEdit(1);
        config.setShowOpt(1);
        config.setJustShowOriginImg(1);

        imageObject.setNeedLoadUrl(1);
        imageObject.setPreviewName(dalneTiaFile1.getName());
        imageObject.setObjectId(dalneTiaFile1.getObjectId());
        imageObject.setResId(dalneTiaFile1.getResid());
        topicImage.setImageObject(imageObject);
        topicImage.setConfig(config);

        int screenWidth = DisplayUtils.getScreenWidth(context);
        int screenHeight = DisplayUtils.getScreenHeight(context);
        // The thumbnail URL is built for the screen size, with the height passed before the width,
        // while the full URL stays the original image.
        topicImage.setLitimg(ImageUrlUtils.buildPreviewUrl(url, screenHeight, screenWidth));
        topicImage.setImgUrl(url);

        ArrayList<TopicImage> topicImages = new ArrayList<>();
        topicImages.add(topicImage);
        // A single-item list is shown from index 0, and the final true argument is passed to the
        // viewer's item-animation launcher.
        TopicImageViewerActivity.startWithItemsAnim(context, topicImages, 0, true);
    }

    /**
     * Opens the build-subject-folder screen for a special-resource folder. A fixed catalogue id,
     * the folder's content, its creator as owner and a cfid of -1L are filled in. A null folder
     * opens nothing.
     */
    public static void openBuildSubjectFolder(Context context, AttBuildSubjectFolder attBuildSubjectFolder) {
        if (attBuildSubjectFolder != null) {
            Resource res = new Resource();
            res.setCataid("100000017");
            res.setContent(attBuildSubjectFolder.getContent());
            res.setOwner(attBuildSubjectFolder.getCreatorId());
            res.setCfid(-1L);
            BuildSubjectFolderActivity.launch(context, res);
        }
    }

    /**
     * Meetings open by their meeting ID through MeetingOpener, and a null meeting opens nothing.
     */
    public static void openMeeting(Context context, AttMeeting mMeeting) {
        if (mMeeting == null) {
            return;
        }
        MeetingOpener.openMeetingById(context, mMeeting.getMeetingID());
    }
}
