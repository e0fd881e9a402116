package app.mobile.attachment.convert;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls;
import app.base.BaseFragment;
import app.util2.ToastUtils;

/**
 * The list of replies to the current user ("reply me"). With "from" 1 it lists only the replies
 * matching "searchContent"; "isShowTopBar" false leaves the title to the host.
 */
public class CataCategory extends BaseFragment {
    protected static final int PAGE_SIZE = 20;
    private static final int LOADER_ID_LIST = 1;

    private ListView listView;
    private ArrayAdapter<String> adapter;
    private List<TopicReply> replies = new ArrayList<>();
    private String searchContent = "";
    private int allCount;
    private boolean loading;

    public static CataCategory newInstance(Bundle args) {
        CataCategory fragment = new CataCategory();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Address of one page of the list; the keyword is empty outside search.
     */
    protected String listUrl(String uid, int page, String keyword) {
        StringBuilder query = new StringBuilder();
        ApiUrls.add(query, "uid", uid);
        ApiUrls.add(query, "page", page);
        ApiUrls.add(query, "pageSize", PAGE_SIZE);
        ApiUrls.add(query, "value", keyword);
        // path inferred, after "my-topics"
        return ApiUrls.url("reply-me", query);
    }

    protected int titleRes() {
        return R.string.pcenter_replyme_title;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        boolean showTopBar = true;
        Bundle args = getArguments();
        if (args != null) {
            showTopBar = args.getBoolean("isShowTopBar", true);
            if (args.getInt("from", 0) == 1) {
                searchContent = args.getString("searchContent", "");
            }
        }
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (showTopBar) {
            TextView titleView = new TextView(getContext());
            titleView.setText(titleRes());
            layout.addView(titleView);
        }
        listView = new ListView(getContext());
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page is asked for once the last row shows and the server has more.
                if (!loading && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && replies.size() < allCount) {
                    loadReplies();
                }
            }
        });
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        replies.clear();
        loadReplies();
        return layout;
    }

    private void loadReplies() {
        loading = true;
        getLoaderManager().destroyLoader(LOADER_ID_LIST);
        int page = replies.size() / PAGE_SIZE + 1;
        Bundle args = new Bundle();
        args.putString("url", listUrl(AccountManager.getInstance().getCurrentAccount().getUid(), page, searchContent));
        getLoaderManager().initLoader(LOADER_ID_LIST, args, new ReplyListCallback());
    }

    private final class ReplyListCallback implements LoaderManager.LoaderCallbacks<TDataList<TopicReply>> {

        @Override
        public Loader<TDataList<TopicReply>> onCreateLoader(int id, Bundle args) {
            return new DataListLoader<>(getContext(), args, TopicReply.class, false);
        }

        @Override
        public void onLoadFinished(Loader<TDataList<TopicReply>> loader, TDataList<TopicReply> data) {
            getLoaderManager().destroyLoader(LOADER_ID_LIST);
            loading = false;
            if (data != null && data.getResult() == 1 && data.getData() != null) {
                allCount = data.getData().getAllCount();
                if (data.getData().getList() != null) {
                    for (TopicReply reply : data.getData().getList()) {
                        replies.add(reply);
                        adapter.add(reply.getCreater_name() + ": " + reply.getContent());
                    }
                }
                adapter.notifyDataSetChanged();
            } else if (data != null) {
                ToastUtils.show(getContext(), data.getErrorMsg());
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<TopicReply>> loader) {
        }
    }
}
