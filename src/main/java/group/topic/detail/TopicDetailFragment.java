package group.topic.detail;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.view.AttachmentViewLayout;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicBodyActivity;

import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Rich text body of a group topic (contentMode 1 of TopicBodyActivity): the topic's rtf content is
 * shown in a WebView in place of the plain text; images, counts and replies work as in
 * TopicBodyFragment. Opened from the topic search (from = 14) it is the result pane, listing the
 * replies that match the keyword.
 */
public class TopicDetailFragment extends TopicBodyFragment implements SearchBaseView {

    public WebView contentWebView;
    public SearchCallback searchCallback;
    public ContentPresenter presenter;
    public AttachmentViewLayout attachmentLayout;
    /** The page's first load renders the body through scripts; later loads are refreshes. */
    public boolean contentRendered;

    /** Lists the object id and src of each image on the page as a JSON array. */
    private static final String IMAGE_SCRIPT = "(function(){var a=[];var imgs=document.getElementsByTagName('img');"
            + "for(var i=0;i<imgs.length;i++){a.push({objectid:imgs[i].getAttribute('objectid')||'',"
            + "src:imgs[i].getAttribute('src')||''});}return JSON.stringify(a);})()";

    public static TopicDetailFragment newInstance(Bundle args) {
        TopicDetailFragment fragment = new TopicDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void bindTopicBody() {
        super.bindTopicBody();
        String html = topicBody.getRtf_content();
        if (topicBody.getIsRtf() != 1 || StringUtils3.isEmpty(html)) {
            if (contentWebView != null) {
                contentWebView.setVisibility(View.GONE);
            }
            return;
        }
        if (contentWebView == null) {
            // The web view takes the place of the plain text view in its parent.
            contentWebView = new WebView(getActivity());
            contentWebView.getSettings().setJavaScriptEnabled(true);
            contentWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (!contentRendered && topicBody != null) {
                        contentRendered = true;
                        new TopicPostListener(TopicDetailFragment.this, topicBody, null).onComplete(null);
                    }
                }
            });
            presenter = new ContentPresenter();
            ViewGroup parent = (ViewGroup) contentView.getParent();
            parent.addView(contentWebView, parent.indexOfChild(contentView) + 1,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        contentView.setVisibility(View.GONE);
        contentWebView.setVisibility(View.VISIBLE);
        contentRendered = false;
        contentWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public ContentPresenter getPresenter() {
        return presenter;
    }

    /**
     * The rich content as the page shows it: images are fitted to the page width; a body without
     * rich content shows its plain text.
     */
    public String buildContentHtml(TopicBody body, String rtf) {
        if (StringUtils3.isEmpty(rtf)) {
            rtf = StringUtils3.isEmpty(body.getText_content()) ? "" : TextUtils.htmlEncode(body.getText_content()).replaceAll("\n", "<br>");
        }
        return "<style>img{max-width:100%;height:auto;}</style>" + rtf;
    }

    /**
     * Puts the content into the page body and hands the page's resulting HTML to the callback.
     */
    public void evaluateContent(String rtf, ValueCallback<String> callback) {
        if (contentWebView == null) {
            callback.onReceiveValue(null);
            return;
        }
        contentWebView.evaluateJavascript("(function(){document.body.innerHTML='" + rtf
                + "';return document.body.innerHTML;})()", callback);
    }

    /**
     * Once the content shows, the page's images are matched to the topic's images so their object
     * ids are stored; the content is then shown again.
     */
    public void afterContentLoaded(String title, final String rtf) {
        if (contentWebView == null) {
            return;
        }
        final ImageParseCallback callback = new ImageParseCallback(this, rtf);
        contentWebView.evaluateJavascript(IMAGE_SCRIPT, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                callback.onResult(decodeScriptValue(value));
            }
        });
    }

    public void refreshContent(String content) {
        if (contentWebView == null || topicBody == null) {
            return;
        }
        contentWebView.loadDataWithBaseURL(null, buildContentHtml(topicBody, content), "text/html", "UTF-8", null);
    }

    /** The topic image whose original-size URL is url, or null. */
    public TopicImage findTopicImage(String url) {
        List<TopicImage> images = topicBody == null ? null : topicBody.getImg_data();
        if (images != null) {
            for (TopicImage image : images) {
                if (image != null && url.equals(image.getImgUrl())) {
                    return image;
                }
            }
        }
        return null;
    }

    /** The topic's attachments, shown below the content. */
    public void showAttachments(List<Attachment> attachments) {
        if (attachmentLayout == null) {
            if (attachments == null || attachments.isEmpty() || getActivity() == null) {
                return;
            }
            attachmentLayout = new AttachmentViewLayout(getActivity());
            ViewGroup parent = (ViewGroup) contentView.getParent();
            View anchor = contentWebView != null ? contentWebView : contentView;
            parent.addView(attachmentLayout, parent.indexOfChild(anchor) + 1,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        attachmentLayout.setAttachments(attachments, -1);
        attachmentLayout.setVisibility(attachments == null || attachments.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /** A script's result comes back JSON-encoded; "null" stands for no value. */
    static String decodeScriptValue(String value) {
        if (StringUtils3.isEmpty(value) || "null".equals(value)) {
            return null;
        }
        try {
            return new JSONArray("[" + value + "]").optString(0, null);
        } catch (JSONException e) {
            return value;
        }
    }

    /**
     * Takes the rendered content for the fragment: the HTML the page holds and the content title.
     */
    public class ContentPresenter {
        public String contentHtml;

        public void handleContentHtml(String html, ValueCallback callback) {
            contentHtml = decodeScriptValue(html);
            if (!StringUtils3.isEmpty(contentHtml) && callback != null) {
                callback.onReceiveValue(contentHtml);
            }
        }

        public void showTitle(String title) {
            if (StringUtils3.isEmpty(title)) {
                contentTitleView.setVisibility(View.GONE);
            } else {
                contentTitleView.setVisibility(View.VISIBLE);
                contentTitleView.setText(Html.fromHtml(title));
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (contentWebView != null) {
            contentWebView.destroy();
            contentWebView = null;
        }
        presenter = null;
        attachmentLayout = null;
        super.onDestroyView();
    }

    @Override
    public void setCallback(SearchCallback callback) {
        searchCallback = callback;
    }

    @Override
    public void showSearchHistory() {
    }

    @Override
    public void filterSuggestions(String key) {
        setKeyword(key);
        if (searchCallback != null) {
            searchCallback.onSearchFinished();
        }
    }

    /**
     * Result for the topic search: whether the topic was edited or deleted there.
     */
    public Intent getResultIntent() {
        Bundle b = new Bundle();
        b.putBoolean("isUpdate", topicEdited);
        b.putBoolean("isDeleteTopicOnSearch", deletedFlag);
        Intent intent = new Intent();
        intent.putExtra(TopicBodyActivity.ARGS, b);
        return intent;
    }

    public boolean isReplyMode() {
        return isReplyLinkSource();
    }

    public Intent getShareIntent() {
        return getReplyIntent();
    }

    public boolean isFromFavorite() {
        return isFromSourceEight();
    }

    public Intent buildCanRefreshIntent() {
        return buildRefreshResult();
    }

    public Topic getTopic() {
        return getTopicValue();
    }

    public ArrayList<Topic> getTopicList() {
        return getMovedTopics();
    }

    public boolean hasFolderChanged() {
        return isFolderListUpdated();
    }

    public ArrayList<TopicFolder> getTopicFolders() {
        return getFolderList();
    }
}
