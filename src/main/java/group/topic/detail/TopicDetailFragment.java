package group.topic.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.ui.TopicBodyActivity;

import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.util2.StringUtils3;

import java.util.ArrayList;

/**
 * Rich text body of a group topic (contentMode 1 of TopicBodyActivity): the topic's rtf content is
 * shown in a WebView in place of the plain text; images, counts and replies work as in
 * TopicBodyFragment. Opened from the topic search (from = 14) it is the result pane, listing the
 * replies that match the keyword.
 */
public class TopicDetailFragment extends TopicBodyFragment implements SearchBaseView {

    public WebView contentWebView;
    public SearchCallback searchCallback;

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
            ViewGroup parent = (ViewGroup) contentView.getParent();
            parent.addView(contentWebView, parent.indexOfChild(contentView) + 1,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        contentView.setVisibility(View.GONE);
        contentWebView.setVisibility(View.VISIBLE);
        contentWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void onDestroyView() {
        if (contentWebView != null) {
            contentWebView.destroy();
            contentWebView = null;
        }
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

    /** 话题已删除 */
    public boolean isLoading() {
        return isDeletedFlag();
    }

    /** 在搜索页删除了话题 */
    public boolean isEditable() {
        return isDeletedFlag();
    }

    /** 话题已修改 */
    public boolean isShareEnabled() {
        return isTopicEdited();
    }

    /** 列表需要刷新 */
    public boolean isPraiseEnabled() {
        return isRefreshNeeded();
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
