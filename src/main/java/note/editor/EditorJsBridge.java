/*
 * Connects the native editor screen to the JavaScript editor running in a WebView, in both
 * directions. Outgoing calls build a zss_editor script string and run it in one of three ways.
 * executeJs runs it with no result. evaluateWithLiveData returns a LiveData that the result is
 * posted to later. executeJsForResult parks a StringCallback in pendingCallbacks and wraps the
 * script so the page passes the result back to the javaJs interface; resolveCallback and
 * resolveCallbackWithArgs then match it to the parked callback by id. Incoming notifications parse
 * attachment JSON with AttachmentParser and re-post the work to mainHandler before calling
 * EditorCallback. The values stored through setEditorCallback, setClassId, setCourseId,
 * setRoleType and setSkipClassId are read when the paste, playback and attachment-opening flows
 * run.
 */
package note.editor;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ClipData;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;
import com.elnoren.libhtmleditor.widget.EditorWebView;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.editor.bean.PlayVoiceAttachment;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.study.account.AccountManager;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import app.editor.StringCallback;
import app.util2.Logger2;
import app.image3.ImageUtils;
import app.base.clip.ClipboardContent;
import app.base.clip.ClipboardManager2;
import app.base.clip.ClipHtmlItem;
import app.base.clip.ClipImageItem;
import app.base.clip.ClipTextItem;
import app.common.file.PathUtils;
import app.util2.ToastUtils2;
import app.util2.Md5Utils;
import app.util2.StringUtils3;
import app.clipboard.ClipboardHelper;
import app.voicerecord.AudioRecordManager;
import editor.holder.ContextStatusHolder;
import app.live.HtmlEditorManager;
import app.live.PlainEditJsBridge;
import app.reader.WebScrollController;
import app.window.controller.ServiceHub;
import app.attachment.AttachmentParser;
import app.json.GsonFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * One bridge is bound to one WebView at construction; the context, handler and callback list below
 * are shared by every method and by the Runnables they post.
 */
@NBSInstrumented
public class EditorJsBridge {

    /**
     * Interface name the page calls back into. executeJsForResult builds scripts of the form
     * javaJs.onResult('id', ...), so a result only comes back if this object is exposed to the
     * page under the same name.
     */
    public static final String jsInterfaceName = "javaJs";
    public Context context;
    public WebView webView;
    public EditorCallback editorCallback;
    /**
     * Callbacks still waiting for a page result, oldest first. executeJsForResult adds to it and
     * the two resolve methods remove from it; all three are synchronized on this bridge.
     * executeJsForResult keeps it at no more than ten entries by dropping the oldest.
     */
    public List<StringCallback> pendingCallbacks = new ArrayList<>();
    /**
     * Defaults to the main looper so EditorCallback methods run on the UI thread; the constructor
     * replaces it when a non-null handler is passed in.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public String classId;
    public String courseId;
    public boolean skipClassId; // 是否跳过合并classId
    /**
     * Written into chat-course URLs by onClickAttachment and tested by isRoleRestricted, which
     * treats the values 1, 2 and 3 as restricted.
     */
    public int roleType;

    //是否是播放录音中
    public boolean playing = false;

    /**
     * Takes the context from the WebView and unwraps it when it is a MutableContextWrapper, so
     * toasts and navigation use the wrapped context rather than the wrapper. A null handler keeps
     * the main-looper default.
     */
    public EditorJsBridge(WebView webView, Handler mainHandler) {
        this.context = webView.getContext();
        if (this.context instanceof MutableContextWrapper) {
            context = ((MutableContextWrapper) context).getBaseContext();
        }
        this.webView = webView;
        if (mainHandler != null) {
            this.mainHandler = mainHandler;
        }
        // The drag scroll controller is attached only on API 23 and above and only to an
        // EditorWebView. It reads its status from this bridge, so the bridge has to be fully set
        // up before dragging starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                webView instanceof EditorWebView) {
            WebScrollController scrollController = new WebScrollController();
            scrollController.bindWebView(webView);
            scrollController.setStatusSource(this);
            ((EditorWebView) webView).setDragTouchHelperLisenter(scrollController);
        }
    }

    /**
     * Copies the string one char at a time. Printable ASCII from 0x20 through 0x7e is appended
     * unchanged; every other char, including all non-ASCII text, goes through String.format
     * instead of being appended. For example, "Mozilla/5.0" passes through as it is.
     */
    private String filterControlChars(String src) {
        StringBuilder sb = new StringBuilder();
        int length = src.length();
        // 遍历整体的字符串
        for (int i = 0; i < length; i++) {
            char ch = src.charAt(i);
            // ASCII码表中0-31为控制字符。127为异常
            if (ch <= 0x1f || ch >= 0x7f) {
                sb.append(String.format("", (int) ch));
                continue;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Finds the first img tag in the HTML fragment that has a non-empty src and returns a path for
     * it. A base64 data URL is saved to an image file named after the MD5 of the whole src, and
     * that path is returned. Any other src is returned as it is. Returns null when no img has a
     * src. The loop returns on the first usable img, so later images are never looked at.
     */
    private String extractImagePath(String content) {
        ArrayList<Element> list = Jsoup.parseBodyFragment(content).select("img");
        if (list != null && list.size() > 0) {
            for (Element img : list) {
                String src = img.attr("src");
                if (StringUtils3.isEmpty(src)) {
                    continue;
                }
                if (!StringUtils3.isEmpty(src)) {
                    //正则匹配,判断是否为一个图片base64包含图片编码格式
                    Pattern p = Pattern.compile("^data:image/(\\w{3,4});base64,");
                    Matcher m = p.matcher(src);
                    if (m.find()) {
                        String imageFormat = m.group(1);
                        String base64 = src.substring(m.end());
                        // Naming the file by the hash of the full data URL means the same image
                        // pasted twice maps to the same file. The exists check then returns the
                        // earlier copy without writing again.
                        String filePath = PathUtils.getImageFilePath(Md5Utils.md5Hex(src) + "." + imageFormat);
                        if (!StringUtils3.isEmpty(filePath)) {
                            File file = new File(filePath);
                            if (file.exists()) {
                                return filePath;
                            } else {
                                if (ImageUtils.writeBase64ToFile(base64, filePath)) {
                                    return filePath;
                                }
                            }
                        }
                    }
                }
                // Reached when src is not a data URL, or when saving the decoded file did not
                // succeed; the original src is returned in both cases.
                return src;
            }
        }
        return null;
    }

    /**
     * Wraps the template type in a one-key JSON object; for "news" it yields
     * {"templateType":"news"}. Returns null only if JSONObject.put throws.
     */
    private String buildTemplateJson(String template) {
        JSONObject object = new JSONObject();
        try {
            object.put("templateType", template);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return NBSJSONObjectInstrumentation.toString(object);
    }

    public void setTeachContent() {
        evaluateWithLiveData("zss_editor.setTeachContent()");
    }

    /**
     * Appends WebClient.USER_AGENT_SUFFIX to the current user agent and passes the result through
     * filterControlChars before setting it. It also turns off the WebView's saved-password
     * feature. Does nothing when webView is null.
     */
    public void configureWebView() {
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            String userAgent = webSettings.getUserAgentString();
            webSettings.setUserAgentString(filterControlChars(userAgent + WebClient.USER_AGENT_SUFFIX));
            webSettings.setSavePassword(false);
        }
    }

    public void undo() {
        executeJs("zss_editor.undo()");
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setNoticeButton(String nick) {
        executeFormattedJs("zss_editor.setNoticeButton(%s)", nick);
    }

    public void setTitle(String content) {
        executeFormattedJs("zss_editor.setTitle('%s')", content);
    }

    public void dispatchNoticeReply(final String jsonStr) {
        if (editorCallback != null) {
            mainHandler.post(() -> editorCallback.onVoiceTitleEdited(jsonStr));
        }
    }

    /**
     * 将附件插在列表之前
     *
     * @param json
     */
    public void insertAnnexBeforeList(String json, String cid) {
        // An empty cid returns without touching the page. Both cid and json go into the script
        // without quotes, so each has to already be a valid JavaScript expression, such as a
        // number or a JSON object.
        if (TextUtils.isEmpty(cid)) {
            return;
        }
        evaluateFormatted("zss_editor.insertAnnexBeforeList(%s, %s)", cid, json);
    }

    /**
     * 插入附件
     */
    public void insertAnnex(String cid, String json) {
        // The script receives json first, unquoted, then cid in single quotes, regardless of the
        // Java parameter order. Nothing is sent when json is empty.
        if (!TextUtils.isEmpty(json)) {
            evaluateFormatted("zss_editor.insertAnnex(%s,'%s')", json, cid);
        }
    }

    /**
     * 获取图片的objectId和路径
     */
    public void getImageObjectIdAndUrl(StringCallback stringCallback) {
        executeJsForResult("zss_editor.getImageObjectIdAddUrl()", stringCallback);
    }

    public void htmlGetWord() {
        evaluateWithLiveData("zss_editor.htmlGetWord()");
    }

    public void insertHtml(String text) {
        // The text is passed through HtmlEditorController.escapeJsString before being placed
        // inside the single-quoted argument of insertHTML.
        executeFormattedJs("zss_editor.insertHTML('%s')", HtmlEditorController.escapeJsString(text));
    }

    public void setNoteHtml2(String contentHtml) {
        executeFormattedJs("setNoteHtml(%s)", contentHtml);
    }

    /**
     * 插入一个模板
     *
     * @param templateType 模板类型
     */
    public void insertTemplate(String templateType) {
        // Empty types are ignored. Otherwise the type becomes a JSON object; for "news" the page
        // runs zss_editor.insertTemplate({"templateType":"news"}). If building the JSON fails,
        // nothing is sent.
        if (TextUtils.isEmpty(templateType)) {
            return;
        }
        String json = buildTemplateJson(templateType);
        if (!TextUtils.isEmpty(json)) {
            evaluateFormatted("zss_editor.insertTemplate(%s)", json);
        }
    }

    public void getTextSome(StringCallback stringCallback) {
        executeJsForResult("zss_editor.getTextSome()", stringCallback);
    }

    public void openVideoUrl(String url, String objectId) {
        executeFormattedJs("zss_editor.openVideoUrl('%s','%s')", url, objectId);
    }

    public void hasEditorContent(StringCallback stringCallback) {
        executeJsForResult("zss_editor.hasEditorContent()", stringCallback);
    }

    public void changeAnnex(String objectId, String time) {
        evaluateFormatted("zss_editor.changeAnnex('%s','%s')", objectId, time);
    }

    /**
     * 修改附件图片
     */
    public void changeAnnexImg(String objectId, String time) {
        evaluateFormatted("zss_editor.changeAnnexImg(%s,'%s')", objectId, time);
    }

    /**
     * Parses the JSON sent by the page and, when it parses and a callback is set, hands the
     * attachment and time to updateAttachment on the handler thread. Unparseable JSON is dropped
     * silently.
     */
    public void revoiceAttachment(String att_json, String time) {
        Logger2.info("HtmlEditor", "revoiceTit:" + att_json);
        Attachment attachment = AttachmentParser.parseAttachment(att_json);
        if (attachment != null && editorCallback != null) {
            mainHandler.post(() -> editorCallback.updateAttachment(attachment, time));
        }
    }

    public void markVoiceBefore() {
        executeJs("zss_editor.markVoiceBofore()");
    }

    public void setPlaceHolder(String cid, String text) {
        executeJs(String.format("zss_editor.setPlaceHolder('%s', '%s')", cid, text));
    }

    /**
     * 更新图片最终上传的objectId
     */
    public void updateImageObjectId(String cid, String objectId) {
        // The cid and object id both go in single quotes, so the page receives them as strings.
        evaluateFormatted("zss_editor.updateImageObjectId('%s','%s')", cid, objectId);
    }

    /**
     * 更新图片最终上传的url
     */
    public void updateImageUrl(String url, String cid) {
        // The page receives the url first and the cid second, each as a quoted string.
        evaluateFormatted("zss_editor.updateImageUrl('%s','%s')", url, cid);
    }

    public void liveStatus(String liveStatus_json, String cid) {
        // liveStatus_json is quoted as a string, while cid goes in raw and must be a valid
        // JavaScript expression.
        executeFormattedJs("zss_editor.liveStatus('%s',%s)", liveStatus_json, cid);
    }

    /**
     * JS返回过来的word文档数据
     */
    public void wordSaveCloud(String content, String title) {
        Logger2.info("HtmlEditor", "wordSaveCloud: title:" + title);
        // Only content that begins with the Word document data-URL prefix is saved; empty content
        // or any other prefix returns without writing.
        if (TextUtils.isEmpty(content)) return;
        Pattern p = Pattern.compile("^data:application/vnd.openxmlformats-officedocument.wordprocessingml.document;base64,");
        Matcher m = p.matcher(content);
        if (m.find()) {
            String base64 = content.substring(m.end());
            // The file name is a random UUID path plus "_" plus the title. The title comes from
            // the page, so the folder check below decides whether anything is written.
            String basePath = PathUtils.getFilePath(UUID.randomUUID().toString());
            String filePath = basePath + "_" + title;
            if (!isInSameFolder(new File(basePath), new File(filePath))) {
                return;
            }
            Logger2.info("HtmlEditor", "wordSaveCloud: path:" + filePath);
            Logger2.info("HtmlEditor", "wordSaveCloud: data:" + base64);
            ImageUtils.writeBase64ToFile(base64, filePath);
        }
    }

    /**
     * Compares the canonical parent directories of the two files. Example with base /files/u1: a
     * title "report.docx" gives /files/u1_report.docx, whose parent /files matches, so it returns
     * true. A title "a/b.docx" gives parent /files/u1_a, which differs, so it returns false.
     * Returns false when either parent is null or canonicalization throws.
     */
    private static boolean isInSameFolder(File base, File target) {
        try {
            File baseDir = base.getCanonicalFile().getParentFile();
            File targetDir = target.getCanonicalFile().getParentFile();
            return baseDir != null && baseDir.equals(targetDir);
        } catch (IOException e) {
            return false;
        }
    }

    public void restoreRange() {
        evaluateWithLiveData("zss_editor.restoreRange()");
    }

    public void scrollToCursorPos2() {
        Logger2.info("console", "-------scrollToCursorPos()------");
        executeJs("zss_editor.scrollToCursorPos()");
    }

    public void getAllRange() {
        executeJs("zss_editor.getAllrange()");
    }

    public void replyNotice(String dataJson) {
        // The notice JSON goes in raw, and the current display mode from the resource helper is
        // appended as an integer second argument.
        executeFormattedJs("zss_editor.replyNotice(%s, %d)", dataJson, ServiceHub.getResourceHelper().getDisplayMode());
    }

    public void reuploadFile(String att_json) {
        Logger2.info("HtmlEditor", "reuploadFile:" + att_json);
        Attachment attachment = AttachmentParser.parseAttachment(att_json);
        if (attachment != null && editorCallback != null) {
            mainHandler.post(() -> editorCallback.handleVideoAttachment(attachment));
        }
    }

    public void dispatchStatus(String timeStr) {
        if (editorCallback != null) {
            mainHandler.post(() -> editorCallback.removeIframe(timeStr));
        }
    }

    public void undoManagerSave() {
        executeJs("zss_editor.undoManagerSave()");
    }

    public void exitFullscreen(String type, int isTrip) {
        // The type is quoted; isTrip is formatted as a bare integer.
        executeFormattedJs("zss_editor.exitFullscreen('%s',%d)", type, isTrip);
    }

    public void insertAnnexBefore(String json, String cid) {
        // Guards on cid rather than json. cid goes in raw as the first argument and json is quoted
        // as the second.
        if (!TextUtils.isEmpty(cid)) {
            evaluateFormatted("zss_editor.insertAnnexBefore(%s,'%s')", cid, json);
        }
    }

    public void setPaddingTop(int padding) {
        // The padding is formatted inside quotes, so the page receives a string such as '24'
        // rather than a number. setFontSize and setTextColor do the same.
        executeFormattedJs("zss_editor.setPaddingTop('%d')", padding);
    }

    public void focusEditor(String isFourceFocus) {
        evaluateWithLiveData(String.format("zss_editor.focusEditor('%s')", isFourceFocus));
    }

    public void getRangeText(StringCallback stringCallback) {
        executeJsForResult("zss_editor.getRangeText()", stringCallback);
    }

    public void restoreRangeText(StringCallback stringCallback) {
        executeJsForResult("zss_editor.restoreRangeText()", stringCallback);
    }

    public void openCoprConnect(String json, String aid) {
        executeFormattedJs("zss_editor.openCoprConnect('%s', '%s')", json, aid);
    }

    public void getTitle(StringCallback stringCallback) {
        executeJsForResult("zss_editor.getTitle()", stringCallback);
    }

    public void receiveBase64(String data, String classId) {
        executeFormattedJs("zss_editor.receiveBase64('%s', '%s')", data, classId);
    }

    public void contrastAllData(StringCallback stringCallback) {
        executeJsForResult("zss_editor.contrastAllData()", stringCallback);
    }

    public void sendPanelStatus(StringCallback stringCallback) {
        executeJsForResult("zss_editor.sendPanelStatus()", stringCallback);
    }

    /**
     * 点击附件,附件的信息是json字符串,将其转成对象
     */
    public void onClickAttachment(String json) {
        // Routes a click on an attachment by its type code. Type 29 loads details via getOneAnnex.
        // Type 26 plays through getAllAnnex unless it is the clip being recorded. Every other type
        // is opened by the attachment factory, and type 15 chat courses first get their live
        // status and URL adjusted.
        Logger2.info("HtmlEditor", "onClickAttachment:" + json);
        final Attachment attachment = AttachmentParser.parseAttachment(json);
        if (attachment == null) {
            return;
        }
        if (attachment.getAttachmentType() == 29) {
            // loadAttachmentDetail posts getOneAnnex for the cid, with an AttachmentSaveCallback
            // as the receiver of the result.
            loadAttachmentDetail(attachment);
        } else if (attachment.getAttachmentType() == 26) {
            if (attachment.getAttachmentType() == 26
                    && TextUtils.equals(attachment.getCid(), AudioRecordManager.getCid())) {
                ToastUtils2.show(context, "不能播放正在录制的音频");
                return;
            }
            // Posted so the script runs from the handler thread; the full annex list from the page
            // goes to an AttachmentCallback built with this bridge and the clicked attachment.
            mainHandler.post(() -> this.getAllAnnex(new AttachmentCallback(this, attachment)));
        } else {
            if (attachment.getAttachmentType() == 15) {
                AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                if (attChatCourse != null) {
                    if (attChatCourse.getType() == 4) {
                        if (editorCallback != null) {
                            // The live status comes from the editor callback. When one is found it
                            // is stored on the course object before opening, so the opener sees
                            // the current state.
                            LiveStatus liveStatus = editorCallback.getLiveStatus(attachment);
                            if (liveStatus != null) {
                                // 正在录音时不能进入自己的直播
                                if (liveStatus.getLivestatus() == 0 &&
                                        attChatCourse.getLiveParams(LiveParams.class) != null &&
                                        TextUtils.equals(attChatCourse.getLiveParams(LiveParams.class).getPuid() + "", AccountManager.getInstance().getCurrentAccount().getPuid()) &&
                                        AudioRecordManager.getInstance() != null &&
                                        AudioRecordManager.getInstance().getState() == 1) {
                                    ToastUtils2.show(context, "有录音正在进行，请稍后再试");
                                    return;
                                }
                                attChatCourse.setLiveStatus(liveStatus);
                            }
                        }
                    } else if (attChatCourse.getAtype() == 5) {
                        // A status of 0 shows a toast when the role is not restricted. In every
                        // other case the course and class ids and the course aid are bundled and
                        // passed to the navigation helper, and the factory opener below is
                        // skipped.
                        if (attChatCourse.getStatus() == 0 && !isRoleRestricted()) {
                            ToastUtils2.showToast(context, "");
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("courseId", courseId);
                            bundle.putString("classId", classId);
                            bundle.putString("", attChatCourse.getAid());
                            ServiceHub.getNavigationHelper().open(context, bundle);
                        }
                        return;
                    }
                    String url = attChatCourse.getUrl();
                    // classId is merged only when skipping is off and both classId and url are
                    // non-empty. With classId "c1": "p?classId=&x=1" becomes "p?classId=c1&x=1",
                    // and "p?x=1" becomes "p?x=1&classId=c1". A URL already carrying a non-empty
                    // classId is left alone.
                    if (!skipClassId && !TextUtils.isEmpty(classId) && !TextUtils.isEmpty(url)) {

                        if (url.contains("classId=&")) {
                            url = url.replace("classId=", "classId=" + classId);
                        } else if (!url.contains("classId=")) {
                            url += "&classId=" + classId;
                        }
                    }
                    if (!TextUtils.isEmpty(url)) {
                        // With roleType 2: "p?roleType=&a=1" becomes "p?roleType=2&a=1". "p"
                        // becomes "p?roleType=2", and "p?a=1" becomes "p?a=1&roleType=2". The
                        // replace inserts the role right after every "roleType=" in the URL.
                        if (url.contains("roleType=")) {
                            url = url.replace("roleType=", "roleType=" + roleType);
                        } else if (!url.contains("roleType=")) {
                            if (!url.contains("?")) {
                                url = url + "?roleType=" + roleType;
                            } else {
                                url = url + "&roleType=" + roleType;
                            }
                        }

                        if (url.contains("")) {
                            url = url.replace("", "");
                        } else if (!url.contains("")) {
                            if (!url.contains("?")) {
                                url = url + "";
                            } else {
                                url = url + "";
                            }
                        }
                    }
                    // The adjusted URL is written back onto the course, and the course back onto
                    // the attachment, before the factory opens it.
                    attChatCourse.setUrl(url);
                    attachment.setAtt_chat_course(attChatCourse);
                }
            }
            // Type 19 attachments are not opened at all while skipClassId is set.
            if (attachment.getAttachmentType() == 19 && skipClassId) {
                return;
            }
            ServiceHub.getAttachmentFactory().openAttachment(context, attachment);
            // After opening, a note attachment triggers a refresh through the group helper.
            if (attachment.getAtt_note() != null) {
                ServiceHub.getGroupHelper().refresh();
            }
        }
    }

    /**
     * 点击课程附件
     *
     * @param json
     */
    public void openCourseAttachment(final String json) {
        // Only type 29 attachments are handled. Their single annex is fetched by cid on the
        // handler thread, and the result goes to a VideoLoadCallback.
        final Attachment attachment = AttachmentParser.parseAttachment(json);
        if (attachment != null && attachment.getAttachmentType() == 29) {
            mainHandler.post(() -> getOneAnnex(attachment.getCid(), new VideoLoadCallback(this,
                    attachment)));
        }
    }

    //粘贴板
    public String handlePasteEventBatch() {
        // Reads the app clipboard, either the batch clip or the single clip, and schedules one
        // editor insertion per item. Returns an empty string when there is nothing to paste.
        // Otherwise it returns a short whitespace string, and the real content arrives through the
        // posted insertions.
        ClipboardContent newClipData = null;
        ClipboardManager2 clipboardManager2 = ClipboardManager2.getInstance();
        if (clipboardManager2.isBatchMode()){
            newClipData = clipboardManager2.getBatchClip();
        }else {
            newClipData = clipboardManager2.getClip();
        }
        Logger2.info("onPasteEventBatch = " + (clipboardManager2.isBatchMode() ? "" : ""));
        // A null clip and a clip with zero items are treated the same way.
        if (newClipData == null || newClipData.getItemCount() <= 0) {
            return "";
        }
        int clipLen = newClipData.getItemCount();
        ClipboardHelper clipboardHelper = ClipboardHelper.from(context);
        for (int i = 0; i < clipLen; i++) {
            final ClipboardContent.ClipItem item = newClipData.getItem(i);
            if (item instanceof ClipTextItem) {
                // Each item overwrites the system clipboard with its own plain-text clip, so after
                // the loop the system clipboard holds whatever the last item wrote.
                clipboardHelper.setClip(ClipData.newPlainText("attachment",
                        "不支持在此处粘贴附件"));

                String s = ((ClipTextItem) newClipData.getItem(i)).getContent();
                if (!TextUtils.isEmpty(s)) {
                    // Text that does not parse as an attachment is skipped; this method does not
                    // paste it as plain text.
                    final Attachment attachment = AttachmentParser.parseAttachment(s);
                    if (attachment != null) {
                        //网页类型
                        if (attachment.getAttachmentType() == 25) {
                            AttWebPage att_webPage = attachment.getAtt_web();
                            if (att_webPage != null && att_webPage.getType() == 1) {
                                clipboardHelper.setClip(ClipData.newPlainText("text", ""));
                                try {
                                    Logger2.info("insertHtml..");
                                    mainHandler.post(() -> insertHtml(""));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Logger2.error("insertHtml  clipDataPublic error");
                                }
                                continue;
                            }
                        }
                        mainHandler.post(() -> {
                            Logger2.info("insertAttachment..");
                            // A fresh random cid is set on every paste, so pasting the same
                            // attachment twice gives two separate annexes in the document.
                            attachment.setCid(UUID.randomUUID().toString());
                            insertAttachment(attachment, false);
                        });
                    }
                }
            } else if (item instanceof ClipImageItem) {
                clipboardHelper.setClip(ClipData.newPlainText("image", ""));
                String url = ((ClipImageItem) item).getContent();
                AlbumItem albumItem = new AlbumItem();
                if (!TextUtils.isEmpty(url)) {
                    // A value that does not start with "http" is treated as a local media path;
                    // otherwise it becomes the media URL. Either way the item is marked as a
                    // picture and uploaded at original size.
                    if (!url.startsWith("http")) {
                        albumItem.setMediaPath(url);
                    } else {
                        if (url.contains("imgcdn.example")) {
                            Pattern types = Pattern.compile("");
                            Matcher matcher = types.matcher(url);
                            url = matcher.replaceFirst("origin");
                        }
                        albumItem.setMediaUrl(url);
                    }
                    albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                    albumItem.setUploadOriginal(true);
                    if (editorCallback != null) {
                        Logger2.info("onPasteImage..");
                        mainHandler.post(() -> editorCallback.insertAlbumItem(albumItem));
                    }
                }
            } else if (item instanceof ClipHtmlItem) {
                String html = ((ClipHtmlItem) item).getContent();
                if (!TextUtils.isEmpty(html)) {
                    // The HTML is put on the system clipboard as plain text and also inserted into
                    // the editor through insertHtml on the handler thread.
                    clipboardHelper.setClip(ClipData.newPlainText("text", html));
                    try {
                        Logger2.info("insertHtml..");
                        mainHandler.post(() -> insertHtml(html));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger2.error("insertHtml error");
                    }
                }
            }
        }
        return "   ";
    }

    public void notifyLiveRefresh() {
        if (editorCallback != null) {
            mainHandler.post(() -> editorCallback.onPageLoaded());
        }
    }

    public void dispatchToCallback(final String timeStr) {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.onVideoClick(timeStr);
                }
            });
        }
    }

    public void openVoiceAnimate(final String apply_Json) {
        // The animation script runs 100 ms after the call, on the handler thread, not at once.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeFormattedJs("zss_editor.openVoiceAnimate('%s')", apply_Json);
            }
        }, 100);
    }

    public void notifyVoiceCallback(String typeId) {
        if (editorCallback != null) {
            mainHandler.post(() -> editorCallback.onMarkAdded(typeId));
        }
    }

    public void enabledEditingItems() {
        evaluateWithLiveData("zss_editor.enabledEditingItems()");
    }

    public void getOneAnnex(String cid, StringCallback stringCallback) {
        executeJsForResult(String.format("zss_editor.getOneAnnex('%s')", cid), stringCallback);
    }

    public void getEditContent(StringCallback stringCallback) {
        executeJsForResult("zss_editor.getEditContent()", stringCallback);
    }

    public LiveData<String> hasRange() {
        return evaluateWithLiveData("zss_editor.hasRange()");
    }

    public void updateFailImage(String cid, int status) {
        executeJs(String.format("zss_editor.updateFailImage('%s', %d)", cid, status));
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    /**
     * Finds the first pending callback whose id equals key, removes it and posts its result 10 ms
     * later on the handler. An unknown key, including one whose callback was dropped by the size
     * cap, is ignored and nothing is delivered.
     */
    public synchronized void resolveCallback(String key, String result) {
        for (int i = 0; i < pendingCallbacks.size(); i++) {
            StringCallback callback = pendingCallbacks.get(i);
            if (TextUtils.equals(key, callback.getCallbackId())) {
                mainHandler.postDelayed(() -> callback.onResult(result), 10);
                // Removing by index inside the loop is fine here because the loop breaks at once,
                // so the shifted indices are never visited.
                pendingCallbacks.remove(i);
                break;
            }
        }
    }

    public void notifyUpdatedById(String id) {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.openLabelPage(id);
                }
            });
        }
    }

    public void setContentEmpty() {
        executeJs("zss_editor.setContentEmpty()");
    }

    public void setEditorCallback(EditorCallback editorCallback) {
        this.editorCallback = editorCallback;
    }

    public void getAllImage(StringCallback stringCallback) {
        executeJsForResult("zss_editor.getAllImage()", stringCallback);
    }

    public void removeImage(int index) {
        executeFormattedJs("zss_editor.removeImage(%d)", index);
    }

    public void getContent(StringCallback stringCallback) {
        executeJsForResult("zss_editor.getContent()", stringCallback);
    }

    public void setFontSize(int size) {
        executeFormattedJs("zss_editor.setFontSize('%d')", size);
    }

    public void setTextColor(int color) {
        executeFormattedJs("zss_editor.setTextColor('%d')", color);
    }

    /**
     * 当进行授课插入文档等操作时，Js会callback回来附件串
     *
     * @param nbAtt
     * @param nbids
     */
    private void handleAttachmentPayload(Attachment nbAtt, String nbids) {
        // Handles the attachment list the page sends back. An empty payload returns at once.
        // Otherwise the list becomes the voice-list source for the attachment factory, and the
        // entry whose cid matches nbAtt is opened. Any exception ends it silently.
        if (TextUtils.isEmpty(nbids)) {
            return;
        }
        try {
            // The payload arrives as comma-separated JSON objects, without brackets. Wrapping it
            // in [ and ] turns, for example, {"a":1},{"b":2} into a two-element array.
            final List<Attachment> attachments = AttachmentParser.parseAttachmentList("[" + nbids + "]");
            if (attachments == null || attachments.isEmpty()) {
                return;
            }
            // The provider captures this list and filters it each time it is asked, returning only
            // type 26 entries. A mixed list of a voice and a document yields just the voice.
            ServiceHub.getAttachmentFactory().setVoiceListProvider(() -> {
                List<Attachment> att = new ArrayList<>();
                if (attachments == null || attachments.isEmpty()) {
                    return att;
                }
                for (Attachment attachment : attachments) {
                    if (attachment.getAttachmentType() == 26) {
                        att.add(attachment);
                    }
                }
                return att;
            });
            Attachment bean = null;
            // The match is made by cid. If none of the page's entries has the clicked cid, nothing
            // is opened, but the onReadyDom step below can still run.
            for (Attachment item : attachments) {
                if (TextUtils.equals(nbAtt.getCid(), item.getCid())) {
                    bean = item;
                    break;
                }
            }
            if (bean != null) {
                ServiceHub.getAttachmentFactory().openAttachment(context, bean);
            }
            if (editorCallback != null && nbAtt.getAttachmentType() == 26) {
                // Called directly on the current thread, not posted through mainHandler as other
                // callback calls are.
                editorCallback.onReadyDom();
            }
        } catch (Exception e) {
            return;
        }
    }

    public void dispatchIndex(int index) {
        if (editorCallback != null) {
            mainHandler.post(() -> editorCallback.scrollToMarkTime(index));
        }
    }

    public void notifyUpdated() {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.onRefreshContent();
                }
            });
        }
    }

    /**
     * Reports the editor callback's scroll top, or 0 when no callback is set.
     */
    public int getCallbackValue() {
        if (editorCallback != null) {
            return editorCallback.getScrollTop();
        } else {
            return 0;
        }
    }

    public void updateImage(String src, String newSrc, int isError, int pos, int isWatermark) {
        // The page receives src, isError, newSrc, pos, isWatermark in that order, which is not the
        // Java parameter order. src and newSrc are quoted; the rest are integers.
        evaluateFormatted("zss_editor.updateImage('%s',%d,'%s',%d,%d)", src, isError, newSrc, pos, isWatermark);
    }

    public void dispatchContentMessage(final String message) {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.onClassStatusChanged(message);
                }
            });
        }
    }

    public void insertImage(String imgSrc, String filePath, int pos, int isWatermark) {
        evaluateFormatted("zss_editor.insertImage('%s','%s',%d,%d)", imgSrc, filePath, pos, isWatermark);
    }

    public void insertRecentImage(String createByName, String createByImgSrc, String src, String creaeteTime) {
        evaluateFormatted("zss_editor.insertRecentImage('%s', '%s', '%s', '%s')", createByName, createByImgSrc, src, creaeteTime);
    }

    /**
     * 将显示的播放progress回显
     *
     * @param cid
     * @param currentPos
     * @param duration
     */
    public void playProgress(String cid, long currentPos, long duration) {
        evaluateFormatted("zss_editor.playProgress('%s', %d, %d)", cid, currentPos, duration);
    }

    public void updateImgProgress(String aid, long loaded, long total, int uploadStatus) {
        evaluateFormatted("zss_editor.updateImgProgress('%s', %d, %d, %d)", aid, loaded, total, uploadStatus);
    }

    public void becomeFocus() {
        evaluateWithLiveData("zss_editor.becomefocus()");
    }

    public void insertImageList(String listStr,
                                String roleName,
                                String createTime,
                                String roleId,
                                int isWaterMark) {
        // Every string argument goes in raw, so listStr, roleName, createTime and roleId each have
        // to already be valid JavaScript expressions, such as JSON text or quoted literals.
        evaluateFormatted("zss_editor.insertImageListAndroid(%s, %s, %s, %s, %d)",
                listStr, roleName, createTime, roleId, isWaterMark);
    }

    /**
     * 当语音进行播放更新播放状态时调用的方法
     *
     * @param cid         当前播放语音的id
     * @param isPlaying   当前是否在播放状态
     * @param currentTime json传入的当前播放的时间
     * @param duration    总时长
     */
    public void openProgress(String cid, int isPlaying, int currentTime, int duration, long firstTime) {
        // firstTime is a long formatted with %d; the cid is the only quoted argument.
        executeFormattedJs("zss_editor.openProgress('%s',%d,%d,%d,%d)", cid, isPlaying, currentTime, duration, firstTime);
    }

    public void notifyBooleanState(boolean hasContent) {
        if (editorCallback != null) {
            mainHandler.post(() -> editorCallback.setTitleFocused(hasContent));
        }
    }

    /**
     * 将内容设置到编辑器里
     *
     * @param content
     * @param imgArrStr
     * @param callback
     */
    public void setContent(String content, String imgArrStr, String immutableCids, ValueCallback<String> callback) {
        // A missing image array is replaced by an empty JSON array so the script stays valid. The
        // content is single-quoted, the image array and immutableCids go in raw, and the third
        // argument is always 0. The ValueCallback receives the script's return value.
        if (TextUtils.isEmpty(imgArrStr)) {
            imgArrStr = "[]";
        }
        Logger2.info("HtmlEditor", "setNoteContent:" + content + "-----imgArr ===" + imgArrStr);
        if (webView != null) {
            String jsString = String.format("zss_editor.setContent('%s', %s, %d, %s)", content, imgArrStr, 0, immutableCids);
            webView.evaluateJavascript(jsString, callback);
        }
    }

    /**
     * @param option
     * @param type
     * @param date
     */
    public void forwardStringTriple(final String option, final String type, final String date) {
        if (editorCallback != null) {
            mainHandler.post(() -> editorCallback.openReply(option, type, date));
        }
    }

    /**
     * @param json
     * @param typeid
     */
    public void forwardStringPair2(String json, String typeid) {
        if (editorCallback != null) {
            mainHandler.post(() -> editorCallback.connectUrl(json, typeid));
        }
    }

    /**
     * @param currentChapterId
     * @param isVideo
     */
    public void changeCourseActivityNumber(String currentChapterId, int isVideo) {
        executeFormattedJs("zss_editor.changeCourseActivityNumber(%s, %d)", currentChapterId, isVideo);
    }

    public void dataUrlToBlob(String json, StringCallback stringCallback) {
        executeJsForResult(String.format("zss_editor.dataURLtoBlob('%s')", json), stringCallback);
    }

    /**
     * Runs 100 ms later on the handler and reports the WebView's content height multiplied by its
     * scale. A content height of 2000 at scale 1.5 reports 3000.
     */
    public void postContentHeight(int postContentHeight) {
        // 延时100毫秒后按缩放比例计算内容高度
        if (editorCallback != null) {
            mainHandler.postDelayed(() -> {
                int height = (int) (webView.getContentHeight() * webView.getScale());
                editorCallback.onHeightUpdated(height);
            }, 100);
        }
    }

    public void getAllData(StringCallback stringCallback) {
        executeJsForResult("zss_editor.getAllData()", stringCallback);
    }

    /**
     * 修改语音的title
     *
     * @param objectId id
     * @param data     需要变更的语音的title
     */
    public void changeVoiceTitle(final String objectId, String data) {
        executeFormattedJs("zss_editor.changevoiceTit('%s','%s')", objectId, HtmlEditorController.escapeJsString(data));
    }

    /**
     * Copies the URLs into a list and posts a preview request. An empty or null array returns
     * without doing anything. The start index wraps with the modulo operator: seven as the index
     * with five images starts at index 2.
     */
    public void openImageGallery(String[] mMaeks, int IndexRecords) {
        List<String> imageUrls = new ArrayList<>();
        if (mMaeks != null && mMaeks.length > 0) {
            Collections.addAll(imageUrls, mMaeks);
        } else {
            return;
        }
        if (editorCallback != null) {
            int index = IndexRecords % imageUrls.size();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.previewImages(imageUrls, index);
                }
            });
        }
    }

    public void cancelMarktimeCur(String currtentAudio) {
        executeFormattedJs("zss_editor.cancelMarktimeCur('%s')", currtentAudio);
    }

    public void mark(String cid, long time) {
        executeFormattedJs("zss_editor.mark('%s', '%d')", cid, time);
    }

    public void videoMark(String cid, long time, int index) {
        executeFormattedJs("zss_editor.videoMark('%s', '%d', '%d')", cid, time, index);
    }

    public void markCourse(String cid, int score, String nid, int type, int index) {
        executeFormattedJs("zss_editor.markCourse('%s', %d, '%s', %d, %d)", cid, score, nid, type, index);
    }

    /**
     * 提供更简洁的方式调用js
     *
     * @param method 方法
     * @param args   参数列表
     */
    public LiveData<String> evaluateFormatted(String method, Object... args) {
        // Formats only when arguments are given. With no arguments the method string is run as it
        // is, so any percent sign in it is left uninterpreted. The returned LiveData receives the
        // script's result.
        if (args != null && args.length > 0) {
            String js = String.format(method, args);
            return evaluateWithLiveData(js);
        } else {
            return evaluateWithLiveData(method);
        }
    }

    /**
     * Both values are scaled by the WebView's scale 100 ms after the call. At scale 2 a height of
     * 300 becomes 600.
     */
    public void notifyScrollPosition(final int height, int w) {
        if (editorCallback != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editorCallback.onSelectionChanged((int) (height * webView.getScale()),
                            (int) (w * webView.getScale()));
                }
            }, 100);
        }
    }

    /**
     * Same matching and removal as resolveCallback, but the whole varargs array is passed to the
     * callback. executeJsForResult uses onResults for callbacks that report multiple results, and
     * those are answered through this method.
     */
    public synchronized void resolveCallbackWithArgs(String key, String... args) {
        for (int i = 0; i < pendingCallbacks.size(); i++) {
            StringCallback callback = pendingCallbacks.get(i);
            if (TextUtils.equals(key, callback.getCallbackId())) {
                mainHandler.postDelayed(() -> callback.onResult(args), 10);
                pendingCallbacks.remove(i);
                break;
            }
        }
    }

    public void revoiceAttachmentTitle(String att_json, final String timeStr) {
        Logger2.info("HtmlEditor", "revoiceTit:" + att_json);
        final Attachment attachment = AttachmentParser.parseAttachment(att_json);
        if (attachment != null && editorCallback != null) {
            mainHandler.post(() -> editorCallback.updateAttachment(attachment, timeStr));
        }
    }

    /**
     * Builds the URL list and posts a reply-image preview starting at pos modulo the count, for
     * example position 4 of 3 images opens index 1. Does nothing without images or a callback.
     */
    public void handleImageClick(String[] images, int pos) {
        List<String> urls = new ArrayList<>();
        if (images != null && images.length > 0) {
            Logger2.info("HtmlEditor", "onImageClick:" + images.toString() + ",position:" + pos);
            for (int i = 0; i < images.length; i++) {
                urls.add(images[i]);
            }
            if (editorCallback != null) {
                int index = pos % urls.size();
                mainHandler.post(() -> editorCallback.previewReplyImages(urls, index));
            }
        }
    }

    /**
     * JS返回当前是否可以加粗，斜体和下划线按钮
     */
    public void onEditingItemStatusChanged(String status) {
        Logger2.info("HtmlEditor", "onEditingItemStatusChanged:" + status);
        // The page's status string is parsed into an EditingItemStatus. A parsed status is stored
        // on the shared PlainEditJsBridge for this context and also posted on the default EventBus
        // along with the context. A null result is dropped.
        if (webView != null && context != null) {
            EditingItemStatus item = EditingItemStatus.createFromJsValue(status);
            if (item != null) {
                PlainEditJsBridge.getInstance(context).setOriginalStatus(item);
                EventBus.getDefault().post(new ContextStatusHolder(context, item));
            }
        }
    }

    /**
     * 给通知回调是否有内容
     *
     * @param hasContent
     */
    public void notifyPanelVisible(boolean hasContent) {
        if (editorCallback != null) {
            mainHandler.post(() -> editorCallback.setContentExists(hasContent));
        }
    }


    public void updateEditorIndex(int top, String hint) {
        // Unlike most notifications, this calls the callback directly on whatever thread delivered
        // it.
        if (editorCallback != null) {
            editorCallback.showHintAt(top, hint);
        }
    }

    /**
     * 记录播放列表和播放进度
     *
     * @param position     位置
     * @param times        mark时间
     * @param obj
     * @param attachment_Datas
     */
    public void handlePlayVoices(final int position, final int[] times, final String obj, final String attachment_Datas) {
        // Everything runs on the handler thread. Steps: resolve the clicked attachment (preferring
        // the factory's cached copy); refuse it if it is being recorded; stop current playback
        // when it is already playing and pos is -1; clamp pos; rebuild the play list from the page
        // data; hand the list to the factory. Missing input or a list that ends up empty returns
        // without playing.
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(obj) || TextUtils.isEmpty(attachment_Datas)) {
                return;
            }
            int pos = position;
            Attachment currAttachment = AttachmentParser.parseAttachment(obj);
            if (currAttachment == null) {
                return;
            }
            // The factory cache may hold a newer copy of the same attachment, so that copy
            // replaces the parsed one when it is found.
            Attachment att = ServiceHub.getAttachmentFactory().findCachedAttachment(currAttachment);
            if (att != null) {
                currAttachment = att;
            }
            if (currAttachment.getAttachmentType() == 26
                    && TextUtils.equals(currAttachment.getCid(), AudioRecordManager.getCid())) {
                ToastUtils2.show(context, "不能播放正在录制的音频");
                return;
            }

            // resolvePlayIndex returns the user helper's play state for the same voice. A state of
            // 1 together with pos -1 stops playback and closes the voice animation. pos is then
            // set to 0 and the list is still built.
            if (resolvePlayIndex(currAttachment) == 1 && pos == -1) {
                ServiceHub.getUserHelper().stop(currAttachment);
                closeVoiceAnimate(currAttachment.getCid());
            }
            if (pos < 0) {
                pos = 0;
            }

            List<PlayVoiceAttachment> attachments = new ArrayList<>();
            int index = 0;
            try {
                // attachment_Datas is an array of pairs. The first element is a JSON string of
                // mark times and the second is the attachment JSON, for example [["[0,5]",
                // "{...}"]]. A malformed pair throws JSONException, which stops the parse but
                // keeps the entries already collected.
                JSONArray jsonArray = new JSONArray(attachment_Datas);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONArray array = jsonArray.getJSONArray(i);
                    if (array != null && array.length() > 0) {
                        String times_json = array.getString(0); //marks数组
                        String data_json = array.getString(1); //播放数据
                        if (!TextUtils.isEmpty(data_json)) {
                            Attachment attachment = AttachmentParser.parseAttachment(data_json);
                            if (attachment != null) {
                                if (attachment.getAttachmentType() == 26) {
                                    PlayVoiceAttachment voiceAttachment = new PlayVoiceAttachment();
                                    voiceAttachment.setAttachment(attachment);
                                    if (!TextUtils.isEmpty(times_json)) {
                                        JSONArray ja_times = new JSONArray(times_json);
                                        if (ja_times.length() > 0) {
                                            ArrayList<Integer> marks = new ArrayList<>();
                                            for (int j = 0; j < ja_times.length(); j++) {
                                                // Mark times that are not integers become 0 through
                                                // optInt's default.
                                                marks.add(ja_times.optInt(j, 0));
                                            }
                                            voiceAttachment.setTimes(marks);
                                        }
                                    }
                                    //终于找到了当前点击的录音，记录下位置
                                    if (TextUtils.equals(currAttachment.getCid(), attachment.getCid())) {
                                        // index is read before the add, so it equals the clicked
                                        // attachment's position in the list being built. If the
                                        // clicked cid is never seen, index stays 0 and playback
                                        // starts at the first entry.
                                        index = attachments.size();
                                    }
                                    attachments.add(voiceAttachment);
                                } else {
                                    //其他类型的附件可能被修改了,需要从缓存中找到新的对应缓存
                                    Attachment tmpAttachment = ServiceHub.getAttachmentFactory().findCachedAttachment(attachment);
                                    if (tmpAttachment != null) {
                                        PlayVoiceAttachment voiceAttachment = new PlayVoiceAttachment();
                                        voiceAttachment.setAttachment(tmpAttachment);
                                        //终于找到了当前点击的录音，记录下位置
                                        if (TextUtils.equals(currAttachment.getCid(), tmpAttachment.getCid())) {
                                            index = attachments.size();
                                        }
                                        attachments.add(voiceAttachment);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (attachments.isEmpty()) {
                return;
            }
            int position1 = index;
            // The start marker pairs the list index with pos times 1000. Clicking the second entry
            // with pos 3 gives {{1, 3000}}.
            int[][] marks = {{position1, pos * 1000}};
            // Plays only when the clicked attachment is a voice or has a cached copy; playing is
            // set to true just before playVoices.
            if (currAttachment != null && (currAttachment.getAttachmentType() == 26 || ServiceHub.getAttachmentFactory().findCachedAttachment(currAttachment) != null)) {
                playing = true;
                ServiceHub.getAttachmentFactory().playVoices(context, attachments, position1, marks);
            }
        });
    }

    /**
     * Returns the user helper's play state when the given voice is the one currently loaded, and 0
     * otherwise. Both must share a source id. They must also either have no object ids and the
     * same local path, or carry the same two object ids.
     */
    private int resolvePlayIndex(Attachment each) {
        if (each != null) {
            AttVoice voice = each.getAtt_voice();
            Attachment attachment = ServiceHub.getUserHelper().getCurrentAttachment();
            if (attachment != null) {
                AttVoice tmpVoice = attachment.getAtt_voice();
                if (tmpVoice != null && StringUtils3.isEqual(tmpVoice.getSourceId(), voice.getSourceId())) {
                    if (StringUtils3.isEmpty(voice.getObjectId2()) && StringUtils3.isEmpty(voice.getObjectId())
                            && StringUtils3.isEqual(voice.getLocal_Path(), tmpVoice.getLocal_Path())) {
                        return ServiceHub.getUserHelper().getPlayState();
                    }
                    if (StringUtils3.isEqual(voice.getObjectId2(), tmpVoice.getObjectId2())
                            && StringUtils3.isEqual(voice.getObjectId(), tmpVoice.getObjectId())) {
                        return ServiceHub.getUserHelper().getPlayState();
                    }
                }
            }
        }
        return 0;
    }

    /**
     * @param audioAttachment
     * @param secondTime
     */
    public void playVideoAt(Attachment audioAttachment, long secondTime) {
        if (editorCallback != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editorCallback.playVideoAt(audioAttachment, secondTime);
                }
            }, 100);
        }
    }

    public void notifyCursorPosition(int cursorPos, int open) {
        Logger2.info("HtmlEditor", "EditorNotice: cursorPos:" + cursorPos + ",windowHeight:" + open);
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.scrollToCursor(cursorPos, open);
                }
            });
        }
    }

    /**
     * seek录音进度到position，并选中所在的mark点
     */
    public void seekVoiceTo(final String obj, final int position, final int[] times) {
        // Does nothing when the JSON does not parse or position is negative. Otherwise it seeks
        // playback and highlights the mark segment containing position.
        Attachment attachment = AttachmentParser.parseAttachment(obj);
        if (attachment != null && position >= 0) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    playing = true;
                    ServiceHub.getUserHelper().seekTo(position);
                    if (times != null && times.length > 0) {
                        int i, j, k = times.length;
                        // With times [0, 5000, 12000]: position 7000 matches segment 1 (5000 to
                        // 12000) on the second pass. Position 15000 meets the final-mark test on
                        // the very first pass and selects index 2. A position before times[0]
                        // selects nothing.
                        for (i = 0, j = i + 1; i < k; i++, j = i + 1) {
                            if (j < k && position >= times[i] && position < times[j]) {
                                onMarktimeCur(attachment.getCid(), i);
                                break;
                            }
                            // 最后一个时间
                            if (position >= times[k - 1]) {
                                onMarktimeCur(attachment.getCid(), k - 1);
                                break;
                            }
                        }
                    }
                }
            });
        }
    }

    public void markVoice(final String voiceJson, final int currentTime, final String mark, final int currentCursor) {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.showImagePreview(voiceJson, currentTime, mark, currentCursor);
                }
            });
        }
    }

    public void showCopyPromptAt(final String jsonImage, final int windowHeight, final int type) {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The window height is multiplied by the WebView scale before it is passed on;
                    // the image JSON and type are passed unchanged.
                    editorCallback.showCopyPrompt(jsonImage, (int) (windowHeight * webView.getScale()), type);
                }
            });
        }
    }


    /**
     * Serializes the attachment with the shared Gson configuration. The string is passed to
     * insertAnnexBefore when isUpdate is true and to insertAnnex otherwise. A null attachment, or
     * serialization that throws or yields nothing, inserts nothing.
     */
    public void insertAttachment(Attachment attachment, boolean isUpdate) {
        if (attachment == null) {
            return;
        }
        String id = attachment.getCid();
        String jsonStr = null;
        try {
            Gson gson = GsonFactory.configureBuilder().create();
            jsonStr = NBSGsonInstrumentation.toJson(gson, attachment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(jsonStr)) {
            if (isUpdate) {
                insertAnnexBefore(id, jsonStr);
            } else {
                insertAnnex(id, jsonStr);
            }
        }
    }

    /**
     * 提供更简洁的方式调用js
     *
     * @param method 方法
     * @param params 参数列表
     */
    public void executeFormattedJs(String method, Object... params) {
        // Always goes through String.format, so a literal percent sign in a method string without
        // arguments must be written as %% here, unlike evaluateFormatted.
        String js = String.format(method, params);
        this.executeJs(js);
    }

    public LiveData<String> getAllImageId() {
        return evaluateWithLiveData("zss_editor.getAllImageId()");
    }

    /**
     * 方便调用js执行
     *
     * @param js
     */
    public void executeJsLater(final String js) {
        // Defers the script to the handler thread, which matters when the caller is on another
        // thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                executeJs(js);
            }
        });
    }

    /**
     * 执行有返回值的javascript方法,返回数据需要增加一个回调接口
     *
     * @param method   js方法
     * @param callback 回调接口,为了处理js异步调用后返回的数据
     */
    public synchronized void executeJsForResult(String method, StringCallback callback) {
        // Without a callback the script runs as a plain executeJs and any result is discarded.
        if (callback == null) {
            this.executeJs(method);
            return;
        }
        pendingCallbacks.add(callback);
        // With ten callbacks pending, adding an eleventh removes the oldest. If that one's result
        // arrives later, the resolve methods will not find its id.
        int maxCallbackSize = 10;
        if (pendingCallbacks.size() > maxCallbackSize) {
            pendingCallbacks.remove(0);
        }
        Logger2.info("HtmlEditor", "executeJsForResult:" + method);
        // For callback id abc and method zss_editor.getTitle() this builds
        // javascript:javaJs.onResult('abc',zss_editor.getTitle()). The page evaluates the method
        // and passes its value straight to the Java interface, so the WebView's own result
        // callback is not needed.
        String formattedJs = "javascript:" + jsInterfaceName + (callback.isMultiResult() ?
                ".onResults(" :
                ".onResult(") +
                "'" + callback.getCallbackId() + "'," + method + ")";
        webView.evaluateJavascript(formattedJs, null);
    }

    public void setSkipClassId(boolean skipClassId) {
        this.skipClassId = skipClassId;
    }

    /**
     * editor上下底部界面高度改变通知
     *
     * @param height
     */
    public void notifyWindowHeight(final int height) {
        Logger2.info("HtmlEditor", "EditorNotice: windowHeight:" + height);
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.removeMarkTime(height);
                }
            });
        }
    }

    /**
     * @param updateId id
     * @param data     语音的title
     */
    public void forwardStringPair(final String updateId, String data) {
        if (editorCallback != null) {
            mainHandler.post(() -> editorCallback.onLinkOpened(updateId, data));
        }
    }

    /**
     * 选中第几个mark点
     *
     * @param typeId
     * @param pos
     */
    public void onMarktimeCur(String typeId, int pos) {
        executeFormattedJs("zss_editor.onMarktimeCur('%s', '%d')", typeId, pos);
    }

    /**
     * @param rAttachment
     */
    public void loadAttachmentDetail(Attachment rAttachment) {
        mainHandler.post(() -> getOneAnnex(rAttachment.getCid(), new AttachmentSaveCallback(this, rAttachment)));
    }

    /**
     * 获取编辑器的内容
     */
    public void getText(StringCallback stringCallback) {
        executeJsForResult("zss_editor.getText()", stringCallback);
    }

    /**
     * 判断当前是否在播放录音
     *
     * @return
     */
    public boolean isPlaying() {
        return playing;
    }

    public void dispatchPasteRequest(final String typeId) {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.onPasteRequested(typeId);
                }
            });
        }
    }

    /**
     * @param apply_Json
     */
    public void closeVoiceAnimate(final String apply_Json) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                executeFormattedJs("zss_editor.closeVoiceAnimate('%s')", apply_Json);
            }
        }, 100);
    }

    /**
     * Returns a LiveData right away; the script's value arrives later through postValue, which can
     * be called from any thread. Unlike executeJs there is no null check on webView.
     */
    public LiveData<String> evaluateWithLiveData(String script) {
        Logger2.info("HtmlEditor", "evaluateJavascript:" + script);
        MutableLiveData<String> data = new MutableLiveData<>();
        webView.evaluateJavascript(script, result -> data.postValue(result));
        return data;
    }

    public void executeJs(String js) {
        Logger2.info("HtmlEditor", "executeJs:" + js);
        if (webView != null) {
            // The javascript: prefix is added here, so callers pass plain script text.
            webView.evaluateJavascript("javascript:" + js, null);
        }
    }

    /**
     * @param json
     * @param aid
     */
    public void openConnect(String json, String aid) {
        executeFormattedJs("zss_editor.openConnect('%s', '%s')", json, aid);
    }

    public void changeCourseActivityNumberArr(String jsonStr) {
        executeFormattedJs("zss_editor.changeCourseActivityNumberArr(%s)", jsonStr);
    }

    public void markDoubt(String nid, int type) {
        executeFormattedJs("zss_editor.markDoubt('%s', '%d')", nid, type);
    }

    /**
     * Implemented by WebViews that support horizontal scroll locking. The two methods below use
     * state 1 for free and state 2 for locked, and do nothing for any other WebView.
     */
    public interface ScrollStateView {
        void setHorizontalScrollState(int state);
    }

    public void setHorizontalScrollFree() {
        if (webView instanceof ScrollStateView) {
            ((ScrollStateView) webView).setHorizontalScrollState(1);
        }
    }

    public void setHorizontalScrollLocked() {
        if (webView instanceof ScrollStateView) {
            ((ScrollStateView) webView).setHorizontalScrollState(2);
        }
    }

    public boolean isRoleRestricted() {
        // Only the values 1, 2 and 3 count as restricted; 0 and all others do not.
        return roleType == 1 || roleType == 2 || roleType == 3;
    }

    public void dispatchAttachmentClick(final String id) {
        if (editorCallback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    editorCallback.onAttachmentClick(id);
                }
            });
        }
    }

    public void redo() {
        this.executeJs("zss_editor.redo()");
    }

    /**
     * 设置笔记内容到编辑器
     */
    public void setNoteContent2(String content, ValueCallback<String> callback) {
        Logger2.info("HtmlEditor", "setNoteContent:" + content);
        if (webView != null) {

            // The content goes in raw, so it has to already be a JavaScript literal, such as a
            // quoted JSON string. It is followed by the display mode as an integer.
            String jsString = String.format("setNoteContent(%s, %d)", content, ServiceHub.getResourceHelper().getDisplayMode());

            webView.evaluateJavascript(jsString, callback);
        }
    }

    /**
     * 赋值的通知内容
     *
     * @param content
     * @param callback
     */
    public void setNoticeInfor(String content, ValueCallback<String> callback) {
        if (webView != null) {
            String jsString = String.format("zss_editor.setNoticeInfor(%s, %d)", content, ServiceHub.getResourceHelper().getDisplayMode());
            webView.evaluateJavascript(jsString, callback);
        }
    }

    public void getAllAnnex(StringCallback stringCallback) {
        executeJsForResult("zss_editor.getAllAnnex()", stringCallback);
    }

    public void markFocus(String nid, int type) {
        executeFormattedJs("zss_editor.markFocus('%s', '%d')", nid, type);
    }

    public void setLabelEdit(String noteId, StringCallback stringCallback) {
        executeJsForResult(String.format("zss_editor.setLabelEdit(%s)", noteId), stringCallback);
    }

    public void openAttachmentAt(String data, final int index) {
        final Attachment attachment = AttachmentParser.parseAttachment(data);
        if (attachment != null && editorCallback != null) {
            mainHandler.post(() -> editorCallback.openAttachment(attachment, index));
        }
    }

    public void getLabelEditData(StringCallback stringCallback) {
        executeJsForResult(String.format("zss_editor.getLabelEditData()"), stringCallback);
    }

    public void insertBlank() {
        this.executeJs("zss_editor.insertBlank()");
    }

    /**
     * 纯文本内容粘贴
     */
    public String getPasteText() {
        // Decides what the editor receives on paste. Batch mode is handed to
        // handlePasteEventBatch. App clips labeled attachment, html or image are inserted through
        // the handler, and a short whitespace string is returned. Otherwise the system clip's text
        // or HTML is returned to the page to insert itself.
        String content = null;
        boolean isWebView = false;
        ClipboardHelper clipboardHelper = ClipboardHelper.from(context);
        ClipData clip = clipboardHelper.getClip();
        if (clip != null && clip.getItemCount() > 0) {
            ClipData.Item item = clip.getItemAt(0);
            ClipboardContent newClipData = null;
            ClipboardManager2 clipboardManager2 = ClipboardManager2.getInstance();
            if (clipboardManager2.isBatchMode()){
                return handlePasteEventBatch();
            }
            Logger2.info("onPasteEvent = " + (clipboardManager2.isBatchMode() ? "" : ""));
            newClipData = clipboardManager2.getClip();
            if (item != null && newClipData != null && newClipData.getItemCount() > 0) {
                // Requires both the system clip label and the app clip type to be "attachment".
                // The first app item is cast to ClipTextItem, and a parsed attachment gets a new
                // random cid before it is inserted.
                if (clip.getDescription() != null && TextUtils.equals(clip.getDescription().getLabel(), "attachment") && TextUtils.equals(newClipData.getType(), "attachment")) {
                    String s = ((ClipTextItem) newClipData.getItem(0)).getContent();
                    if (!TextUtils.isEmpty(s)) {
                        final Attachment attachment = AttachmentParser.parseAttachment(s);
                        if (attachment != null) {
                            mainHandler.post(() -> {
                                attachment.setCid(UUID.randomUUID().toString());
                                insertAttachment(attachment, false);
                            });
                            return "   ";
                        }
                    }
                } else if (clip.getDescription() != null && TextUtils.equals(clip.getDescription().getLabel(), "html")
                        && TextUtils.equals(newClipData.getType(), "html")) {
                    String s = ((ClipTextItem) newClipData.getItem(0)).getContent();
                    if (!TextUtils.isEmpty(s)) {
                        mainHandler.post(() -> {
                            insertHtml(s);
                            if (editorCallback != null) {
                                editorCallback.onEditorReady();
                            }
                        });
                        return "   ";
                    }
                } else if (clip.getDescription() != null && TextUtils.equals(clip.getDescription().getLabel(), "image")
                        && TextUtils.equals(newClipData.getType(), "image")) {
                    String url = ((ClipTextItem) newClipData.getItem(0)).getContent();
                    AlbumItem albumItem = new AlbumItem();
                    if (!TextUtils.isEmpty(url)) {
                        if (!url.startsWith("http")) {
                            albumItem.setMediaPath(url);
                        } else {
                            String httpUrl = url;
                            if (url.contains("imgcdn.example")) {
                                Pattern types = Pattern.compile("");
                                Matcher matcher = types.matcher(url);
                                httpUrl = matcher.replaceFirst("origin");
                            }
                            albumItem.setMediaUrl(httpUrl);
                        }
                        albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                        albumItem.setUploadOriginal(true);
                        if (editorCallback != null) {
                            mainHandler.post(() -> editorCallback.insertAlbumItem(albumItem));
                        }
                        return "      ";
                    }
                }
            }
            if (item != null) {
                if (webView instanceof EditorWebView) {
                    isWebView = ((EditorWebView) webView).isPasteClicked();
                }
                // When the paste came from the EditorWebView's paste button, HTML is used if
                // present. Otherwise the plain text is used with line breaks removed, so "a\nb"
                // becomes "ab". Without that flag only plain text is used, with the same newline
                // removal.
                if (isWebView) {
                    content = item.getHtmlText();
                    if (TextUtils.isEmpty(content) && !TextUtils.isEmpty(item.getText())) {
                        content = item.getText().toString();
                        if (!TextUtils.isEmpty(content) && content.contains("\n")) {
                            content = content.replaceAll("\n", "");
                        }
                    }
                } else if (item.getText() == null) {
                    content = null;
                } else {
                    content = item.getText().toString();
                    if (!TextUtils.isEmpty(content) && content.contains("\n")) {
                        content = content.replaceAll("\n", "");
                    }
                }
            }
        }
        // 本地化
        if (isWebView) {
            // Pasted HTML is passed through processLocalImages, and its result replaces the
            // content only when that result is non-empty.
            if (!TextUtils.isEmpty(content)) {
                String imageContent = HtmlEditorManager.getInstance(context).processLocalImages(null, content);
                if (!TextUtils.isEmpty(imageContent)) {
                    content = imageContent;
                }
            }
            if (editorCallback != null) {
                mainHandler.post(() -> editorCallback.onEditorReady());
            }
        }
        // Null and empty content both return an empty string, so the page never receives null.
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return content;
    }

    public void getAllMarkTimeString(String id, StringCallback stringCallback) {
        executeJsForResult(String.format("zss_editor.getAllmarkTimeString('%s')", id), stringCallback);
    }

    public LiveData<String> getDocumentHeight() {
        // Runs jQuery's height call on the document, so it depends on the page defining $. The
        // value arrives later through the returned LiveData.
        return evaluateWithLiveData("$(document).height()");
    }

    /**
     * Static accessor for the bridge's context, for code outside this class that only holds a
     * bridge reference.
     */
    public static Context getContext(EditorJsBridge bridge) {
        return bridge.context;
    }

    /**
     * Exposes the private handleAttachmentPayload to code outside this class; the call runs on the
     * caller's thread.
     */
    public static void forwardAttachmentPayload(EditorJsBridge bridge, Attachment attachment, String payload) {
        bridge.handleAttachmentPayload(attachment, payload);
    }

}
