/*
 * Shows the activity's remote resource logs in a four-column grid so the user can pin them. The
 * grid reads from a RecordManagerViewModel that is shared through the activity. After the views
 * are bound, the fragment observes two LiveData streams. The first emission of the logs stream
 * starts the remote load, which reports back through the remote stream. Later emissions re-sync
 * the pin state and redraw the grid. Tapping an item opens it, and the adapter's button pins or
 * unpins it according to its topSign.
 */
package app.main.mobile.study.home.record;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.ui.ResourceLog;
import com.elnoren.mobile.study.home.mainpage2.widget.RvHeaderView;
import com.elnoren.mobile.study.home.record.RecordManagerActivity;
import com.elnoren.mobile.study.home.record.viewmodel.RecordManagerViewModel;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.base.BaseFragment;
import app.util2.DensityUtils;
import app.home.api.resource.recent.manage.adapter.RecordClassifyAdapter;
import com.yanzhenjie.recyclerview.OnItemClickListener;
import app.home.recommend.ResourceRouter;

import java.util.List;

@NBSInstrumented
public class RecordAddFragment extends BaseFragment {
    /**
     * Catalog id that makes a log span the whole row (4 of 4 columns) in spanSizeLookup. Because
     * equals is called on the constant, a null cataid falls through to span 1.
     */
    public static final String RECORD_CLASSIFY_CATA_ID = "ID_MICRO_RECORD_CLASSIFY";

    public ProgressBar progressBar;

    public SwipeRecyclerView recyclerView;

    public RecordClassifyAdapter adapter;
    public RecordManagerViewModel viewModel;

    /**
     * Set on the first logs emission, so the remote load runs once per fragment instance. Every
     * later emission takes the refresh branch instead.
     */
    public boolean loaded;
    public NBSTraceUnit _nbs_trace;

    public static RecordAddFragment newInstance() {
        return new RecordAddFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(RecordAddFragment.class.getName());
        super.onCreate(savedInstanceState);
        //noinspection ConstantConditions
        viewModel = ViewModelProviders.of(getActivity()).get(RecordManagerViewModel.class);
        NBSFragmentSession.fragmentOnCreateEnd(RecordAddFragment.class.getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(RecordAddFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordAddFragment", container);
        View view = inflater.inflate(R.layout.fragment_record_add, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(RecordAddFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordAddFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        progressBar = view.findViewById(R.id.pb_loading);
        recyclerView = view.findViewById(R.id.rv_record_add);
        setupViews();
    }

    private void setupViews() {
        setupRecyclerView();
        // Registered only after setupRecyclerView has built the adapter, because both observers
        // call adapter.notifyDataSetChanged(). Passing this ties them to the fragment's lifecycle,
        // not the view's.
        viewModel.getLogsLiveData().observe(this, logObserver);
        viewModel.getRemoteLiveData().observe(this, dataObserver);
    }

    private void setupRecyclerView() {
        RvHeaderView header = new RvHeaderView(getContext());
        // Used as equal top and bottom padding around the header title.
        int padding = DensityUtils.dip2px(getContext(), 12);
        header.setPadding(0, padding, 0, padding);
        header.setTitle(getString(R.string.string_home_add_app_to_common));

        recyclerView.addHeaderView(header);
        recyclerView.setOnItemClickListener(itemClickListener);
        // Four columns. spanSizeLookup decides per position whether an item takes one column or
        // the full row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        manager.setSpanSizeLookup(spanSizeLookup);
        recyclerView.setLayoutManager(manager);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        // Zeroing every duration and turning off change animations makes the frequent
        // notifyDataSetChanged calls redraw at once, without cross-fades.
        if (animator != null) {
            animator.setAddDuration(0);
            animator.setChangeDuration(0);
            animator.setMoveDuration(0);
            animator.setRemoveDuration(0);
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
        }

        // The adapter is built over whatever getRemoteLogs() returns. The observers below never
        // hand it a new list; they only notify it after the ViewModel has updated its data.
        adapter = new RecordClassifyAdapter(viewModel.getRemoteLogs());
        adapter.setClickListener(topSignListener);
        recyclerView.setAdapter(adapter);
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * First emission: show the spinner and request the remote logs. Any later emission means the
     * local logs changed, so pin signs are re-synced against the remote list before redrawing.
     */
    public final Observer<List<ResourceLog>> logObserver = logs -> {
        if (!loaded) {
            showProgressBar();
            RecordManagerActivity.Params params = viewModel.getParams();
            // Uses fid and dwcode from the activity's params. The answer arrives through
            // getRemoteLiveData and is handled by dataObserver.
            viewModel.loadRemoteLogs(params.fid, params.dwcode);
            loaded = true;
        } else {
            viewModel.syncTopSigns();
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * The spinner is hidden on every emission, including null or failed results. Only a model
     * whose result is 1 triggers a redraw.
     */
    public final Observer<DataModel<List<ResourceLog>>> dataObserver = model -> {
        hideProgressBar();
        if (model != null && model.getResult() == 1) {
            adapter.notifyDataSetChanged();
        }
    };

    public final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
            // A position with no log, or a log in any other catalog, gets one column.
            ResourceLog log = viewModel.getRemoteLog(position);
            if (log != null && RECORD_CLASSIFY_CATA_ID.equals(log.getCataid())) {
                return 4;
            }
            return 1;
        }
    };

    public final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // Positions with no log are ignored.
            ResourceLog log = viewModel.getRemoteLog(position);
            if (log != null) {
                ResourceRouter.getInstance(getContext())
                        .openLog(getActivity(), RecordAddFragment.this, log);
            }
        }
    };

    /**
     * A topSign of 0 adds the log and a positive topSign cancels its pin. A negative topSign does
     * nothing.
     */
    public final RecordClassifyAdapter.ClassifyClickListener topSignListener = (log, position) -> {
        if (log.getTopSign() == 0) {
            viewModel.addLog(log);
        } else if (log.getTopSign() > 0) {
            viewModel.cancelTop(log);
        }
    };

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(RecordAddFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(RecordAddFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordAddFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(RecordAddFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordAddFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(RecordAddFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordAddFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(RecordAddFragment.class.getName(), "com.elnoren.mobile.study.home.record.RecordAddFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, RecordAddFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
