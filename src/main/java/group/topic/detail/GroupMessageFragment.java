/*
 * Lists the current account's group join-request messages and lets the user agree to or reject
 * each one. Two requests share one loader id. loadData fetches page 1 through DataListLoader, and
 * requestAction sends the agree or reject call through DepDataLoader. Each destroys LOADER_ID
 * before initLoader so the new URL and callbacks take effect, and each callback destroys the
 * loader again once it has finished. Guests are sent back from onCreateView before any view is
 * inflated or request made. Tapping a type 1 message whose check state is passed or rejected opens
 * that group's topics.
 */
package group.topic.detail;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.GroupMessage;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.api.ApiUrls;
import app.attachment.convert.GroupMessageManager;
import app.group.listing.GroupUtils;
import app.launch.account.AccountInfoManager;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组申请消息列表，可同意或拒绝
 */
@NBSInstrumented
public class GroupMessageFragment extends Fragment implements AdapterView.OnItemClickListener {
    /**
     * Draws messages and flowers, the two lists created in initView; the list callback appends to
     * messages and then notifies the adapter.
     */
    public GroupMessageAdapter adapter;
    public Activity activity;
    public AccountInfoManager dataManager;
    public List<GroupMessage> messages;
    public List<UserFlower> flowers;
    public ListView listView;
    /**
     * loadingView covers the list request, loadingView2 covers an agree or reject request, and
     * reloadView is shown after a failed list load; tapping it calls loadData again.
     */
    public View loadingView, loadingView2, reloadView;
    /**
     * 列表底部的加载提示
     */
    public ViewTopicListFooter footer;
    public LoaderManager loaderManager;
    /**
     * Both loader callbacks compare the response result against this value.
     */
    public static final int RESULT_SUCCESS = 1;
    public static final int PAGE_SIZE = 20;
    /**
     * Shared by the list load and by agree or reject, so starting one drops any request of the
     * other that is still running.
     */
    public static final int LOADER_ID = 2;
    /**
     * Read from the "from" argument; stays 0 when the fragment has no arguments.
     */
    public int fromType;
    public TextView titleView;
    public Button backButton;
    /**
     * Compared with getIsCheck in onItemClick to decide whether a tapped message opens its group.
     */
    public static final int CHECK_PASSED = 1;
    public static final int CHECK_REJECTED = 2;
    public NBSTraceUnit _nbs_trace;

    /**
     * Agree and reject both go to requestAction; the action value, not which method was called,
     * selects the server call.
     */
    public final class MessageActionListener implements GroupMessageAdapter.ActionListener {
        @Override
        public void onAgree(GroupMessage message, int action) {
            requestAction(message, action);
        }

        @Override
        public void onReject(GroupMessage message, int action) {
            requestAction(message, action);
        }
    }

    private void loadData() {
        // Without destroying first, initLoader would reuse an existing loader with this id and
        // ignore the new URL and callbacks.
        loaderManager.destroyLoader(LOADER_ID);
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Requests page 1 only, with PAGE_SIZE items.
        String url = ApiUrls.joinCheckUrl(AccountManager.getInstance().getCurrentAccount().getUid(),
                1, PAGE_SIZE);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_ID, bundle, new MessageListLoaderCallbacks());
    }

    private void onMessagesLoaded(List<GroupMessage> messageList) {

    }

    /**
     * 同意或拒绝
     */
    private void requestAction(GroupMessage message, int action) {
        loaderManager.destroyLoader(LOADER_ID);
        loadingView2.setVisibility(View.VISIBLE);
        String url = ApiUrls.checkStateUrl(AccountManager.getInstance()
                .getCurrentAccount().getUid(), message.getId(), action);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // The callbacks keep the message object, so a success updates that exact row in place.
        loaderManager.initLoader(LOADER_ID, bundle, new ActionLoaderCallbacks(message, action));
    }

    private void initView(View content) {
        backButton = (Button) content.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                activity.onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView = (TextView) content.findViewById(com.elnoren.ocr.R.id.tvTitle);
        titleView.setText(getResources().getString(R.string.admin_group_requests));
        titleView.setVisibility(View.VISIBLE);
        listView = (ListView) content.findViewById(R.id.lvMessage);
        // Created once per view; later loads add to this same list.
        messages = new ArrayList<GroupMessage>();
        footer = new ViewTopicListFooter(activity);
        footer.setEndText("没有更多内容了");
        footer.setLoadState(false, true);
        listView.addFooterView(footer);
        flowers = new ArrayList<UserFlower>();
        adapter = new GroupMessageAdapter(activity, messages, flowers);
        adapter.setActionListener(new MessageActionListener());
        listView.setAdapter(adapter);
        // Clicks on the footer row also reach onItemClick.
        listView.setOnItemClickListener(this);
        loadingView = content.findViewById(R.id.viewLoading);
        loadingView2 = content.findViewById(R.id.viewLoading2);
        reloadView = content.findViewById(R.id.viewReload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // loadData hides reloadView again and shows the loading view.
                loadData();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // activity and loaderManager are captured here, before onCreateView runs initView and
        // loadData.
        loaderManager = getLoaderManager();
        dataManager = AccountInfoManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(GroupMessageFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMessageFragment",container);
        // 不允许游客继续操作
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().handleNotLoggedIn();
            activity.onBackPressed();
            // The trace end is called before both returns, so the session is closed on the guest
            // path too.
            NBSFragmentSession.fragmentOnCreateViewEnd(GroupMessageFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMessageFragment");
            // Returning null leaves the fragment without a view; the back press removes it.
            return null;
        }

        View content = inflater.inflate(R.layout.fragment_group_message, null);
        Bundle bundle = getArguments();
        if (null != bundle) {
            fromType = bundle.getInt("from");
        }
        // initView must run first because loadData uses reloadView, loadingView and loaderManager.
        initView(content);
        loadData();
        NBSFragmentSession.fragmentOnCreateViewEnd(GroupMessageFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMessageFragment");
        return content;
    }

    public static GroupMessageFragment newInstance(Bundle bundle) {
        GroupMessageFragment groupMessageFragment = new GroupMessageFragment();
        // The bundle may carry an int "from", which onCreateView reads into fromType.
        groupMessageFragment.setArguments(bundle);
        return groupMessageFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // A footer tap returns the footer's item, which is likely null, so getType would throw;
        // a null item is therefore skipped.
        GroupMessage message = (GroupMessage) parent.getItemAtPosition(position);
        // Only type 1 messages with CHECK_PASSED or CHECK_REJECTED open a group; the circle id is
        // turned into a string by concatenation.
        if (message != null && message.getType() == 1) {
            if (message.getIsCheck() == CHECK_PASSED || message.getIsCheck() == CHECK_REJECTED) {
                GroupUtils.openGroupTopicsById(GroupMessageFragment.this.getActivity(), "" + message.getCircleId(), null, null);
            }
        }

        NBSActionInstrumentation.onItemClickExit();
    }

    public class MessageListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<GroupMessage>> {
        @Override
        public Loader<TDataList<GroupMessage>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                // Any other id gets a null loader.
                return new DataListLoader<GroupMessage>(activity, args, GroupMessage.class,
                        false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<GroupMessage>> loader,
                                   TDataList<GroupMessage> data) {
            loadingView.setVisibility(View.GONE);
            // Dropping the loader after its result means the next loadData or requestAction starts
            // a fresh one.
            loaderManager.destroyLoader(LOADER_ID);
            if (RESULT_SUCCESS == data.getResult()) {
                // The page is appended to messages rather than replacing it.
                messages.addAll(data.getData().getList());
                adapter.notifyDataSetChanged();
                onMessagesLoaded(data.getData().getList());
                // A successful load sets the GroupMessageManager count to 0.
                GroupMessageManager.getInstance().setCount(0);
            } else {
                reloadView.setVisibility(View.VISIBLE);
                String errorMsg = data.getErrorMsg();
                // An empty server message falls back to a fixed default text.
                errorMsg = StringUtils3.isEmpty(errorMsg) ? "数据加载失败" : errorMsg;
                ToastUtils2.showText(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<GroupMessage>> loader) {
        }
    }

    /**
     * 获取messages中邀请人或审核人的puid，去重后以逗号连接。
     */
    private String collectReviewerPuids(List<GroupMessage> messages) {
        // Result is "" for null or empty input, or when no message has type 0, 2 or 3.
        StringBuilder reviewerPuids = new StringBuilder("");
        boolean isRepeat;
        boolean isEmpty = true;

        if (messages == null || messages.isEmpty()) {
            return reviewerPuids.toString();
        }

        int size = messages.size();
        List<Integer> puids = new ArrayList<Integer>();
        for (int i = 0; i < size; i++) {
            isRepeat = false;
            int puid = 0;
            int type = messages.get(i).getType();
            // Types 0 and 2 contribute the inviter puid, type 3 contributes the reviewer puid, and
            // other types are skipped. Example: types 0 (inviter 5), 3 (reviewer 7), 2 (inviter 5)
            // and 1 give "5,7".
            if (type == 0 || type == 2 || type == 3) {
                if (type == 2 || type == 0) {
                    puid = messages.get(i).getInviterPuid();
                } else if (type == 3) {
                    puid = messages.get(i).getReviewerPuid();
                }
                // 去除重复的puid
                for (int j = 0; j < puids.size(); j++) {
                    // A linear scan drops repeats and keeps the puids in first-seen order.
                    if (puid == puids.get(j)) {
                        isRepeat = true;
                        break;
                    }
                }
                if (!isRepeat) {
                    puids.add(puid);
                }
            }
        }

        if (!puids.isEmpty()) {
            isEmpty = false;
        }
        for (int i = 0; i < puids.size(); i++) {
            reviewerPuids.append(puids.get(i)).append(",");
        }
        // 如果不是空就除掉最后一个","
        if (!isEmpty) {
            // The trailing comma is cut only when something was appended; on an empty builder,
            // length minus one would be negative and setLength would throw.
            reviewerPuids.setLength(reviewerPuids.length() - 1);
        }
        return reviewerPuids.toString();
    }

    public class ActionLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<ResponseResult>> {
        /**
         * Fixed per request, so each agree or reject result updates the message it was started
         * for.
         */
        public GroupMessage message;
        public int action;

        public ActionLoaderCallbacks(GroupMessage message, int action) {
            super();
            this.message = message;
            this.action = action;
        }

        @Override
        public Loader<TData<ResponseResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID) {
                return new DepDataLoader<ResponseResult>(activity, args,
                        ResponseResult.class);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TData<ResponseResult>> loader,
                                   TData<ResponseResult> data) {
            // Hides the action spinner first, on success and on failure alike.
            loadingView2.setVisibility(View.GONE);
            loaderManager.destroyLoader(LOADER_ID);
            if (data.getResult() == RESULT_SUCCESS) {
                // Action 1 sets the check state to 1 and action -1 sets it to -1; any other action
                // leaves the state unchanged but still redraws.
                if (action == 1) {
                    message.setIsCheck(1);
                } else if (action == -1) {
                    message.setIsCheck(-1);
                }
                adapter.notifyDataSetChanged();
            } else {
                String errorMsg = data.getErrorMsg();
                // An empty server message falls back to a fixed default text.
                errorMsg = StringUtils3.isEmpty(errorMsg) ? "加载失败" : errorMsg;
                ToastUtils2.showText(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ResponseResult>> loader) {
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing is started before the base onCreate and closed right after it.
        NBSTraceEngine.startTracingInFragment(GroupMessageFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(GroupMessageFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(GroupMessageFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(GroupMessageFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMessageFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(GroupMessageFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMessageFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(GroupMessageFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMessageFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(GroupMessageFragment.class.getName(), "com.elnoren.mobile.group.ui.GroupMessageFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, GroupMessageFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
