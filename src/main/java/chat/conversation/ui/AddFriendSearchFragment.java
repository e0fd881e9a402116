/*
 * A search screen that looks up one person by keyword and opens that person's profile, or shows a
 * no-data tip when nothing is found. A keyword comes in through filterSuggestions, which resets
 * the views, stores the keyword and calls doSearch. doSearch checks the network, raises
 * searchPending and asks the view model to search. personObserver watches the view model's result
 * LiveData and acts only while searchPending is set. searchPending is saved in the instance state,
 * so a reply that arrives after the fragment is recreated is still handled. The lifecycle
 * overrides wrap their super calls in NBS tracing calls.
 */
package chat.conversation.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.AddFriendSearchViewModel;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.cache.store.Logger2;
import app.mine.info.ProfileIntents;
import app.base2.util.StringUtils2;
import app.search.history.SearchBaseView;
import app.list.BaseActionFragment;
import app.util2.ToastUtils2;

@NBSInstrumented
public class AddFriendSearchFragment extends BaseActionFragment implements SearchBaseView, View.OnClickListener {
    public TextView noDataTip;
    public View waitProgress;
    public View reloadView;
    public String keyword3;
    public AddFriendSearchViewModel viewModel;
    public NBSTraceUnit traceUnit;
    /**
     * True from the moment a search is issued until the first result is delivered. LiveData hands
     * its last value to each new observer, so without this flag re-observing would reopen the
     * profile from an old result.
     */
    private boolean searchPending;

    public Observer<ContactPersonInfo> personObserver = new Observer<ContactPersonInfo>() {

        // The argument is not read here; openFoundPersonOrEmpty reads the current value from the
        // view model instead.
        @Override
        public void onChanged(@Nullable ContactPersonInfo contactPersonInfo) {
            if (searchPending) {
                searchPending = false;
                openFoundPersonOrEmpty();
            }
            // Progress is hidden on every delivery, whether or not a search was pending.
            waitProgress.setVisibility(View.GONE);
        }
    };

    /**
     * Shows the reload view and points its click at doSearch. When errorInfo is null or empty, a
     * fixed fallback message is shown in the toast.
     */
    private void showLoadError(String errorInfo) {
        Logger2.getLogger().log("onLoadError..");

        reloadView.setVisibility(View.VISIBLE);
        reloadView.setOnClickListener((v) -> {
            doSearch();
        });
        if (TextUtils.isEmpty(errorInfo)) {
            errorInfo = "加载失败";
        }
        ToastUtils2.show(getActivity(), errorInfo);
    }

    /**
     * Must run before observeViewModel, because the observer touches waitProgress and noDataTip.
     */
    private void bindViews(View view) {
        waitProgress = view.findViewById(R.id.pbWait);
        reloadView = view.findViewById(R.id.viewReload);
        noDataTip = (TextView) view.findViewById(R.id.tvNoDataTip);

        reloadView.setOnClickListener(this);
    }

    /**
     * A null result shows the no-data tip. A non-null result hides the tip and opens the profile
     * by the person's puid.
     */
    private void openFoundPersonOrEmpty() {
        ContactPersonInfo person = viewModel.getResultLive().getValue();
        if (person != null) {
            noDataTip.setVisibility(View.GONE);

            ProfileIntents.openProfile(getActivity(), person.getPuid());
        } else {
            showNoData();
        }
    }

    private void observeViewModel() {
        // The fragment is the lifecycle owner, so results are delivered only while it is at least
        // started.
        viewModel.getResultLive().observe(this, personObserver);
    }

    private void showNoData() {
        Logger2.getLogger().log("onLoadNoData..");

        noDataTip.setVisibility(View.VISIBLE);
    }

    private void doSearch() {
        // An empty keyword returns without touching any view.
        if (TextUtils.isEmpty(keyword3)) {
            return;
        }
        // Without a network no request is made, so the progress shown by filterSuggestions is
        // hidden here since no result arrives to hide it.
        if (!StringUtils2.isNetworkAvailable(getContext())) {
            waitProgress.setVisibility(View.GONE);
            ToastUtils2.show(getContext(), getString(R.string.message_no_network));
            return;
        }

        // The flag is set before the request so that the observer acts on the reply.
        searchPending = true;
        viewModel.search(keyword3);
    }

    @Override
    public void filterSuggestions(String keywork) {
        Logger2.getLogger().log("updateKeyword.. = " + keywork);

        // A null or empty keyword is ignored and the previous views stay as they were. For
        // example, "" changes nothing, while "abc" shows progress, hides both tips, stores "abc"
        // and searches.
        if (!TextUtils.isEmpty(keywork)) {
            waitProgress.setVisibility(View.VISIBLE);

            noDataTip.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);

            keyword3 = keywork;
            doSearch();
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the reload view is handled; clicks from other views only pass through the
        // instrumentation enter and exit calls.
        switch (v.getId()) {
            case R.id.viewReload:
                doSearch();
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tracing start and end calls bracket the super call and the view model setup.
        NBSTraceEngine.startTracingInFragment(AddFriendSearchFragment.class.getName());

        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(AddFriendSearchViewModel.class);
        if (savedInstanceState != null) {
            // Restoring the flag lets a search issued before recreation still open its result once
            // it arrives.
            searchPending = savedInstanceState.getBoolean("searchPending");
        }

        NBSFragmentSession.fragmentOnCreateEnd(AddFriendSearchFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AddFriendSearchFragment.class.getName(), "com.elnoren.mobile.chat.ui.AddFriendSearchFragment", container);
        super.onCreateView(inflater, container, savedInstanceState);
        // Views are bound before observing, since the observer can fire as soon as it is
        // registered.
        View root = inflater.inflate(R.layout.fragment_add_friend_search, null);
        bindViews(root);
        observeViewModel();

        NBSFragmentSession.fragmentOnCreateViewEnd(AddFriendSearchFragment.class.getName(), "com.elnoren.mobile.chat.ui.AddFriendSearchFragment");
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putBoolean("searchPending", searchPending);
    }

    @Override
    public void onStart() {
        // The NBS session calls before and after super.onStart mark the start of the visible phase
        // for tracing.
        NBSFragmentSession.getInstance().fragmentSessionStarted(AddFriendSearchFragment.class.getName(), "com.elnoren.mobile.chat.ui.AddFriendSearchFragment", this);
        super.onStart();

        NBSFragmentSession.fragmentStartEnd(AddFriendSearchFragment.class.getName(), "com.elnoren.mobile.chat.ui.AddFriendSearchFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AddFriendSearchFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AddFriendSearchFragment.class.getName(), "com.elnoren.mobile.chat.ui.AddFriendSearchFragment");
        super.onResume();

        NBSFragmentSession.fragmentSessionResumeEnd(AddFriendSearchFragment.class.getName(), "com.elnoren.mobile.chat.ui.AddFriendSearchFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AddFriendSearchFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
