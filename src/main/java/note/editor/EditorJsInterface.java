/*
 * Receives calls from the editor page's JavaScript and relays each one to an EditorJsBridge
 * listener, often under a different method name. Every bridged method checks the listener for null
 * first, so before setListener or after clear() page calls are dropped, and value-returning ones
 * yield null or 0. Only onClickFullscreen does work of its own, parsing a JSON payload into an
 * attachment before forwarding. The WebView invokes @JavascriptInterface methods on a background
 * thread rather than the UI thread, so the listener has to move any UI work onto the UI thread
 * itself.
 */
package note.editor;

import android.webkit.JavascriptInterface;

import com.elnoren.mobile.attachment.Attachment;

import app.attachment.AttachmentParser;
import app.util2.StringUtils3;

import org.json.JSONException;
import org.json.JSONObject;

public class EditorJsInterface extends BaseJsInterface {
    /**
     * The single receiver for all page calls; null means the bridge is detached.
     */
    public EditorJsBridge listener;

    public EditorJsInterface(String url) {
        super(url);
    }

    public void setListener(EditorJsBridge listener) {
        this.listener = listener;
    }

    /**
     * Drops the listener so a page that keeps calling after the host is gone reaches nothing; the
     * URL held by the base class is kept.
     */
    @Override
    public void clear() {
        listener = null;
    }

    @JavascriptInterface
    public void refreshContent() {
        if (listener != null) {
            listener.notifyUpdated();
        }
    }

    @JavascriptInterface
    public void openLink(String id) {
        if (listener != null) {
            listener.notifyUpdatedById(id);
        }
    }

    @JavascriptInterface
    public void updateHeight(int height) {
        if (listener != null) {
            listener.notifyWindowHeight(height);
        }
    }


    @JavascriptInterface
    public void clientscrollToCursorPos(int zIndex, int scrollTop) {
        if (listener != null) {
            listener.notifyCursorPosition(zIndex, scrollTop);
        }
    }

    /**
     * The payload string is passed through unparsed; its format is left to the listener.
     */
    @JavascriptInterface
    public void openfocusPos(String data) {
        if (listener != null) {
            listener.dispatchAttachmentClick(data);
        }
    }

    @JavascriptInterface
    public void onSelectionChanged(int start, int end) {
        if (listener != null) {
            listener.notifyScrollPosition(start, end);
        }
    }

    @JavascriptInterface
    public void isFocusTitle(boolean b) {
        if (listener != null) {
            listener.notifyBooleanState(b);
        }
    }

    @JavascriptInterface
    public void scrollMarkTimePos(int markTimeIntex) {
        if (listener != null) {
            listener.dispatchIndex(markTimeIntex);
        }
    }


    @JavascriptInterface
    public void isExistContent(boolean b) {
        if (listener != null) {
            listener.notifyPanelVisible(b);
        }
    }

    @JavascriptInterface
    public void sendCoursePPTData(String data) {
        if (listener != null) {
            listener.dispatchStatus(data);
        }
    }

    /**
     * Synchronous for the page: its script waits for the returned paste text, which is null when
     * no listener is attached.
     */
    @JavascriptInterface
    public String onPasteEvent() {
        if (listener != null) {
            return listener.getPasteText();
        }
        return null;
    }

    @JavascriptInterface
    public void onImageClick(String[] images, int index) {
        if (listener != null) {
            listener.handleImageClick(images, index);
        }
    }

    @JavascriptInterface
    public void onEditingItemStatusChanged(String type) {
        if (listener != null) {
            listener.onEditingItemStatusChanged(type);
        }
    }

    @JavascriptInterface
    public void onVideoMarktimeClick(int markTimeIntex, String imgsrc) {
        if (listener != null) {
            listener.updateEditorIndex(markTimeIntex, imgsrc);
        }
    }

    @JavascriptInterface
    public void onReplyImageClick(String[] images, int index) {
        if (listener != null) {
            listener.openImageGallery(images, index);
        }
    }

    @JavascriptInterface
    public void sendClassStatus(String status) {
        if (listener != null) {
            listener.dispatchContentMessage(status);
        }
    }

    @JavascriptInterface
    public void connectURL(String s2, String s) {
        if (listener != null) {
            listener.forwardStringPair2(s2, s);
        }
    }

    @JavascriptInterface
    public void onClickBtn(String type, String url) {
        if (listener != null) {
            listener.forwardStringPair(type, url);
        }
    }

    @JavascriptInterface
    public void onWebContentHeightChanged(int height) {
        if (listener != null) {
            listener.postContentHeight(height);
        }
    }

    @JavascriptInterface
    public void onMarkaddClick(String html) {
        if (listener != null) {
            listener.dispatchPasteRequest(html);
        }
    }

    @JavascriptInterface
    public void showHint(String time) {
        if (listener != null) {
            listener.dispatchNoticeReply(time);
        }
    }

    @JavascriptInterface
    public void removeIframeEnd(String wVCount) {
        if (listener != null) {
            listener.notifyVoiceCallback(wVCount);
        }
    }

    @JavascriptInterface
    public void updateVoiceTime(String wVCount, int index, int[] i) {
        if (listener != null) {
            listener.seekVoiceTo(wVCount, index, i);
        }
    }

    @JavascriptInterface
    public void onMarktimeClick(int time, int[] i, String timeStr, String markTime) {
        if (listener != null) {
            listener.handlePlayVoices(time, i, timeStr, markTime);
        }
    }

    @JavascriptInterface
    public void onClickAttachment(String data) {
        if (listener != null) {
            listener.onClickAttachment(data);
        }
    }

    @JavascriptInterface
    public void reuploadFile(String data) {
        if (listener != null) {
            listener.reuploadFile(data);
        }
    }

    /**
     * Expects a JSON object with "url", "playtime" and "attachment"; it returns at once when there
     * is no listener or StringUtils3 reports the payload empty.
     */
    @JavascriptInterface
    public void onClickFullscreen(String data) {
        if (listener == null || StringUtils3.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optString yields an empty string when "url" is absent, but getLong and getString
            // below throw JSONException for a missing "playtime" or "attachment", which the catch
            // turns into a logged no-op.
            String localPath = jsonObject.optString("url");
            long playtime = jsonObject.getLong("playtime");
            String attachmentJson = jsonObject.getString("attachment");
            // Nothing plays unless the attachment parses and carries a video part; that part's URL
            // is then replaced by the page-supplied path. Example: url "/a.mp4" with playtime 12
            // plays from /a.mp4 at 12000.
            if (!StringUtils3.isEmpty(attachmentJson)) {
                Attachment att = AttachmentParser.parseAttachment(attachmentJson);
                if (att != null && att.getAtt_video() != null) {
                    att.getAtt_video().setUrl(localPath);
                    // playtime arrives in seconds
                    listener.playVideoAt(att, playtime * 1000);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onClickVideoAttachment(String attachmentJson) {
        if (listener != null) {
            listener.openCourseAttachment(attachmentJson);
        }
    }

    @JavascriptInterface
    public void showacopyPrompt(String flag, int start, int end) {
        if (listener != null) {
            listener.showCopyPromptAt(flag, end, start);
        }
    }

    @JavascriptInterface
    public void showiframeForward(String title, int length) {
        if (listener != null) {
            listener.openAttachmentAt(title, length);
        }
    }

    @JavascriptInterface
    public void showimageForward(String hd, int length, String imgurl, int width) {
        if (listener != null) {
            listener.markVoice(hd, length, imgurl, width);
        }
    }

    /**
     * Shorter overload for pages that pass only hd and length: imgurl becomes null and width 0
     * before the same markVoice call.
     */
    @JavascriptInterface
    public void showimageForward(String hd, int length) {
        if (listener != null) {
            listener.markVoice(hd, length, null, 0);
        }
    }

    /**
     * The page may pass any number of trailing strings; they arrive as one array, empty when none
     * are given.
     */
    @JavascriptInterface
    public void onResults(String key, String... then) {
        if (listener != null) {
            listener.resolveCallbackWithArgs(key, then);
        }
    }

    /**
     * Forwards a key-tagged result to the listener; this is separate from HtmlEditorController's
     * JsCallbackBridge, which matches keys against its own pending list.
     */
    @JavascriptInterface
    public void onResult(String key, String data) {
        if (listener != null) {
            listener.resolveCallback(key, data);
        }
    }


    @JavascriptInterface
    public void openReplyEvent(String imgsrc, String vx, String vy) {
        if (listener != null) {
            listener.forwardStringTriple(imgsrc, vx, vy);
        }
    }

    /**
     * Returns 0 to the page when detached, so scripts still receive a number.
     */
    @JavascriptInterface
    public int getScrollTop() {
        if (listener != null) {
            return listener.getCallbackValue();
        }
        return 0;
    }

    /**
     * Carries no arguments; the page signals state by which of this and iframeCanScrollx it calls.
     */
    @JavascriptInterface
    public void iframeScrollx() {
        if (listener != null) {
            listener.setHorizontalScrollLocked();
        }
    }

    @JavascriptInterface
    public void iframeCanScrollx() {
        if (listener != null) {
            listener.setHorizontalScrollFree();
        }
    }

    /**
     * The key is forwarded as-is; when and how it runs is up to the listener.
     */
    @JavascriptInterface
    public void executeParentJs(String key) {
        if (listener != null) {
            listener.executeJsLater(key);
        }
    }

    @JavascriptInterface
    public void openLabelPage(String tagName) {
        if (listener != null) {
            listener.dispatchToCallback(tagName);
        }
    }

    @JavascriptInterface
    public void wordSaveCloud(String imageUrl, String fileName) {
        if (listener != null) {
            listener.wordSaveCloud(imageUrl, fileName);
        }
    }

    @JavascriptInterface
    public void revoiceTit(String s2, String s) {
        if (listener != null) {
            listener.revoiceAttachmentTitle(s2, s);
        }
    }

    @JavascriptInterface
    public void revideoTit(String s2, String s) {
        if (listener != null) {
            listener.revoiceAttachment(s2, s);
        }
    }

    @JavascriptInterface
    public void readyDom() {
        if (listener != null) {
            listener.notifyLiveRefresh();
        }
    }
}
