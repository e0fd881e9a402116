/*
 * Shows a user's notes, topics and resources in a paged RecyclerView, loading pages through
 * NoteListViewModel and appending each page below the earlier ones. The view model holds the items
 * and the paging cursor (update time and index id). ContentAdapter shows them to DynamicAdapter
 * with one loading slot before the items and one footer slot after them. onViewCreated builds the
 * adapters before onActivityCreated starts the first loadNotes call; later pages come from the
 * footer's load-more callback, and a reset goes through onListEmpty. The loading flag and a
 * generation counter control when a request may start and drop results that arrive after a reset.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.elnoren.android.recyclerview.LoadMoreFooterView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.gartetor.to.TDynamicList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.group.dynamic.DynamicAdapter;
import app.group.dynamic.DynamicItemHandler;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import d.g.result.DataSource2;
import d.g.result.Result2;

@NBSInstrumented
public class NoteListFragment extends BaseFragment {
    public static final String PARAMS_KEY = "params";

    public RecyclerView recyclerView;
    /**
     * Inner data source wrapped by wrapperAdapter; it stores no rows of its own and reads the view
     * model's list on every call.
     */
    public ContentAdapter dataAdapter;
    public LoadMoreFooterView loadMoreFooter;
    public DynamicAdapter wrapperAdapter;

    public View loadingView;
    public TextView emptyTipView;
    public View backToTopView;

    public NoteListViewModel viewModel;

    /**
     * Set at the start of a request and cleared by its success or error emission, or by
     * onListEmpty.
     */
    public boolean loading;

    /**
     * Incremented on each reset; every request captures the value at its start and ignores
     * emissions once the value no longer matches.
     */
    private int requestGeneration;

    /**
     * Paging has ended when the update time is -1. The empty tip appears only then and only with
     * no real rows; the loading slot and footer slot are subtracted from size.
     */
    private void updateEmptyState(String emptyTip) {
        boolean hasMore = viewModel.getUpdateTime() != -1;
        wrapperAdapter.getFooterView().setLoading(false).setHasMore(hasMore);
        // size minus both slots is the real item count; with 0 items and no more pages, the
        // server's message becomes the empty tip.
        if (!hasMore && dataAdapter.size() - dataAdapter.getStart(-2) - dataAdapter.getStart(-3) == 0) {
            emptyTipView.setText(emptyTip);
            emptyTipView.setVisibility(View.VISIBLE);
        }

        // Hidden again whenever any item exists, so a tip left from an earlier empty result does
        // not stay over rows.
        if (dataAdapter.size() - dataAdapter.getStart(-2) - dataAdapter.getStart(-3) > 0) {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the loaded notes and loads the first page again, as when the list runs empty.
     */
    public void refresh() {
        // Delegates to the listener, so a manual refresh and an empty-list report share one reset
        // path.
        emptyStateListener.onListEmpty();
    }

    public void onEmptyAction() {

    }

    /**
     * Maps adapter positions onto a fixed layout: position 0 is the loading slot, the view model's
     * items follow, and the last position is the footer slot. Example with 5 items: size is 7,
     * position 0 is loading, positions 1 to 5 are items 0 to 4, and 6 is the footer.
     */
    public class ContentAdapter extends DataSource2 {

        public static final int TYPE_NOTE = 0;
        public static final int TYPE_TOPIC = 1;
        public static final int TYPE_RESOURCE = 2;
        public static final int TYPE_OTHER = 3;

        /**
         * The codes -2 and -3 match the section ids passed to getStart and are returned as the
         * view types of the two slots.
         */
        public Result2 loadingItem = new Result2(-2, null);
        public Result2 footerItem = new Result2(-3, null);

        @Override
        public int size() {
            return getStart(-2) + getStart(-3) + viewModel.getItems().size();
        }

        /**
         * Returns the view type for a position: item type 1 gives TYPE_TOPIC, 2 gives TYPE_NOTE, 3
         * gives TYPE_RESOURCE and 4 gives TYPE_OTHER; an item of any other type falls out of the
         * switch and gets the footer code -3.
         */
        @Override
        public int getEnd(int position) {
            if (position < getStart(-2)) {
                return loadingItem.getCode();
            } else if (position < getStart(-2) + viewModel.getItems().size()) {
                int itemType = viewModel.getItems().get(position - getStart(-2)).getType();
                switch (itemType) {
                    case 1:
                        return TYPE_TOPIC;
                    case 2:
                        return TYPE_NOTE;
                    case 3:
                        return TYPE_RESOURCE;
                    case 4:
                        return TYPE_OTHER;
                }
            }
            return footerItem.getCode();
        }

        @NonNull
        @Override
        public <T> T get(int position) {
            if (position < getStart(-2)) {
                return (T) loadingItem;
            } else if (position < viewModel.getItems().size() + getStart(-2)) {
                return (T) viewModel.getItems().get(position - getStart(-2));
            } else {
                return (T) footerItem;
            }
        }

        /**
         * Gives the row count of a section: 1 each for the loading (-2) and footer (-3) slots, 0
         * for any other id.
         */
        @Override
        public int getStart(int section) {
            if (section == -2) {
                return 1;
            } else if (section == -3) {
                return 1;
            }
            return 0;
        }
    }

    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing calls wrap each lifecycle callback, starting before super and ending after it.
        NBSTraceEngine.startTracingInFragment(NoteListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(NoteListFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(NoteListFragment.class.getName(),
                this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(NoteListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(NoteListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, NoteListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Stores params in the arguments bundle so they survive recreation; onActivityCreated reads
     * them back under PARAMS_KEY.
     */
    public static NoteListFragment newInstance(Params params) {
        NoteListFragment fragment = new NoteListFragment();
        Bundle args = new Bundle();
        args.putParcelable(PARAMS_KEY, params);
        fragment.setArguments(args);
        return fragment;
    }

    public void loadNotes() {
        // The flag keeps a second request from starting while one is running. It is cleared on
        // success, error or a list reset, so a LiveData that never emits otherwise leaves it set.
        if (loading) {
            return;
        }
        loading = true;
        // Captured so this observer can tell whether a reset happened after it was registered.
        final int generation = requestGeneration;
        // Each call registers another observer, bound to this fragment's lifecycle, on the
        // returned LiveData.
        viewModel.fetchNotes().observe(this, new Observer<Resource2<TDataDynamicList<DynamicDataInfo>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TDataDynamicList<DynamicDataInfo>> resource2) {
                if (generation != requestGeneration) {
                    return;
                }
                if (resource2.isLoading()) {
                    // ... 加载中
                    if (dataAdapter.size() - dataAdapter.getStart(-2) - dataAdapter.getStart(-3) == 0) {
                        loadingView.setVisibility(View.VISIBLE);
                        emptyTipView.setVisibility(View.GONE);
                    }
                } else if (resource2.isSuccess()) { // ...成功
                    loading = false;
                    loadingView.setVisibility(View.GONE);
                    TDataDynamicList<DynamicDataInfo> dynamicList = resource2.data;
                    // A missing body or a result other than 1 ends here, with loading already
                    // cleared and the cursor, list and empty tip left as they were.
                    if (dynamicList == null || dynamicList.getResult() != 1) {
                        return;
                    }
                    TDynamicList<DynamicDataInfo> data = dynamicList.getData();
                    long updateTime = data.getIndex_updateTime();
                    int indexId = data.getIndex_Id();
                    // The returned cursor is stored so fetchNotes sends it with the next page
                    // request.
                    viewModel.setUpdateTime(updateTime);
                    viewModel.setIndexId(indexId);
                    // Adapter position just after the last item. Example: 5 items give size 7 and
                    // start 6; 3 new items then mean inserting at 6 with a count of 3.
                    int start = dataAdapter.size() - dataAdapter.getStart(-3);
                    int insertCount = viewModel.addItems(data.getList());
                    // start equals the loading slot count only when the list held no items before;
                    // in that case the whole adapter is refreshed instead of a ranged insert.
                    if (start == dataAdapter.getStart(-2)) {
                        wrapperAdapter.notifyDataSetChanged();
                    } else {
                        wrapperAdapter.notifyItemRangeInserted(start, insertCount);
                    }
                    updateEmptyState(dynamicList.getMsg());
                } else if (resource2.isError()) { // ...失败
                    loading = false;
                    loadingView.setVisibility(View.GONE);
                    // On error the cursor is unchanged, so the next load-more asks for the same
                    // page again.
                    wrapperAdapter.getFooterView().setLoading(false);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Missing arguments give null params, and fetchNotes then returns a LiveData that never
        // emits.
        Params params = bundle != null ? (Params) bundle.getParcelable(PARAMS_KEY) : null;
        // Scoped to this fragment, so the items and cursor outlive configuration changes while the
        // fragment exists.
        viewModel = ViewModelProviders.of(this).get(NoteListViewModel.class);
        viewModel.setParams(params);
        // Runs after onViewCreated, so the adapters and views the observer touches already exist.
        loadNotes();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(NoteListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment", container);
        View inflate = inflater.inflate(R.layout.fragment_personal_dynamic, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(NoteListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment");
        return inflate;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(NoteListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(NoteListFragment.class.getName(),
                "com.elnoren.mobile.personalinfo.dynamic.NoteListFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_dynamic);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addOnScrollListener(scrollListener);
        // The list has no height until its first layout, so margins are computed in the first
        // layout pass and the listener removes itself to run only once.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                refreshMargins();
            }
        });
        loadMoreFooter = new LoadMoreFooterView(getContext(), recyclerView);
        loadMoreFooter.setOnLoadMoreListener(loadMoreListener);
        // The inner source must exist before wrapperAdapter wraps it and before the adapter is
        // attached to the list.
        dataAdapter = new ContentAdapter();
        wrapperAdapter = new DynamicAdapter(dataAdapter);
        wrapperAdapter.setRemoveListener(removeItemListener);
        wrapperAdapter.setFooterView(loadMoreFooter);
        // The item handler gets the empty-state listener so it can show the loading view or reset
        // the list.
        DynamicItemHandler itemHandler = new DynamicItemHandler(this, emptyStateListener, wrapperAdapter);
        wrapperAdapter.setClickListener(itemHandler);
        recyclerView.setAdapter(wrapperAdapter);

        loadingView = view.findViewById(R.id.loading_view);
        loadingView.setVisibility(View.GONE);
        emptyTipView = view.findViewById(R.id.tv_empty_tip);
        emptyTipView.setVisibility(View.GONE);
        backToTopView = view.findViewById(R.id.back_to_top_view);
        backToTopView.setOnClickListener(backToTopClickListener);
        backToTopView.setVisibility(View.GONE);
    }

    private void refreshMargins() {
        // 设置加载和空提示的margin
        Rect rect = new Rect();
        recyclerView.getDrawingRect(rect);
        // 距顶部约0.2倍列表高度的位置
        int margin = (int) (rect.height() / 2 - rect.height() * 0.3f);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) loadingView.getLayoutParams();
        lp.topMargin = margin;
        loadingView.setLayoutParams(lp);

        lp = (ViewGroup.MarginLayoutParams) loadingView.getLayoutParams();
        lp.topMargin = margin;
        emptyTipView.setLayoutParams(lp);

    }

    public DynamicAdapter.ItemRemoveListener removeItemListener = new DynamicAdapter.ItemRemoveListener() {
        @Override
        public void removeItem(int position) {
            // The position is an index into the view model's list; values outside it are ignored.
            if (position >= 0 && position < viewModel.getItems().size()) {
                viewModel.getItems().remove(position);
            }
        }
    };

    public View.OnClickListener backToTopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Rapid repeat taps are dropped; the instrumentation exit call is made on both return
            // paths so enter and exit stay paired.
            if (StringUtils2.isFastClick()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            if (v.getId() == R.id.back_to_top_view) {
                hideBackToTop();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void hideBackToTop() {
        // Jumps without animation to position 0, the loading slot.
        recyclerView.scrollToPosition(0);
        backToTopView.setVisibility(View.GONE);
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // Checked only when the scroll state changes; positions include the loading slot at 0,
            // so the button appears once the tenth item or a later one is the first visible row.
            int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
            // 滚动到前10条改变的时候
            if (firstVisibleItemPosition >= 10) {
                backToTopView.setVisibility(View.VISIBLE);
            } else {
                backToTopView.setVisibility(View.GONE);
            }
        }
    };

    public LoadMoreFooterView.OnLoadMoreListener loadMoreListener = new LoadMoreFooterView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Goes through the loading flag, so footer triggers during a running request are
            // ignored.
            loadNotes();
        }
    };

    public DynamicItemHandler.ListCallback emptyStateListener = new DynamicItemHandler.ListCallback() {
        @Override
        public void setLoading(int visibility) {
            // Lets the item handler show or hide the centered loading view.
            loadingView.setVisibility(visibility);
        }

        @Override
        public void onListEmpty() {
            // 刷新列表，清除老数据
            viewModel.setIndexId(0);
            viewModel.setUpdateTime(-1);
            int size = viewModel.getItems().size();
            viewModel.getItems().clear();
            // Removal is reported from position 1, just after the loading slot, for the old item
            // count; the items are cleared first so the adapter's size already matches.
            wrapperAdapter.notifyItemRangeRemoved(dataAdapter.getStart(-2), size);
            // Incrementing the generation makes observers from earlier requests ignore their later
            // emissions, and clearing the flag lets the new request start even if one was still
            // running.
            requestGeneration++;
            loading = false;
            loadNotes();
        }
    };

    /**
     * Carries one puid string, which the view model passes to the repository alongside the current
     * account's puid.
     */
    public static class Params implements Parcelable {
        public String puid;

        public static Params create(String puid) {
            Params params = new Params();
            params.puid = puid;
            return params;
        }

        public String getPuid() {
            return puid;
        }

        public void setPuid(String puid) {
            this.puid = puid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes only puid, and the Parcel constructor reads it back in the same order; a new
         * field must be added to both.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.puid);
        }

        public Params() {
        }

        public Params(Parcel in) {
            this.puid = in.readString();
        }

        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
