package app.group.recyclebin;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.group.Topic;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TDataList;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls;
import app.base.BaseFragment;
import app.util2.ToastUtils;

/**
 * The current user's topics of one tab of UsersTopicTabActivity ("typeValue": 0 issued, 1 under
 * audit, 2 not passed, 3 deleted). Topics are checked by tapping them; the host's edit action
 * then deletes the checked topics.
 */
public class UsersTopicFragment extends BaseFragment {
    private static final int PAGE_SIZE = 20;
    private static final int LOADER_ID_LIST = 1;
    private static final int LOADER_ID_DELETE = 2;

    public interface ChoiceModeListener {
        void onSelectionChanged(boolean isEmpty);
    }

    private ListView listView;
    private ArrayAdapter<String> adapter;
    private List<Topic> topics = new ArrayList<>();
    private List<Topic> deletingTopics = new ArrayList<>();
    private ChoiceModeListener choiceModeListener;
    private int typeValue;
    private int allCount;
    private boolean loading;

    public void setChoiceModeListener(ChoiceModeListener choiceModeListener) {
        this.choiceModeListener = choiceModeListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            typeValue = getArguments().getInt("typeValue", 0);
        }
        listView = new ListView(getContext());
        // The deleted tab has no edit action, so its topics cannot be checked.
        listView.setChoiceMode(typeValue == 3 ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                notifySelectionChanged();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once the last row shows and the server has more.
                if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && topics.size() < allCount) {
                    loadTopics();
                }
            }
        });
        loadTopics();
        return listView;
    }

    /**
     * Deletes the checked topics. Nothing happens while a delete is still running or nothing is
     * checked.
     */
    public void onEditClick() {
        if (!deletingTopics.isEmpty()) {
            return;
        }
        deletingTopics.addAll(getCheckedTopics());
        deleteNext();
    }

    private List<Topic> getCheckedTopics() {
        List<Topic> checked = new ArrayList<>();
        SparseBooleanArray positions = listView.getCheckedItemPositions();
        if (positions == null) {
            return checked;
        }
        for (int i = 0; i < positions.size(); i++) {
            if (positions.valueAt(i) && positions.keyAt(i) < topics.size()) {
                checked.add(topics.get(positions.keyAt(i)));
            }
        }
        return checked;
    }

    private void notifySelectionChanged() {
        if (choiceModeListener != null) {
            choiceModeListener.onSelectionChanged(getCheckedTopics().isEmpty());
        }
    }

    private void loadTopics() {
        loading = true;
        getLoaderManager().destroyLoader(LOADER_ID_LIST);
        int page = topics.size() / PAGE_SIZE + 1;
        String url = ApiUrls.myTopicsUrl(AccountManager.getInstance().getCurrentAccount().getUid(), 0, typeValue, page, PAGE_SIZE, "");
        Bundle args = new Bundle();
        args.putString("url", url);
        getLoaderManager().initLoader(LOADER_ID_LIST, args, new TopicListCallback());
    }

    private void deleteNext() {
        if (deletingTopics.isEmpty()) {
            return;
        }
        getLoaderManager().destroyLoader(LOADER_ID_DELETE);
        String url = ApiUrls.deleteTopicWithCheckUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), deletingTopics.get(0).getUuid());
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_ID_DELETE, args, new DeleteCallback());
    }

    private void bindTopics() {
        adapter.clear();
        for (Topic topic : topics) {
            adapter.add(topic.getTitle() != null && topic.getTitle().length() > 0 ? topic.getTitle() : topic.getContent());
        }
        listView.clearChoices();
        adapter.notifyDataSetChanged();
        notifySelectionChanged();
    }

    private final class TopicListCallback implements LoaderManager.LoaderCallbacks<TDataList<Topic>> {

        @Override
        public Loader<TDataList<Topic>> onCreateLoader(int id, Bundle args) {
            return new DataListLoader<>(getContext(), args, Topic.class, false);
        }

        @Override
        public void onLoadFinished(Loader<TDataList<Topic>> loader, TDataList<Topic> data) {
            getLoaderManager().destroyLoader(LOADER_ID_LIST);
            loading = false;
            if (data != null && data.getResult() == 1 && data.getData() != null) {
                allCount = data.getData().getAllCount();
                if (data.getData().getList() != null) {
                    for (Topic topic : data.getData().getList()) {
                        if (!topics.contains(topic)) {
                            topics.add(topic);
                        }
                    }
                }
                bindTopics();
            } else if (data != null) {
                ToastUtils.show(getContext(), data.getErrorMsg());
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<Topic>> loader) {
        }
    }

    private final class DeleteCallback implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(getContext(), args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    DataParser.parseResultStatus(context, result);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result result) {
            getLoaderManager().destroyLoader(LOADER_ID_DELETE);
            Topic topic = deletingTopics.remove(0);
            if (result.getStatus() == 1) {
                topics.remove(topic);
                allCount--;
            } else {
                // A failed delete stops the rest; the topics stay checked for another try.
                deletingTopics.clear();
                ToastUtils.show(getContext(), result.getMessage());
            }
            if (deletingTopics.isEmpty()) {
                bindTopics();
            } else {
                deleteNext();
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {
        }
    }
}
