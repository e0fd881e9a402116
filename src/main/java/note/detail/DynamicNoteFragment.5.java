package note.detail;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.elnoren.mobile.audioplayer.AudioPlayerController;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.note.viewmodel.DynamicNoteViewModel;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.office.widget.OffsetLinearLayoutManager;
import com.elnoren.mobile.search.widget.SearchBar;
import com.gartetor.to.TData;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.DynamicSwipeRecyclerView;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.api.ApiUrls;
import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.mine.info.ProfileIntents;
import app.attachment.menu.NoteLoadCallback;
import app.note.draft.NoteBookDao;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.swipeback.PopupManager;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import account.AccountCallback;
import account.AccountStateListener;
import d.g.u.l.KeyboardUtils;
import d.g.w.g1.ActivityResumeRegistry;
import d.g.w.g1.ManagerHub;
import group.topic.detail.GroupJoinHelper;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class DynamicNoteFragment extends BaseFragment implements View.OnClickListener,
        NoteListTitleBar.OnSelectAllListener, ActivityResumeRegistry.DynamicEventListener,
        SearchBaseView,
        ShareDynamicRecommendItemView.RecommendListener,
        DynamicItemHelper.ItemActionListener,
        SwipeRecyclerView.LoadMoreListener,
        NoteLoadCallback {

    public static final int REQUEST_CODE = 62241;
    public DynamicSwipeRecyclerView recyclerView;
    public DynamicRecyclerAdapter adapter;
    public OffsetLinearLayoutManager layoutManager;
    //按钮
    public Button leftButton;
    public Button rightButton;
    public Button thirdButton;
    public View blankView, emptyView, deleteCoverView, subCoverView, moveView, deleteView, anchorView, moreView;
    public TextView titleText;
    public ImageView emptyImage;
    public View emptyView2, reloadView2;
    public TextView emptyText;
    public TextView headerTextView;
    public View errorView;
    public View headerCommonView;

    public DynamicListTitleBar titleBar;
    public View headerTextView2;
    public Handler handler = new Handler();
    public Activity activity;
    public View rootView, bottomView;
    public SearchBar searchBar;
    public View editContainer;
    public LoaderManager loaderManager;
    public NoteBookDao dataLoader;
    public View cameraView, voiceInputView;
    public SmartRefreshLayout refreshLayout;
    public View loadingView;
    public List<Parcelable> dataList;
    // 分享个动态我的小组
    public String friendGroupKey = "shareDynamicFriendGroup";
    public String friendGroup;
    public int defaultGroupId = 21;
    public int dynamicType = 1;
    public String indexUpdateTime = "";//动态接口参数-》上一页最后时间
    public String indexId = "";//动态接口参数-》上一页最后一条的id
    public boolean isLoadingMore = false;
    public String keyword;
    public String pendingKeyword = "";
    public int page = 1;
    public int position = 0;
    public boolean isBatchEdit;
    public boolean batchMode;
    public SearchCallback batchEditor;
    public DynamicNoteViewModel viewModel;
    public boolean hasMore = false;
    /**
     * 当前recommend类型
     */
    public int recommendType = 200000001;
    /**
     * 当前recommend页数
     */
    public int recommendPage = 1;
    /**
     * recommend总页数
     */
    public int recommendPageCount = 1;

    public ArrayList<DynamicDataInfo> selectedItems = new ArrayList<>();
    public int scrollPosition;
    public int lastScrollY;

    // 账号状态变化时刷新列表
    public AccountStateListener accountListener = new AccountCallback() {
        @Override
        public void onLogin() {
            DynamicNoteFragment.this.refreshUserState();
            DynamicNoteFragment.this.reloadDynamicData();
        }

        @Override
        public void onLogout() {
            DynamicNoteFragment.this.refreshUserState();
            DynamicNoteFragment.this.reloadDynamicData();
        }

        @Override
        public void onCancel() {
        }
    };

    private void initView(View rootView) {
        bottomView = searchBar.findViewById(com.elnoren.ocr.R.id.container);
        titleBar = rootView.findViewById(com.elnoren.mobile.R.id.viewTitleBar);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scrollToTopStatic(DynamicNoteFragment.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView textView = headerCommonView.findViewById(com.elnoren.mobile.R.id.tv_content);
        textView.setText(activity.getString(com.elnoren.mobile.R.string.dynamic_my_note));
        CircleImageView icon = headerCommonView.findViewById(com.elnoren.mobile.R.id.iv_icon);
        icon.setImageResource(com.elnoren.mobile.R.drawable.icon_dynamic_notebook);
        headerCommonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                refreshListFor(DynamicNoteFragment.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        errorView = headerTextView2.findViewById(com.elnoren.mobile.R.id.ll_tv);
        headerTextView = headerTextView2.findViewById(com.elnoren.mobile.R.id.tv_header);

        cameraView = headerCommonView.findViewById(com.elnoren.mobile.R.id.ivCamera);
        cameraView.setOnClickListener(this);
        voiceInputView = headerCommonView.findViewById(com.elnoren.mobile.R.id.ivVoice);
        voiceInputView.setVisibility(View.GONE);
        voiceInputView.setOnClickListener(this);

        editContainer = rootView.findViewById(com.gartetor.R.id.edit_container);
        updateInsertView();

        deleteView = rootView.findViewById(com.elnoren.mobile.R.id.rl_delete);
        moveView = rootView.findViewById(com.elnoren.mobile.R.id.rl_move);
        anchorView = rootView.findViewById(com.elnoren.mobile.R.id.rl_Share);
        moreView = rootView.findViewById(com.elnoren.mobile.R.id.rl_subject);
        deleteCoverView = rootView.findViewById(com.elnoren.mobile.R.id.deleteCover);
        emptyView = rootView.findViewById(com.elnoren.mobile.R.id.moveCover);
        blankView = rootView.findViewById(com.elnoren.mobile.R.id.shareCover);
        subCoverView = rootView.findViewById(com.elnoren.mobile.R.id.subCover);
        rootView.findViewById(com.elnoren.mobile.R.id.ivRec).setVisibility(View.GONE);
        rootView.findViewById(com.elnoren.mobile.R.id.ivRec).setOnClickListener(this);
        moveView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
        anchorView.setOnClickListener(this);
        moreView.setOnClickListener(this);

        refreshLayout = rootView.findViewById(com.elnoren.mobile.R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(refreshListener);
        recyclerView = rootView.findViewById(com.elnoren.mobile.R.id.listView);
        layoutManager = new OffsetLinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setFocusable(false);
        // Row insert, change, move and remove animations are all set to zero, and change
        // animations are turned off. This keeps rows from flickering when notifyDataSetChanged
        // runs after a join or a page append. The cast relies on the default animator being a
        // SimpleItemAnimator.
        recyclerView.setHasFixedSize(true);
        recyclerView.setPreLoadCount(5);
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The scroll state is restored before the adapter is created and attached.
        restoreScrollState();
        dataList = new ArrayList<>();
        adapter = new DynamicRecyclerAdapter(dataList);
        // Stable ids let the RecyclerView keep its row views across full data-set refreshes.
        adapter.setHasStableIds(true);
        loadingView = rootView.findViewById(com.elnoren.mobile.R.id.viewLoading);
        emptyView2 = rootView.findViewById(com.elnoren.mobile.R.id.viewReload);
        reloadView2 = rootView.findViewById(com.elnoren.mobile.R.id.viewReload2);
        // 取消重新加载数据的响应
        reloadView2.setClickable(false);
        emptyText = rootView.findViewById(com.elnoren.mobile.R.id.tvNoDataTip);
        emptyText.setText("亲，小伙伴还没有共享笔记哦");
        emptyView2.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int scrollposition = layoutManager.findFirstVisibleItemPosition();
                int i = layoutManager.findLastVisibleItemPosition();
                int count = layoutManager.getItemCount();
                // Shows the back-to-top image once the sum of the first and last visible positions
                // passes the threshold. It stays hidden when the list is empty or the threshold is
                // 0 or less, so a threshold of 0 turns the button off.
                if (i + scrollposition > getBackTopThreshold(DynamicNoteFragment.this) && count > 0
                        && getBackTopThreshold(DynamicNoteFragment.this) > 0) {
                    getEmptyImage(DynamicNoteFragment.this).setVisibility(View.VISIBLE);
                } else {
                    getEmptyImage(DynamicNoteFragment.this).setVisibility(View.GONE);
                }

                // An offset of -1 means no usable offset for the first visible item, and the rest
                // of the check is skipped.
                int offset = computeChildOffsetFor(DynamicNoteFragment.this, scrollposition);
                if (offset == -1) return;
                // Once the scroll offset passes three times getTotal, the hub is switched to mode
                // 0 and refreshed. This only happens while this fragment's activity is the top
                // one, so a background screen never triggers it.
                if (offset > getTotal(DynamicNoteFragment.this) * 3
                        && ManagerHub.getInstance().isTopActivity(getActivity37(DynamicNoteFragment.this))) {
                    ManagerHub.getInstance().setMode(0);
                    ManagerHub.getInstance().refresh();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                refreshEmptyStateCheck(DynamicNoteFragment.this);
                // Starting a drag switches the audio player to its switch window, so it does not
                // cover the list while scrolling.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AudioPlayerController.getInstance().switchWindow(AudioPlayerController.WindowId.SWITCH_WINDOW);
                }
                // With a batch editor attached, any non-idle scroll state hides the soft keyboard
                // for the focused view.
                if (null != getBatchEditor(DynamicNoteFragment.this)) {
                    if (newState != RecyclerView.SCROLL_STATE_IDLE)
                        KeyboardUtils.hideSoftInput(getActivity().getCurrentFocus());
                }
            }
        });
        // isBatchEdit can only be true when arguments exist, so the bundle reads in the next
        // branch always have a bundle. Missing int keys read as 0, and missing string keys read as
        // null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            isBatchEdit = bundle.getBoolean("isBatchEdit", false);
        }
        // Batch-edit mode restores the paging cursor, recommend paging, feed type, friend group
        // and scroll position handed over by the caller. This lets the list resume where the
        // caller left off. No search bar or header rows are added in this mode.
        if (isBatchEdit) {
            batchMode = true;
            titleBar.enterEditMode();
            adapter.setEditable(true);
            adapter.setDynamicData(selectedItems);
            page = bundle.getInt("page");
            dynamicType = bundle.getInt("shareDynamicType");
            friendGroup = bundle.getString(friendGroupKey);
            indexId = bundle.getString("index_Id");
            indexUpdateTime = bundle.getString("index_updateTime");

            recommendType = bundle.getInt("recommendType");
            recommendPage = bundle.getInt("recommendPage");
            recommendPageCount = bundle.getInt("recommendPageCount");
            scrollPosition = bundle.getInt("scrollPosition");
            lastScrollY = bundle.getInt("offsetY");

            Logger2.getLogger().info("offsetY", "------scrollPosition-----=" + scrollPosition + "------offsetY----=" + lastScrollY);
        } else if (batchEditor == null) {
            adapter.addHeaderView(searchBar);
            isLoadingMore = true;
            adapter.setCommentVisible(false);
        } else {
            adapter.setCommentVisible(true);

            adapter.setDynamicData(selectedItems);
        }
        titleBar.setOnSelectAllListener(this);

        // The note header and the text header are only added in the plain list, after the search
        // bar, so the search bar stays at adapter position 0.
        if (batchEditor == null && !isBatchEdit) {
            adapter.addHeaderView(headerCommonView);
            adapter.addHeaderView(headerTextView2);
        }
        errorView.setVisibility(View.GONE);
        adapter.setFriendCallback(friendCallback);
        adapter.setRecommendListener(this);
        adapter.setPrefetchCount(5);
        adapter.setShareListener(this);
        adapter.setShareVisible(true);
        recyclerView.setAdapter(adapter);
        searchBar.setOnClickListener(this);

        leftButton = rootView.findViewById(com.elnoren.mobile.R.id.btnLeft);
        leftButton.setOnClickListener(this);
        leftButton.setText("");
        leftButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.navigation_img_back, 0, 0, 0);
        rightButton = rootView.findViewById(com.elnoren.mobile.R.id.btnRight);
        rightButton.setOnClickListener(this);
        thirdButton = rootView.findViewById(com.elnoren.mobile.R.id.btnRight2);
        thirdButton.setOnClickListener(this);
        titleText = rootView.findViewById(com.elnoren.ocr.R.id.tvTitle);
        emptyImage = rootView.findViewById(com.elnoren.mobile.R.id.ivBackTop);
        this.rootView = rootView.findViewById(com.elnoren.ocr.R.id.container);
        // 设置回顶部按钮点击事件
        emptyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scrollToTopStatic(DynamicNoteFragment.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // This fragment registers itself for activity-resume dynamic events as the last steps of
        // view setup.
        ActivityResumeRegistry.register(this);
        applyThemeColors();
    }

    public void dispatchItemClick(DynamicDataInfo data) {
        // Type 1 opens a group home and type 2 opens a user home. Other types do nothing on click.
        if (data.getType() == 1) {
            openGroupHome(data, true);
        } else if (data.getType() == 2) {
            openUserHome(data.getCreateId(), true);
        }
    }

    @Override
    public void joinGroup(DynamicGroup group) {
        // The join helper needs a Group, so one is built from the DynamicGroup's id (as a string)
        // and name.
        final Group dd = new Group();
        dd.setId("" + group.getId());
        dd.setName(group.getName());
        GroupJoinHelper dialogLifeCycle = GroupJoinHelper.create(activity, dd, loaderManager, 99);
        dialogLifeCycle.setCallback(new GroupJoinHelper.GroupJoinCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onData(TData<String> result) {

            }

            @Override
            public void onError(String error) {
                if (!StringUtils3.isEmpty(error)) {
                    ToastUtils2.show(getActivity37(DynamicNoteFragment.this), error);
                }
                // The server's "already joined" error text is matched exactly. In that case the
                // local item is marked as joined so its button updates, even though the join call
                // failed.
                if ("已加入过该小组".equals(error) && !group.isJoin()) {
                    /* 刷新item里datasource */

                    group.setJoin(true);
                    getNoteManager(DynamicNoteFragment.this).notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
            }

            // On success the item is marked as joined and the list is redrawn. The group list is
            // then reloaded in REFRESH mode so other screens see the new group.
            @Override
            public void onSuccess() {
                /* 刷新item里datasource  */
                group.setJoin(true);
                getNoteManager(DynamicNoteFragment.this).notifyDataSetChanged();
                GroupManager.getInstance(getActivity()).loadGroups(getActivity(), GroupManager.LoadMode.REFRESH);
            }
        });
        dialogLifeCycle.start();
    }

    /**
     * Shows a full-screen popup with shield and cancel actions for one feed item. The follow
     * action is always hidden.
     */
    private void showMorePopup(final DynamicDataInfo info, View v) {
        View popUpView = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.dynamic_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView tvAddAttention = popUpView.findViewById(com.elnoren.mobile.R.id.tvAddAttention);
        TextView tvShield = popUpView.findViewById(com.elnoren.mobile.R.id.tvShield);
        TextView tvReport = popUpView.findViewById(com.elnoren.mobile.R.id.tvReport);
        TextView tvCancel = popUpView.findViewById(com.elnoren.mobile.R.id.tvCancel);
        View llReport = popUpView.findViewById(com.elnoren.mobile.R.id.llReport);
        View rlpop = popUpView.findViewById(com.elnoren.mobile.R.id.rlpop);
        View llShield = popUpView.findViewById(com.elnoren.mobile.R.id.llShield);
        tvAddAttention.setVisibility(View.GONE);
        // A type 1 item is a group, so the shield text refers to the group. Every other type
        // refers to the person.
        if (info.getType() == 1) {
            tvShield.setText("不显示该小组动态");
        } else {
            tvShield.setText("不显示Ta的动态");
        }

        llShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                showShareDialogFor(DynamicNoteFragment.this, info);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Tapping the dimmed area outside the menu content also closes the popup.
        rlpop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                popupWindow.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // A background drawable together with outside-touchable and focusable lets taps outside
        // and the back key dismiss the popup.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // The popup is also handed to PopupManager so it can be tracked after it is shown.
        PopupManager.getInstance().show(popupWindow);

    }


    public OnRefreshListener refreshListener = new OnRefreshListener() {
        @Override
        public void onRefresh(@NonNull RefreshLayout refreshLayout) {
            // Pull-to-refresh goes through openShareBatchEditStatic rather than reloading the list
            // directly.
            DynamicNoteFragment.openShareBatchEditStatic(DynamicNoteFragment.this);
        }
    };

    @Override
    public void onPersonClick(DynamicPersonInfo data) {
        startActivity(ProfileIntents.createProfileIntent(getContext(), "" + data.getPuid()));
    }

    @Override
    public void onLoadMore() {
        loadMoreData();
    }

    /**
     * Builds the feed URL from dynamicType and hands it to the view model. Every branch asks for
     * 20 items and passes 720. The paged variants continue from indexUpdateTime and indexId, which
     * are the last time and id of the previous page. hasMore is cleared first, so it stays false
     * until a result sets it again.
     */
    private void loadData(int type, String indexflag) {
        hasMore = false;
        Logger2.getLogger().info("DynamicNote", "-----loadData---------loadType==" + dynamicType + "----index_updateTime---" + indexUpdateTime + "-------index_Id----" + indexId);
        logDebug("-----loadData---------loadType==" + dynamicType + "----index_updateTime---" + indexUpdateTime + "-------index_Id----" + indexId);
        String url;

        // dynamicType picks the endpoint: 21, 10, 1, 13 and 12 each have their own URL. Any other
        // value falls through to the friend-group feed keyed by friendGroup.
        if (dynamicType == 21) {
            url = ApiUrls.buildDynamicUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (dynamicType == 10) {
            url = ApiUrls.getActivitysAllUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (dynamicType == 1) {
            url = ApiUrls.getActivitysAttentionUrl(activity, 20, keyword, 720, indexUpdateTime, indexId, 1);
        } else if (dynamicType == 13) {
            url = ApiUrls.getRecommendDynamicUrl(activity, 20, keyword, 720, indexUpdateTime, indexId);
        } else if (dynamicType == 12) {
            // Type 12 uses the unpaged recommend URL in normal mode. With a batchEditor set, it
            // uses the page-numbered recommend URL driven by page and keyword instead.
            if (batchEditor == null) {
                url = ApiUrls.buildRecommendUrl(activity, "1,4,100000001,100000006", "0", "20", "", "1", 1, 720);
            } else {
                url = ApiUrls.buildRecommendPagedUrl(keyword, 20, page, "", 720, "1,4,100000001,100000006", "", "", "");
            }
        } else {
            url = ApiUrls.getActivitysFriendsGroupUrl(activity, friendGroup, 20, keyword, 720, indexUpdateTime, indexId);
        }
        Logger2.getLogger().info("DynamicNote", "------observer------url-----=" + url);
        // batchEditor != null tells the view model whether this load serves the batch-edit or
        // search host rather than the plain list.
        viewModel.loadDynamicByTag(url, type, batchEditor != null, indexflag);

    }

    /**
     * Removes incoming items that are already in the list, then appends the rest to dataList. A
     * null list is ignored. The list passed in is changed in place: duplicates are removed from it
     * before the rest are appended.
     */
    private void appendNewData(List<DynamicDataInfo> dynamicDataInfoList) {
        if (dynamicDataInfoList == null) return;
        // 去重
        for (int i = 0; i < dynamicDataInfoList.size(); i++) {
            DynamicDataInfo addItem = dynamicDataInfoList.get(i);
            int addTtem = addItem.getType();
            for (int j = 0; j < dataList.size(); j++) {
                Parcelable parcelable = dataList.get(j);
                if (parcelable instanceof DynamicDataInfo) {
                    DynamicDataInfo ddi = (DynamicDataInfo) parcelable;
                    // Two items are only compared when their types match. Type 1 uses the topic
                    // id, type 2 uses the note cid, and types 3 and 4 use the resource URL. Any
                    // other type is never treated as a duplicate.
                    if (addTtem == ddi.getType()) {
                        if (ddi.getType() == 1) {
                            if (addItem.getTopic().getId() == ddi.getTopic().getId()) {
                                // After remove(), the next item moves into slot i. The i-- cancels
                                // the outer loop's i++, so that item is not skipped. The break
                                // stops the scan of dataList, because addItem is gone and the
                                // inner loop must not match it again. For example, with new items
                                // [A, B] and A a duplicate, removing A puts B at index 0, and i
                                // goes back to -1 so that B is checked next.
                                dynamicDataInfoList.remove(addItem);
                                i--;
                                break;
                            }
                        } else if (ddi.getType() == 2) {
                            if (StringUtils3.isEqual(addItem.getNote().getCid(), ddi.getNote().getCid())) {
                                dynamicDataInfoList.remove(addItem);
                                i--;
                                break;
                            }
                        } else if (ddi.getType() == 3 || ddi.getType() == 4) {
                            if (StringUtils3.isEqual(addItem.getData().getResUrl(), ddi.getData().getResUrl())) {
                                dynamicDataInfoList.remove(addItem);
                                i--;
                                break;
                            }
                        }
                    }
                }
            }
        }
        // If every incoming item was a duplicate, the list is empty here and nothing is added.
        if (dynamicDataInfoList != null && !dynamicDataInfoList.isEmpty()) {
            dataList.addAll(dynamicDataInfoList);
        }
    }


}
