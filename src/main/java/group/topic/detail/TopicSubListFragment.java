package group.topic.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.study.account.AccountManager;

import app.group.topic.GroupApi;
import app.group.listing.TopicNavigator;
import app.group.listing.TopicRootListFragment;
import app.group.recyclebin.CourseGroupClassHelper;
import app.search.history.SearchCallback;
import app.search.history.SearchView;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Topics of one folder of a group (argument "folder"; without it the group's top level), with
 * the list, paging and actions of TopicRootListFragment. As the result pane of the topic search it
 * shows the loaded topics whose title or content holds the keyword. The topics changed or
 * deleted while it is shown are handed back to the caller.
 */
public class TopicSubListFragment extends TopicRootListFragment implements SearchView {

    public TopicFolder folder;
    public String keyword;
    public SearchCallback searchCallback;
    public boolean loaded;
    public final ArrayList<Topic> changedTopics = new ArrayList<>();
    public final ArrayList<Topic> deletedTopics = new ArrayList<>();
    /** all topics of the folder while a keyword filters the shown ones */
    public final ArrayList<Topic> allTopics = new ArrayList<>();

    public TopicNavigator.TopicListener changeListener = new TopicNavigator.TopicListener() {
        @Override
        public void onPraiseChanged(String topicId, int like, String updateTime) {
        }

        @Override
        public void onTopSet(Topic topic) {
            replace(changedTopics, topic);
        }

        @Override
        public void onTopCanceled(Topic topic) {
            replace(changedTopics, topic);
        }

        @Override
        public void onChoiceChanged(Topic topic) {
            replace(changedTopics, topic);
        }

        @Override
        public void onTopicDeleted(Topic topic) {
            remove(changedTopics, topic);
            remove(allTopics, topic);
            replace(deletedTopics, topic);
        }

        @Override
        public void onTopicUpdated(Topic topic) {
            replace(changedTopics, topic);
        }

        @Override
        public void onRefresh() {
        }
    };

    public static TopicSubListFragment newInstance(Bundle bundle) {
        TopicSubListFragment fragment = new TopicSubListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static PopupWindow getPopupWindow(TopicSubListFragment fragment) {
        return fragment.menuPopup;
    }

    public static Group getGroup(TopicSubListFragment fragment) {
        return fragment.group;
    }

    public static void setSelectedTopic(TopicSubListFragment fragment, Topic topic) {
        fragment.topicToDelete = topic;
    }

    public static Activity getAttachedActivity(TopicSubListFragment fragment) {
        return fragment.activity;
    }

    public static void requestDelete(TopicSubListFragment fragment, Topic topic, String delReason) {
        fragment.deleteTopic(topic, delReason);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            folder = args.getParcelable("folder");
            keyword = args.getString("searchContent");
        }
        TopicNavigator.getInstance().addTopicListener(changeListener);
    }

    @Override
    public void onDestroy() {
        TopicNavigator.getInstance().removeTopicListener(changeListener);
        super.onDestroy();
    }

    /**
     * Loads the folder's page; the group's top level when no folder was given.
     */
    @Override
    public void loadTopicPage(boolean reload) {
        if (folder == null) {
            super.loadTopicPage(reload);
            return;
        }
        refresh = reload;
        if (reload) {
            lastValue = "";
            pageIndex = 0;
        }
        getLoaderManager().destroyLoader(LOADER_TOPICS_PAGE);
        String apiUrl = GroupApi.getTopicsUrl(group.getBbsid(), AccountManager.getInstance().getCurrentAccount().getPuid(),
                String.valueOf(folder.getId()), QUERY_SIZE, lastValue, PAGE_COUNT, "0",
                CourseGroupClassHelper.getClassIds(courseGroupClass, 1), "0", replyOrder.getOrders(), 0);
        Bundle bundle = new Bundle();
        bundle.putString("apiUrl", apiUrl);
        if (StringUtils3.isBlank(lastValue)) {
            loadingView.setVisibility(loadState ? View.GONE : View.VISIBLE);
        }
        reloadView.setVisibility(View.GONE);
        loaded = true;
        getLoaderManager().initLoader(LOADER_TOPICS_PAGE, bundle, new TopicLoaderCallbacks());
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** 修改过的话题 */
    public ArrayList<Topic> getChangedTopics() {
        return changedTopics;
    }

    /** 删除的话题 */
    public ArrayList<Topic> getDeletedTopics() {
        return deletedTopics;
    }

    /** 列表中话题创建者的puid */
    public List<String> getUserIds() {
        List<String> puids = new ArrayList<>();
        for (Topic topic : topics) {
            if (!puids.contains(topic.getCreate_puid())) {
                puids.add(topic.getCreate_puid());
            }
        }
        return puids;
    }

    @Override
    public void setCallback(SearchCallback callback) {
        searchCallback = callback;
    }

    @Override
    public void showSearchHistory() {
    }

    /**
     * Shows the loaded topics whose title or content holds the key; an empty key shows them all.
     */
    @Override
    public void search(String key, int type) {
        keyword = key;
        if (allTopics.isEmpty() || topics.size() > allTopics.size()) {
            allTopics.clear();
            allTopics.addAll(topics);
        } else {
            for (Topic topic : topics) {
                if (!containsTopic(allTopics, topic)) {
                    allTopics.add(topic);
                }
            }
        }
        topics.clear();
        for (Topic topic : allTopics) {
            if (TextUtils.isEmpty(key) || contains(topic.getTitle(), key) || contains(topic.getContent(), key)) {
                topics.add(topic);
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (searchCallback != null) {
            searchCallback.onSearchFinished();
        }
    }

    private static boolean contains(@Nullable String text, String key) {
        return text != null && text.contains(key);
    }

    private static boolean containsTopic(List<Topic> list, Topic topic) {
        for (Topic item : list) {
            if (item.getId() == topic.getId()) {
                return true;
            }
        }
        return false;
    }

    private static void replace(List<Topic> list, Topic topic) {
        remove(list, topic);
        list.add(topic);
    }

    private static void remove(List<Topic> list, Topic topic) {
        Iterator<Topic> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == topic.getId()) {
                iterator.remove();
            }
        }
    }
}
