package note.detail;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TDynamicList;

import app.base.BaseFragment;
import app.net.ApiClient;
import app.net.Resource2;
import app.note.remote.NoteApi;
import study.home.mainpage.holder.callback.RecommendRefreshCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the attention tab: the dynamics (topics, notes...) of one note group. Group 1 is
 * everyone the user follows, group 13 the user's unit, any other a contact group. A page loads
 * when it is shown, further pages as the list nears its end; loadNotes() starts again from the
 * first page.
 */
public class NoteGroupFragment extends BaseFragment {

    public static final String ARG_NOTE_GROUP = "noteGroup";
    public static final String ARG_AUTO_LOAD = "autoLoad";
    private static final int PAGE_SIZE = 20;
    private static final int MAX_WIDTH = 720;
    private static final int GROUP_ALL = 1;
    private static final int GROUP_UNIT = 13;

    public NoteGroup noteGroup;
    public RecyclerView recyclerView;
    public View emptyView;
    public View loadingView;
    public DynamicRecyclerAdapter adapter;
    public final List<Parcelable> items = new ArrayList<>();
    public RecommendRefreshCallback refreshCallback;
    public boolean loading;
    /** paging cursor of the next page; -1 after the last one */
    public long updateTime;
    public int indexId;
    /** counts loadNotes() calls; replies to requests of an earlier count are ignored */
    private int generation;

    public static NoteGroupFragment newInstance(NoteGroup noteGroup, boolean autoLoad) {
        NoteGroupFragment fragment = new NoteGroupFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_NOTE_GROUP, noteGroup);
        args.putBoolean(ARG_AUTO_LOAD, autoLoad);
        fragment.setArguments(args);
        return fragment;
    }

    public void setRefreshCallback(RecommendRefreshCallback refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_group, container, false);
        recyclerView = view.findViewById(R.id.rvNoteGroup);
        emptyView = view.findViewById(R.id.tvNoteGroupEmpty);
        loadingView = view.findViewById(R.id.pbNoteGroup);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DynamicRecyclerAdapter(items);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // The next page is asked for when the last five rows come into view.
                if (dy > 0 && layoutManager.findLastVisibleItemPosition() >= items.size() - 5) {
                    loadPage();
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        noteGroup = args.getParcelable(ARG_NOTE_GROUP);
        // The pager makes its pages without autoLoad and shows the current one before its view
        // is made.
        if (args.getBoolean(ARG_AUTO_LOAD, false) || getUserVisibleHint()) {
            loadNotes();
        }
    }

    /**
     * A page the pager shows loads its notes, unless it holds them or is loading them.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && items.isEmpty() && !loading) {
            loadNotes();
        }
    }

    /**
     * Loads the first page again.
     */
    public void loadNotes() {
        if (adapter == null) {
            return;
        }
        updateTime = 0;
        indexId = 0;
        loading = false;
        generation++;
        loadPage();
    }

    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    private void loadPage() {
        if (loading || updateTime == -1 || noteGroup == null) {
            return;
        }
        loading = true;
        final boolean firstPage = updateTime == 0;
        final int requestGeneration = generation;
        if (firstPage && items.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        request(firstPage ? "" : String.valueOf(updateTime), firstPage ? "" : String.valueOf(indexId))
                .observe(this, new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> resource) {
                        if (resource == null || resource.isLoading() || requestGeneration != generation) {
                            return;
                        }
                        loading = false;
                        loadingView.setVisibility(View.GONE);
                        TDataDynamicList<DynamicDataInfo> result = resource.data;
                        boolean success = resource.isSuccess() && result != null && result.getResult() == 1
                                && result.getData() != null;
                        if (success) {
                            TDynamicList<DynamicDataInfo> data = result.getData();
                            updateTime = data.getIndex_updateTime();
                            indexId = data.getIndex_Id();
                            if (firstPage) {
                                items.clear();
                            }
                            if (data.getList() != null) {
                                items.addAll(data.getList());
                            }
                            adapter.notifyDataSetChanged();
                            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                        if (firstPage && refreshCallback != null) {
                            refreshCallback.onRefreshResult(success);
                        }
                    }
                });
    }

    private LiveData<Resource2<TDataDynamicList<DynamicDataInfo>>> request(String pageTime, String pageId) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        NoteApi api = ApiClient.create(NoteApi.noteUrl, true).createService(NoteApi.class);
        if (noteGroup.getId() == GROUP_ALL) {
            return api.getActivitysAttention(puid, PAGE_SIZE, "", MAX_WIDTH, pageTime, pageId, 1, 0);
        } else if (noteGroup.getId() == GROUP_UNIT) {
            return api.getActivitysAttention(puid, PAGE_SIZE, "", MAX_WIDTH, pageTime, pageId, 0, 1);
        }
        return api.getActivitysFriendsGroup(puid, noteGroup.getGroupId(), PAGE_SIZE, "", MAX_WIDTH, pageTime, pageId);
    }
}
