/*
 * Edits and submits a reply to a group topic, either a new reply or a change to an existing one,
 * on top of BaseReplyEditorFragment. restoreArguments reads the group and identifiers from the
 * arguments and creates the draft store. initInnerEditorArgs then builds the inner editor's
 * arguments, either from the reply being edited or, for a new reply, from the saved draft.
 * saveDraft keeps one draft per group id, and the draft is removed when a new reply succeeds.
 * getSubmitUrl picks the add or update comment URL, applyNewReply hands the server result back
 * through the callback or the activity result, and the open methods launch web pages or the red
 * packet screen for attachments.
 */
package group.topic.detail;

import android.app.Activity;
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
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyCache;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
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
import app.group.cache.ReplyCacheManager;
import app.live.push.CastHelper;
import app.group.recyclebin.CourseGroupClassHelper;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.common.util.StringUtils;
import chat.conversation.ui.CreateRedPacketFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class GroupReplyFragment extends BaseReplyEditorFragment {
    public static final int REQUEST_CODE_EDIT = 65315;
    public Group topicGroup;
    public String dataUuid;
    public String updateUuid;
    public UUID requestUuid;
    public ReplyCacheManager replyCacheStore;
    public String hintText;
    public String replyUuid;
    public boolean skipParentReply;
    public static final String COURSE_GROUP_CLASS_KEY = "courseGroupClassInfo";
    public CourseGroupClassItem courseGroupClassItem;
    /**
     * Request codes under which the web viewer, red packet and question picker screens return
     * their results.
     */
    public final static int REQUEST_WEB_VIEWER = 65512;
    public final static int REQUEST_MEMBER_SELECT = 65513;
    public final static int REQUEST_PAPER_QUESTION = 65442;

    public static GroupReplyFragment newInstance(Bundle args) {
        GroupReplyFragment groupReplyFragment = new GroupReplyFragment();
        if (args != null) {
            groupReplyFragment.setArguments(args);
        }
        return groupReplyFragment;
    }

    private boolean isCourseGroup(Group group) {
        // A group counts as a course group when its dept id is 10000; such groups get the
        // isCourseGroup flag instead of the manager options.
        return group.getDeptId() == 10000;
    }

    /**
     * @return 班级信息
     */
    private Object createClassInfo() {
        return CourseGroupClassHelper.getClassInfo(courseGroupClassItem, 0);
    }

    private void doNothing() {}

    /**
     * Returns false when the arguments hold no group, and missing strings default to empty. The
     * draft store is created here, so the draft methods rely on this call having run first.
     */
    @Override
    public boolean restoreArguments(Bundle args) {
        super.restoreArguments(args);
        topicGroup = args.getParcelable("group");
        dataUuid = args.getString("dataUuid", "");
        updateUuid = args.getString("updateUUID", "");
        replyCacheStore = new ReplyCacheManager(context);
        hintText = args.getString("hintText", "");
        replyUuid = args.getString("replyUuid", "");
        return topicGroup != null;
    }

    @Override
    public void restoreDraft(Bundle args) {
        // A null group, a null id or the id "0" has no draft key, so nothing is restored.
        if (topicGroup == null || topicGroup.getId() == null || topicGroup.getId().equals("0")) return;
        TopicReplyCache topicCache = replyCacheStore.getCache(String.valueOf(topicGroup.getId()));
        if (topicCache == null) return;
        // The parent reply is rebuilt from the draft only when none was passed in, skipParentReply
        // is false, the draft's topic id matches the group id as text, and the stored parent id is
        // above zero; for example, a draft with topic id 123 for group id "123" and parent id 45
        // yields a parent reply with id 45.
        if (parentReply == null && !skipParentReply && (topicCache.getTopicId() + "").equals(topicGroup.getId())) {
            if (topicCache.getParentId() > 0) {
                parentReply = new TopicReply();
                parentReply.setId(topicCache.getParentId());
                parentReply.setCreater_name(topicCache.getParentName());
            }
        }
        // Writes into the bundle the caller passes in, which in initInnerEditorArgs is the inner
        // editor's argument bundle.
        args.putString("historyText", topicCache.getContent());
        List<AlbumItem> historyImages = parseAlbumItems(topicCache.getImages());
        // historyImages is put only when the draft holds images, and the list is copied into an
        // ArrayList for the Parcelable call.
        if (!historyImages.isEmpty()) {
            ArrayList<AlbumItem> cacheList = new ArrayList<>();
            cacheList.addAll(historyImages);
            args.putParcelableArrayList("historyImages", cacheList);
        }
    }

    @Override
    public void saveDraft(String replyText, String atTo, List<AlbumItem> newAddImages) {
        // Drafts are kept only for new replies on a group with a usable id; an edit of an existing
        // reply is never saved as a draft.
        if (!isEditingReply() && topicGroup != null && topicGroup.getId() != null && !topicGroup.getId().equals("0")) {
            // Empty text with no new images removes any draft instead of storing an empty one.
            if (StringUtils.isEmpty(replyText) && newAddImages.isEmpty()) {
                replyCacheStore.deleteCache(String.valueOf(topicGroup.getId()));
            } else {
                TopicReplyCache topicCache = replyCacheStore.getCache(String.valueOf(topicGroup.getId()));
                // Skips the write when the trimmed text equals the stored content and the media
                // match the stored images.
                boolean equalsOld = topicCache != null && (StringUtils.isEqual(replyText.trim(), topicCache.getContent()) && isSameMedia(newAddImages, parseAlbumItems(topicCache.getImages())));
                if (equalsOld) return;

                // images stays an empty string when there are no images or when Gson serialization
                // throws.
                String images = "";
                if (newAddImages != null && !newAddImages.isEmpty()) {
                    try {
                        Gson gson = GsonProvider.getGson();
                        images = NBSGsonInstrumentation.toJson(gson, newAddImages);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                TopicReplyCache cache = new TopicReplyCache();
                cache.setUid(AccountManager.getInstance().getCurrentAccount().getUid());
                cache.setGroupId(topicGroup.getId());
                if (parentReply != null) {
                    cache.setParentId(parentReply.getId());
                    cache.setParentName(parentReply.getCreater_name());
                }
                // The group id must parse as a long here, otherwise NumberFormatException ends the
                // save.
                cache.setTopicId(Long.parseLong(topicGroup.getId()));
                cache.setContent(replyText);
                cache.setAtTo(atTo);
                cache.setImages(images);
                replyCacheStore.saveCache(cache);
            }
        }
    }

    @Override
    public void initInnerEditorArgs() {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        args.putInt("imageMaxCount", maxImageCount);
        args.putString("from", "from_group");
        // For an edit, the hint names the author of the edited reply, and the text, attachments
        // and server images come from that reply rather than from a draft.
        if (isEditingReply()) {
            args.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name()));
            args.putString("historyText", editReply.getContent());
            if (editReply != null && editReply.getAttachment() != null) {
                args.putParcelableArrayList("attachments", (ArrayList<? extends Parcelable>) editReply.getAttachment());
            }

            // isFromMain and the group are passed only when the edited reply has no parent reply.
            if (parentReply == null) {
                args.putBoolean("isFromMain", true);
                args.putParcelable("group", topicGroup);
            }
            List<TopicImage> topicImages = editReply.getImg_data();
            if (topicImages != null && !topicImages.isEmpty()) {
                List<AlbumItem> editImages = new ArrayList<AlbumItem>();
                AlbumItem item;
                // Each server image becomes an AlbumItem with fromServer set, its image URL and
                // the picture media type.
                for (TopicImage image : topicImages) {
                    item = new AlbumItem();
                    item.setFromServer(true);
                    item.setMediaUrl(image.getImgUrl());
                    item.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                    editImages.add(item);
                }
                args.putParcelableArrayList("historyImages", (ArrayList<? extends Parcelable>) editImages);
            }
        } else {
            // A new reply starts from the saved draft, which may also restore the parent reply.
            restoreDraft(args);
            if (!TextUtils.isEmpty(hintText)) {
                args.putString("hintText", hintText);
            } else {
                args.putString("hintText", getString(R.string.something_xuexitong_reply));
            }
            if (!TextUtils.isEmpty(replyUuid)) {
                args.putBoolean("isFromMain", false);
            } else {
                args.putBoolean("isFromMain", true);
            }
            args.putParcelable("group", topicGroup);
        }
        args.putInt("canChooseOriginalImg", canChooseOriginalImg);// 是否显示选择原图
        // Needs a non-null topicGroup, which restoreArguments reports by returning true.
        // Non-course groups whose auth has addMem equal to 1 get the exam and manager options,
        // while course groups get only the isCourseGroup flag.
        if (!isCourseGroup(topicGroup)) {
            GroupAuth groupAuth = topicGroup.getGroupAuth();
            if (groupAuth != null && groupAuth.getAddMem() == 1) {//群组加人权
                args.putBoolean("showExam", true);
                args.putBoolean("isManager", true);
            }
        } else {
            args.putBoolean("isCourseGroup", isCourseGroup(topicGroup));
        }
        attachInnerEditor(args);
    }

    // 开启云直播
    @Override
    public void openLiveAttachment() {
        // Live attachments go through real-name certification first; openWebViewer runs only after
        // confirmation, and while casting it shows a notice instead.
        showFileSourcePopup();
    }

    @Override
    public void onSubmitAttachments(List<Attachment> attachments) {
    }

    @Override
    public void onSubmitSuccess(String replyText) {
        super.onSubmitSuccess(replyText);
        // An edit leaves the draft alone, since saveDraft never stores one for edits.
        if (!isEditingReply()) {
            replyCacheStore.deleteCache(String.valueOf(topicGroup.getId()));
        }
    }

    @Override
    public void onRedPacketReply(AttRedPacket redPacket, ReplyResult replyResult, List<Attachment> attachments) {

    }

    @Override
    public void applyNewReply(TData<ReplyResult> replyInfoData, String replyText, List<AtToInfo> atToInfoList, List<Attachment> attachments) {
        // A null result is ignored; result 1 counts as success, and any other result shows the
        // server message or a default failure text.
        if (replyInfoData != null) {
            if (replyInfoData.getResult() == 1) {
                if (replyCacheStore != null && topicGroup != null) {
                    replyCacheStore.deleteCache(String.valueOf(topicGroup.getId()));
                }
                ToastUtils2.showMessage(context, replyInfoData.getMsg());
                String json = replyInfoData.getJson();
                // The data field of the response JSON is passed on as a string. commentType 2
                // hands it to the callback; other types return it as the activity result, under
                // the reply key of the args bundle, and close the activity.
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        String resultJson = jsonObject.optString("data");
                        if (commentType == 2) {
                            if (callback != null) {
                                Bundle data = new Bundle();
                                data.putString("reply", resultJson);
                                callback.onResult(data);
                            }
                        } else {
                            Intent data = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("reply", resultJson);
                            data.putExtra("args", bundle);
                            getActivity().setResult(Activity.RESULT_OK, data);
                            getActivity().finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                String msg = TextUtils.isEmpty(replyInfoData.getMsg()) ? "评论失败" : replyInfoData.getMsg();
                ToastUtils2.showMessage(context, msg);
            }
        }
    }

    @Override
    public void setCallback(BaseReplyEditorFragment.EditorCallback callback) {
        super.setCallback(callback);
    }

    @Override
    public String getSubmitUrl() {
        List<BasicNameValuePair> params = new ArrayList<>();
        // Generated on the first call and then kept, so a retried submit of the same new reply
        // sends the same uuid; edits send updateUuid instead.
        if (requestUuid == null) {
            requestUuid = UUID.randomUUID();
        }
        params.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
        params.add(new BasicNameValuePair("bbsid", topicGroup.getBbsid()));
        params.add(new BasicNameValuePair("dataUuid", dataUuid + ""));
        // maxW is sent only when a positive result image width is set.
        if (resultImageWidth > 0) {
            params.add(new BasicNameValuePair("maxW", resultImageWidth + ""));
        }
        if (isEditingReply()) {
            params.add(new BasicNameValuePair("uuid", updateUuid + ""));
            return ApiUrls.updateCommentUrl(params);
        } else {
            params.add(new BasicNameValuePair("uuid", requestUuid + ""));
            // replyUuid is added only for a new reply, and only when it is non-empty.
            if (!TextUtils.isEmpty(replyUuid)) {
                params.add(new BasicNameValuePair("replyUuid", replyUuid + ""));
            }
            return ApiUrls.addCommentUrl(params);
        }
    }

    @Override
    public void openExaminationPicker() {
        //云题库选题
        if (topicGroup != null && !TextUtils.isEmpty(topicGroup.getBbsid())) {
            WebViewerParams params = new WebViewerParams();
            String url = String.format(ApiHosts.baseUrl + "testPaper/preAddQuestion?uid=%s&appType=6&notFromGroupCreateActive=false&groupId=%s",
                    AccountManager.getInstance().getCurrentAccount().getPuid(),
                    topicGroup.getId());
            params.setUrl(url);
            params.setUseClientTool(1);
            params.setPostFields(buildPostFields());
            Intent intent = new Intent(context, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivityForResult(intent, REQUEST_PAPER_QUESTION);
        }
    }

    @Override
    public void openRedPacketSelector() {
        Bundle bundle = new Bundle();
        RedPaperParam redPaperParam = new RedPaperParam();
        // The stype value and the group member count go to the red packet screen, whose result
        // returns under REQUEST_MEMBER_SELECT.
        redPaperParam.setStype("3");
        bundle.putParcelable("attachs", redPaperParam);
        bundle.putInt("memberCount", topicGroup.getMem_count());
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode2);
        ActivityLauncher.startFragmentForResult(this, CreateRedPacketFragment.class, bundle, REQUEST_MEMBER_SELECT);
    }

    @Override
    public void openSignInPage() {
        WebViewerParams params = new WebViewerParams();
        String signInUrl = "";
        // Without a bbsid the sign-in URL stays empty, and the viewer is still started with that
        // empty URL.
        if (topicGroup != null && !StringUtils.isEmpty(topicGroup.getBbsid())) {
            signInUrl = ApiUrls.produceSignViewUrl(context, 6, topicGroup.getBbsid(), topicGroup.getId());
        }
        params.setUrl(signInUrl);
        params.setUseClientTool(1);
        params.setPostFields(buildPostFields());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_VIEWER);
    }


    private void openWebViewer() {
        // While casting, only a notice is shown and no page opens.
        if (CastHelper.isCasting()) {
            CastHelper.showCastingNotice(context);
        } else {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.noteLiveUrl(context, 1));
            params.setUseClientTool(1);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);

            startActivityForResult(intent, REQUEST_WEB_VIEWER);
        }
    }

    private void showFileSourcePopup() {
        RealNameAuthHelper.requireCertify(context, new RealNameAuthHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                openWebViewer();
            }
        });
    }
}
