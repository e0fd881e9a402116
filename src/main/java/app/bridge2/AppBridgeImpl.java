package app.bridge2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Course2;
import com.elnoren.fanya.aphone.ui.chapter.detail.bean.Knowledge2;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.fanya.flower.ViewMoocPetal;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.CourseList;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.LargeCourseMessageActivity;
import com.elnoren.mobile.fanya.ui.FanYaLessonWebActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.ui.GroupMemberActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;

import app.mobile.fanya.bridge.AppBridge;
import app.config.ApiHosts;
import app.mobile.fanya.bridge.course.student.ResultCallback2;
import app.base.lifecycle.ActivityLauncher;
import app.launch.ResourceCache;
import app.launch.ChapterPickerActivity;
import app.datalist.ListRequestCodes;
import app.course.LiveLauncher;
import app.attachment.videoupload.ConversationManager;
import app.mobile.study.course.CourseUrls;
import app.course.select.NoticeListFragment;
import app.group.listing.GroupUtils;
import app.group.listing.TopicNavigator;
import group.topic.detail.GroupMemberFragment;
import group.topic.detail.TopicSubListFragment;
import editor.html.HtmlEditorFragment;
import app.attachment.AttachmentOpener;
import app.startup.api.AttachmentConverter;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;
import app.mobile.study.web.LinkOpener;
import app.core.mobile.webapp.WebViewerParamsParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppBridgeImpl implements AppBridge {

    @Override
    public void onPetalAction(ViewMoocPetal view, String actionType, String data, Activity context) {
    }

    @Override
    public void onHostCreated(Context context) {
    }

    @Override
    public boolean hasUnitConfig(Context context) {
        // Reads the unit config of the current account. A current account must exist.
        return AccountManager.getInstance().hasValidMirror(AccountManager.getInstance().getCurrentAccount().getUnitConfigInfo());
    }

    @Override
    public Fragment createGroupFragment(String bbsid) {
        Fragment fragment = new GroupMemberFragment();
        Bundle bundle = new Bundle();
        Group group = new Group();
        group.setBbsid(bbsid);
        bundle.putParcelable("groupInfo", group);
        // The groupInfo holds only the bbsid. The "intent_from" value is shared with
        // openGroupMembers.
        bundle.putInt("intent_from", 44027);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void openGroupMembers(Context context, String bbsid) {
        Intent intent = new Intent(context, GroupMemberActivity.class);
        Bundle bundle = new Bundle();
        Group group = new Group();
        group.setBbsid(bbsid);
        bundle.putParcelable("groupInfo", group);
        bundle.putInt("intent_from", 44027);
        intent.putExtra("args", bundle);
        // A Context that is not an Activity has no task of its own, so the activity must be
        // started in a new task.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getUnreadCount(Context context, String chatId) {
        // Returns 0 when the chat client or the conversation is missing, so callers never get a
        // negative or null count.
        if (StringUtils3.isEmpty(chatId))
            return 0;

        // Guards the chat manager, which may be absent, before it is used below.
        if (EMClient.getInstance().chatManager() == null)
            return 0;

        int count = 0;
        EMConversation conversation;
        conversation = EMClient.getInstance().chatManager().getConversation(chatId);
        if (conversation != null) {
            count = conversation.getUnreadMsgCount();
        }

        return count;
    }

    @Override
    public void openCourse(Context context, Course course, int from, String cpi, String editionId) {

        if (course != null) {
            // Both branches build the same intent, so the number of classes does not change the
            // result. A null course opens nothing.
            if (course.clazzList.size() > 1) {
                Intent studyIntent = GroupUtils.buildCourseTopicIntentNoDiscuss(
                        context, null, course.bbsid, null,
                        course, from, 0, course.clazzList);
                if (!Activity.class.isInstance(context))
                    studyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(studyIntent);
            } else {
                Intent studyIntent = GroupUtils.buildCourseTopicIntentNoDiscuss(
                        context, null, course.bbsid, null,
                        course, from, 0, course.clazzList);
                if (!Activity.class.isInstance(context))
                    studyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(studyIntent);
            }
        }
    }

    @Override
    public void shareCourseKnowledgeCard(Context context, Course2 course2, Knowledge2 knowledge2) {

        Attachment att = new Attachment();
        // Type 17 and source type 9 make the card forwardable to chats. shareCourseKnowledge uses
        // the same values.
        att.setAttachmentType(17);
        ForwardCourse forwardCourse = new ForwardCourse();
        forwardCourse.setId(course2.getCourseId());
        forwardCourse.setName(course2.name);
        forwardCourse.setImageurl(course2.imageurl);
        forwardCourse.setTeacherfactor(course2.teacherfactor);
        List<ForwardCourse> data = new ArrayList<>();
        data.add(forwardCourse);
        CourseList courseList = new CourseList();
        courseList.setData(data);
        ForwardSetting courseSetting = new ForwardSetting();
        courseSetting.setCourse(courseList);
        String chapterId = knowledge2.id;
        courseSetting.setChapterid(chapterId);

        AttCourse attCourse = new AttCourse();
        attCourse.setforwardCourse(courseSetting);
        attCourse.setKnowledgeId(chapterId);
        attCourse.setKnowledgeLogo(course2.imageurl);
        // The card label joins label and name with no separator. For example, "1.2" and "Intro"
        // become "1.2Intro".
        attCourse.setKnowledgeLabel(knowledge2.label + knowledge2.name);

        // Only the first card's id is attached, and a null or empty card list leaves the card id
        // unset.
        if (knowledge2.cardList != null && !knowledge2.cardList.isEmpty()) {
            attCourse.setCardId(knowledge2.cardList.get(0).id);
        }

        // Builds a link to the node detail from the course id and knowledge id. For example, ids 5
        // and 9 give "...visitnodedetail?courseId=5&knowledgeId=9".
        attCourse.setKnowledgeUrl(String.format(ApiHosts.baseUrl + "phone/nodedetailcontroller/visitnodedetail" +
                "?courseId=%s&knowledgeId=%s", course2.getCourseId(), knowledge2.id));
        attCourse.setCourseName(course2.name);
        att.setAtt_course(attCourse);
        SourceData data1 = new SourceData();
        data1.setSourceType(9);
        data1.setChatAttachment(att);
        AttachmentConverter.forward(context, data1);
    }

    @Override
    public void shareCourseKnowledge(Context context, Course course, Knowledge knowledge) {
        Attachment att = new Attachment();
        att.setAttachmentType(17);
        ForwardCourse forwardCourse = new ForwardCourse();
        forwardCourse.setId(course.id);
        forwardCourse.setName(course.name);
        forwardCourse.setImageurl(course.imageurl);
        forwardCourse.setTeacherfactor(course.teacherfactor);
        List<ForwardCourse> data = new ArrayList<ForwardCourse>();
        data.add(forwardCourse);
        CourseList courseList = new CourseList();
        courseList.setData(data);
        ForwardSetting courseSetting = new ForwardSetting();
        courseSetting.setCourse(courseList);
        String chapterId = knowledge.id;
        courseSetting.setChapterid(chapterId);

        AttCourse attCourse = new AttCourse();
        attCourse.setforwardCourse(courseSetting);
        attCourse.setKnowledgeId(chapterId);
        attCourse.setKnowledgeLogo(course.imageurl);
        // This variant labels the card with the name only, without the label prefix used in
        // shareCourseKnowledgeCard.
        attCourse.setKnowledgeLabel(knowledge.name);

        if (knowledge.cardList != null && !knowledge.cardList.isEmpty()) {
            attCourse.setCardId(knowledge.cardList.get(0).id);
        }

        attCourse.setKnowledgeUrl(String.format(ApiHosts.baseUrl + "phone/nodedetailcontroller/visitnodedetail" +
                "?courseId=%s&knowledgeId=%s", course.id, knowledge.id));
        attCourse.setCourseName(course.name);
        att.setAtt_course(attCourse);

        SourceData data1 = new SourceData();
        data1.setSourceType(9);
        data1.setChatAttachment(att);
        AttachmentConverter.forward(context, data1);
    }

    @Override
    public void shareAttachment(Context context, String attachment, int scene) {
        // A null result from Gson, for example from empty input, opens nothing.
        Attachment att = GsonProvider.getGson().fromJson(attachment, Attachment.class);
        if (att != null) {
            AttachmentOpener.openAttachment(context, att);
        }
    }



    @Override
    public void markConversationRead(Context context, String chatId) {
        // Unlike getUnreadCount, this does not check chatManager() for null before calling
        // getConversation.
        if (StringUtils3.isEmpty(chatId))
            return;
        EMConversation conversation;
        conversation = EMClient.getInstance().chatManager().getConversation(chatId);
        if (conversation != null) {
            conversation.markAllMessagesAsRead();
        }
    }

    @Override
    public void openWebPage(Context context, String url, int loadType, String shareData) {
        // Always shows the close button on forward pages, which is the value 1.
        openWebViewer(context, url, loadType, shareData, 1);
    }

    @Override
    public void openWebViewer(Context context, String url, int loadType, String jsonParams, int showCloseButton) {
        WebViewerParams wvParams = buildWebViewerParams(url, loadType, jsonParams, showCloseButton);

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", wvParams);
        if (!Activity.class.isInstance(context))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void openWebFragmentActivity(Activity activity, String url, String jsonParams, int requestCode, String extra, String name) {
        WebViewerParams wvParams = new WebViewerParams();
        wvParams.setUrl(url);
        wvParams.setTitle(jsonParams);
        // The title slot carries jsonParams here.
        wvParams.setUseClientTool(1);

        Bundle bundle = new Bundle();
        bundle.putParcelable("webViewerParams", wvParams);
        bundle.putString("params", extra);
        bundle.putString("conf", name);

        // Launches the editor fragment host for a result, so the caller's requestCode comes back
        // with its reply.
        ActivityLauncher.launchForResult(activity, HtmlEditorFragment.class,
                bundle, requestCode,
                        false);
    }

    @Override
    public Fragment createGroupPostFragment(String bbsId) {
        Bundle bundle = new Bundle();
        Group group = new Group();
        group.setBbsid(bbsId);
        bundle.putParcelable("groupInfo", group);
        // The "from" value 2 matches the value openTopicDetail passes to its topic screen.
        bundle.putInt("from", 2);

        return TopicSubListFragment.newInstance(bundle);
    }

    @Override
    public void selectResourcesAndReturn(Context context, ResultCallback2 callback) {
        List<String> resourceFormats = new ArrayList<>();
        resourceFormats.add("100000001");
        resourceFormats.add("100000017");
        Intent intent = ResourceSelectorFragment
                .createSelectIntent(context, ResourceSelectorFragment.OPEN_MODE.LOCAL_SELECT.ordinal(),
                        false, resourceFormats, null,
                        1, false);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

        // The callback is registered after the selector starts and is read from the shared
        // ResourceCache singleton. A later selection call replaces it.
        ResourceCache.getInstance().setCallback(new ResourceCache.ResultCallback2() {
            @Override
            public void onResult(List<Resource> result) {
                // The callback clears itself first, so one selection delivers at most one result.
                ResourceCache.getInstance().setCallback(null);
                if (!result.isEmpty()) {
                    try {
                        final JSONArray resArray = new JSONArray();
                        for (Resource res : result) {
                            JSONObject plainObj = new JSONObject();
                            String key = res.getKey();
                            // Resources without a key are skipped, so the JSON array can hold
                            // fewer entries than were selected.
                            if (StringUtils3.isEmpty(key))
                                continue;
                            // Strips the five-character "mooc_" prefix. For example, "mooc_123"
                            // becomes id "123".
                            if (key.startsWith("mooc_")) {
                                key = key.substring(5);
                            }
                            plainObj.put("id", key);
                            resArray.put(plainObj);
                        }
                        // The callback receives a JSON array string of {"id": ...} objects. When
                        // every resource was skipped, it receives "[]". When the result list is
                        // empty, it is never called.
                        callback.onResult(resArray.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void importCourseResource(Activity activity, int reqCode) {
        LinkOpener.openForResult(activity, activity.getString(R.string.import_course_resource_lib),
                CourseUrls.courseTransferUrl(0), reqCode);
    }

    @Override
    public void openImageViewer(Activity activity, String imageData) {
        if (StringUtils3.isBlank(imageData))
            return;
        ArrayList<String> urls = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(imageData);
            
            // optInt gives 0 when "showIndex" is absent, so the viewer then starts at the first
            // image.
            int index = jsonObject.optInt("showIndex");
            JSONArray urlObjects = jsonObject.optJSONArray("imageUrls");
            // Matches a path segment made of two digit runs joined by an underscore, such as
            // "/120_90/". In URLs that contain "star3", each such segment is replaced by
            // "/origin/".
            Pattern pattern = Pattern.compile("/[0-9]*[0-9]_[0-9]*[0-9]/");
            // optJSONArray returns null when "imageUrls" is absent. The catch below then swallows
            // the failure and no viewer opens.
            for (int i = 0; i < urlObjects.length(); i++) {
                JSONObject urlObj = urlObjects.optJSONObject(i);
                String url = urlObj.optString("imageUrl");
                // URLs that already contain "/origin/" are left alone, so this rewrite never runs
                // twice on the same URL.
                if (url.contains("star3") && !url.contains("/origin/")) {
                    url = pattern.matcher(url).replaceAll("/origin/");
                }
                urls.add(url);
            }
            // An empty URL list opens nothing.
            if (!urls.isEmpty())
                TopicImageViewerActivity.startWithUrlsAnim(activity, urls, index, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openUrlInBrowser(Activity act, String url) {
        // Hands the URL to whatever app the system picks for ACTION_VIEW. The caller must be an
        // Activity, because this adds no FLAG_ACTIVITY_NEW_TASK.
        Intent intent= new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        act.startActivity(intent);
        // Runs right after startActivity so the new screen slides in from the right while this one
        // fades out.
        act.overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }

    @Override
    public Fragment createResourceFragment() {
        return new NoticeListFragment();
    }

    @Override
    public void openTopicImages(Context context, List<String> images, int index) {
        TopicImageViewerActivity.startWithUrls(context, images, index);
    }

    @Override
    public void openCommonWebPage(Context context, String url, int loadType, String jsonParams, Course course) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(jsonParams);
        params.setUseClientTool(1);

        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void openAppLink(Activity activity, String link) {
        // A null parse result or a blank URL opens nothing.
        WebViewerParams params = WebViewerParamsParser.parse(link);
        if (params == null || StringUtils3.isBlank(params.getUrl())) {
            return;
        }
        // 0-内部，1-APP内WebViewer，2-系统浏览器
        if (params.getLoadType() == 1) {
            openWebParams(activity, params);
        } else if (params.getLoadType() == 2) {
            openUrlInBrowser(activity, params.getUrl());
        }
    }

    @Override
    public void openClassChat(Context context, Clazz clazz, boolean openMission) {
        Intent intent;
        // An empty chatid selects the large-class message screen, and a non-empty one selects the
        // small-class chat screen.
        if (StringUtils3.isEmpty(clazz.chatid)) {
            intent = new Intent(context, LargeCourseMessageActivity.class);
        } else {
            intent = new Intent(context, CourseChatActivity.class);
        }

        // The chat info is built from the clazz before either branch runs, because both screens
        // read the same extras.
        ChatCourseInfo chatInfo = ConversationManager.getInstance(context).getChatCourseInfo(clazz, true);
        intent.putExtra("chatCourseInfo", chatInfo);

        intent.putExtra("imGroupName", chatInfo.getChatid());
        intent.putExtra("openMission", openMission);
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode12);

        // The large-class screen is started directly. A non-Activity context needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (StringUtils3.isEmpty(clazz.chatid))//大班聊
        {
            if (!Activity.class.isInstance(context))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

        } else//小班聊
        {
            // The small-class chat is started through CourseChatActivity's own helper, which
            // receives the prepared intent.
            CourseChatActivity.startChattingFromIntent(context, intent);
        }
    }

    private Clazz toClazz(ForwardSetting setting) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        // Reads only the first course in the setting's list. The list must therefore hold at least
        // one entry, or get(0) throws.
        ForwardCourse forwardCourse = setting.getCourse().getData().get(0);
        course.id = forwardCourse.getId();
        course.imageurl = forwardCourse.getImageurl();
        course.name = forwardCourse.getName();
        course.teacherfactor = forwardCourse.getTeacherfactor();
        clazz.course = course;
        clazz.id = setting.getId();
        clazz.bbsid = setting.getBbsid();
        clazz.chatid = setting.getChatid();
        clazz.isretire = setting.getIsretire();
        clazz.isstart = setting.isstart();
        clazz.state = setting.getState();
        return clazz;
    }

    @Override
    public void openLiveParams(Activity activity, String liveData) {
        try {
            JSONObject jsonObject = new JSONObject(liveData);
            // "description" may hold a JSON string or a nested object. optString gives "" when it
            // is absent, so the object form is then serialized back to text.
            String jsonString = jsonObject.optString("description");
            if (StringUtils3.isEmpty(jsonString)) {
                JSONObject description = jsonObject.optJSONObject("description");
                if (description != null) {
                    jsonString = description.toString();
                }
            }
            // Does nothing when neither form of "description" is present.
            if (!StringUtils3.isEmpty(jsonString)) {
                Gson gson = GsonProvider.getGson();
                LiveParams liveParams = gson.fromJson(jsonString, LiveParams.class);
                if (liveParams == null) {
                     return;
                }
                // An isYunShi value of 1 uses the launcher in this package, which takes the parsed
                // LiveParams. Every other value hands the raw JSON text to the livepush launcher.
                if(liveParams.getIsYunShi() == 1) {
                    LiveLauncher.launchLive(activity, liveParams, liveParams.getLiveTitle());
                } else {
                    app.mobile.study.livepush.LiveLauncher.openLiveFromJson(activity,
                            jsonString, TextUtils.isEmpty(liveParams.getLiveTitle()) ? liveParams.getViewerName() : liveParams.getLiveTitle());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openLiveStream(Activity activity, String liveData, int liveType, String title) {
        try {
            JSONObject jsonObject = new JSONObject(liveData);
            Gson gson = GsonProvider.getGson();
            // Parsing into JSONObject first makes malformed input throw JSONException, which is
            // caught below, before Gson is used.
            LiveParams liveParams = gson.fromJson(jsonObject.toString(), LiveParams.class);
                if (liveParams == null) {
                    return;
                }
            if(liveParams.getIsYunShi() == 1) {
                LiveLauncher.launchLive(activity, liveParams, title);
            } else {
                // This branch is reached only when isYunShi is not 1. A liveType of 4 then uses
                // the default opener, and every other type uses the JSON opener.
                if (liveType == 4) {
                    app.mobile.study.livepush.LiveLauncher.openLiveDefault(activity, liveData, title);
                } else {
                    app.mobile.study.livepush.LiveLauncher.openLiveFromJson(activity, liveData, title);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openTopicDetail(Context context, String bbsId, String groupId, long topicId) {
        Topic topic = new Topic();
        topic.setId(topicId);
        Group group = new Group();
        group.setId(groupId);
        group.setBbsid(bbsId);
        // The topic args are stored in the navigator before the activity starts, so the detail
        // screen can read them when it opens.
        TopicArgsBean arguments = new TopicArgsBean(group, topic, 2);
        TopicNavigator.getInstance().setTopicArgs(context, arguments);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 2);
        bundle.putString("groupId", groupId);
        bundle.putString("groupBBSId", bbsId);
        bundle.putLong("topicId", topicId);
        intent.putExtra("args", bundle);
        if (!Activity.class.isInstance(context))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void openFanyaLessonWeb(Context context, String url, String jsonParams, String title) {
        // Always uses load type 2 and shows the close button. The title travels in the extras.
        WebViewerParams params = buildWebViewerParams(url, 2, jsonParams, 1);
        params.setExtras(title);
        Intent intent = new Intent(context, FanYaLessonWebActivity.class);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public String getCurrentUid(Context context) {
        // A current account must exist.
        return AccountManager.getInstance().getCurrentAccount().getUid();
    }


    public WebViewerParams buildWebViewerParams(String url, int loadType, String jsonParams, int showCloseButton) {
        WebViewerParams wvParams = new WebViewerParams();
        wvParams.setTitle(url);
        wvParams.setUseClientTool(1);
        wvParams.setUrl(jsonParams);
        wvParams.setShowCloseBtnOnForwardPage(showCloseButton);
        return wvParams;
    }

    @Override
    public void openNoticeBody(Context context, String noticeJson) {
        try {
            JSONObject notice = new JSONObject(noticeJson);
            Gson gson = GsonProvider.getGson();
            // NoticeInfo is read through Gson after JSONObject validation. Only the JSONException
            // from that validation is caught here.
            NoticeInfo info = gson.fromJson(notice.toString(), NoticeInfo.class);
            Intent intent = new Intent(context, NoticeBodyActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("noticeId", info.getId());
            intent.putExtras(bundle);
            if (!Activity.class.isInstance(context))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openNoteV2(Activity activity, String uid, String noteId, boolean isHistory) {
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("uId", uid);
        intent.putExtra("noteId", noteId);
        // The history flag is passed under the "edit" key.
        intent.putExtra("edit", isHistory);
        activity.startActivity(intent);
    }

    @Override
    public void openWebViewerForResult(Activity activity, String url, int loadType, String jsonParams, int requestCode) {
        WebViewerParams wvParams = buildWebViewerParams(url, loadType, jsonParams, 1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", wvParams);
        // Starts for a result from the given Activity, so no new-task flag is needed.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void openNoticeEditor(Context context, String courseId, String courseName, int isMirror, ArrayList<Clazz> clazzList) {
        Intent intent = new Intent(context, CreateNoticeEditorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", courseId);
        bundle.putString("courseName", courseName);
        bundle.putInt("mFrom", 1);
        bundle.putInt("isMirror", isMirror);
        // The class list is sent as a Parcelable list, so Clazz must stay Parcelable.
        bundle.putParcelableArrayList("clazzList", clazzList);
        intent.putExtra("args", bundle);
        if (!Activity.class.isInstance(context))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void selectChapterResources(Context context, ResultCallback2 callback) {
        List<String> resourceFormats = new ArrayList<>();
        resourceFormats.add("100000001");
        // Uses the same two format codes as selectResourcesAndReturn. Only the open mode and the
        // numeric argument differ.
        resourceFormats.add("100000017");

        Intent intent = ResourceSelectorFragment
                .createSelectIntent(context, ResourceSelectorFragment.OPEN_MODE
                                .LOCAL_SELECT_SPECIAL_CHAPTER.ordinal(),
                        false, resourceFormats, null,
                        0, false);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);

        // The registered callback ignores the result, but it still replaces any callback set
        // earlier.
        ResourceCache.getInstance().setCallback(new ResourceCache.ResultCallback2() {
            @Override
            public void onResult(List<Resource> result) {
            }
        });
    }

    @Override
    public void openCourseSelector(Activity activity) {
        // The intent built here is never started. Only the bundle reaches ActivityLauncher.
        Intent aintent = new Intent(activity, ChapterPickerActivity.class);
        Bundle bbundle = new Bundle();
        bbundle.putInt("toolBar", 1);
        bbundle.putInt("mode", 26929);
        bbundle.putBoolean("filterCourse", true);
        aintent.putExtras(bbundle);
        ActivityLauncher.launch(activity, ChapterPickerActivity.class, bbundle);
    }

    public void openWebParams(Activity activity, WebViewerParams wvParams) {
        Intent intent;
        // A blank or whitespace-only action counts as no action, so one of the two in-app viewers
        // is chosen instead of an implicit intent.
        if (wvParams == null ||
                wvParams.getAction() == null ||
                wvParams.getAction().trim().length() <= 0) {
            // A negative toolbar type falls back to 2, and 2 selects the common viewer. For
            // example, -1 opens WebAppCommonViewer, and 0 or 1 opens WebAppViewerActivity.
            int toolbarType = wvParams.getToolbarType() >= 0 ? wvParams.getToolbarType() : 2;
            if (toolbarType == 2) {
                intent = new Intent(activity, WebAppCommonViewer.class);
            } else {
                intent = new Intent(activity, WebAppViewerActivity.class);
            }
        } else {
            // With an action set, the target is resolved by action string instead of by class.
            intent = new Intent(wvParams.getAction());
            // Only the listed fields are copied into this object, and a negative toolbar type
            // again becomes 2.
            WebViewerParams transParams = new WebViewerParams();
            transParams.setUrl(wvParams.getUrl());
            transParams.setTitle(wvParams.getTitle());
            transParams.setFavoritesType(wvParams.getFavoritesType());
            transParams.setHomeAction(wvParams.getHomeAction());
            transParams.setHomeBroadcastAction(wvParams.getHomeBroadcastAction());
            transParams.setExtras(wvParams.getExtras());
            if (wvParams.getToolbarType() >= 0) {
                transParams.setUseClientTool(wvParams.getToolbarType());
            } else {
                transParams.setUseClientTool(2);
            }
            intent.putExtra("webViewerParams", transParams);
        }

        intent.putExtra("isNewWebPage", true);
        // This uses the same "webViewerParams" key as the put in the action branch, so the later
        // put replaces transParams and the receiver always gets wvParams.
        intent.putExtra("webViewerParams", wvParams);
        // The load type is changed on the object after it has been put on the intent.
        wvParams.setLoadType(0);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
    }
}
