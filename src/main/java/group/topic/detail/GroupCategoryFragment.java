/*
 * Fragment that lists group categories fetched from the server for the current account.
 * onCreateView runs initViews first, which creates the views, the backing list and the adapter,
 * and then loadCategories, which uses all three. Tapping a category opens
 * ContainerFragmentActivity with FindGroupsFragment and that category's name and id. The search
 * bar opens SearchGroupActivity, and the back button hands control to the activity's back
 * handling. Each lifecycle override wraps its super call in the network-monitoring agent's session
 * calls.
 */
package group.topic.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.group.GroupCate;
import com.elnoren.mobile.group.GroupCategory;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.SearchGroupActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.to.TData;
import com.gartetor.to.TList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base2.task.TaskCallback;
import app.api.ApiUrls;
import app.list.KeyboardAwareFragment;
import app.attachment.convert.GroupCategoryLoader;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 小组分类
 */
@NBSInstrumented
public class GroupCategoryFragment extends KeyboardAwareFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    public TextView titleView;
    public Button backButton;
    public View searchView;

    /**
     * Backing list shared with the adapter; loading refills it in place and never replaces it, so
     * the adapter always sees the current contents.
     */
    public List<GroupCategory> categories;
    public GroupCategoryAdapter adapter;
    public ListView listView;
    public View loadingView;
    public NBSTraceUnit traceUnit;
    /**
     * Sent to the search screen as the "isPublic" extra; it starts at 0.
     */
    public int publicType = 0;


    /**
     * The bundle may carry the "isShowTopBar" flag that initViews reads.
     */
    public static GroupCategoryFragment newInstance(Bundle bundle) {
        GroupCategoryFragment categoryFragment = new GroupCategoryFragment();
        categoryFragment.setArguments(bundle);
        return categoryFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(GroupCategoryFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupCategoryFragment", container );
        View view = inflater.inflate(com.elnoren.mobile.R.layout.fragment_group_category, null);
        // Must run before loadCategories, which needs loadingView, categories and adapter to
        // exist.
        initViews(view);

        loadCategories();
        NBSFragmentSession.fragmentOnCreateViewEnd(GroupCategoryFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupCategoryFragment");
        return view;
    }

    /**
     * Shows the spinner and fetches categories for the current account; the spinner is hidden when
     * onComplete or onError runs.
     */
    private void loadCategories() {
        loadingView.setVisibility(View.VISIBLE);
        GroupCategoryLoader loader = new GroupCategoryLoader(getActivity());
        // The category list URL is built from the current account's uid; the two trailing
        // arguments are passed as null.
        String url = ApiUrls.circleCategoryListUrl(AccountManager.getInstance().getCurrentAccount().getUid(), null, null);
        loader.load(getActivity(), url, new TaskCallback<TData<TList<GroupCategory>>>() {
            @Override
            public void onComplete(TData<TList<GroupCategory>> groupCategoryTData) {
                // A null response skips all messages and only hides the spinner below.
                if (groupCategoryTData != null) {
                    // A result of 1 means success. Any other value shows the server's error
                    // message, or nothing if that message is empty.
                    if (groupCategoryTData.getResult() == 1) {
                        if (groupCategoryTData.getData() != null) {
                            List<GroupCategory> list = groupCategoryTData.getData().getList();
                            // The list is cleared first so that a reload replaces the old
                            // categories instead of appending duplicates.
                            categories.clear();
                            categories.addAll(list);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A successful response without data shows a toast meaning "no data
                            // yet".
                            ToastUtils2.show(getActivity(), "目前还没有数据噢");
                        }
                    } else {
                        String errorMsg = groupCategoryTData.getErrorMsg();
                        if (!StringUtils3.isEmpty(errorMsg)) {
                            ToastUtils2.show(getActivity(), errorMsg);
                        }
                    }
                }
                // Reached on every onComplete path, so the spinner is always hidden once a
                // response arrives.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                loadingView.setVisibility(View.GONE);
                // The toast means "loading failed, please check the network".
                ToastUtils2.show(getActivity(), "加载失败，请检查网络");
            }
        });
    }

    private void initViews(View view) {
        // The top bar defaults to shown when there are no arguments. When arguments exist but lack
        // the key, Bundle.getBoolean returns false and the bar is hidden.
        boolean isShowTopBar = true;
        if (null != getArguments()) {
            isShowTopBar = getArguments().getBoolean("isShowTopBar");
        }
        View topBarLayout = view.findViewById(com.elnoren.mobile.R.id.topBar);

        if (isShowTopBar) {
            topBarLayout.setVisibility(View.VISIBLE);
        } else {
            topBarLayout.setVisibility(View.GONE);
        }
        titleView = view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        backButton = view.findViewById(com.elnoren.mobile.R.id.btnBack);
        listView = view.findViewById(com.elnoren.mobile.R.id.lvContent);
        loadingView = view.findViewById(com.elnoren.mobile.R.id.pbContentWait);

        // This screen has no done action, so that button is hidden.
        View doneBtn = view.findViewById(com.elnoren.mobile.R.id.btnDone);
        doneBtn.setVisibility(View.GONE);

        // The list must be created before the adapter, which is handed this same instance.
        categories = new ArrayList<>();
        adapter = new GroupCategoryAdapter(getActivity(), categories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        titleView.setText("小组");
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        searchView = view.findViewById(com.elnoren.mobile.R.id.ll_search);
        searchView.setVisibility(View.VISIBLE);
        searchView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == backButton) {
            getActivity().onBackPressed();
        } else if (v.equals(searchView)) {
            Intent intent = new Intent(getActivity(), SearchGroupActivity.class);
            intent.putExtra("isPublic", publicType);
            startActivity(intent);
            // The search screen fades in in place of the default activity transition.
            getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.cx_empty);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The position indexes categories directly; no header views are added, so list positions
        // match list indexes.
        GroupCategory category = categories.get(position);
        GroupCate cate = new GroupCate();
        cate.setCateName(category.getName());
        // Categories opened from here are always marked with public flag 0.
        cate.setIspublic(0);

        Intent intent = new Intent(getActivity(), ContainerFragmentActivity.class);
        // ContainerFragmentActivity receives the fragment class name under "class" and its
        // argument bundle under "data".
        intent.putExtra("class", FindGroupsFragment.class.getName());
        Bundle data = new Bundle();
        data.putSerializable("cate", cate);
        // The id is passed as a string; for example, id 12 becomes "12".
        data.putString("categoryId", "" + category.getId());
        intent.putExtra("data", data);
        startActivity(intent);
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the creation work falls inside the traced
        // span.
        NBSTraceEngine.startTracingInFragment(GroupCategoryFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(GroupCategoryFragment.class.getName());
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(GroupCategoryFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupCategoryFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(GroupCategoryFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupCategoryFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(GroupCategoryFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupCategoryFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(GroupCategoryFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupCategoryFragment");
    }

    @Override
    public void onPause() {
        // The agent records the pause before the framework's own handling runs.
        NBSFragmentSession.getInstance().fragmentSessionPause(GroupCategoryFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, GroupCategoryFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }


}
