/*
 * Provides the group-topic reply editor: it reads the group, topic and options from its arguments,
 * sets up the inner editor with a hint, prior text, images and tool flags, and opens pickers for
 * exams, red packets, sign-in and live sessions. Drafts of new replies are cached per topic id
 * through the reply cache manager: they are saved on change, restored when the editor is set up,
 * and deleted on a successful submit. restoreArguments must run first, because it creates the
 * cache manager and sets the group and topic that later steps use. The submit URL is built from
 * the edit and parent state, and applyNewReply builds a local reply from the server result before
 * handing it to the callback.
 */
package group.topic.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.bean.IaskInfo;
import com.elnoren.mobile.group.bean.TopicReplyItem;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.to.TData;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.config.ApiHosts;
import app.base.lifecycle.ActivityLauncher;
import app.datalist.ListRequestCodes;
import app.account.RealNameAuthHelper;
import app.api.ApiUrls;
import app.attachment.convert.TopicCacheManager;
import app.group.cache.ReplyCacheManager;
import app.group.recyclebin.CourseGroupClassHelper;
import app.imaging.GsonProvider;
import app.core.mobile.redpacket.RedPacketHelper;
import app.live.push.CastHelper;
import app.util2.StringUtils3;
import chat.conversation.ui.CreateRedPacketFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@NBSInstrumented
public class ReplyEditorFragment extends BaseReplyEditorFragment {

    public static final int REQUEST_SUB_PAGE = 65315;
    public static final int REQUEST_WEB_VIEWER = 65512;
    public static final int REQUEST_RED_PAPER = 65513;
    public static final int REQUEST_QUESTION_PAGE = 65442;

    public static final String KEY_COURSE_GROUP_CLASS_INFO = "courseGroupClassInfo";

    /**
     * Required together with topic: restoreArguments reports failure when either is null, and most
     * methods read it without a further check.
     */
    public Group group;
    public Topic topic;
    /**
     * Created lazily in getSubmitUrl and then kept, so repeated submits from the same fragment
     * send the same uuid value.
     */
    public UUID uuid;
    /**
     * When true, restoreDraft does not rebuild a parent reply from the cached draft, so the draft
     * stays a reply to the topic itself.
     */
    public boolean replyBody;
    public IaskInfo iaskInfo;
    /**
     * Passed to the inner editor as its initial anonymous-toggle state.
     */
    public boolean isAnonymousOpen;
    /**
     * Created in restoreArguments; saveDraft, restoreDraft and onSubmitSuccess depend on it being
     * set before they run.
     */
    public ReplyCacheManager replyCacheManager;

    public CourseGroupClassItem courseGroupClassItem;

    public ReplyEditorFragment() {
        super();
    }

    public static ReplyEditorFragment newInstance(Bundle args) {
        ReplyEditorFragment fragment = new ReplyEditorFragment();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public boolean restoreArguments(Bundle args) {
        super.restoreArguments(args);
        this.replyBody = args.getBoolean("replyBody");
        this.group = args.getParcelable("group");
        this.topic = args.getParcelable("topic");
        this.iaskInfo = args.getParcelable("iaskInfo");
        isAnonymousOpen = args.getBoolean("isAnonymousOpen");
        courseGroupClassItem = args.getParcelable(KEY_COURSE_GROUP_CLASS_INFO);
        replyCacheManager = new ReplyCacheManager(context);
        // Returns true only when both group and topic were found in the arguments.
        return group != null && topic != null;
    }

    private void resetState() {

    }

    @Override
    public void initInnerEditorArgs() {
        Bundle args = new Bundle();
        args.putInt("inputType", this.inputType);
        args.putInt("imageMaxCount", maxImageCount);
        args.putString("from", "from_group");
        args.putBoolean("anonymousOpenState", isAnonymousOpen);
        args.putParcelable("editReply", editReply);
        // Editing an existing reply prefills its text, attachments and server images, and skips
        // draft restore, because saveDraft never stores drafts while editing.
        if (isEditingReply()) {
            args.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name()));
            args.putString("historyText", this.editReply.getContent());
            if (this.editReply != null && this.editReply.getAttachment() != null) {
                args.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) this.editReply.getAttachment());
            }
            if (parentReply == null) {
                args.putBoolean("isFromMain", true);
                args.putParcelable("group", group);
            }
            List<TopicImage> images = this.editReply.getImg_data();
            if (images != null && !images.isEmpty()) {
                // Server image URLs are wrapped as picture-type AlbumItems marked as coming from
                // the server, so the editor can tell them apart from newly picked local media.
                ArrayList<AlbumItem> historyImages = new ArrayList<>();
                for (TopicImage image : images) {
                    AlbumItem item = new AlbumItem();
                    item.setFromServer(true);
                    item.setMediaUrl(image.getImgUrl());
                    item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                    historyImages.add(item);
                }
                args.putParcelableArrayList("historyImages", historyImages);
            }
        } else {
            // This must run before the parentReply check below, because restoreDraft can rebuild
            // parentReply from the cache, which switches the hint to "reply to <name>".
            restoreDraft(args);
            if (parentReply == null) {
                String hintString = getString(R.string.something_xuexitong_reply);
                if (iaskInfo != null && !StringUtils3.isBlank(iaskInfo.getReplyPlaceholder())) {
                    hintString = iaskInfo.getReplyPlaceholder();
                }
                // Hint priority: a fixed review notice when the user cannot add members and the
                // group's reply check flag is 1; otherwise the iask placeholder if it is not
                // blank; otherwise the default string.
                if (!this.canAddMember() && this.group != null && this.group.getReplyNeedCheck() == 1) {
                    args.putString("hintText", "评论由管理员审核可见");
                } else {
                    args.putString("hintText", hintString);
                }
                args.putBoolean("isFromMain", true);
                args.putParcelable("group", group);
            } else {
                args.putParcelable("group", group);
                args.putString("hintText", getString(R.string.topiclist_code_Reply) + parentReply.getCreater_name());
            }
        }
        args.putInt("canChooseOriginalImg", canChooseOriginalImg);
        // Outside course groups, the exam and manager flags are set under the same addMem == 1
        // test as canAddMember. Course groups only get isCourseGroup and never showExam.
        if (!isCourseGroup(group)) {
            GroupAuth groupAuth = group.getGroupAuth();
            if (groupAuth != null && groupAuth.getAddMem() == 1) {
                args.putBoolean("showExam", true);
                args.putBoolean("isManager", true);
            }
        } else {
            args.putBoolean("isCourseGroup", isCourseGroup(group));
        }
        attachInnerEditor(args);
    }

    private boolean isCourseGroup(Group group) {
        // Course groups are recognised solely by a department id equal to 10000.
        return group.getDeptId() == 10000;
    }

    @Override
    public void restoreDraft(Bundle args) {
        // No draft is read for a missing group id or the id "0", the same rule saveDraft uses, so
        // such groups never have cached drafts.
        if (group == null || group.getId() == null || group.getId().equals("0")) {
            return;
        }
        TopicReplyCache topicReplyCache = replyCacheManager.get((topic.getId() + ""));
        if (topicReplyCache == null) {
            return;
        }
        if (parentReply == null && !replyBody) {
            // The parent is restored only when the cached topic id matches and the parent id is
            // positive. Only the id and name are set, which is enough for the hint and for the
            // replyId submit parameter.
            if (topicReplyCache.getTopicId() == topic.getId() && topicReplyCache.getParentId() > 0) {
                parentReply = new TopicReply();
                parentReply.setId(topicReplyCache.getParentId());
                parentReply.setCreater_name(topicReplyCache.getParentName());
            }
        }
        args.putString("historyText", topicReplyCache.getContent());
        // Draft images are stored as a JSON string; they are added only when parsing gives a
        // non-empty list.
        List<AlbumItem> pictureList = parseAlbumItems(topicReplyCache.getImages());
        if (!pictureList.isEmpty()) {
            ArrayList<AlbumItem> historyImages = new ArrayList<>();
            historyImages.addAll(pictureList);
            args.putParcelableArrayList("historyImages", historyImages);
        }
    }

    @Override
    public void openExaminationPicker() {
        // Nothing opens when the group has no bbsid. The exam page URL carries the current puid
        // and the group id, and the page's result comes back under REQUEST_QUESTION_PAGE.
        if (group != null && !TextUtils.isEmpty(group.getBbsid())) {
            // 试卷
            WebViewerParams params = new WebViewerParams();
            String url = String.format(ApiHosts.BASE_URL + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s",
                    AccountManager.getInstance().getCurrentAccount().getPuid(), group.getId());
            params.setUrl(url);
            params.setUseClientTool(1);

            params.setPostFields(buildPostFields());

            Intent webview = new Intent(context, WebAppCommonViewer.class);
            webview.putExtra("webViewerParams", params);
            startActivityForResult(webview, REQUEST_QUESTION_PAGE);
        }
    }

    @Override
    public void openRedPacketSelector() {
        Bundle bundle = new Bundle();
        RedPaperParam redPackParam = new RedPaperParam();
        redPackParam.setStype("3");//红包类型
        bundle.putParcelable("attachs", redPackParam);//红包Param
        // The group's member count is passed so the red-packet page can use it; the result comes
        // back under REQUEST_RED_PAPER.
        bundle.putInt("memberCount", group.getMem_count());//人数
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode2);
        ActivityLauncher.startForResult(this, CreateRedPacketFragment.class, bundle, REQUEST_RED_PAPER);
    }

    @Override
    public void openSignInPage() {
        // 签到
        WebViewerParams params = new WebViewerParams();

        // A missing bbsid gives an empty URL, but the viewer is still opened with it.
        final String signUrl = (group != null && !StringUtils3.isEmpty(group.getBbsid())) ?
                ApiUrls.produceSignViewUrl(context, 6, group.getBbsid(), group.getId()) : "";
        params.setUrl(signUrl);
        params.setUseClientTool(1);

        params.setPostFields(buildPostFields());

        Intent webview = new Intent(context, WebAppViewerActivity.class);
        webview.putExtra("webViewerParams", params);

        startActivityForResult(webview, REQUEST_WEB_VIEWER);
    }

    @Override
    public void openLiveAttachment() {
        openWebViewer();
    }

    private void openWebViewer() {
        // Real-name certification must be confirmed before the live page opens; the static helper
        // calls back into the fragment captured here.
        RealNameAuthHelper.requireCertify(context, new RealNameAuthHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                onAuthSuccess(ReplyEditorFragment.this);
            }
        });
    }

    private static void onAuthSuccess(ReplyEditorFragment fragment) {
        fragment.startWebViewer();
    }

    private void startWebViewer() {
        // 发起直播
        if (CastHelper.isCasting()) {
            CastHelper.showCastingNotice(context);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.noteLiveUrl(context, 1));
        params.setUseClientTool(1);

        Intent webview = new Intent(context, WebAppViewerActivity.class);
        webview.putExtra("webViewerParams", params);
        startActivityForResult(webview, REQUEST_WEB_VIEWER);
    }

    /**
     * True only when the group and its auth exist and addMem equals 1.
     */
    public boolean canAddMember() {
        return this.group != null && this.group.getGroupAuth() != null && this.group.getGroupAuth().getAddMem() == 1;
    }

    @Override
    public void saveDraft(String text, String atToInfo, List<AlbumItem> pictureList) {
        // Drafts are kept only for new replies in a group with a real id and a known topic; edits
        // are never cached.
        if (isEditingReply() || group == null || group.getId() == null || group.getId().equals("0") || topic == null) {
            return;
        }
        // Clearing both the text and the pictures removes the stored draft instead of saving an
        // empty one.
        if (StringUtils3.isEmpty(text) && pictureList.isEmpty()) {
            replyCacheManager.delete((topic.getId() + ""));
            return;
        }
        boolean dataChanged = true;

        TopicReplyCache oldTopicReplyCache = replyCacheManager.get(String.valueOf(topic.getId()));
        if (oldTopicReplyCache != null) {
            // The trimmed text is compared with the stored content, together with the media list.
            // When both match, the write is skipped.
            if (StringUtils3.isEqual(text.trim(), oldTopicReplyCache.getContent()) &&
                    isSameMedia(pictureList, parseAlbumItems(oldTopicReplyCache.getImages()))) {
                dataChanged = false;
            }
        }

        if (!dataChanged) {
            return;
        }

        // Stays empty when there are no pictures or when serialization throws, so the draft is
        // still saved with text only.
        String cacheImages = "";
        if (pictureList != null && !pictureList.isEmpty()) {
            try {
                Gson gson = GsonProvider.getGson();
                cacheImages = !(gson instanceof Gson) ? gson.toJson(pictureList) :
                        NBSGsonInstrumentation.toJson(gson, pictureList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        TopicReplyCache topicReplyCache = new TopicReplyCache();
        topicReplyCache.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
        topicReplyCache.setGroupId(group.getId());
        // Parent id and name are stored only for a reply to a reply; restoreDraft uses them to
        // rebuild parentReply later.
        if (parentReply != null) {
            topicReplyCache.setParentId(parentReply.getId());
            topicReplyCache.setParentName(parentReply.getCreater_name());
        }
        topicReplyCache.setTopicId(topic.getId());
        topicReplyCache.setContent(text);
        topicReplyCache.setAtTo(atToInfo);
        topicReplyCache.setImages(cacheImages);

        // The cache is keyed by topic id, as the get and delete calls show, so each topic holds at
        // most one draft as seen from here.
        replyCacheManager.save(topicReplyCache);
    }

    @Override
    public String getSubmitUrl() {
        List<NameValuePair> pairs = new ArrayList<>();
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }
        pairs.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
        pairs.add(new BasicNameValuePair("uuid", uuid + ""));
        // Example: a new top-level, non-anonymous reply sends puid, uuid, maxW, topicUUID and
        // anonymous=0 to the add URL. An edit sends rid and topicId to the update URL instead.
        if (isEditingReply()) {
            pairs.add(new BasicNameValuePair("rid", editReply.getId() + ""));
        }
        if (parentReply != null) {
            pairs.add(new BasicNameValuePair("replyId", parentReply.getId() + ""));
        }
        // The class tag is added only when course-class info was passed in the arguments.
        if (courseGroupClassItem != null) {
            pairs.add(new BasicNameValuePair("tag", "" + getCourseClassTag()));
        }
        pairs.add(new BasicNameValuePair("maxW", resultImageWidth + ""));
        if (isEditingReply()) {
            pairs.add(new BasicNameValuePair("topicId", topic.getId() + ""));
            return ApiUrls.updateReplyUrl(pairs);
        } else {
            pairs.add(new BasicNameValuePair("topicUUID", topic.getUuid()));
            // The anonymity toggle decides the anonymous flag: true sends "1", false sends "0".
            if (anonymous) {
                pairs.add(new BasicNameValuePair("anonymous", "1"));
            } else {
                pairs.add(new BasicNameValuePair("anonymous", "0"));
            }
            return ApiUrls.addReplyUrl(pairs);
        }
    }

    private Object getCourseClassTag() {
        return CourseGroupClassHelper.buildTag(courseGroupClassItem, 0);
    }

    @Override
    public void onSubmitAttachments(List<Attachment> attachmentList) {

    }

    @Override
    public void onRedPacketReply(AttRedPacket redPacket, ReplyResult data, List<Attachment> attachmentList) {
        RedPacketHelper.onRedPacketReply(group, topic, editReply, attachmentList);
    }

    @Override
    public void applyNewReply(TData<ReplyResult> result, String message, List<AtToInfo> atTo, List<Attachment> attachments) {
        // The topic cache is cleared before anything else, so later topic reads do not show data
        // from before this reply.
        TopicCacheManager.getInstance().clear();
        ReplyResult data = result.getData();
        TopicReply reply = null;
        reply = new TopicReply();
        reply.setId(data.getReplyId());
        reply.setContent(message);
        reply.setCreate_time(System.currentTimeMillis()); // 暂时用的本地系统时间
        reply.setImg_data(data.getImg_data());
        reply.setAttachment(attachments);
        reply.setContentTag(data.getContent());
        // When the server returns no reply item, the creator, score and uuid fields stay unset,
        // and a top-level reply gets an empty photo.
        TopicReplyItem self = data.getReply();
        if (self != null) {
            reply.setScore(self.getScore());
            reply.setUuid("" + self.getUuid());
            // When the server's creator puid matches the current account, the account's own uid,
            // puid and name are used. The parse calls throw if those ids are not numeric.
            if (TextUtils.equals("" + self.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) { //如果是自己实名结果，就用自己的信息
                reply.setCreater_id(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid()));
                reply.setCreaterPuid(Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getPuid()));
                reply.setCreater_name(AccountManager.getInstance().getCurrentAccount().getName());
            } else { //不然就用接口实名结果
                // Any other creator puid is taken from the server result, and the reply is marked
                // anonymous.
                reply.setCreater_id(self.getCreater_id());
                reply.setCreaterPuid(self.getCreaterPuid());
                reply.setIsAnonymous(1);// 1是匿名
                reply.setCreater_name(self.getCreaterName());
            }
        }
        // Floor, school name and photo are filled only for top-level replies; at-to info is copied
        // in both cases.
        if (this.parentReply == null) {
            if (self != null && TextUtils.equals("" + self.getCreaterPuid(), AccountManager.getInstance().getCurrentAccount().getPuid())) {
                reply.setPhoto(AccountManager.getInstance().getCurrentAccount().getPic());
            } else {
                reply.setPhoto("");
            }
            reply.setFloor(data.getFloor());
            reply.setCreaterFacility(AccountManager.getInstance().getCurrentAccount().getSchoolname());
            reply.setAtTo(data.getAtTo());
        } else {
            reply.setAtTo(data.getAtTo());
        }

        // Only the first attachment is checked: a type-19 attachment that carries red-packet data
        // triggers the red-packet helper with the newly built reply.
        if (attachments != null && !attachments.isEmpty()) {
            Attachment attachment = attachments.get(0);
            if (attachment != null) {
                if (attachment.getAttachmentType() == 19) { // 红包
                    if (attachment.getAtt_red_packet() != null) {

                        RedPacketHelper.onRedPacketReply(group, topic, reply, attachments);
                    }
                }
            }
        }

        // The editor content is sent before the result bundle goes to the callback, which receives
        // status 1, the raw JSON and the built reply.
        sendEditorContent();

        // 回调结果数据
        Bundle resultData = new Bundle();
        resultData.putInt("resultStatus", 1);
        resultData.putString("resultJson", result.getJson());
        resultData.putParcelable("reply", reply);
        if (null != callback) {
            callback.onResult(resultData);
        }
    }

    @Override
    public void onSubmitSuccess(String jsonData) {
        super.onSubmitSuccess(jsonData);
        // The draft is deleted only after a new reply is posted; edits never created one.
        if (!isEditingReply() && topic != null) {
            // 清除历史数据
            replyCacheManager.delete(topic.getId() + "");
        }
    }
}
