/*
 * Maps fixed string keys to Class objects, and keeps a second list of selected keys; both are
 * filled once, when the JVM initializes this class. The first static block fills the shared
 * protocolClasses map. findClass looks a key up in that map, and classMap hands out the map object
 * itself, so both see the same entries and any change a caller makes through classMap. The second
 * static block fills protocolNames, which listNames returns as the same list object. Each of the
 * twenty names in that list is also a key in the map, so findClass resolves every listed name to a
 * class.
 */
package com.elnoren.mobile.webapp.table;

import com.elnoren.mobile.webapp.jsprotocal.resource.ClientRecentRecordStatusJsExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Declared final, so the table cannot be changed by subclassing. Its contents live in public
 * static fields instead, so every instance, and any code that can reach this class, shares one map
 * and one list.
 */
public final class ProtocolTable_Impl implements ProtocolTable {
    /**
     * Shared lookup table from an exact key string to a Class object. It is created empty here and
     * filled by the static block that follows; the field initializer runs before that block in
     * textual order, so the map exists before the first put. A HashMap keeps one value per key, so
     * putting a key that is already present replaces the earlier class instead of adding a second
     * mapping. Iteration over the map follows hash order, not the order of the put calls below.
     */
    public static HashMap<String, Class<?>> protocolClasses = new HashMap<String, Class<?>>();
    static {

        // The static block runs once, when the JVM initializes this class, and the JVM finishes it
        // before any thread can call findClass or classMap, so those methods never see a
        // half-built map. Each X.class literal loads the named class without running that class's
        // static initializer. If any one of them cannot be loaded, initialization of
        // ProtocolTable_Impl fails and the class stays unusable afterwards. Worked case: after
        // this line, findClass("CLIENT_TOOLBAR_TYPE") returns the ToolbarProtocol class.
        protocolClasses.put("CLIENT_TOOLBAR_TYPE", app.client.mobile.webapp.protocol.page.ToolbarProtocol.class);
        protocolClasses.put("CLIENT_OPEN_SCHEDULE", app.webapp.jsbridge.actions.OpenScheduleAction.class);
        protocolClasses.put("CLIENT_OPEN_LIVE", app.web.protocol.audio.OpenLiveProtocol.class);
        protocolClasses.put("CLIENT_SELECT_CLOUDRES", app.webapp.dalnetia.SelectCloudResProtocol.class);
        protocolClasses.put("CLIENT_WRITE_COMMENT", app.group.protocol.WriteCommentProtocol.class);
        protocolClasses.put("CLIENT_STATUS_BAR_HEIGHT", app.client.mobile.webapp.protocol.common.StatusBarHeightProtocol.class);
        // Keys are matched by String.equals on the whole string. CLIENT_UPLOAD_MEDIA_PROGRESS here
        // and CLIENT_UPLOAD_MEDIA_DATA further down are therefore independent entries, and a
        // lookup of their shared prefix CLIENT_UPLOAD_MEDIA finds neither and returns null.
        protocolClasses.put("CLIENT_UPLOAD_MEDIA_PROGRESS", app.bridge.note.UploadMediaProgressExecutor.class);
        protocolClasses.put("CLIENT_OPEN_WIFIPUNCHCLOCK", app.webapp.jsbridge.actions.OpenWifiPunchClockAction.class);
        protocolClasses.put("CLIENT_CUSTOM_MENU", app.webapp.protocol.CustomMenuProtocol.class);
        protocolClasses.put("CLIENT_OPEN_COURSE_CHAPTER", app.webapp.bridge2.CourseChapterProtocol.class);
        protocolClasses.put("ZHUANTI_TURN_PAGE", app.client.mobile.webapp.protocol.special.FeatureFlags.class);
        // CLIENT_PROJECTOR_FILE is one of the keys also added to protocolNames. So are
        // COURSE_STOP_PROJECTOR, CLIENT_BEGIN_PROJECTOR, COURSE_START_PROJECTOR and
        // CLIENT_STOP_PROJECTOR. Renaming any of these keys here without changing the list would
        // leave listNames returning a name that findClass no longer resolves.
        protocolClasses.put("CLIENT_PROJECTOR_FILE", app.screencast.js.ProjectorFileExecutor.class);
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_USAGELOG", app.client.mobile.webapp.protocol.contacts.BookStorage.class);
        protocolClasses.put("CLIENT_SCREEN_CAST_EVENT", app.screencast.js.ScreenCastEventExecutor.class);
        protocolClasses.put("CLIENT_THIRD_LOGIN", d.g.w.t2.c0.login.ThirdLogin.class);
        protocolClasses.put("CLIENT_LOGIN_STATUS", d.g.w.t2.c0.login.LoginStatus.class);
        protocolClasses.put("CLIENT_OUTPUT_CHAPTER", app.webapp.protocol2.OutputChapterProtocol.class);
        protocolClasses.put("CLIENT_CXMEETING", app.bridge.meeting.MeetingJoinHandler.class);
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_COLLECTION", app.webapp.protocol2.OpenUserCollectionProtocol.class);
        protocolClasses.put("CLIENT_ATTACHMENT_SELECTED", app.client.mobile.webapp.protocol.course.AttachmentSelectedProtocol.class);
        // This key is stored with the spelling CLINET_SELECT_PERSON, and lookups compare every
        // character. A caller must pass exactly that text to get SelectPersonProtocol back. If the
        // key text here changes, findClass returns null for callers that still use the old text.
        protocolClasses.put("CLINET_SELECT_PERSON", app.client.mobile.webapp.protocol.contacts.SelectPersonProtocol.class);
        protocolClasses.put("CLIENT_LOGOUT", d.g.w.t2.c0.login.Logout.class);
        protocolClasses.put("CLIENT_OPEN_GROUP", app.group.protocol.OpenGroupProtocol.class);
        protocolClasses.put("CLIENT_OPEN_TEACH_PLAN", app.client.mobile.webapp.protocol.course.OpenTeachPlanProtocol.class);
        protocolClasses.put("CLIENT_DISMISS_MESSAGE", app.client.mobile.webapp.protocol.common.ToastUtils2.class);
        protocolClasses.put("CLIENT_TOOLBAR_COLOR", app.client.mobile.webapp.protocol.page.CustomToolbarColorProtocol.class);
        protocolClasses.put("CLIENT_SCREEN_STATE", app.client.mobile.webapp.protocol.page.ScreenStateProtocol.class);
        protocolClasses.put("CLIENT_PHOTO_OCR", app.webapp.jsbridge.features.OpenPhotoOcrAction.class);
        protocolClasses.put("CLIENT_SAFE_FLAGS", app.webapp.bridge.SafeFlagsProtocol.class);
        protocolClasses.put("CLIENT_DISPLAY_MESSAGE", app.client.mobile.webapp.protocol.common.DisplayMessageProtocol.class);
        protocolClasses.put("CLIENT_OPEN_TOPIC", app.group.protocol.TopicOpenProtocol.class);
        // CLIENT_MEETING_RECORD_ACTIONS is also added to protocolNames, so it is both resolvable
        // through findClass and reported by listNames.
        protocolClasses.put("CLIENT_MEETING_RECORD_ACTIONS", app.bridge.meeting.DeprecatedRecordActionsHandler.class);
        protocolClasses.put("CLIENT_UPDATE_RESOURCE", app.webapp.protocol2.UpdateResourceProtocol.class);
        protocolClasses.put("CLIENT_STUDENT_SHOW", app.screencast.js.StudentShowExecutor.class);
        protocolClasses.put("CLIENT_APP_SUBSCRIPTION_STATUS", app.webapp.protocol2.AppSubscriptionStatusProtocol.class);
        protocolClasses.put("CLIENT_OPEN_GET_FLOATSTATE", app.client.mobile.webapp.protocol.special.GetFloatStateProtocol.class);
        protocolClasses.put("CLIENT_OPEN_GROUPLIST", app.group.protocol.OpenGroupListProtocol.class);
        protocolClasses.put("CLIENT_VIDEO_PLAYER", app.web.protocol.audio.VideoPlayerProtocol.class);
        protocolClasses.put("CLIENT_USER_SUBJECTS", app.client.mobile.webapp.protocol.special.UserSubjectsProtocol.class);
        protocolClasses.put("CLIENT_WEB_LIFECYCLE", app.client.mobile.webapp.protocol.page.WebLifecycleProtocol.class);
        protocolClasses.put("CLIENT_TOP_RECENT_RECORD", app.webapp.protocol2.RecentRecordProtocol.class);
        protocolClasses.put("CLIENT_CHAPTER_OPTION", app.webapp.bridge2.ChapterOptionProtocol.class);
        // CLIENT_TEACHER_OPEN_WORKOREXAM is another key that also appears in protocolNames.
        // Removing this put would break the rule that every listed name maps to a class.
        protocolClasses.put("CLIENT_TEACHER_OPEN_WORKOREXAM", app.exam.protocol.TeacherWorkDeprecatedProtocol.class);
        protocolClasses.put("CLIENT_SCREEN_RECORDER_STATUS", app.screencast.js.ScreenRecorderStatusExecutor.class);
        protocolClasses.put("CLIENT_SUBSCRIPTION_MARKET", app.webapp.jsbridge.actions.OpenSubscriptionMarketAction.class);
        protocolClasses.put("CLIENT_AUDIO_RECORD", app.web.protocol.audio.AudioRecordProtocol.class);
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_FOCUSON", app.client.mobile.webapp.protocol.contacts.OpenFocusOnProtocol.class);
        protocolClasses.put("CLIENT_TOOLBAR_TITLE", app.client.mobile.webapp.protocol.page.ToolbarTitleProtocol.class);
        protocolClasses.put("CLIENT_OPEN_EDITOR_COMMON_PANNEL", app.webbridge.editor.EditorPanelPlugin.class);
        protocolClasses.put("CLIENT_WEBPAGE_INFOLDER", app.client.mobile.webapp.protocol.special.WebpageInFolderProtocol.class);
        protocolClasses.put("CLIENT_FILEINPUTTYPE", app.webapp.protocol.FileInputTypeProtocol.class);
        protocolClasses.put("CLIENT_OPEN_VIDEO_EDIT", app.group.protocol.OpenVideoEditProtocol.class);
        protocolClasses.put("CLIENT_EXIT_LEVEL", app.webapp.protocol.ExitLevelProtocol.class);
        protocolClasses.put("CLIENT_SHAKE_STATUS", app.screencast.js.ShakeStatusExecutor.class);
        protocolClasses.put("CLIENT_CHAPTER_TRANSFOR", app.client.mobile.webapp.protocol.message.ChapterTransformProtocol.class);
        protocolClasses.put("CLIENT_CUSTOM_STATUSBAR", app.webapp.protocol.CustomStatusBarProtocol.class);
        protocolClasses.put("CLIENT_EXAM_LIVE_CONTROL", app.exam.protocol.LiveControlProtocol.class);
        protocolClasses.put("CLIENT_SEAT_RESERVE_SIGN_IN", app.client.mobile.webapp.protocol.common.SeatReserveSignInProtocol.class);
        protocolClasses.put("CLIENT_ANDROID_BACK_INTERCEPT", app.webapp.bridge.AndroidBackInterceptProtocol.class);
        protocolClasses.put("CLIENT_BARCODE_SCANNER", app.webapp.bridge.BarcodeScannerProtocol.class);
        protocolClasses.put("CLIENT_CREATE_SPECIAL", app.client.mobile.webapp.protocol.special.CreateSpecialProtocol.class);
        protocolClasses.put("CLIENT_WEB_EXTRAINFO", app.webapp.protocol.WebExtraInfoProtocol.class);
        // CLIENT_POST_DATAINFO is listed in protocolNames as well. Traced through both tables,
        // findClass("CLIENT_POST_DATAINFO") returns DeprecatedProtocol, and the same string is the
        // fourth element, index 3, of listNames().
        protocolClasses.put("CLIENT_POST_DATAINFO", app.webapp.bridge.DeprecatedProtocol.class);
        protocolClasses.put("CLIENT_SHOW_KEYBOARD", app.webapp.bridge.ShowKeyboardProtocol.class);
        protocolClasses.put("CLIENT_OPEN_LIVE_NATIVEUI", app.web.protocol.audio.LiveNativeUiProtocol.class);
        protocolClasses.put("CLIENT_CONTROL_FLOATSHOW", app.client.mobile.webapp.protocol.special.ControlFloatShowProtocol.class);
        protocolClasses.put("CLIENT_WRITE_TOPIC", app.group.protocol.WriteTopicProtocol.class);
        protocolClasses.put("CLIENT_OPEN_CONTACTS", app.bridge.contacts.OpenContactsProtocol.class);
        protocolClasses.put("CLIENT_OTHERS_LOGIN", d.g.w.t2.c0.login.OtherLogin.class);
        protocolClasses.put("CLIENT_OPEN_NOTICE_LIST", app.client.mobile.webapp.protocol.message.OpenNoticeListProtocol.class);
        protocolClasses.put("CLIENT_BACK_HOME", app.webapp.protocol.BackHomeProtocol.class);
        // Not every key starts with CLIENT_. FORWORD_COURSE_INFO here, ZHUANTI_TURN_PAGE above and
        // the COURSE_*_PROJECTOR keys are stored with their own prefixes, because nothing in this
        // table adds or strips a prefix before lookup.
        protocolClasses.put("FORWORD_COURSE_INFO", app.client.mobile.webapp.protocol.course.ForwardCourseInfoProtocol.class);
        protocolClasses.put("CLIENT_FULL_SCREEN", app.client.mobile.webapp.protocol.page.FullScreenProtocol.class);
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER", app.client.mobile.webapp.protocol.contacts.OpenAboutUserProtocol.class);
        protocolClasses.put("CLIENT_OPEN_CREATE_TOPIC", app.group.protocol.OpenCreateTopicProtocol.class);
        protocolClasses.put("CLIENT_REPLY_MINE", app.group.protocol.ReplyMineProtocol.class);
        protocolClasses.put("CLIENT_OPEN_CURRICULUM", app.webapp.protocol.CurriculumProtocol.class);
        // Lookups are case-sensitive. findClass("CLIENT_LOGIN") returns the ClientLogin class,
        // while findClass("client_login") returns null because every key put here is upper case.
        protocolClasses.put("CLIENT_LOGIN", d.g.w.t2.c0.login.ClientLogin.class);
        protocolClasses.put("CLIENT_RESCOMMENT_EDIT", app.client.mobile.webapp.protocol.special.ResCommentEditProtocol.class);
        protocolClasses.put("CLIENT_EXIT_COURSE", app.client.mobile.webapp.protocol.course.ExitCourseProtocol.class);
        protocolClasses.put("CLIENT_SPEED_LESSON_AUDIO_STATUS", app.webapp.protocol.live.AudioStatusProtocol.class);
        protocolClasses.put("CLIENT_GET_RECOMMEND_CONFIG", app.client.mobile.webapp.protocol.recommend.GetRecommendConfigProtocol.class);
        protocolClasses.put("CLIENT_OPEN_MYLESSONRES", app.webapp.bridge2.MyLessonResProtocol.class);
        protocolClasses.put("CLIENT_OPEN_REMIND", app.client.mobile.webapp.protocol.OpenRemindProtocol.class);
        protocolClasses.put("CLIENT_REMOVE_RES", app.webapp.protocol2.RemoveResProtocol.class);
        protocolClasses.put("CLIENT_DEL_RECENTLY", app.webapp.protocol2.RecentDeleteProtocol.class);
        protocolClasses.put("CLIENT_SWIPE_EXIT", app.webapp.protocol.SwipeExitProtocol.class);
        protocolClasses.put("CLIENT_OPEN_COOPERATE_NOTE_FOLDER", app.bridge.note.OpenCooperateNoteFolderExecutor.class);
        protocolClasses.put("CLIENT_GET_IP", app.client.mobile.webapp.protocol.common.PreferenceUtils.class);
        protocolClasses.put("CLIENT_CONTROL_VOICE_LIVE", app.web.protocol.audio.DalviFenProtocol.class);
        protocolClasses.put("CLIENT_VOICE_LIVE_STATUS", app.webapp.protocol.live.DalviFenStatusProtocol.class);
        protocolClasses.put("CLIENT_GET_FRIEND_INFO", app.client.mobile.webapp.protocol.contacts.GetFriendInfoProtocol.class);
        // The value here uses the imported simple name. It denotes the same class as its full
        // package path would, so the choice of form has no effect on lookup.
        protocolClasses.put("CLIENT_RECENT_RECORD_STATUS", ClientRecentRecordStatusJsExecutor.class);
        protocolClasses.put("CLIENT_INTERNATIONAL_PHONE", app.client.mobile.webapp.protocol.common.EditorEventListener.class);
        protocolClasses.put("CLIENT_OPEN_CLASSICAL_COURSE", app.webapp.bridge2.ClassicalCourseProtocol.class);
        protocolClasses.put("CLIENT_PREVIEW_IMAGES", app.webapp.bridge.PreviewImagesProtocol.class);
        protocolClasses.put("CLIENT_OPEN_RES", app.webapp.dalnetia.OpenResProtocol.class);
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_TOPICS", app.group.protocol.OpenUserTopicsProtocol.class);
        protocolClasses.put("CLIENT_BOOKS_ON_SHELF", app.client.mobile.webapp.protocol.book.BooksOnShelfProtocol.class);
        protocolClasses.put("CLIENT_FORCE_ORIENTATION", app.webapp.bridge.ForceOrientationProtocol.class);
        protocolClasses.put("CLIENT_OPEN_TEACHER_TASK_LIST", app.client.mobile.webapp.protocol.course.OpenTeacherTaskListProtocol.class);
        protocolClasses.put("CLIENT_COURSE_SHARED_LIB", app.webapp.bridge2.CourseSharedLibProtocol.class);
        protocolClasses.put("CLIENT_NOTE_CHECK_DRAFT", app.bridge.note.NoteDraftCheckHandler.class);
        protocolClasses.put("CLIENT_MEDIA_SCREEN_CAST", app.screencast.js.MediaScreenCastExecutor.class);
        protocolClasses.put("CLIENT_SAVE_IMAGE", app.client.mobile.webapp.protocol.contacts.SaveImageProtocol.class);
        protocolClasses.put("CLIENT_CUSTOM_TOPBTN", app.client.mobile.webapp.protocol.page.AccountManager2.class);
        protocolClasses.put("CLIENT_OPEN_ATTENDANCE_STATISTICS", app.webapp.jsbridge.actions.OpenAttendanceStatisticsAction.class);
        protocolClasses.put("CLIENT_OPEN_PACKET", app.webapp.jsbridge.features.OpenRedPacketAction.class);
        // CLIENT_VIDEO_PLAYER and this CLIENT_VIDEO_PLAYER_EXTEND key map to two separate classes.
        // A lookup with the shorter key never returns this entry, and this key never returns the
        // other.
        protocolClasses.put("CLIENT_VIDEO_PLAYER_EXTEND", app.web.protocol.audio.VideoPlayerExtendProtocol.class);
        protocolClasses.put("CLIENT_SPEECH_RECOGNIZER", app.client.mobile.webapp.protocol.tools.SpeechRecognizerProtocol.class);
        protocolClasses.put("CLIENT_OPEN_DISCUSS_TASK", app.client.mobile.webapp.protocol.course.OpenDiscussTaskProtocol.class);
        protocolClasses.put("CLIENT_AUDIO_STATE", app.web.protocol.audio.AudioStateProtocol.class);
        protocolClasses.put("CLIENT_UPDATE_NOTICE_LIST", app.webbridge.action.UpdateNoticeListProtocol.class);
        protocolClasses.put("CLIENT_DOWNLOAD_BOOK", app.client.mobile.webapp.protocol.book.DownloadBookProtocol.class);
        protocolClasses.put("CLIENT_REFRESH_STATUS", app.webapp.protocol.RefreshStatusProtocol.class);
        protocolClasses.put("CLIENT_CREATE_GROUP", app.group.protocol.CreateGroupProtocol.class);
        protocolClasses.put("CLIENT_ABANDON_FLAG", app.webapp.protocol.AbandonFlagProtocol.class);
        protocolClasses.put("CLIENT_ANDROID_INPUT_MODE", app.webapp.bridge.InputModeProtocol.class);
        protocolClasses.put("CLIENT_AUDIO_PLAYER", app.web.protocol.audio.AudioPlayer.class);
        protocolClasses.put("CLIENT_SELECT_RES", app.webapp.protocol2.SelectResProtocol.class);
        protocolClasses.put("CLIENT_CLASS_GROUP_TASK", app.group.protocol.ClassGroupTaskProtocol.class);
        protocolClasses.put("CLIENT_UPLOAD_MEDIA_DATA", app.bridge.note.UploadMediaHandler.class);
        protocolClasses.put("CLIENT_RICHEIDTOR_EDIT_MENU", app.bridge.note.RichEditorEditMenuExecutor.class);
        protocolClasses.put("CLIENT_CHOOSE_IMAGE", app.webapp.bridge.ChooseImageProtocol.class);
        protocolClasses.put("CLIENT_OPEN_COURSE_KNOWLEDGE", app.webapp.bridge2.CourseKnowledgeProtocol.class);
        protocolClasses.put("CLIENT_CHANGE_OVERLAY_EVENT", app.webapp.bridge2.OverlayEventProtocol.class);
        protocolClasses.put("CLIENT_RES_PUBLISH", app.client.mobile.webapp.protocol.special.ResPublishProtocol.class);
        protocolClasses.put("CLIENT_COMMON_ATTACHMENT_TRANSFER", app.webapp.bridge.AttachmentTransferProtocol.class);
        protocolClasses.put("CLIENT_GET_RECENT_RECORD", app.webapp.protocol2.GetRecentRecordProtocol.class);
        protocolClasses.put("CLIENT_OPEN_USERINFO", app.bridge.contacts.OpenUserInfoProtocol.class);
        protocolClasses.put("CLIENT_SUBSCRIBE_RES", app.client.mobile.webapp.protocol.resource.CataCategory.class);
        protocolClasses.put("CLIENT_OPEN_ACTIVE_REPOSITORY", app.client.mobile.webapp.protocol.course.OpenActiveRepositoryProtocol.class);
        protocolClasses.put("CLIENT_SNAPSHOT", app.client.mobile.webapp.protocol.common.SnapshotProtocol.class);
        protocolClasses.put("CLIENT_CHECK_SUMMARY_DRAFT", app.bridge.note.CheckSummaryDraftHandler.class);
        protocolClasses.put("CLIENT_UNLOCK_SAFE_FILTER", app.webapp.bridge2.UnlockSafeFilterProtocol.class);
        protocolClasses.put("CLIENT_EXIT_WEBAPP", app.webapp.protocol.ExitWebAppProtocol.class);
        protocolClasses.put("CLIENT_CHANGE_CODE", app.webapp.bridge.ChangeCodeProtocol.class);
        protocolClasses.put("CLIENT_OPEN_BOOK_DETAIL", app.client.mobile.webapp.protocol.book.OpenBookDetailProtocol.class);
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_SUBRES", app.client.mobile.webapp.protocol.special.OpenAboutUserSubResProtocol.class);
        protocolClasses.put("CLIENT_OPEN_CHAT", app.client.mobile.webapp.protocol.message.OpenChatProtocol.class);
        protocolClasses.put("CLIENT_TRIGGER_REPLY_INPUT", app.group.protocol.TriggerReplyInputProtocol.class);
        protocolClasses.put("CLIENT_OPEN_CLOUD_OTHERS_FOLDER", app.webapp.dalnetia.OpenOthersFolderProtocol.class);
        protocolClasses.put("CLIENT_RICHEIDTOR_EDIT_DONE", app.bridge.note.RichEditorEditDoneExecutor.class);
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_FOCUS", app.client.mobile.webapp.protocol.contacts.OpenAboutUserFocusProtocol.class);
        protocolClasses.put("CLIENT_SCREEN_RECORDER", app.screencast.js.ScreenRecorderExecutor.class);
        protocolClasses.put("CLIENT_SCREEN_LOCK", app.screencast.js.ScreenLockExecutor.class);
        protocolClasses.put("CLIENT_CHANGE_STATUS_BAR_COLOR", app.webapp.protocol.ChangeStatusBarColorProtocol.class);
        protocolClasses.put("CLIENT_SHOW_PETAL", app.bridge.contacts.ShowPetalProtocol.class);
        protocolClasses.put("CLIENT_LOGIN_RECORD", d.g.w.t2.c0.login.LoginRecord.class);
        protocolClasses.put("CLIENT_FACE_COLLECTION", app.exam.protocol.FaceCollectionProtocol.class);
        protocolClasses.put("CLIENT_OPEN_SUMMARY_DRAFT_LIST", app.bridge.note.OpenSummaryDraftListHandler.class);
        // COURSE_STOP_PROJECTOR is one of the five projector keys that are also in protocolNames,
        // so it must stay present for listNames to keep returning only resolvable names.
        protocolClasses.put("COURSE_STOP_PROJECTOR", app.screencast.js.CourseStopProjectorExecutor.class);
        protocolClasses.put("CLIENT_EDITOR_A_PANNEL_STATUS", app.webbridge.editor.EditorPanelStatusProtocol.class);
        // CLIENT_OPEN_NOTE_FOLDER and CLIENT_OPEN_NOTE_FOLDER_BYTYPE map to different classes.
        // Keys must match in full, so a request for the BYTYPE key never falls back to this entry.
        protocolClasses.put("CLIENT_OPEN_NOTE_FOLDER", app.bridge.note.OpenNoteFolderExecutor.class);
        protocolClasses.put("CLIENT_OPEN_WATERMARK", app.webapp.bridge.WatermarkProtocol.class);
        protocolClasses.put("CLIENT_ADDTO_GROUP", app.group.protocol.AddToGroupProtocol.class);
        protocolClasses.put("CLIENT_OPEN_EMAIL", app.webapp.jsbridge.actions.DeprecatedEmailAction.class);
        protocolClasses.put("CLIENT_SYNC_RECENT_USE", app.client.mobile.webapp.protocol.resource.ResourceUrlResolver.class);
        protocolClasses.put("CLIENT_SELECT_NOTE", app.bridge.note.SelectNoteExecutor.class);
        protocolClasses.put("CLIENT_GET_USER_GROUPS", app.group.protocol.GetUserGroupsProtocol.class);
        protocolClasses.put("CLIENT_SHOW_CUSTOM_KEYBOARD", app.webapp.bridge.CustomKeyboardProtocol.class);
        protocolClasses.put("CLIENT_BEGIN_PROJECTOR", app.screencast.js.BeginProjectorExecutor.class);
        protocolClasses.put("CLIENT_SEND_AFFAIR", app.webbridge.action.SendAffairProtocol.class);
        protocolClasses.put("CLIENT_OPEN_TOPIC_FOLDER", app.group.protocol.TopicFolderProtocol.class);
        protocolClasses.put("CLIENT_OPERATE_FRIEND", app.client.mobile.webapp.protocol.contacts.OperateFriendProtocol.class);
        protocolClasses.put("CLIENT_SETTING_CONFIG", app.client.mobile.webapp.protocol.course.SettingConfigProtocol.class);
        protocolClasses.put("CLIENT_USER_SUBSCRIBES", app.webapp.protocol2.UserSubscribesProtocol.class);
        protocolClasses.put("CLIENT_VOLUME_CONTROL", app.client.mobile.webapp.protocol.page.VolumeControlProtocol.class);
        protocolClasses.put("CLIENT_TEACHER_OPEN_COMPLETE_PROCESS", app.client.mobile.webapp.protocol.course.TeacherOpenCompleteProcessProtocol.class);
        protocolClasses.put("CLIENT_SHOW_FLOAT_BALL", app.webapp.bridge2.FloatBallProtocol.class);
        protocolClasses.put("CLIENT_OPEN_ONEKEYOPERATION", app.client.mobile.webapp.protocol.message.OpenOneKeyOperationProtocol.class);
        protocolClasses.put("CLIENT_HOMEPAGE_PARAMS", app.home.mainpage.protocol.HomepageParamsProtocol.class);
        protocolClasses.put("CLIENT_EXIT_ALL", app.webapp.protocol.ExitAllProtocol.class);
        protocolClasses.put("CLIENT_OPEN_GROUP_TASK", app.group.protocol.OpenGroupTaskProtocol.class);
        protocolClasses.put("CLIENT_OPEN_MY_NOTE_LIST", app.bridge.note.OpenMyNoteListExecutor.class);
        protocolClasses.put("CLIENT_GET_COURSE_LIST", app.client.mobile.webapp.protocol.course.GetCourseListProtocol.class);
        protocolClasses.put("CLIENT_SAVE_OTHERRESOURCE_NOTE", app.bridge.note.SaveOtherResourceNoteHandler.class);
        protocolClasses.put("CLIENT_OPEN_WEBSOCKET", app.webapp.bridge2.OpenWebSocketProtocol.class);
        protocolClasses.put("CLIENT_IMPORT_TO_COURSE", app.webapp.bridge2.ImportToCourseProtocol.class);
        protocolClasses.put("CLIENT_CAN_PAY", app.webapp.bridge.CanPayProtocol.class);
        protocolClasses.put("CLIENT_WRITE_NOTE_COMMON", app.client.mobile.webapp.protocol.note.WriteNoteCommonHandler.class);
        // CLIENT_SCREEN_CAST_STATUS here and CLIENT_SCREEN_CAST_STATUS_CHANGED further down are
        // separate keys with separate classes. Whole-string matching keeps them apart even though
        // one key is a prefix of the other.
        protocolClasses.put("CLIENT_SCREEN_CAST_STATUS", app.screencast.js.ScreenCastStatusExecutor.class);
        protocolClasses.put("CLIENT_GYROSCOPE_ROTATE_CHANGE", app.client.mobile.webapp.protocol.common.GyroscopeRotateProtocol.class);
        protocolClasses.put("CLIENT_OPEN_AIASSISTANT", app.webapp.jsbridge.features.OpenAiAssistantAction.class);
        // CLIENT_OPEN_PAY is the first name added to protocolNames, so listNames().get(0) is this
        // key, and findClass on it returns DeprecatedPayAction.
        protocolClasses.put("CLIENT_OPEN_PAY", app.webapp.jsbridge.features.DeprecatedPayAction.class);
        protocolClasses.put("CLIENT_LESSON_CHOOSECHPATER", app.client.mobile.webapp.protocol.course.LessonChooseChapterProtocol.class);
        protocolClasses.put("CLIENT_SELECT_GROUP", app.group.protocol.SelectGroupProtocol.class);
        protocolClasses.put("CLIENT_SHOW_MENU", app.group.protocol.ShowMenuProtocol.class);
        protocolClasses.put("CLIENT_COMMON_RICHEDITOR", app.bridge.note.CommonRichEditorHandler.class);
        protocolClasses.put("CLIENT_OPEN_LOG_LIST", app.bridge.note.OpenLogListHandler.class);
        protocolClasses.put("CLIENT_OPEN_HYNOTE", app.bridge.note.OpenHynoteExecutor.class);
        protocolClasses.put("CLIENT_OPEN_NOTE_DETAIL", app.bridge.note.OpenNoteDetailExecutor.class);
        protocolClasses.put("COURSE_START_PROJECTOR", app.screencast.js.CourseStartProjectorExecutor.class);
        protocolClasses.put("CLIENT_CLASSICAL_COURSE_DOWNLOADED", app.client.mobile.webapp.protocol.course.ClassicalCourseDownloadedProtocol.class);
        protocolClasses.put("CLIENT_OPEN_CLASSMANAGER", app.client.mobile.webapp.protocol.course.OpenClassManagerProtocol.class);
        protocolClasses.put("CLIENT_CHOOSE_CONTACT", app.bridge.contacts.ChooseContactProtocol.class);
        protocolClasses.put("CLIENT_SEND_REDPACKET", app.webapp.jsbridge.features.SendRedPacketAction.class);
        protocolClasses.put("CLIENT_OPEN_REPORT_PAGE", app.webapp.bridge.ReportProtocol.class);
        protocolClasses.put("CLIENT_GET_ONLINELESSON_STATUS", app.bridge.meeting.LessonOnlineStatusHandler.class);
        protocolClasses.put("CLIENT_AUDIO_CONTROL", app.web.protocol.audio.AudioControl.class);
        protocolClasses.put("CLIENT_RICHEIDTOR_CREATE", app.bridge.note.RichEditorCreateExecutor.class);
        protocolClasses.put("CLIENT_OPEN_NOTICE_BYID", app.client.mobile.webapp.protocol.message.OpenNoticeByIdProtocol.class);
        protocolClasses.put("CLIENT_OPEN_COURSE_CHAT", app.webapp.bridge2.CourseChatProtocol.class);
        protocolClasses.put("CLIENT_OPEN_SEND_NOTICE", app.client.mobile.webapp.protocol.message.OpenSendNoticeProtocol.class);
        // As with the other keys, this one is matched character for character exactly as it is
        // spelled here. Any caller that wants LakalaBandProtocol must send this same text.
        protocolClasses.put("CLINE_WIDH_LAKALA_BAND", app.client.mobile.webapp.protocol.LakalaBandProtocol.class);
        protocolClasses.put("CLIENT_NETWORK_STATUS", app.group.protocol.NetworkStatusProtocol.class);
        protocolClasses.put("CLIENT_OPEN_CHOOSE_SEAT", app.webapp.jsbridge.actions.OpenChooseSeatAction.class);
        protocolClasses.put("CLIENT_SCREEN_CAST_STATUS_CHANGED", app.screencast.js.ScreenCastStatusChangedExecutor.class);
        protocolClasses.put("CLIENT_EDITOR_CHANGE_MEDIA_TITLE", app.web.protocol.audio.EditMediaTitleProtocol.class);
        protocolClasses.put("CLIENT_DOWNLOAD_CLASSICAL_COURSE", app.webapp.bridge2.DownloadClassicalCourseProtocol.class);
        protocolClasses.put("CLIENT_OPEN_MYRES", app.webapp.protocol2.OpenMyResProtocol.class);
        protocolClasses.put("CLIENT_FACE_REC", app.exam.protocol.FaceRecDeprecatedProtocol.class);
        protocolClasses.put("CLIENT_SPECIAL_EDIT", app.client.mobile.webapp.protocol.special.SpecialEditProtocol.class);
        protocolClasses.put("CLIENT_TRANSFER_INFO", app.client.mobile.webapp.protocol.resource.TransferInfoProtocol.class);
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_SHARENOTES", app.bridge.note.OpenShareNotesExecutor.class);
        protocolClasses.put("CLIENT_WRITE_TEACH_PLAN", app.client.mobile.webapp.protocol.note.WriteTeachPlanHandler.class);
        protocolClasses.put("CLIENT_BIND_XUEHAO", app.bridge.contacts.BindXuehaoProtocol.class);
        protocolClasses.put("CLIENT_ADD_MEMBER", app.client.mobile.webapp.protocol.course.AddMemberProtocol.class);
        protocolClasses.put("CLIENT_SHOW_RESOURCE_QR_CODE", app.client.mobile.webapp.protocol.resource.ShowResourceQrCodeProtocol.class);
        protocolClasses.put("CLIENT_EDIT_IMAGE", app.webapp.bridge.EditImageProtocol.class);
        protocolClasses.put("CLIENT_ICLASS_OPT_LOG", app.client.mobile.webapp.protocol.course.IClassOptLogProtocol.class);
        protocolClasses.put("CLIENT_SEGMENT_CONTROL", app.webapp.protocol.SegmentControlProtocol.class);
        protocolClasses.put("CLIENT_RES_SUBSCRIPTION_STATUS", app.webapp.protocol2.ResSubscriptionStatusProtocol.class);
        protocolClasses.put("CLIENT_CHOOSE_ALLTYPE", app.bridge.contacts.ChooseAllTypeProtocol.class);
        protocolClasses.put("CLIENT_USER_LOCATION", app.client.mobile.webapp.protocol.common.UserLocationProtocol.class);
        protocolClasses.put("CLIENT_OPEN_URL", app.webapp.protocol.OpenUrlProtocol.class);
        protocolClasses.put("CLIENT_SHOW_MESSAGE", app.webapp.bridge.ShowMessageProtocol.class);
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_GROUPS", app.group.protocol.OpenUserGroupsProtocol.class);
        protocolClasses.put("CLIENT_GET_IMGROUP_PERSONS", app.client.mobile.webapp.protocol.message.GetImGroupPersonsProtocol.class);
        protocolClasses.put("CLIENT_FACE_RECOGNITION_BLINK", app.exam.protocol.FaceRecognitionProtocol.class);
        protocolClasses.put("CLIENT_CHOOSE_NEWCONTACT", app.bridge.contacts.ChooseNewContactProtocol.class);
        protocolClasses.put("CLIENT_PROXY_UPLOADFILE", app.client.mobile.webapp.protocol.dalnetia.ProxyUploadFileProtocol.class);
        // CLIENT_CXMEETING_SET_VIRTUALVIEW and CLIENT_CXMEETING are distinct keys for distinct
        // classes. Passing only CLIENT_CXMEETING returns MeetingJoinHandler, never
        // VirtualViewHandler.
        protocolClasses.put("CLIENT_CXMEETING_SET_VIRTUALVIEW", app.bridge.meeting.VirtualViewHandler.class);
        protocolClasses.put("CLIENT_STOP_PROJECTOR", app.screencast.js.StopProjectorExecutor.class);
        protocolClasses.put("CLIENT_OPEN_ABOUTUSER_READTIME", app.client.mobile.webapp.protocol.contacts.OpenAboutUserReadTimeProtocol.class);
        protocolClasses.put("CLIENT_OPEN_SEND_SUMMARY", app.webbridge.action.SendSummaryProtocol.class);
        protocolClasses.put("CLIENT_CHOOSE_STRUCTURE", app.bridge.contacts.ChooseStructureProtocol.class);
        protocolClasses.put("CLIENT_SELECT_OPTION_BAR", app.webbridge.editor.ChatAttachBar.class);
        protocolClasses.put("CLIENT_VR_COMPONENT", app.webapp.bridge.VrProtocol.class);
        protocolClasses.put("CLIENT_CHECK_URL_TYPE", app.exam.protocol.NoteCheckProtocol.class);
        protocolClasses.put("CLIENT_COURSE_OPTION_PANEL", app.webbridge.editor.CourseOptionPanel.class);
        protocolClasses.put("CLIENT_VOICE_LIVE_CHECK", app.webapp.protocol.live.DalviFenCheckProtocol.class);
        protocolClasses.put("CLIENT_CREATE_COURSE", app.webapp.bridge2.CreateCourseProtocol.class);
        protocolClasses.put("CLIENT_READ_BOOK", app.webapp.readbook.ReadBookProtocol.class);
        protocolClasses.put("CLIENT_WRITE_READNOTE", app.client.mobile.webapp.protocol.note.WriteReadNoteHandler.class);
        protocolClasses.put("CLIENT_SENSOR_VIBRATOR", app.webapp.bridge.VibratorProtocol.class);
        protocolClasses.put("CLIENT_SAVE_CLOUD", app.webapp.dalnetia.SaveCloudProtocol.class);
        protocolClasses.put("CLIENT_REFRESH_CERTIFY_STATUS", app.bridge.contacts.RefreshCertifyStatusProtocol.class);
        protocolClasses.put("CLIENT_OPEN_ATTACHMENT", app.bridge.note.OpenAttachmentExecutor.class);
        protocolClasses.put("CLIENT_OPEN_SUBS", app.webapp.protocol2.OpenSubsProtocol.class);
        protocolClasses.put("CLIENT_OPEN_MY_TOPIC_LIST", app.group.protocol.OpenMyTopicListProtocol.class);
        protocolClasses.put("CLIENT_GET_USERINFO", app.bridge.contacts.GetUserInfoProtocol.class);
        protocolClasses.put("CLIENT_STU_CURRICULUM_DETAIL", app.webapp.bridge2.StudentCurriculumDetailProtocol.class);
        protocolClasses.put("CLIENT_OPEN_NOTE_FOLDER_BYTYPE", app.bridge.note.OpenNoteFolderByTypeExecutor.class);
        protocolClasses.put("CLIENT_VOICE_INPUT", app.client.mobile.webapp.protocol.tools.VoiceInputAction.class);
        protocolClasses.put("CLIENT_OPEN_CLOUD_DISK", app.webapp.dalnetia.OpenDalneTiaProtocol.class);
        protocolClasses.put("CLIENT_SCREEN_CAST_CONTROL", app.screencast.js.ScreenCastControlExecutor.class);
        protocolClasses.put("CLIENT_DEVICE_ID", app.client.mobile.webapp.protocol.common.DeviceIdProtocol.class);
        protocolClasses.put("CLIENT_TEA_CURRICULUM_DETAIL", app.webapp.bridge2.TeacherCurriculumDetailProtocol.class);
        protocolClasses.put("CLIENT_OPEN_FLOAT", app.client.mobile.webapp.protocol.special.OpenFloatProtocol.class);
        protocolClasses.put("CLIENT_SHOW_CUSTOMER_DIALOG", app.webapp.bridge2.ClassQrProtocol.class);
        protocolClasses.put("CLIENT_OPEN_CHATROOM", app.client.mobile.webapp.protocol.message.OpenChatRoomProtocol.class);
        protocolClasses.put("CLIENT_RES_BOOKMARK", app.client.mobile.webapp.protocol.book.ResBookmarkProtocol.class);
        protocolClasses.put("CLIENT_VOICE_LIVE_CONTROL", app.web.protocol.audio.DalviFenControlProtocol.class);
        protocolClasses.put("CLIENT_OPEN_RECENT_USE", app.webapp.protocol2.OpenRecentUseProtocol.class);
        protocolClasses.put("CLIENT_RES_RECENTLY", app.webapp.protocol2.ResRecentlyProtocol.class);
        protocolClasses.put("CLIENT_OPEN_GROUPRES", app.group.protocol.OpenGroupResProtocol.class);
        protocolClasses.put("CLIENT_CUSTOM_LEFTBTN", app.webapp.protocol.CustomLeftButtonProtocol.class);
        protocolClasses.put("CLIENT_CUSTOM_LOCATION", app.client.mobile.webapp.protocol.common.CustomLocationProtocol.class);
        protocolClasses.put("CLIENT_OPEN_DETAIL_SUMMARY", app.bridge.note.OpenDetailSummaryExecutor.class);
        protocolClasses.put("CLIENT_DOWNLOAD_SUBJECT", app.client.mobile.webapp.protocol.course.DownloadSubjectProtocol.class);
        protocolClasses.put("CLIENT_APP_CONFIG", app.webapp.bridge.AppConfigProtocol.class);
        protocolClasses.put("CLIENT_OPEN_CONTACTSDEPARTMENT", app.client.mobile.webapp.protocol.contacts.OpenContactsDepartmentProtocol.class);
        // CLIENT_GOTO_HOME_TAB is the third name in protocolNames, index 2, so this put is what
        // lets findClass resolve that list entry.
        protocolClasses.put("CLIENT_GOTO_HOME_TAB", app.client.mobile.webapp.protocol.common.LoginManager.class);
        protocolClasses.put("CLIENT_VOICE_RECORD", app.web.protocol.audio.VoiceRecordProtocol.class);
        protocolClasses.put("CLIENT_WEB_PPTLIFECYCLE", app.client.mobile.webapp.protocol.course.WebPptLifecycleProtocol.class);
        protocolClasses.put("CLIENT_JOIN_AV_MEETING", app.bridge.meeting.DeprecatedJoinAvHandler.class);
        protocolClasses.put("CLIENT_SORT_COMMON_USE", app.webapp.protocol2.SortCommonUseProtocol.class);
        protocolClasses.put("CLIENT_SELECT_CHAT", app.client.mobile.webapp.protocol.message.SelectChatProtocol.class);
        protocolClasses.put("CLIENT_IM_ADD_PERSON_TO_GROUP", app.client.mobile.webapp.protocol.message.ImAddPersonToGroupProtocol.class);
        // This is the last put of the block. New keys can go anywhere in it, since HashMap
        // behaviour does not depend on put order, but a key that repeats an earlier one silently
        // replaces that entry's class.
        protocolClasses.put("CLIENT_OPEN_SEARCH_UNIVERSAL", app.webapp.jsbridge.features.OpenUniversalSearchAction.class);

    }

    /**
     * Returns the class stored for the exact key, or null when that key was never put. A null name
     * also yields null, because HashMap accepts a null key and none is stored. The result is a
     * Class object, not an instance, so creating any object from it is left to the caller. Because
     * this reads the shared static map, a put or remove done through classMap() changes what it
     * returns for every instance.
     */
    @Override

    public Class<?> findClass(String name) {
        // HashMap.get hashes the key string and then compares it by equals within one bucket. The
        // lookup therefore does not scan all entries the way a search of a list would.
        return protocolClasses.get(name);
    }

    /**
     * Returns the shared map object itself, not a copy. Writes through the returned reference
     * change the table that findClass consults for all instances. Iterating the returned map gives
     * entries in hash order, not in the order of the put calls above.
     */
    @Override
    public HashMap<String, Class<?>> classMap() {
        return protocolClasses;
    }


    /**
     * Second shared table: an ordered list of twenty keys, filled by the static block below in the
     * order written, which is the order listNames reports. Unlike the map, an ArrayList keeps
     * duplicates and insertion order, so a name added twice would appear twice. A contains test on
     * it scans the elements one by one. This field and its block come after the map's block in the
     * source, and both have run once class initialization completes.
     */
    public static List<String> protocolNames = new ArrayList<String>();
    static {
        // Every name added here is also a key put into protocolClasses above, so findClass returns
        // a non-null class for each of them. For example, CLIENT_OPEN_PAY maps to
        // DeprecatedPayAction, and CLIENT_OPEN_EMAIL, the last name, maps to
        // DeprecatedEmailAction. Keeping that pairing means a name added here also needs a
        // matching put in the map.
        protocolNames.add("CLIENT_OPEN_PAY");
        protocolNames.add("CLIENT_RES_BOOKMARK");
        protocolNames.add("CLIENT_GOTO_HOME_TAB");
        protocolNames.add("CLIENT_POST_DATAINFO");
        protocolNames.add("CLIENT_ADD_MEMBER");
        protocolNames.add("CLIENT_FACE_REC");
        protocolNames.add("CLIENT_TEACHER_OPEN_WORKOREXAM");
        protocolNames.add("CLIENT_OPEN_GROUP_TASK");
        // CLIENT_JOIN_AV_MEETING and the next name, CLIENT_MEETING_RECORD_ACTIONS, are the two
        // meeting keys in the list. They resolve to DeprecatedJoinAvHandler and
        // DeprecatedRecordActionsHandler.
        protocolNames.add("CLIENT_JOIN_AV_MEETING");
        protocolNames.add("CLIENT_MEETING_RECORD_ACTIONS");
        protocolNames.add("CLIENT_OPEN_HYNOTE");
        protocolNames.add("CLIENT_OPEN_REMIND");
        protocolNames.add("CLIENT_OUTPUT_CHAPTER");
        protocolNames.add("CLIENT_OPEN_MYRES");
        // The five projector keys sit together from here to COURSE_STOP_PROJECTOR. Position in the
        // list matters only to callers that read listNames in order, since nothing in this class
        // indexes into it.
        protocolNames.add("CLIENT_PROJECTOR_FILE");
        protocolNames.add("CLIENT_BEGIN_PROJECTOR");
        protocolNames.add("CLIENT_STOP_PROJECTOR");
        protocolNames.add("COURSE_START_PROJECTOR");
        protocolNames.add("COURSE_STOP_PROJECTOR");
        // Last of the twenty names, so listNames().size() is 20 and this entry sits at index 19.
        protocolNames.add("CLIENT_OPEN_EMAIL");
    }

    /**
     * Returns the shared list object itself, not a copy. A caller that adds or removes names
     * changes what every later call and every instance sees. The shown code never returns null
     * here, because the list is created and filled during class initialization, before any
     * instance method can run.
     */
    @Override
    public List<String> listNames() {
        return protocolNames;
    }

}
