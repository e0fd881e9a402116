/*
 * Declares the host-side callbacks of an HTML note editor: readiness and page-load events,
 * selection, cursor, scroll and height changes, image and video previews, and attachment, voice,
 * mark-time, link and label actions. It holds no state and fixes no call order, so each
 * implementation decides how to act on the values it receives.
 */
package note.editor;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.dalnetia.bean.AlbumItem;

import java.util.List;

public interface EditorCallback {

    void onEditorReady();

    /**
     * One of only two members that hand a value back, here a scroll offset; every other member is
     * a void notification.
     */
    int getScrollTop();

    void previewImages(List<String> imageUrls, int index);

    void previewReplyImages(List<String> imageUrls, int currentIndex);

    void onVideoClick(String url);

    void scrollToMarkTime(int index);

    /**
     * The other value-returning member: it maps an attachment to a live status.
     */
    LiveStatus getLiveStatus(Attachment att);

    void onRefreshContent();

    void onSelectionChanged(int start, int end);

    void onReadyDom();

    void onPageLoaded();

    void updateAttachment(Attachment attachment, String tag);

    void playVideoAt(Attachment att, long playTime);

    void scrollToCursor(int currentIndex, int scrollTop);

    void setTitleFocused(boolean focus);

    void insertAlbumItem(AlbumItem albumItem);

    void connectUrl(String labelName, String linkUrl);

    void handleVideoAttachment(Attachment att);

    void setContentExists(boolean hasContent);

    void onLinkOpened(String url, String content);

    void showCopyPrompt(String text, int start, int end);

    void onAttachmentClick(String url);

    void openReply(String type, String s, String b);

    void showHintAt(int markerLinkIndex, String text);

    void removeMarkTime(int markTimeIntex);

    void showImagePreview(String url, int start, String s, int end);

    void onHeightUpdated(int height);

    void onPasteRequested(final String html);

    void openAttachment(Attachment att, int currentPlayPosition);

    void onMarkAdded(String questionId);

    void onVoiceTitleEdited(String attachmentJson);

    void removeIframe(String wVCount);

    void openLabelPage(String tagName);

    void onClassStatusChanged(String headStatus);
}
