/*
 * Shows the current account's schedule items from the local store in a swipeable list and keeps it
 * in step with a server. reloadSchedules sets drag mode for the chosen sort flag and swaps in a
 * new LiveData from the view model; each emission copies the rows into scheduleList and rebuilds
 * the adapter. scheduleList is the shared state: edits, done toggles, deletes and drags change it
 * in place, then save through ScheduleDao or ScheduleReminder. With a network, opening the view
 * pushes labels, whose success chains a push of all schedules, and pulls schedules, whose success
 * reloads; pull-to-refresh repeats the pull.
 */
package app.todo.sync;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.mobileoa.schedule.ScheduleInfo;
import com.elnoren.mobile.mobileoa.schedule.ui.TodoHeaderView;
import com.elnoren.mobile.mobileoa.schedule.viewmodel.ScheduleListViewModel;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.cache.store.Logger2;
import app.image3.CollectionUtils;
import app.image3.PreferenceUtils;
import app.util2.DensityUtils;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @描述 读取本地数据库展示到页面
 */
@NBSInstrumented
public class ScheduleFragment extends BaseFragment implements BackHandler, View.OnClickListener, ScheduleInputDialog.Listener,
        handler.Listener
{
    public NBSTraceUnit traceUnit;

    public Button leftButton;

    public Button rightButton;

    public TextView titleView;

    public RelativeLayout noDataLayout;
    public TextView addSpanView;
    public ImageView noDataImage;

    public SwipeRecyclerView dataRecyclerView;

    public View guideView;

    public SwipeRefreshLayout refreshLayout;

    public ScheduleInputDialog dialog;
    public ScheduleListViewModel viewModel;

    /**
     * Rows of the latest emission, handed to the adapter on each rebuild; drag, delete and edit
     * handlers change it in place and then call the adapter's notify methods.
     */
    public List<ScheduleInfo> scheduleList = new ArrayList<>();

    /**
     * Sort mode; 0 is the only value that enables drag reordering and that resets order position
     * on done toggles. Restored from the ScheduleSortFlag preference in onCreateView.
     */
    public int sortFlag = 0;

    public handler adapter;
    public TodoHeaderView headerView;

    public SortPopup sortPopup;


    /**
     * The flag is stored before reloading so the next onCreateView restores the same sort, then
     * the popup is closed.
     */
    public SortPopup.OnSortListener sortListener = new SortPopup.OnSortListener()
    {
        @Override
        public void onSortSelected(int flag)
        {
            sortFlag = flag;
            PreferenceUtils.putInt(getContext(), "ScheduleSortFlag", flag);
            reloadSchedules(sortFlag);
            sortPopup.dismiss();
        }
    };

    /**
     * With no network the spinner is stopped at once because no pull is started; otherwise
     * refreshCallback stops it when the pull finishes.
     */
    public SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
    {
        @Override
        public void onRefresh()
        {
            if (StringUtils2.isNetworkConnected(getContext()))
            {
                ScheduleSync.pullSchedules(getContext(), AccountManager.getInstance().getCurrentAccount().getUid(), refreshCallback);
            }
            else
            {
                refreshLayout.setRefreshing(false);
            }
        }
    };

    public static ScheduleFragment newInstance()
    {
        ScheduleFragment fragment = new ScheduleFragment();
        return fragment;
    }

    private LiveData<List<ScheduleInfo>> observedSchedules;

    private void observeSchedules(LiveData<List<ScheduleInfo>> liveData)
    {
        // Each reload drops the observer on the previous LiveData and observes the new one for this fragment's lifecycle.
        if (observedSchedules != null)
        {
            observedSchedules.removeObservers(this);
        }
        observedSchedules = liveData;
        liveData.observe(this, new Observer<List<ScheduleInfo>>()
        {
            @Override
            public void onChanged(@Nullable List<ScheduleInfo> scheduleInfoList)
            {
                // Clearing and refilling keeps the same list object rather than replacing it; a
                // null emission leaves the list empty.
                scheduleList.clear();
                if (scheduleInfoList != null)
                {
                    scheduleList.addAll(scheduleInfoList);
                }
                noDataLayout.setVisibility(CollectionUtils.isEmpty(scheduleInfoList) ? View.VISIBLE : View.GONE);
                // Layout manager and adapter are recreated on every emission, and the adapter gets
                // this fragment as its listener so its callbacks reach the methods below.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
                dataRecyclerView.setLayoutManager(layoutManager);

                adapter = new handler(ScheduleFragment.this, scheduleList);
                adapter.setListener(ScheduleFragment.this);
                adapter.setData(scheduleList);
                dataRecyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                Logger2.getLogger().info("scheduleOA", "" + scheduleList.size());
            }
        });
    }

    /**
     * The input dialog is created once and reused; its listener is set only on creation, and on
     * later shows focus is requested before the keyboard is shown. confirmExit reads this same
     * dialog's text.
     */
    private void showInputDialog()
    {
        StatServiceUtil.onNewTodo();
        if (dialog == null)
        {
            dialog = new ScheduleInputDialog(getActivity());
            dialog.show();
            dialog.setInputListener(this);
            dialog.setKeyboardVisible(true, dialog.contentEdit);
        }
        else
        {
            dialog.show();
            dialog.contentEdit.requestFocus();
            dialog.setKeyboardVisible(true, dialog.contentEdit);
        }
    }


    /**
     * Done state is written to both the shown row and a fresh copy read by cid from ScheduleDao,
     * and the DAO copy is what gets saved through ScheduleReminder. In sort mode 0 the order
     * position is reset to 0; the creation time is set to now before the reload.
     */
    @Override
    public void onItemDoneChanged(int adapterPosition, boolean isDone)
    {
        StatServiceUtil.onTodoDone();
        ScheduleHelper.prepare(getContext());
        scheduleList.get(adapterPosition).setDonestate(isDone ? 1 : 0);
        ScheduleInfo schedules = ScheduleDao.getInstance(getContext()).findByCid(scheduleList.get(adapterPosition).getCid());
        schedules.setDonestate(isDone ? 1 : 0);
        if (sortFlag == 0)
        {
            schedules.setOrderposition(0);
        }
        schedules.setCreattime(System.currentTimeMillis());
        ScheduleReminder.obtain(getContext()).modifySchedule(schedules);
        reloadSchedules(sortFlag);
    }

    /**
     * Asks for confirmation only when the input dialog exists and holds text that is non-blank
     * after trimming; otherwise the hosting activity finishes at once. Inside the branch the local
     * CustomerDialog hides the dialog field.
     */
    public void confirmExit()
    {
        if (dialog!=null&&!StringUtils3.isEmpty(dialog.contentEdit.getText().toString().trim()))
        {
            CustomerDialog dialog = new CustomerDialog(getContext());
            dialog.setMessage(getResources().getString(R.string.schedule_cancle_dialog_tip_1));
            dialog.setCancelable(false);
            dialog.setNegativeButton(getResources().getString(R.string.schedule_cancle_text), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getResources().getString(R.string.schedule_text_confirm), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface d, int which)
                {
                    d.dismiss();
                    getActivity().finish();
                }
            }).show();
        }
        else
        {
            getActivity().finish();
        }
    }


    /**
     * Passed to every label push; on success it chains a push of all schedules, but only while the
     * fragment is attached, since getContext returns null once detached.
     */
    public SyncCallback syncCallback = new SyncCallback() {
        @Override
        public void onSuccess() {
            if(isAdded()){
                ScheduleSync.pushAllSchedules(getContext(), AccountManager.getInstance().getCurrentAccount().getUid(), pushCallback);
            }
        }

        @Override
        public void onFailure() {
            Logger2.getLogger().info("scheduleOA", "标签推送失败");
        }
    };

    public SyncCallback pushCallback = new SyncCallback() {
        @Override
        public void onSuccess() {
            Logger2.getLogger().info("scheduleOA", "待办推送成功");
        }

        @Override
        public void onFailure() {
            Logger2.getLogger().info("scheduleOA", "待办推送失败");
        }
    };

    /**
     * Passed to every pull: the spinner stops on either outcome, and a successful pull reloads
     * from the local store only if the fragment is still attached.
     */
    public SyncCallback refreshCallback = new SyncCallback() {
        @Override
        public void onSuccess() {
            refreshLayout.setRefreshing(false);
            if(isAdded()){
                reloadSchedules(sortFlag);
            }
        }

        @Override
        public void onFailure() {
            refreshLayout.setRefreshing(false);
        }
    };

    /**
     * Runs when a drag is released. On a background task each row whose flag is not 1 gets its
     * list index as order position and the sid of its stored copy, is updated, and if that sid is
     * nonzero has its stored flag set to 2. Example: rows [A, B with flag 1, C] give A position 0
     * and C position 2, B untouched. With a network the label push follows, which chains the
     * schedule push.
     */
    public void saveOrder()
    {
        TaskExecutor.getInstance().submit(new BackgroundTask<Object>() {
            @Override
            public Object doInBackground() {
                if(isAdded()){
                    for(int i = 0; i < scheduleList.size(); i ++)
                    {
                        if(scheduleList.get(i).getFlag() != 1){
                            ScheduleInfo schedules = ScheduleDao.getInstance(getContext()).findByCid(scheduleList.get(i).getCid());
                            scheduleList.get(i).setSid(schedules.getSid());
                            scheduleList.get(i).setOrderposition(i);
                            ScheduleDao.getInstance(getContext()).update(scheduleList.get(i));
                            if(scheduleList.get(i).getSid() != 0){
                                ScheduleDao.getInstance(getContext()).updateFlag(scheduleList.get(i).getCid(), 2);
                            }
                        }
                    }
                    if(StringUtils2.isNetworkConnected(getContext())){
                        ScheduleSync.pushAllLabels(getContext(), AccountManager.getInstance().getCurrentAccount().getUid(), syncCallback);
                    }
                }
                return null;
            }
        }).start(this, null);
    }

    /**
     * Rows with donestate 1 are not editable; any other row opens the edit dialog for that index.
     */
    @Override
    public void onGuideClick(int flag)
    {
        if(scheduleList.get(flag).getDonestate() == 1){
            return;
        }

        showEditDialog(flag);
    }

    /**
     * The popup is built once; the title arrow flips to up while it shows and back to down on any
     * dismissal, including the one sortListener makes.
     */
    public void showSortPopup()
    {
        if(sortPopup == null){
            sortPopup = new SortPopup(getActivity());
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener(){
                @Override
                public void onDismiss() {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0 , R.drawable.blue_ic_down, 0);
                    titleView.setCompoundDrawablePadding(20);
                }
            });
            sortPopup.setOnSortListener(sortListener);
        }

        sortPopup.showAt(titleView);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0 , R.drawable.blue_ic_up, 0);
        titleView.setCompoundDrawablePadding(20);
    }

    /**
     * Binds views and wires listeners; it runs in onCreateView before the view model exists, so
     * nothing here may call reloadSchedules.
     */
    public void initView(View view)
    {
        titleView = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0 , R.drawable.blue_ic_down, 0);
        titleView.setCompoundDrawablePadding(20);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.toolbar_add, 0 ,0, 0);
        noDataImage = (ImageView) view.findViewById(R.id.schedule_no_data_tips);
        dataRecyclerView = (SwipeRecyclerView) view.findViewById(R.id.schedule_data_rv);
        guideView = view.findViewById(R.id.schedule_guide);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rl_no_data_tip);
        addSpanView = (TextView) view.findViewById(R.id.tv_add_span_mid);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefreshlayout);

        dataRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));// 布局管理器。

        dataRecyclerView.setSwipeMenuCreator(swipeMenuCreator); // 设置菜单创建器。// 菜单创建策略。
        dataRecyclerView.setOnItemMenuClickListener(menuClickListener); // 菜单Item的点击事件。
        DefaultItemDecoration itemDecoration = new DefaultItemDecoration(Color.parseColor("#ebebeb"));
        dataRecyclerView.addItemDecoration(itemDecoration); // RecyclerView的Item的Divider。

        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
        titleView.setText(R.string.schedule_title);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        addSpanView.setOnClickListener(this);
        guideView.setOnClickListener(this);
        // The guide overlay stays visible until a tap on it stores 1 under schedule_guide_img_key.
        guideView.setVisibility(PreferenceUtils.getInt(getContext(), "schedule_guide_img_key", 0) == 0 ? View.VISIBLE : View.GONE);

        refreshLayout.setRefreshing(false);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color
                .holo_orange_light);
        refreshLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        refreshLayout.setOnRefreshListener(refreshListener);
        // The header is added once here; it sits at adapter position 0, which is why the drag
        // listener skips that position and subtracts one from the others.
        headerView = new TodoHeaderView(getContext());

        dataRecyclerView.addHeaderView(headerView);
    }

    /**
     * Any result, whatever its request or result code, triggers a reload so changes made in the
     * other screen show up.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        reloadSchedules(sortFlag);
    }

    @Override
    public boolean hasPrevious()
    {
        return true;
    }

    /**
     * Back is always consumed; confirmExit decides whether the activity finishes.
     */
    @Override
    public boolean onBackPressed()
    {
        confirmExit();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(ScheduleFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(ScheduleFragment.class.getName());
    }

    /**
     * The toolbar add button and the empty-state add text both open the input dialog; tapping the
     * guide stores 1 so it stays hidden on later visits.
     */
    @Override
    public void onClick(View v)
    {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.btnLeft)
        {
            onBackPressed();
        }
        else if (id == R.id.btnRight)
        {
            showInputDialog();
        }
        else if (id == com.elnoren.ocr.R.id.tvTitle)
        {
            showSortPopup();
        }
        else if (id == R.id.schedule_guide)
        {
            PreferenceUtils.putInt(getContext(), "schedule_guide_img_key", 1);
            guideView.setVisibility(View.GONE);
        }
        else if (id == R.id.tv_add_span_mid)
        {
            showInputDialog();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Order matters: views first, then the view model, then the saved sort flag, because
     * reloadSchedules needs both the view model and the RecyclerView. With a network both the
     * label push and the schedule pull are started, and each result arrives through its callback.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        NBSFragmentSession.fragmentOnCreateViewBegin(ScheduleFragment.class.getName(), "com.elnoren.mobile.mobileoa.schedule" +
                ".ScheduleFragment", container);
        View view = inflater.inflate(R.layout.fragment_oa_schedule, null);
        initView(view);
        viewModel =  ViewModelProviders.of(this).get(ScheduleListViewModel.class);
        sortFlag = PreferenceUtils.getInt(getContext(), "ScheduleSortFlag", 0);
        reloadSchedules(sortFlag);
        if(StringUtils2.isNetworkConnected(getContext())){
            ScheduleSync.pushAllLabels(getContext(), AccountManager.getInstance().getCurrentAccount().getUid(), syncCallback);
            ScheduleSync.pullSchedules(getContext(), AccountManager.getInstance().getCurrentAccount().getUid(), refreshCallback);
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(ScheduleFragment.class.getName(), "com.elnoren.mobile.mobileoa.schedule" +
                ".ScheduleFragment");
        return view;
    }

    /**
     * Reloads on every resume, so returning from other screens refreshes the list; the first
     * display has already reloaded in onCreateView.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(ScheduleFragment.class.getName(), "com.elnoren.mobile.mobileoa.schedule" +
                ".ScheduleFragment");
        super.onResume();
        reloadSchedules(sortFlag);
        NBSFragmentSession.fragmentSessionResumeEnd(ScheduleFragment.class.getName(), "com.elnoren.mobile.mobileoa.schedule" +
                ".ScheduleFragment");
    }

    /**
     * 确认后删除item
     */
    public void confirmDelete(int adapterPosition) {
        CustomerDialog dialog = new CustomerDialog(getContext());
        dialog.setMessage(getResources().getString(R.string.schedule_delete_dialog_tip));
        dialog.setCancelable(false);
        dialog.setNegativeButton(getResources().getString(R.string.schedule_cancle_text), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

            }
        });
        dialog.setPositiveButton(getResources().getString(R.string.schedule_text_confirm), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The row is removed through ScheduleReminder, then from the list with an animated
                // removal, and the reload then replaces the list from the view model.
                // adapterPosition indexes scheduleList directly here.
                ScheduleReminder.obtain(getContext()).removeSchedule(getContext(), scheduleList.get(adapterPosition));

                scheduleList.remove(adapterPosition);
                adapter.notifyItemRemoved(adapterPosition);
                reloadSchedules(sortFlag);
                dialog.dismiss();
            }

        }).show();
    }

    /**
     * Drag reordering exists only in sort mode 0; other modes clear the move and state listeners
     * and disable long-press drag, so saveOrder never runs for them.
     */
    public void setMoveMode(int sortFlag)
    {
        dataRecyclerView.setOnItemMoveListener(sortFlag == 0 ? moveListener : null);// 监听拖拽，更新UI。
        dataRecyclerView.setOnItemStateChangedListener(sortFlag == 0 ? stateChangedListener : null); // 监听拖拽和侧滑删除时，item的状态改变。
        dataRecyclerView.setLongPressDragEnabled(sortFlag == 0);
    }

    /**
     * 侧滑菜单：删除与提醒
     *
     */
    public SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator()
    {

        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position)
        {
            // View type 1 gets no swipe menu. Other types get delete first, at menu position 0,
            // and unless the type is 2 a remind item second, at position 1, labelled with the
            // reminder title for type 3 and the cancel-reminder text otherwise.
            int type = adapter.getItemViewType(position);
            if (type == 1)
            {
                return;
            }
            else
            {

                SwipeMenuItem delete = new SwipeMenuItem(getContext()).setBackgroundColor(Color.parseColor("#F6362D"))
                        .setText(getResources().getString(R.string.schedule_delete_text))
                        .setTextColor(Color.WHITE)
                        .setTextSize((int) DensityUtils.dpToPxValue(getContext(), 44f))
                        .setWidth(DensityUtils.dpToPx(getContext(), 60f))
                        .setHeight(DensityUtils.dpToPx(getContext(), 50f));
                rightMenu.addMenuItem(delete);

                // 注意：哪边不想要菜单，那么不要添加即可。
                SwipeMenuItem remind =
                        new SwipeMenuItem(getContext()).setBackgroundColor(Color.parseColor("#f7a923"))
                        .setText(type == 3 ? getResources().getString(R.string.schedule_reminder_title) :
                                getResources().getString(R.string.schedule_cancle_remind_text)).setTextColor(Color.WHITE)
                        .setTextSize((int) DensityUtils.dpToPxValue(getContext(), 44f))
                        .setWidth(DensityUtils.dpToPx(getContext(), 60f))
                        .setHeight(DensityUtils.dpToPx(getContext(), 50f));
                if (type != 2)
                {
                    rightMenu.addMenuItem(remind);
                } else
                {
                    rightMenu.removeMenuItem(remind);
                }
            }
        }
    };

    public OnItemMenuClickListener menuClickListener = new OnItemMenuClickListener()
    {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge, int adapterPosition)
        {
            menuBridge.closeMenu();
            // Position 0 asks before deleting. Position 1 turns an active reminder (remindState 1)
            // off in both the row and its stored copy, saves the copy and reloads; with no active
            // reminder it opens the edit dialog.
            int menuPosition = menuBridge.getPosition();
            if (menuPosition == 0)
            {
                StatServiceUtil.onDeleteTodo();
                confirmDelete(adapterPosition);
            }
            else if (menuPosition == 1)
            {
                if (scheduleList.get(adapterPosition).getRemindState() == 1) {
                    scheduleList.get(adapterPosition).setRemindState(0);
                    ScheduleInfo oldSchedule = ScheduleDao.getInstance(getContext()).findByCid(scheduleList.get(adapterPosition).getCid());
                    oldSchedule.setRemindState(0);
                    ScheduleReminder.obtain(getContext()).modifySchedule(oldSchedule);
                    reloadSchedules(sortFlag);
                } else{
                    showEditDialog(adapterPosition);
                }
            }
        }
    };

    public OnItemMoveListener moveListener = new OnItemMoveListener()
    {
        @Override
        public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder)
        {
            // 头部不能拖拽。
            if (srcHolder.getItemViewType() == 1)
            {
                return true;
            }
            else
            {
                if (targetHolder.getAdapterPosition() == 0)
                {
                    return true;
                }
            }
            // 交换列表中的数据
            int fromPosition = srcHolder.getAdapterPosition() - 1;
            int toPosition = targetHolder.getAdapterPosition() - 1;
            if (fromPosition > toPosition)
            {
                if (scheduleList.get(toPosition).getFlag() != 1)
                    scheduleList.get(fromPosition).setDonestate(scheduleList.get(toPosition).getDonestate());
                else
                    scheduleList.get(fromPosition).setDonestate(0);
            }
            else
            {
                if (scheduleList.get(toPosition).getFlag() != 1)
                    scheduleList.get(fromPosition).setDonestate(scheduleList.get(toPosition).getDonestate());
                else
                    scheduleList.get(fromPosition).setDonestate(1);
            }
            Collections.swap(scheduleList, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);// 更新UI中Item的位置


            return true;
        }

        @Override
        public void onItemDismiss(RecyclerView.ViewHolder srcHolder)
        {
        }
    };

    public OnItemStateChangedListener stateChangedListener = new OnItemStateChangedListener()
    {
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
        {
            // State 0 is the idle state after the item is released, so the order is saved once per
            // drag rather than once per swap.
            if (actionState == 0)
            {
                saveOrder();
            }
        }
    };

    /**
     * On confirm the shown row changes in place: happen time only when nonzero, sid from the
     * stored copy, remind time and state from the dialog, read state reset to 0. The row is saved
     * via ScheduleReminder and only that item is redrawn, with no reload.
     */
    public void showEditDialog(int flag)
    {
        ScheduleEditDialog dialog = new ScheduleEditDialog(getContext(), scheduleList.get(flag));
        dialog.show();
        dialog.setListener(new ScheduleEditDialog.Listener() {
            @Override
            public void onConfirm(long happenTime, boolean isRemind, long remindTime) {
                ScheduleInfo schedules = ScheduleDao.getInstance(getContext()).findByCid(scheduleList.get(flag).getCid());
                if(happenTime != 0){
                    scheduleList.get(flag).setHappentime(happenTime);
                }
                scheduleList.get(flag).setSid(schedules.getSid());
                scheduleList.get(flag).setRemindtime(remindTime);
                scheduleList.get(flag).setRemindState(isRemind ? 1 : 0);
                scheduleList.get(flag).setReadstate(0);
                ScheduleReminder.obtain(getContext()).modifySchedule(scheduleList.get(flag));
                adapter.notifyItemChanged(flag);
            }
        });
    }

    public void reloadSchedules(int flag)
    {
        // Every refresh path ends here: drag mode follows the flag, and the new LiveData from the
        // view model replaces the observed one.
        setMoveMode(flag);
        observeSchedules(viewModel.loadSchedules(flag));
    }

    /**
     * Adapter callback; reloads with the current sort flag.
     */
    @Override
    public void onScheduleChanged() {
        reloadSchedules(sortFlag);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(ScheduleFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(ScheduleFragment.class.getName(), "com.elnoren.mobile.mobileoa.schedule" +
                ".ScheduleFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(ScheduleFragment.class.getName(), "com.elnoren.mobile.mobileoa.schedule" +
                ".ScheduleFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, ScheduleFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
