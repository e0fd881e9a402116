/*
 * Shows keyword suggestions in a RecyclerView and reports the one the user taps. updateKeyword
 * stores the keyword and posts queryRunnable on handler 300 ms later, and the runnable asks
 * SearchSourceTipViewModel for tips on the stored keyword. The view model's tips LiveData is
 * observed from onViewCreated. Each successful result is passed to SuggestWordAdapter together
 * with the current keyword. A tap travels from the adapter's SuggestSelectListener to the
 * TipCallback listener. The adapter is built in onCreateView, before the observer is registered.
 */
package app.search.ui2;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.search.SearchSourceTipViewModel;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BaseFragment;
import app.net.Resource2;

import java.util.List;

@NBSInstrumented
public class SearchSourceTipFragment extends BaseFragment {
    /**
     * Bound to the Looper of the thread that constructs this fragment; SearchFragment constructs
     * it on the main thread.
     */
    public Handler handler = new Handler();
    /**
     * Latest keyword from updateKeyword. It starts empty and is read when the runnable runs, not
     * when it was posted.
     */
    public String keyword = "";
    public Runnable queryRunnable = new Runnable() {
        @Override
        public void run() {
            viewModel.loadTips(SearchSourceTipFragment.this, keyword);
        }
    };
    public SuggestWordAdapter adapter;
    public TipCallback listener;

    public SearchSourceTipViewModel viewModel;
    public RecyclerView recyclerView;
    public NBSTraceUnit _nbs_trace;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SearchSourceTipFragment.class.getName(), "com.elnoren.mobile.study.home.search.SearchSourceTipFragment", container);
        // Inflated with a null parent, so the root's layout_ attributes get no container to apply
        // to.
        View root = inflater.inflate(R.layout.layout_source_search_word_tip, null);
        initView(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(SearchSourceTipFragment.class.getName(), "com.elnoren.mobile.study.home.search.SearchSourceTipFragment");
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view model is scoped to this fragment, so it and its tips outlive configuration
        // changes of this fragment.
        viewModel = ViewModelProviders.of(this).get(SearchSourceTipViewModel.class);
        //处理联想词逻辑
        viewModel.getTips().observe(this, new Observer<Resource2<List<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<List<String>> result) {
                // Failed results are skipped, and the previous suggestions stay on screen.
                if (result.isSuccessful()) {
                    List<String> tips = result.data;
                    // Highlighting uses the keyword current at delivery time, which can be newer
                    // than the one the tips were loaded for.
                    adapter.setKeyword(keyword);
                    adapter.setItems(tips);
                }
            }
        });
    }

    /**
     * Earlier posts are not removed. Typing a, ab and abc within 300 ms queues three runs, and
     * each loads tips for abc because it reads the field when it runs.
     */
    public void updateKeyword(String keyword) {
        this.keyword = keyword;
        handler.postDelayed(queryRunnable, 300);
    }

    private void initView(View root) {
        recyclerView = root.findViewById(R.id.rvWord);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        adapter = new SuggestWordAdapter(getContext());
        // Forwards a tapped suggestion only when a TipCallback has been set.
        adapter.setListener(new SuggestWordAdapter.SuggestSelectListener() {
            @Override
            public void onSuggestSelected(String keyword) {
                if (listener != null) {
                    listener.onTip(keyword);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void setListener(TipCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Trace hooks wrap each lifecycle call to super, here and in the overrides below.
        NBSTraceEngine.startTracingInFragment(SearchSourceTipFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SearchSourceTipFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SearchSourceTipFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SearchSourceTipFragment.class.getName(), "com.elnoren.mobile.study.home.search.SearchSourceTipFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(SearchSourceTipFragment.class.getName(), "com.elnoren.mobile.study.home.search.SearchSourceTipFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SearchSourceTipFragment.class.getName(), "com.elnoren.mobile.study.home.search.SearchSourceTipFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SearchSourceTipFragment.class.getName(), "com.elnoren.mobile.study.home.search.SearchSourceTipFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SearchSourceTipFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
