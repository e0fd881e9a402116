/*
 * Shows a paged list of Subject items for the puid passed in Params, with a load-more footer as
 * the last row. The fragment shares SubjectListViewModel, which holds the loaded subjects, the
 * offset and the total. observeViewModel asks it for the next page, and on success appendSubjects
 * adds the rows and tells the adapter which range grew. SubjectDataSource reads the view model's
 * list directly, so the adapter sees the subjects followed by one footer row. The first load
 * starts in onActivityCreated after the params are set, and later pages start when the footer's
 * load-more listener fires.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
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

import com.elnoren.android.recyclerview.LoadMoreFooterView;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.group.dynamic.SubjectAdapter;
import d.g.result.DataSource2;
import d.g.result.Result2;
import app.net.Resource2;
import errors.ErrorMessages;
import widget.loadmore.ViewHolderBinder;

import java.util.ArrayList;
import java.util.List;

/**
 *  课题(主题)列表
 */
@NBSInstrumented
public class SubjectListFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the Params and onActivityCreated reads them back.
     */
    public static final String ARG_PARAMS = "params";
    public SubjectListViewModel viewModel;
    public RecyclerView recyclerView;
    public SubjectAdapter adapter;
    public DataSource2 dataSource;
    public LoadMoreFooterView footerView;
    public View loadingView;
    public NBSTraceUnit traceUnit;

    /**
     * Click handler given to the adapter; it looks up the item by the holder's adapter position at
     * the moment of the click.
     */
    public ViewHolderBinder itemClickListener = new ViewHolderBinder() {
        @Override
        public void onBind(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            // 只有点击数据项才有效
            if (dataSource.getEnd(position) == -1) {
                // getEnd returned -1, so the position is below the subject count; with 20
                // subjects, position 20 is the footer and is ignored.
                Subject subject = dataSource.get(position);
                viewModel.onSubjectClicked(SubjectListFragment.this, subject);
            }
        }
    };

    /**
     * Clears the footer's loading state after a failed request or a non-1 result code, so the
     * footer can ask for the page again.
     */
    private void showError(String msg) {
        footerView.setLoading(false);
    }

    /**
     * The footer calls this when more rows are wanted, and each call starts a new request for the
     * page at the view model's current offset.
     */
    public LoadMoreFooterView.OnLoadMoreListener loadMoreListener = new LoadMoreFooterView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            observeViewModel();
        }
    };

    /**
     * Requests the page at the current offset and observes it with this fragment as lifecycle
     * owner. While loading, the full-screen loading view shows only if no subjects are held yet,
     * so later pages rely on the footer instead. A success with result code 1 appends the page,
     * and a null data list counts as empty; any other code, or a failed request, goes to
     * showError.
     */
    private void observeViewModel() {
        viewModel.loadSubjects().observe(this, new Observer<Resource2<DataModel<List<Subject>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<List<Subject>>> result) {
                if (result.isLoading()) {
                    loadingView.setVisibility(viewModel.getSubjects().isEmpty() ? View.VISIBLE : View.GONE);
                } else if (result.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    DataModel<List<Subject>> model = result.data;
                    if (model.getResult() == 1) {
                        List<Subject> list = model.getData();
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        // The model's total count decides, through hasMore, whether the footer
                        // keeps offering more.
                        appendSubjects(list, model.getTotalCount());
                    } else {
                        showError(model.getMsg());
                    }
                } else if (result.isError()) {
                    loadingView.setVisibility(View.GONE);
                    showError(ErrorMessages.toUserMessage(result.error));
                }
            }
        });
    }

    /**
     * Runs after onViewCreated, so the recycler, footer and loading views already exist when
     * results arrive. The params must reach the view model before observeViewModel, because
     * loadSubjects reads params.puid.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        Params params = args != null ? args.getParcelable(ARG_PARAMS) : null;
        viewModel = ViewModelProviders.of(this).get(SubjectListViewModel.class);
        viewModel.setParams(params);
        observeViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Tracing session calls bracket the inflate, keyed by this class name.
        NBSFragmentSession.fragmentOnCreateViewBegin(SubjectListFragment.class.getName(),"com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment",container);
        View view = inflater.inflate(R.layout.personal_info_fragment_subject_list, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(SubjectListFragment.class.getName(),"com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.rv_subjects);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);

        // The data source reads the view model's list, so the adapter, click handler and footer
        // all see the same subjects.
        dataSource = new SubjectDataSource();
        adapter = new SubjectAdapter(dataSource);
        adapter.setClickListener(itemClickListener);
        footerView = new LoadMoreFooterView(requireContext(), recyclerView);
        footerView.setOnLoadMoreListener(loadMoreListener);
        // ViewModelProviders.of(this) returns the same instance that onActivityCreated gets, so
        // hasMore here reflects any paging state the view model kept across a configuration
        // change.
        viewModel = ViewModelProviders.of(this).get(SubjectListViewModel.class);
        footerView.setHasMore(viewModel.hasMore());
        adapter.setFooterView(footerView);
        recyclerView.setAdapter(adapter);
        loadingView = view.findViewById(R.id.loading_view);
        // Hidden until the first loading state arrives from observeViewModel.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * getStart(-3) is 1, so appendPos is the subject count, which is also the footer's position.
     * For example, with 20 subjects the footer sits at 20; a page of 20 with 3 ids already held
     * adds 17, so rows 20 to 36 are inserted and the footer moves to 37. If nothing new is added
     * (an empty page or all duplicates), notifyDataSetChanged still redraws the footer with its
     * updated state.
     */
    private void appendSubjects(List<Subject> list, int totalCount) {
        final int appendPos = dataSource.size() - dataSource.getStart(-3);
        viewModel.addSubjects(list);
        int appendCount = dataSource.size() - dataSource.getStart(-3) - appendPos;
        // The total must be stored before hasMore is read on the next line.
        viewModel.setTotalCount(totalCount);
        footerView.setLoading(false).setHasMore(viewModel.hasMore());
        if (appendCount > 0) {
            adapter.notifyItemRangeInserted(appendPos, appendCount);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Params travel in the arguments bundle, which Android restores when it recreates the
     * fragment.
     */
    public static SubjectListFragment newInstance(Params params) {
        SubjectListFragment fragment = new SubjectListFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PARAMS, params);
        fragment.setArguments(args);
        return fragment;
    }

    // Item type -1 is a subject, -3 is the load-more footer
    public class SubjectDataSource extends DataSource2 {
        /**
         * Single footer item returned by get for any position past the subjects.
         */
        public Result2 footer = new Result2(-3, null);

        /**
         * Returns 1 for the footer type and 0 otherwise; appendSubjects subtracts it from size()
         * to get the subject count.
         */
        @Override
        public int getStart(int viewType) {
            if (viewType == -3) {
                return 1;
            } else {
                return 0;
            }
        }

        /**
         * Gives -1 for positions below the subject count and -3 for every other position, which is
         * the footer row.
         */
        @Override
        public int getEnd(int position) {
            if (position < viewModel.getSubjects().size()) {
                return -1;
            } else {
                return -3;
            }
        }

        /**
         * The extra 1 is the footer, so even an empty list has size 1.
         */
        @Override
        public int size() {
            return viewModel.getSubjects().size() + 1;
        }

        /**
         * The cast is unchecked: callers get a Subject for subject rows and the footer Result2 for
         * any other position.
         */
        @Override
        @NonNull
        public <T> T get(int position) {
            if (position < viewModel.getSubjects().size()) {
                return (T) viewModel.getSubjects().get(position);
            } else {
                return (T) footer;
            }
        }
    }

    /**
     * Carries the puid into the fragment. writeToParcel and Params(Parcel) write and read the
     * single string in matching order, and any field added later must keep that order.
     */
    public static class Params implements Parcelable {
        public String puid;

        public static Params create(String puid) {
            Params params = new Params();
            params.puid = puid;
            return params;
        }

        public static final Parcelable.Creator<Params> CREATOR = new Parcelable.Creator<Params>() {
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            public Params[] newArray(int size) {
                return new Params[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.puid);
        }

        public Params() {
        }

        public Params(Parcel in) {
            this.puid = in.readString();
        }
    }

    /**
     * Each lifecycle override below brackets the super call with tracing session calls keyed by
     * this class name: the begin call comes before super and the end call after it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(SubjectListFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SubjectListFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SubjectListFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SubjectListFragment.class.getName(),"com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SubjectListFragment.class.getName(),"com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SubjectListFragment.class.getName(),"com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SubjectListFragment.class.getName(),"com.elnoren.mobile.personalinfo.dynamic.SubjectListFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,SubjectListFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
