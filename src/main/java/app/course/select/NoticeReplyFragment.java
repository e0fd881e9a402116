/*
 * Reply editor for a notice. It takes the notice handed over through the shared cache and builds
 * the URL that adds a new reply or updates an existing one. It fills the inner editor's arguments
 * from the reply being edited or from a saved draft. After a reply carrying a red packet is
 * posted, it sends a follow-up request that links the packet to the notice and to that reply.
 * restoreArguments must find a notice first, because the URL builder and the red-packet step read
 * noticeInfo without a null check.
 */
package app.course.select;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.group.ReplyResult;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import app.live.push.CastHelper;
import app.account.RealNameAuthHelper;
import app.note.launch.PostRequests;
import app.popup2.CacheManager;
import group.topic.detail.BaseReplyEditorFragment;
import app.imaging.GsonProvider;
import app.datalist.ListRequestCodes;
import app.api.ApiUrls;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
@NBSInstrumented
public class NoticeReplyFragment extends BaseReplyEditorFragment {

    /**
     * Set only by restoreArguments from the cache entry. It stays null if no notice was cached.
     */
    public NoticeInfo noticeInfo;

    /**
     * Opens the live-note web page, waiting for a result under request code 65512. If casting is
     * already active, it resumes the cast and returns without opening the page.
     */
    private void openWebViewer() {
        if (CastHelper.isCasting()) {
            CastHelper.startCast(context);
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.noteLiveUrl(context, 3));
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, 65512);
    }

    /**
     * A null bundle leaves the fragment with no arguments at all, rather than an empty bundle.
     */
    public static NoticeReplyFragment newInstance(Bundle args) {
        NoticeReplyFragment f = new NoticeReplyFragment();
        if (args != null) {
            f.setArguments(args);
        }
        return f;
    }


    /**
     * Builds the short label sent with a red packet. The checks run in order: title, then content,
     * then images, then attachments, then a string resource. Content longer than 30 characters is
     * cut to its first 28 plus "...", so a 40-character body gives 31 characters. A body of
     * exactly 30 is kept whole.
     */
    private String getNoticeSummary(NoticeInfo noticeInfo) {
        String summary = noticeInfo.getTitle();
        if (!TextUtils.isEmpty(summary)) {
            return summary;
        }

        String content = noticeInfo.getContent();
        if (!TextUtils.isEmpty(content)) {
            if (content.length() > 30) {
                return content.substring(0, 28) + "...";
            } else {
                return content;
            }
        }

        List<?> imageUrls = noticeInfo.getImgs();
        if (imageUrls != null && imageUrls.size() > 0) {
            return "[图片]";
        }

        // An empty attachment list falls through to the string resource. Any attachment without a
        // red packet gives the attachment label. Only a list made entirely of red packets gives
        // the red-packet label.
        List<Attachment> attachments = noticeInfo.getList_attachment();
        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment att : attachments) {
                if (att.getAtt_red_packet() == null) {
                    return "[附件]";
                }
            }
            return "[红包]";
        }

        return getString(R.string.something_xuexitong_notices);
    }


    @Override
    public boolean restoreArguments(Bundle args) {
        super.restoreArguments(args);
        inputType = args.getInt("inputType");
        // The cached notice is removed once read, so it is taken only once. A later restore finds
        // nothing and returns false.
        noticeInfo = (NoticeInfo) CacheManager.getInstance().get("noticeInfo");
        if (noticeInfo != null) {
            CacheManager.getInstance().remove("noticeInfo");
        }
        canChooseOriginalImg = args.getInt("canChooseOriginalImg");
        sourceId = ListRequestCodes.requestCode28;
        if (noticeInfo != null) {
            // The draft key is tied to the notice id, so each notice keeps its own unsaved reply.
            // The return value tells the caller whether a notice was found.
            draftKey = "notice_" + noticeInfo.getId();
            return true;
        }
        return false;
    }

    @Override
    public String getSubmitUrl() {
        List<BasicNameValuePair> parameters = new ArrayList<>();
        // The UUID is created once and kept in the field. Repeated calls for the same submission
        // therefore send the same uuid.
        if (submitUuid == null) {
            submitUuid = UUID.randomUUID();
        }

        String url;
        // The update branch always sends maxW, even when it is zero. The add branch sends it only
        // when positive, and adds flagInfo and the parent replyId only when present.
        if (isEditingReply()) {
            parameters.add(new BasicNameValuePair("replyId", editReply.getId() + ""));
            parameters.add(new BasicNameValuePair("uid", AccountManager.getInstance().getCurrentAccount().getUid() + ""));
            parameters.add(new BasicNameValuePair("maxW", resultImageWidth + ""));
            parameters.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
            url = ApiUrls.buildReplyUpdateUrl(parameters);
        } else {
            parameters.add(new BasicNameValuePair("noticeId", noticeInfo.getId() + ""));
            parameters.add(new BasicNameValuePair("sid", noticeInfo.getIdCode()));
            parameters.add(new BasicNameValuePair("uid", AccountManager.getInstance().getCurrentAccount().getUid() + ""));
            parameters.add(new BasicNameValuePair("puid", AccountManager.getInstance().getCurrentAccount().getPuid()));
            if (resultImageWidth > 0) {
                parameters.add(new BasicNameValuePair("maxW", resultImageWidth + ""));
            }

            if (!StringUtils3.isEmpty(flagInfo)) {
                parameters.add(new BasicNameValuePair("flagInfo", flagInfo));
            }
            if (null != parentReply) {
                parameters.add(new BasicNameValuePair("replyId", String.valueOf(parentReply.getId())));
            }
            parameters.add(new BasicNameValuePair("uuid", submitUuid.toString()));
            url = ApiUrls.replyAddUrl(parameters);
        }
        return url;
    }

    @Override
    public String getReplyNoteHint() {
        return getString(R.string.topic_review);
    }

    @Override
    public void initInnerEditorArgs() {
        Bundle args = new Bundle();
        args.putInt("inputType", inputType);
        args.putInt(ListRequestCodes.extraFrom, sourceId);
        args.putInt("imageMaxCount", maxImageCount);
        if (isEditingReply()) {
            // In edit mode the editor is prefilled with the reply's text, its attachments and its
            // existing images. The hint names the reply's author.
            args.putString("hintText", String.format(getString(R.string.topic_reply_note_edit), editReply.getCreater_name()));
            args.putString("historyText", editReply.getContent());
            if (editReply != null && editReply.getAttachment() != null) {
                args.putParcelableArrayList("attachments", (ArrayList) editReply.getAttachment());
            }

            if (null == parentReply) {
                args.putBoolean("isFromMain", true);
            }

            // Server images are wrapped as AlbumItems marked fromServer, so the editor can tell
            // them apart from newly picked local images.
            List<TopicImage> dataList = editReply.getImg_data();
            if (dataList != null && !dataList.isEmpty()) {
                ArrayList<AlbumItem> imageList = new ArrayList<AlbumItem>();
                for (TopicImage t : dataList) {
                    AlbumItem a = new AlbumItem();
                    a.setFromServer(true);
                    a.setMediaUrl(t.getImgUrl());
                    imageList.add(a);
                }
                args.putParcelableArrayList("historyImages", imageList);
            }
        } else {
            // A top-level reply gets the generic hint and is flagged isFromMain. A nested reply
            // gets the same string followed by the parent author's name.
            if (null == parentReply) {
                args.putString("hintText", getReplyNoteHint());
                args.putBoolean("isFromMain", true);
            } else {
                args.putString("hintText", getString(R.string.topic_review) + parentReply.getCreater_name());
            }
            // Drafts are restored only for new replies, never when editing.
            restoreDraft(args);
        }
        args.putInt("canChooseOriginalImg", canChooseOriginalImg);
        attachInnerEditor(args);
    }

    @Override
    public void onSubmitAttachments(List<Attachment> list) {
    }

    @Override
    public void openLiveAttachment() {
        showFileSourcePopup();
    }

    private void showFileSourcePopup() {
        RealNameAuthHelper.requireCertify(context, new RealNameAuthHelper.ConfirmListener() {
            @Override
            public void onConfirm() {
                openWebViewer();
            }
        });
    }

    @Override
    public void onRedPacketReply(AttRedPacket redPacket, ReplyResult replyResult, List<Attachment> attachs) {
        RedPaperParam redPaperParam = new RedPaperParam();
        redPaperParam.setSid(noticeInfo.getId() + "");
        redPaperParam.setName(getNoticeSummary(noticeInfo));
        redPaperParam.setStype("8");
        redPaperParam.setSid3(replyResult.getReplyId() + "");
        redPaperParam.setName3(replyResult.getUpdateText());

        JSONArray array = new JSONArray();
        try {
            JSONObject attObj = new JSONObject();
            attObj.put("id", redPacket.getId());
            Gson gson = GsonProvider.getGson();
            attObj.put("attachs", NBSGsonInstrumentation.toJson(gson, redPaperParam));
            array.put(attObj);
            String url = ApiUrls.updateAttachsUrl();
            HashMap<String, String> params = new HashMap<>();
            params.put("redpacketAttach", NBSJSONArrayInstrumentation.toString(array));
            PostRequests.post(this, url, params, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getNoticeText() {
        return "";
    }
}
