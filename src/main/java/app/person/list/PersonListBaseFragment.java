/*
 * Hosts a titled RecyclerView list with a load-more footer, a loading overlay and an empty tip,
 * and leaves initAdapter, loadData, onGroupJoined and onGroupRemoved for subclasses to fill in.
 * The order is fixed: onAttach sets the activity and view model, onCreateView builds the views and
 * then the list, and onViewCreated starts the first load. The footer's load-more listener calls
 * loadData, and scroll events decide when to enable or trigger it. joinGroup and quitGroup send
 * their requests through the view model and report back through the subclass hooks.
 */
package app.person.list;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.login.viewmodel.UserAboutViewModel;
import com.gartetor.loader.SimpleData;
import com.gartetor.to.TData;
import com.gartetor.widget.ListFooter;

import app.attachment.convert.JoinGroupDialog;
import app.base.BaseFragment;
import errors.ErrorMessages;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.util2.ToastUtils2;
import app.widget2.LineItemDecoration;

public class PersonListBaseFragment extends BaseFragment implements View.OnClickListener {
    protected TextView titleView;
    protected TextView emptyTipView;
    private Button backButton;

    protected RecyclerView listView;
    protected View loadingView;
    protected ListFooter listFooter;
    private View rootView;

    protected Activity activity;
    /**
     * A subclass must assign this in initAdapter, because setupList adds the footer to it right
     * afterwards.
     */
    protected HeaderWrapperAdapter adapter;
    protected UserAboutViewModel viewModel;

    private void checkLoadMore() {
        // Acts only when the footer reports status 2.
        if (listFooter.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
            int lastItem = layoutManager.findLastVisibleItemPosition();
            int firstItem = layoutManager.findFirstVisibleItemPosition();
            // Enables load-more only when the content rows, not counting footers, outnumber the
            // span of visible positions. For example, 10 rows plus one footer with positions 0 to
            // 7 visible gives 11 - 1 = 10 > 7, so load-more turns on.
            if (listView.getAdapter().getItemCount() - adapter.getFooterCount() > lastItem - firstItem) {
                listFooter.setLoadEnable(true);
                listFooter.showLoadMore();
            } else {
                listFooter.setLoadEnable(false);
            }
        }
    }

    private void initView(View rootView) {
        backButton = rootView.findViewById(R.id.btnLeft);
        backButton.setVisibility(View.VISIBLE);
        titleView = rootView.findViewById(com.elnoren.ocr.R.id.tvTitle);
        loadingView = rootView.findViewById(R.id.viewLoading);

        listView = (RecyclerView) rootView.findViewById(com.gartetor.R.id.rvList);
        emptyTipView = (TextView) rootView.findViewById(R.id.tvNoDataTip);

        listView.setHasFixedSize(true);
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(linearLayout);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastItemPosition = layoutManager.findLastVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    // When scrolling stops with the last adapter position visible, the footer is
                    // asked to load more.
                    if (lastItemPosition == (itemCount - 1)) {
                        listFooter.loadMore();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
        // Relies on activity being set in onAttach, which runs before onCreateView.
        listView.addItemDecoration(new LineItemDecoration(activity, 0,
                1, ContextCompat.getDrawable(activity, R.drawable.list_divider_line_style_70dp)));

        backButton.setOnClickListener(this);
    }

    public void initAdapter() {
    }

    private void setupList() {
        // initAdapter runs first so that adapter is non-null before the footer is added to it.
        initAdapter();
        listFooter = new ListFooter(getActivity());
        listFooter.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        // Paging stays off until startLoading enables it.
        listFooter.setLoadEnable(false);
        adapter.addFooterView(listFooter);
        listView.setAdapter(adapter);
    }

    public void loadData() {
    }

    public void startLoading() {
        // Enabling must come before loadMore because the footer was created disabled in setupList.
        listFooter.setLoadEnable(true);
        listFooter.loadMore();
    }

    public void joinGroup(final Group group) {
        if (group.getIsCheck() == 1) { //不是直接加入
            showApplyDialog(group);
        } else {
            viewModel.joinGroup(group).observe(this, new Observer<Resource2<SimpleData>>() {
                @Override
                public void onChanged(@Nullable Resource2<SimpleData> resource) {
                    if (resource.isLoading()) {
                        // Join and quit use a transparent overlay, unlike the white one used for
                        // first-page list loads.
                        loadingView.setBackgroundColor(Color.TRANSPARENT);
                        loadingView.setVisibility(View.VISIBLE);
                    } else if (resource.isSuccess()) {
                        loadingView.setVisibility(View.GONE);
                        onJoinResult(resource.data, group);
                    } else if (resource.isError()) {
                        loadingView.setVisibility(View.GONE);
                        ToastUtils2.showToast(getContext(), ErrorMessages.toUserMessage(resource.error));
                    }
                }
            });
        }
    }

    public void quitGroup(final Group group) {
        // Unlike joinGroup, there is no approval branch; the request is sent directly.
        viewModel.quitGroup(group)
                .observe(this, new Observer<Resource2<SimpleData>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<SimpleData> resource) {
                        if (resource.isLoading()) {
                            loadingView.setBackgroundColor(Color.TRANSPARENT);
                            loadingView.setVisibility(View.VISIBLE);
                        } else if (resource.isSuccess()) {
                            loadingView.setVisibility(View.GONE);
                            onQuitResult(resource.data, group);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            ToastUtils2.showToast(getContext(), ErrorMessages.toUserMessage(resource.error));
                        }
                    }
                });
    }

    private void onQuitResult(SimpleData simpleData, Group group) {
        String text = null;
        // A result of 1 means success: the group is dropped from GroupManager, then the subclass
        // updates its own list. In both cases the server's message or error text is shown as a
        // toast.
        if (simpleData.getResult() == 1) {
            text = simpleData.getMsg();
            GroupManager.getInstance(getContext()).removeGroup(getContext(), group);
            onGroupRemoved(group);
        } else {
            text = simpleData.getErrorMsg();
        }
        ToastUtils2.showToast(getContext(), text);
    }

    private void onJoinResult(SimpleData data, Group group) {
        String text = null;
        if (data.getResult() == 1) {
            text = data.getMsg();
            // After a join, the GroupManager list is reloaded rather than edited, then the
            // subclass hook marks the group as joined.
            GroupManager.getInstance(getContext()).loadGroups(getContext(), GroupManager.LoadMode.REFRESH);
            onGroupJoined(group);
        } else {
            text = data.getErrorMsg();
        }
        ToastUtils2.showToast(getContext(), text);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // activity and viewModel are set here, before onCreateView, because view setup and every
        // request depend on them.
        viewModel = ViewModelProviders.of(this).get(UserAboutViewModel.class);
    }

    public void onGroupJoined(Group group) {

    }

    public void onGroupRemoved(Group group) {

    }

    @Override
    public void onClick(View v) {
        // The back button is the only view this listener handles; it closes the hosting activity.
        if (v == backButton) {
            activity.finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params on the layout file's root are not
        // applied from a container.
        rootView = inflater.inflate(R.layout.fragment_personinfo_list, null);
        initView(rootView);
        setupList();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses that override this without calling super must start loading themselves.
        startLoading();
    }

    public void showApplyDialog(Group group) {
        Bundle args = new Bundle();
        // The dialog receives the group through its arguments under the key group.
        args.putParcelable("group", group);
        JoinGroupDialog dialog = JoinGroupDialog.newInstance(args);
        dialog.setListener(new JoinGroupDialog.JoinListener() {
            @Override
            public void onCancel() {
            }

            // On success the group's check flag is cleared through setCheck(0) and the list is
            // redrawn; an empty message falls back to a default confirmation toast.
            @Override
            public void onJoinSuccess(Group group, String message) {
                //更新数据
                group.setCheck(0);
                adapter.notifyDataSetChanged();
                if (StringUtils2.isEmpty(message)) {
                    message = "您的申请已发送成功";
                }
                ToastUtils2.showToast(getActivity(), message);
            }

            @Override
            public void onJoinError(String message) {
                // An empty error message falls back to a default failure toast.
                if (StringUtils2.isEmpty(message)) {
                    message = "请求发送失败";
                }
                ToastUtils2.showToast(getActivity(), message);
            }

            @Override
            public void onResult(TData<String> result) {
            }

            @Override
            public void onRequestStart() {
            }
        });
        // Shown through getFragmentManager under a fixed tag.
        dialog.show(getFragmentManager(), "tag");
    }
}
