/*
 * Shows one group's recycle bin of deleted folders and topics, and lets the user restore them,
 * delete them for good or clear the whole bin. This works one item at a time through long-press
 * and folder menus, or for a batch of items in choice mode. Pages arrive from
 * TopicRecycleViewModel as LiveData. recycleObserver or invitationObserver turns each
 * TopicRecycleInfo into a TopicFolder or Topic row in items, which TopicListAdapter shares with
 * the two selection lists. Each successful server action removes the matching rows, updates
 * recycleCount and posts TopicListQuery events on EventBus, and this fragment also subscribes to
 * reload itself.
 */
package app.group.recyclebin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.InvitationBean;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicFolderAndTopic;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicRecycleInfo;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.branch.TopicRecycleList;
import com.elnoren.mobile.group.topic.TopicRecycleBinTabActivity;
import com.elnoren.mobile.group.viewmodel.TopicRecycleViewModel;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.group.listing.TopicListAdapter;
import app.group.listing.TopicNavigator;
import app.group.option.OptionMenuSheet;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;
import app.util2.DensityUtils;
import app.startup.api.AttachmentConverter;
import app.cloud.audio.CloudFolderChooser;
import app.cloud.audio.DalneTiaSaver;
import app.launch.flower.UserFlowerLoader;
import app.datalist.ToolbarPopup;
import app.popup.PopupListMenu;
import app.mine.info.ProfileIntents;
import group.topic.model.TopicListQuery;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as a BackHandler for its host and as a DataLoader.OnCompleteListener, but the background
 * completion callback does nothing. List item clicks reach only the instrumentation hooks. Row
 * actions arrive through itemListener, which the adapter calls.
 */
@NBSInstrumented
public class TopicRecycleBinFragment extends BaseFragment
        implements BackHandler, DataLoader.OnCompleteListener, AdapterView.OnItemClickListener
{
    /**
     * recycleType value for the read-only view. In this mode the header menu is hidden, long
     * presses and folder taps do nothing, topic-menu taps are ignored, and pages load through
     * loadRecycleList instead of loadRecycleBin.
     */
    public static final int RECYCLE_TYPE_READONLY = 2;
    /**
     * Default texts of the header popup entries. loadLabels overwrites both static fields from
     * resources in onCreateView, and handleMenuClick compares the tapped text with these same
     * fields. Because they are static, every instance reads the values set most recently.
     */
    public static String editLabel = "批量编辑";
    public static String clearLabel = "清空回收站";

    /**
     * Called with true when a page request succeeds but returns no records; the shown code calls
     * it nowhere else.
     */
    public interface OnLoadFinishedListener {
        void onLoadFinished(boolean show);
    }

    /**
     * Set in onAttach; used as the Context for the adapter, dialogs, toasts, popups and loaders.
     */
    private Activity activity;
    private Group group;
    private View titleBarView;
    private Button backButton;
    private Button menuButton;
    private SwipeListView listView;
    private View waitView;
    private Button selectAllButton;
    private RelativeLayout bottomToolbar;
    private TextView titleText;
    private String topTitle = "";
    private Button deleteButton,moveButton;
    /**
     * lastPage value of the latest response. A value of 1 turns load-more off.
     */
    private int pageIndex = 0;
    /**
     * Folders and topics from all loaded pages, kept beside items so that selectAll can pick
     * folders before topics. Both lists are cleared when a first page arrives.
     */
    private ArrayList<TopicFolder> folders = new ArrayList<>();
    private List<Topic> topics = new ArrayList();
    private TextView clearHint;
    /**
     * Raw records of the most recent page only; each response replaces this list.
     */
    private List<TopicRecycleInfo> recycleInfos = new ArrayList<>();
    /**
     * True for the batch-edit screen (argument "choiceModel"). It shows the select-all button and
     * the bottom toolbar, hides the header menu and turns off long-press menus.
     */
    private boolean choiceMode;
    private TopicListAdapter adapter;
    /**
     * Runs the delayed load-more finish and the delayed recycle_list broadcast on the thread that
     * created this fragment.
     */
    private Handler handler = new Handler();
    /**
     * Upper limit on folders plus topics selected at once, enforced both in onTopicChecked and in
     * selectAll.
     */
    private int maxSelectCount = 100;
    private PopupWindow popupWindow;
    /**
     * Count reported through postRecycleCount. It starts from the group's count and each
     * successful restore or delete lowers it; it is set to 0 instead whenever it is not already
     * positive.
     */
    private int recycleCount = 0;
    private CourseGroupClassItem classInfo;
    // 回收站类型
    private int recycleType;
    /**
     * Created once by initLoader after the first non-empty page; getUserFlower returns null until
     * then.
     */
    private UserFlowerLoader flowerLoader;
    // 回收站列表，包含文件夹和帖子，用于列表 Adapter
    private ArrayList<Parcelable> items;
    private ArrayList<TopicFolder> selectedFolders = new ArrayList<>();
    private ArrayList<Topic> selectedTopics = new ArrayList<>();
    /**
     * Selection total cached after each change. clearSelectedItems does not reset it, so the count
     * subtraction after a batch action still sees the total from before the lists were emptied.
     */
    private int selectedCount = 0;
    /**
     * Order handed to the folder action sheet; choosing either option resets it to 0.
     */
    private TopicReplyOrder replyOrder = new TopicReplyOrder();
    private TopicRecycleViewModel viewModel;
    /**
     * Replaced on every page request; each new LiveData gets its own observer bound to this
     * fragment's lifecycle.
     */
    private LiveData<TData<TopicRecycleList>> liveData;
    /**
     * Replaced by every restore, delete or clear request, each with its own observer.
     */
    private LiveData<TData<String>> resultLiveData;
    /**
     * Paging cursor returned by the server and sent with the next page request. While it is empty,
     * the next response counts as a first page and replaces the lists instead of adding to them.
     */
    private String lastValue = "";
    private boolean firstPage = false;
    private OnLoadFinishedListener listener;
    /**
     * Set after a batch restore or batch delete succeeds. onBackPressed then schedules a
     * recycle_list broadcast so that registered recycle bin screens reload.
     */
    private boolean refreshPending = false;
    /**
     * A value of 1 selects the invitation history source. Pages then load through
     * loadRecycleHistory into invitationObserver, topic taps and folder taps are ignored, single
     * restores leave the count alone and clearing uses fetchStatus.
     */
    private int typeValue;
    public NBSTraceUnit traceUnit;

    public void setListener(OnLoadFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the bundle into an Intent for TopicRecycleBinTabActivity. A Context that is not an
     * Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, TopicRecycleBinTabActivity.class);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    @Override
    public void onCompleteInBackground(Context context, int i, Result result) {

    }

    /**
     * Caches the host activity before onCreateView, which builds the adapter and footer with it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Returns true in every case. When a batch action has changed the bin, a recycle_list query is
     * posted 1200 ms later, and every registered instance, this one included, reloads.
     */
    @Override
    public boolean onBackPressed() {
        if(refreshPending){
            postRefreshDelayed(1200);
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(TopicRecycleBinFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment", container);
        View view = inflater.inflate(R.layout.activity_topic_recyclebin, container, false);
        // Registered before the argument check and unregistered in onDestroy; while registered,
        // onRefreshData receives TopicListQuery events.
        EventBus.getDefault().register(this);
        // Obtained before any load, since loadPage and every restore, delete and clear call go
        // through this view model.
        viewModel = ViewModelProviders.of(this).get(TopicRecycleViewModel.class);
        // Without a bundle or a group argument the host activity is finished and no view is
        // returned, so nothing below runs.
        if(!readArguments()){
            getActivity().finish();
            NBSFragmentSession.fragmentOnCreateViewEnd(TopicRecycleBinFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment");
            return null;
        }
        initView(view);
        setListeners();
        // The first request uses an empty cursor, so its response is treated as page one.
        if(group != null) {
            recycleCount = group.getRecycleCount();
            loadPage(group.getBbsid(), "");
        }
        // Reads the localized labels; they are needed only once the header popup opens.
        loadLabels();
        NBSFragmentSession.fragmentOnCreateViewEnd(TopicRecycleBinFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment");
        return view;
    }

    /**
     * Returns false when the bundle or the "group" parcelable is missing. Other keys fall back to
     * defaults: an empty title, recycleType 0, choice mode off and typeValue 0.
     */
    private boolean readArguments(){
        Bundle bundle = getArguments();
        if(bundle == null){
            return false;
        }
        group = (Group) bundle.getParcelable("group");
        classInfo = (CourseGroupClassItem) bundle.getParcelable("courseGroupClassInfo");
        topTitle = bundle.getString("topTitleText", "");
        recycleType = bundle.getInt("recycleType", 0);
        choiceMode = bundle.getBoolean("choiceModel", false);
        typeValue = bundle.getInt("typeValue", 0);
        if(group == null){
            return false;
        }
        return true;
    }

    /**
     * Depends on readArguments having run, because the visibility of the select-all button, header
     * menu and bottom toolbar follows choiceMode and recycleType.
     */
    private void initView(View view) {
        titleBarView = view.findViewById(R.id.titleBar);
        titleBarView.setVisibility(View.GONE);
        backButton = (Button) view.findViewById(R.id.btnLeft);
        selectAllButton = (Button) view.findViewById(R.id.btnLeft2);
        selectAllButton.setTextColor(Color.parseColor("#0099ff"));
        if(choiceMode){
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            selectAllButton.setVisibility(View.GONE);
        }
        menuButton = (Button) view.findViewById(R.id.btnRight);
        menuButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
        menuButton.setText("");
        menuButton.setBackgroundResource(R.color.transparent);
        // The header menu appears only in the normal mode, which is neither read-only nor choice
        // mode.
        if(recycleType == RECYCLE_TYPE_READONLY){
            menuButton.setVisibility(View.GONE);
        } else {
            if(choiceMode){
                menuButton.setVisibility(View.GONE);
            } else {
                menuButton.setVisibility(View.VISIBLE);
            }
        }
        bottomToolbar = (RelativeLayout) view.findViewById(com.gartetor.R.id.operation_toolbar);
        // The restore and delete toolbar exists only on the batch-edit screen.
        if(choiceMode){
            bottomToolbar.setVisibility(View.VISIBLE);
        }else {
            bottomToolbar.setVisibility(View.GONE);
        }
        deleteButton = (Button) view.findViewById(R.id.btn_delete);
        moveButton = (Button) view.findViewById(R.id.btn_move);
        listView = (SwipeListView)view.findViewById(R.id.rvTopicFolder);
        listView.setFooterBackground(0xFFF5F6F8);
        listView.setFooterPaddingBottom(DensityUtils.dp2px(activity, 8f));
        listView.initFooter();
        waitView = view.findViewById(R.id.pbWait);
        titleText = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        // Without a title argument the batch-edit title is used.
        if(!TextUtils.isEmpty(topTitle)) {
            titleText.setText(topTitle);
        }else{
            titleText.setText(getString(com.gartetor.R.string.common_batch_edit));
        }

        clearHint = (TextView) view.findViewById(R.id.tv_clear_hint);
        // The adapter holds this same list and both selection lists, so later changes to them
        // appear on the next notifyDataSetChanged without a new setItems call.
        items = new ArrayList<>();
        adapter = new TopicListAdapter(activity);
        adapter.setItems((List) items);
        adapter.setChoiceMode(choiceMode);
        adapter.setListType(recycleType);
        adapter.setActionListener(itemListener);
        adapter.setTopics(selectedTopics);
        adapter.setFolders(selectedFolders);
        listView.setAdapter(adapter);

        // Paints the action buttons grey at start, since nothing is selected yet.
        updateActionButtons();
        listView.setLoadMoreEnabled(true);
        // Each scroll-triggered load sends the last page's cursor, so its rows are added after the
        // existing ones.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadPage(group.getBbsid(), lastValue);
            }
        });
    }

    /**
     * Entry order fixes the popup order, with batch edit first and clearing the bin second.
     */
    private List<String> getMenuLabels()
    {
        List<String> labels = new ArrayList<>();
        labels.add(editLabel);
        labels.add(clearLabel);
        return labels;
    }

    private void setListeners()
    {
        listView.setOnItemClickListener(this);
        ActionClickListener actionListener = new ActionClickListener();
        backButton.setOnClickListener(actionListener);
        menuButton.setOnClickListener(actionListener);
        selectAllButton.setOnClickListener(actionListener);
        deleteButton.setOnClickListener(actionListener);
        moveButton.setOnClickListener(actionListener);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // Pull-to-refresh restarts from the first page through reloadList.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList(group.getBbsid(), "");
            }
        });
    }

    /**
     * Overwrites the shared static labels with localized strings; getMenuLabels and
     * handleMenuClick then use these values.
     */
    private void loadLabels()
    {
        Resources res = getResources();
        editLabel = res.getString(R.string.menu_group_list_edit);
        clearLabel = res.getString(R.string.pcenter_notes_clear_recyclebin);
    }

    /**
     * 列表项操作监听器
     */
    private TopicListAdapter.OnTopicActionListener itemListener = new TopicListAdapter.OnTopicActionListener() {
        // A dept group is one whose dept id is 10000.
        @Override
        public boolean isInDeptGroup() {
            return isDeptGroup(group);
        }

        // Membership is decided by uuid against selectedTopics; see isTopicSelected.
        @Override
        public boolean isTopicChecked(Topic topic) {
            return isTopicSelected(topic);
        }

        @Override
        public boolean isDeletable() {
            return false;
        }

        @Override
        public boolean isFolderChecked(TopicFolder folder) {
            return isFolderSelected(folder);
        }

        @Override
        public boolean isTopicInFolder(Topic topic, TopicFolder folder) {
            return false;
        }

        @Override
        public boolean isManageMode() {
            return false;
        }

        @Override
        public CourseGroupClassItem getCourseClass() {
            return null;
        }

        // Tapping an author opens that user's profile through openDetail.
        @Override
        public void onUserClick(String puid) {
            openDetail(puid);
        }

        @Override
        public void onTopicClick(Topic topic, boolean isInCurrentFolder) {
        }

        // Taps within 1000 ms of the previous one are dropped, and read-only and history modes
        // ignore the tap. Otherwise the topic opens through TopicNavigator with the same fixed
        // arguments that share, reply and praise taps use.
        @Override
        public void onTopicMenuClick(Topic topic, boolean hasAttachments, View anchor) {
            if(CommonUtils.isFastClick(1000L)) return;
            if(recycleType == RECYCLE_TYPE_READONLY || typeValue == 1){
                return;
            }
            TopicNavigator.getInstance().openTopic(activity, group, topic, folders, 0, true,18, classInfo, null);
        }

        @Override
        public void onShareClick(Topic topic) {
            // In history mode the tap is ignored even before the debounce check.
            if(typeValue == 1){
                return;
            }
            if(CommonUtils.isFastClick(1000L)) return;
            TopicNavigator.getInstance().openTopic(activity, group, topic, folders, 0, true, 18, classInfo, null);
        }

        @Override
        public void onReplyClick(Topic topic) {
            if(typeValue == 1){
                return;
            }
            if(CommonUtils.isFastClick(1000L)) return;
            TopicNavigator.getInstance().openTopic(activity, group, topic, folders, 0, true,18, classInfo, null);
        }

        @Override
        public void onLastReplyClick(Topic topic) {
        }

        // Returns null until initLoader has created the flower loader.
        @Override
        public UserFlower getTopicFlower(Topic topic) {
            return getUserFlower(topic.getCreate_puid());
        }

        @Override
        public void onPraiseClick(Topic topic) {
            if(typeValue == 1){
                return;
            }
            if(CommonUtils.isFastClick(1000L)) return;
            TopicNavigator.getInstance().openTopic(activity, group, topic, folders, 0, true,18, classInfo, null);
        }

        // The delete/restore menu opens only outside read-only mode and choice mode; otherwise
        // false is returned.
        @Override
        public boolean onTopicLongClick(View titleView, View praiseView, View anchor, Topic topic) {
            if(recycleType == RECYCLE_TYPE_READONLY){
                return false;
            }
            if (!choiceMode) {
                return showItemMenu(titleView, praiseView, anchor, topic, null);
            }
            return false;
        }

        @Override
        public void onTopicMoreClick(Topic topic) {

        }

        @Override
        @SuppressLint("StringFormatInvalid")
        public void onTopicChecked(Topic topic, TopicFolder folder, boolean checked) {

            if(checked) {
                // 判断选中的文件和帖子的总数量.
                if(selectedTopics.size() + selectedFolders.size() >= maxSelectCount) {
                    ToastUtils2.showToast(activity, getString(R.string.group_choose_max_count, maxSelectCount));
                    return;
                }

                // A row may report a topic, a folder or both; each non-null one is added or
                // removed.
                if(topic != null) {
                    selectedTopics.add(topic);
                }
                if(folder != null) {
                    selectedFolders.add(folder);
                }
            } else {
                if(topic != null) {
                    removeTopicFromSelection(topic);
                }
                if(folder != null) {
                    removeFolderFromSelection(folder);
                }
            }
            // 更新总数
            selectedCount = selectedTopics.size() + selectedFolders.size();
            // Recolours the buttons and resets the select-all label for the new selection.
            updateActionButtons();
        }

        @Override
        public void onFolderMoveClick(TopicFolder folder) {
        }

        @Override
        public void onFolderUpdateClick(TopicFolder folder) {

        }

        @Override
        public void onFolderDeleteClick(TopicFolder folder) {

        }

        @Override
        public void onFolderClick(TopicFolder folder, View anchor) {
            // Opens the folder's delete and restore sheet unless the view is read-only or in
            // history mode.
            if(recycleType == RECYCLE_TYPE_READONLY || typeValue == 1){
                return;
            }
            showFolderActions(folder);
        }

        @Override
        public boolean onFolderLongClick(View anchor, TopicFolder folder) {
            return false;
        }

        @Override
        public void onAttachmentLongClick(View anchor, View trigger, Topic topic, Attachment attachment) {
            // An attachment long press passes anchor as both the label view and the mark view, and
            // the menu offers save and forward instead of delete and restore.
            if(!choiceMode && recycleType != RECYCLE_TYPE_READONLY){
                showItemMenu(anchor, anchor, trigger, topic, attachment);
            }
        }
    };

    /**
     * A null group counts as not a dept group.
     */
    public boolean isDeptGroup(Group group) {
        if (group == null) {
            return false;
        }
        return (group.getDeptId() == 10000);
    }

    /**
     * Compares the selection total with the rows loaded so far, so the result changes as more
     * pages load. With no rows and no selection it returns true.
     */
    private boolean isAllSelected() {
        if((selectedTopics.size()+selectedFolders.size()) == items.size()){
            return true;
        }else{
            return false;
        }
    }

    /**
     * A topic with an empty uuid is never reported as selected, since every pass of the loop skips
     * it. Otherwise uuids are compared with StringUtils3.isEqual.
     */
    private boolean isTopicSelected(Topic topic) {
        for(Topic chosen : selectedTopics) {
            if(StringUtils3.isEmpty(topic.getUuid())){
                continue;
            }
            if(StringUtils3.isEqual(topic.getUuid(), chosen.getUuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first selected topic whose uuid matches. The scan stops without removing
     * anything if it reaches a null entry first.
     */
    private void removeTopicFromSelection(Topic topic) {
        for(int i = 0; i < selectedTopics.size(); i++) {
            Topic chosen = selectedTopics.get(i);
            if(chosen == null) {
                return;
            }
            if(StringUtils3.isEqual(chosen.getUuid(), topic.getUuid())) {
                selectedTopics.remove(i);
                return;
            }
        }
    }

    /**
     * Only selected folders with a non-empty folder_uuid can match, so a folder without a uuid
     * never shows as checked.
     */
    private boolean isFolderSelected(TopicFolder folder) {
        for(TopicFolder chosen : selectedFolders) {
            if(!StringUtils3.isEmpty(chosen.getFolder_uuid())
                    && StringUtils3.isEqual(folder.getFolder_uuid(), chosen.getFolder_uuid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first selected folder whose folder_uuid matches. A null entry ends the scan
     * early.
     */
    private void removeFolderFromSelection(TopicFolder folder) {
        for(int i = 0; i < selectedFolders.size(); i++) {
            TopicFolder chosen = selectedFolders.get(i);
            if(chosen == null) {
                return;
            }
            if(StringUtils3.isEqual(chosen.getFolder_uuid(), folder.getFolder_uuid())) {
                selectedFolders.remove(i);
                return;
            }
        }
    }

    /**
     * Greys out and disables restore and delete when nothing is selected, and colours and enables
     * them otherwise. Then it labels the select-all button "clear" or "select all" according to
     * isAllSelected.
     */
    private void updateActionButtons() {
        if (selectedFolders.isEmpty() && selectedTopics.isEmpty()) {
            moveButton.setTextColor(Color.parseColor("#b3b3b3"));
            moveButton.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setTextColor(Color.parseColor("#b3b3b3"));
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
            disableActions();
        } else {
            // 置灰 -> 正常
            moveButton.setTextColor(Color.WHITE);
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_3e9cfa));
            deleteButton.setTextColor(Color.WHITE);
            deleteButton.setBackgroundColor(getResources().getColor(com.gartetor.R.color.color_commen_del));
            enableActions();
        }
        if(isAllSelected()){
            selectAllButton.setText(getString(R.string.ocr_clear));
        }else{
            selectAllButton.setText(getString(R.string.ocr_select_all));
        }
    }

    private void enableActions(){
        moveButton.setClickable(true);
        deleteButton.setClickable(true);
    }

    private void disableActions(){
        moveButton.setClickable(false);
        deleteButton.setClickable(false);
    }

    /**
     * Toggles the selection. A full selection is cleared; otherwise every loaded row is selected.
     * When 100 or more rows are loaded, folders are taken first, topics fill the remaining places
     * up to maxSelectCount, and the limit toast is shown.
     */
    public void selectAll() {
        if(isAllSelected()){
            selectedTopics.clear();
            selectedFolders.clear();
        } else {
            if (items.size() >= maxSelectCount){
                // With at least maxSelectCount folders loaded, only the first maxSelectCount
                // folders are chosen.
                if(folders.size() >= maxSelectCount){
                    // 文件夹也选到最大100
                    selectedFolders.clear();
                    for(int i = 0; i < folders.size(); i++){
                        if(i < maxSelectCount){
                            selectedFolders.add(folders.get(i));
                        }
                    }
                }else {
                    // 全选文件夹
                    selectedFolders.clear();
                    for(int i = 0; i < folders.size(); i++) {
                        selectedFolders.add(folders.get(i));
                    }
                    // 其余选帖子，选完>=maxSelectCount即可
                    int tNumber = maxSelectCount - folders.size();
                    selectedTopics.clear();
                    for(int i = 0; i < topics.size(); i++){
                        if(i < tNumber){
                            selectedTopics.add(topics.get(i));
                        }
                    }
                }
                ToastUtils2.showToast(activity, getString(R.string.group_choose_max_count, maxSelectCount));
            }else{
                // Below the limit, the selection is rebuilt from all loaded folders and topics.
                selectedTopics.clear();
                selectedFolders.clear();
                selectedTopics.addAll(topics);
                selectedFolders.addAll(folders);
            }
        }
        selectedCount = selectedTopics.size() + selectedFolders.size();
        updateActionButtons();
        // Redraws the rows so their check marks follow the new selection.
        adapter.notifyDataSetChanged();
    }

    /**
     * 显示文件夹操作选项
     */
    private void showFolderActions(final TopicFolder folder){
        // Delete is order 0 in the delete colour and restore is order 1 in dark text. Each option
        // resets replyOrder to 0 and asks for confirmation before any request is sent.
        OptionMenuSheet sheet = new OptionMenuSheet();
        sheet.setSelectedOrder(replyOrder.getOrders());
        sheet.addOption(new OptionMenuSheet.Option() {
            @Override
            public void onOptionClick(int which, int order) {
                replyOrder.setOrders(0);
                confirmDeleteFolder(folder);
            }

            @Override
            public int getTitleRes() {
                return R.string.grouplist_Delete;
            }
        }).setOrder(0).setTextColor(getResources().getColor(com.gartetor.R.color.color_commen_del))
                .setSelectedTextColor(getResources().getColor(com.gartetor.R.color.color_commen_del));
        sheet.addOption(new OptionMenuSheet.Option() {
            @Override
            public void onOptionClick(int which, int order) {
                replyOrder.setOrders(0);
                confirmRestoreFolder(folder);
            }

            @Override
            public int getTitleRes() {
                return R.string.common_reback;
            }
        }).setOrder(1).setTextColor(getResources().getColor(com.gartetor.R.color.color_333333))
                .setSelectedTextColor(getResources().getColor(com.gartetor.R.color.color_333333));
        sheet.show(activity, listView);
    }

    /**
     * Posts a recycle_list query after the given delay. onRefreshData in every registered instance
     * answers it by reloading from the first page.
     */
    private void postRefreshDelayed(int delayMillis) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new TopicListQuery("recycle_list"));
            }
        }, delayMillis);
    }

    /**
     * Opens the profile screen for the given user id, with request code 65027.
     */
    public void openDetail(String userId) {
        Intent intent = ProfileIntents.createProfileIntent((Context) activity, userId);
        startActivityForResult(intent, 65027);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row taps only reach the instrumentation hooks; real row actions come through
        // itemListener.
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onRefreshData(TopicListQuery query) {
        // Only the recycle_list keyword acts: it shows the wait view and reloads from page one.
        // getKeyword must not return null here.
        if(query.getKeyword().equals("recycle_list")) {
            if(waitView != null){
                waitView.setVisibility(View.VISIBLE);
            }
            reloadList(group.getBbsid(), "");
        }
    }

    /**
     * 恢复选中的帖子，再恢复选中的文件夹
     * @param idsFolder 帖子id
     * @param folderIdsFolder 文件夹id
     */
    private void restoreSelectedItems(String idsFolder, String folderIdsFolder) {
        // With no topic ids the topic step is skipped and the folder step runs at once.
        if (TextUtils.isEmpty(idsFolder)) {
            deleteSelected(folderIdsFolder);
            return;
        }
        // Topic record ids reach restoreTopic as one comma-joined string, such as "5,7".
        resultLiveData = viewModel.restoreTopic(group.getBbsid(), "" + idsFolder);
        resultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> voidTData) {
                if (voidTData.getResult() == 1) {
                    // 帖子
                    for (int i = 0; i < items.size(); i++) {
                        // Loaded topics are matched to the selection by getId, not by uuid.
                        if (items.get(i) instanceof Topic) {
                            Topic topic = (Topic) items.get(i);
                            if (!selectedTopics.isEmpty()) {
                                for (int j = 0; j < selectedTopics.size(); j++) {
                                    Topic selectTopic = selectedTopics.get(j);
                                    if (selectTopic.getId() == topic.getId()) {
                                        items.remove(topic);
                                    }
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    // When folders are also selected, deleteSelected restores them and finishes
                    // the batch with the count update, broadcasts and toast. Otherwise those
                    // finishing steps run here.
                    if (!TextUtils.isEmpty(folderIdsFolder)){
                        deleteSelected(folderIdsFolder);
                    }else{
                        // Marks the bin as changed, so the next back press also schedules a reload
                        // broadcast.
                        refreshPending = true;
                        updateEmptyView();
                        clearSelectedItems();
                        // Broadcasts "all", schedules a recycle_list reload after 500 ms and
                        // broadcasts recycle_recovery_list.
                        EventBus.getDefault().post(new TopicListQuery("all"));
                        postRefreshDelayed(500);
                        //发送刷新回收站记录请求
                        EventBus.getDefault().post(new TopicListQuery("recycle_recovery_list"));
                        // selectedCount still holds the size of the batch because
                        // clearSelectedItems does not reset it. For example, a count of 10 with 3
                        // items restored becomes 7.
                        if(recycleCount > 0){
                            recycleCount = recycleCount - selectedCount;
                        }else{
                            recycleCount = 0;
                        }
                        postRecycleCount(recycleCount);
                        ToastUtils2.showText(activity, voidTData.getMsg());
                    }

                } else {
                    ToastUtils2.showText(activity, voidTData.getErrorMsg());
                }
            }
        });

    }

    /**
     * 恢复选中的文件夹
     * @param ids 文件夹id
     */
    private void deleteSelected(String ids) {
        // Sends the folder record ids to viewModel.reportTopic, the same call restoreFolder makes,
        // and on success finishes the batch restore. Empty ids or a missing group end the call
        // with no request and no finishing steps.
        if (TextUtils.isEmpty(ids) || group == null){
            return;
        }
        resultLiveData = viewModel.reportTopic(group.getBbsid(), "" + ids);
        resultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> voidTData) {
                if (voidTData.getResult() == 1) {
                    for (int i = 0; i < items.size(); i++){
                        if (items.get(i) instanceof TopicFolder){
                            TopicFolder folderI = (TopicFolder) items.get(i);
                            if (!selectedFolders.isEmpty()){
                                for (int j = 0; j < selectedFolders.size(); j++){
                                    TopicFolder selectFolderJ = selectedFolders.get(j);
                                    // Loaded folders are matched to the selection by getId.
                                    if (selectFolderJ.getId() == folderI.getId()){
                                        items.remove(folderI);
                                    }
                                }
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    refreshPending = true;
                    updateEmptyView();
                    clearSelectedItems();
                    EventBus.getDefault().post(new TopicListQuery("all"));
                    postRefreshDelayed(500);
                    //发送刷新回收站记录请求
                    EventBus.getDefault().post(new TopicListQuery("recycle_recovery_list"));
                    // Lowers the count by the size of the whole batch, topics included, since
                    // selectedCount was not reset by clearSelectedItems.
                    if(recycleCount > 0){
                        recycleCount = recycleCount - selectedCount;
                    }else {
                        recycleCount = 0;
                    }
                    postRecycleCount(recycleCount);
                    ToastUtils2.showText(activity, voidTData.getMsg());
                } else {
                    ToastUtils2.showText(activity, voidTData.getErrorMsg());
                }
            }
        });
    }

    /**
     * Empties both selection lists and repaints the buttons; selectedCount keeps its previous
     * value.
     */
    private void clearSelectedItems() {
        if(selectedTopics != null) {
            selectedTopics.clear();
        }
        if(selectedFolders != null) {
            selectedFolders.clear();
        }
        updateActionButtons();
    }

    /**
     * 获取用户的花朵数据
     * @param userId
     * @return
     */
    private UserFlower getUserFlower(String userId) {
        // Flowers are available only after the first non-empty page has created the loader.
        if(flowerLoader == null) {
            return null;
        }

        return flowerLoader.getFlower(userId);
    }

    /**
     * Used after single-item changes. If rows remain, it hides the hint and marks load-more
     * finished one second later. If none remain, it hides the header menu and shows the empty
     * hint.
     */
    private void updateEmptyView() {
        listView.resetLoadMore();
        if(!items.isEmpty()) {
            clearHint.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() { listView.setLoadMoreFinished(true, ""); }
            }, 1000);
        } else {
            listView.resetLoadMore();
            menuButton.setVisibility(View.GONE);
            clearHint.setVisibility(View.VISIBLE);
        }
    }

    private void initLoader() {
        // Creates the loader only once, on the host activity's loader manager. Each completed
        // flower load redraws the list so the new flowers appear.
        if(flowerLoader == null) {
            flowerLoader = new UserFlowerLoader(activity, getActivity().getSupportLoaderManager());
            flowerLoader.setLoadListener(new UserFlowerLoader.FlowerLoadListener() {
                @Override
                public void onLoaded() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * 加载数据
     * @param bbsId
     * @param byValue
     */
    private void loadPage(String bbsId, String byValue) {
        // Chooses the source: history mode (typeValue 1) takes priority over read-only mode, and
        // any other case uses the plain recycle bin through recycleObserver.
        if (typeValue == 1) {
            loadRecycleListForType(bbsId, byValue);
        } else if(recycleType == RECYCLE_TYPE_READONLY){
            loadRecycleListPage(bbsId, byValue);
        }else{
            liveData = viewModel.loadRecycleBin(bbsId, byValue);
            liveData.observe(this, recycleObserver);
        }
    }

    private void loadRecycleListPage(String bbsId, String byValue) {
        liveData = viewModel.loadRecycleList(bbsId, byValue);
        liveData.observe(this, recycleObserver);
    }

    private void loadRecycleListForType(String bbsId, String byValue) {
        // History records go to invitationObserver, which keeps only invitation entries.
        liveData = viewModel.loadRecycleHistory(bbsId, byValue);
        liveData.observe(this, invitationObserver);
    }

    /**
     * 重新加载列表
     * @param bbsId
     * @param byValue
     */
    private void reloadList(String bbsId,  String byValue) {
        // Clearing the cursor makes the observer treat the response as page one and clear folders
        // and topics. items is emptied and redrawn at once, so old rows disappear before the
        // response arrives.
        lastValue = "";
        firstPage = false;
        if(items != null && items.size() > 0) {
            items.clear();
        }
        listView.resetLoadMore();
        if(adapter != null) {
           adapter.notifyDataSetChanged();
        }
        loadPage(bbsId, byValue);
    }

    private void confirmDeleteTopic(final Topic topic) {
        // Cancel only dismisses; delete dismisses and then sends the request for this one topic.
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getResources().getString(R.string.topic_delete_remind_));
        dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteTopic(topic);
            }
        });
        dialog.show();
    }

    private void confirmDeleteFolder(final TopicFolder folder) {
        // Same confirmation as for topics, but the confirmed action deletes a single folder.
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getResources().getString(R.string.topic_delete_remind_));
        dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteFolder(folder);
            }
        });
        dialog.show();
    }

    private void deleteFolder(TopicFolder folder) {
        // Deletes one folder permanently by its record id (getdId) through viewModel.deleteTopic,
        // the same call used for topics. On success the first loaded folder with the same getId is
        // removed.
        resultLiveData = viewModel.deleteTopic(group.getBbsid(), "" + folder.getdId());
        resultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> voidTData) {
                if (voidTData.getResult() == 1) {
                    //文件夹
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof TopicFolder) {
                            TopicFolder folderNew = (TopicFolder) items.get(i);
                            if (folder.getId() == (folderNew.getId())) {
                                items.remove(folderNew);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    // Single deletes refresh the empty hint, broadcast "all" and lower the count
                    // by one; they set no refreshPending and schedule no recycle_list reload.
                    updateEmptyView();
                    EventBus.getDefault().post(new TopicListQuery("all"));
                    if (recycleCount > 0) {
                        recycleCount--;
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCount(recycleCount);
                    ToastUtils2.showText(activity, voidTData.getMsg());
                } else {
                    ToastUtils2.showText(activity, voidTData.getErrorMsg());
                }
            }
        });
    }

    private void deleteTopic(Topic topic) {
        // Deletes one topic permanently by its record id. On success the first loaded topic with
        // the same getId is removed and the count drops by one.
        resultLiveData = viewModel.deleteTopic(group.getBbsid(), "" + topic.getdId());
        resultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> voidTData) {
                if (voidTData.getResult() == 1) {
                    //帖子
                    for (int i = 0; i < items.size(); i++) {
                        if (items.get(i) instanceof Topic) {
                            Topic topicNew = (Topic) items.get(i);
                            if (topic.getId() == (topicNew.getId())) {
                                items.remove(topicNew);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    updateEmptyView();
                    EventBus.getDefault().post(new TopicListQuery("all"));
                    if (recycleCount > 0) {
                        recycleCount--;
                    } else {
                        recycleCount = 0;
                    }
                    postRecycleCount(recycleCount);
                    ToastUtils2.showText(activity, voidTData.getMsg());
                } else {
                    ToastUtils2.showText(activity, voidTData.getErrorMsg());
                }
            }
        });
    }

    private void deleteItems(String ids) {
        // Deletes a whole batch in one request, given as a comma-joined string of folder and topic
        // record ids. Then every loaded row whose getId matches a selected topic or folder is
        // removed.
        resultLiveData = viewModel.deleteTopic(group.getBbsid(), "" + ids);
        resultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> voidTData) {
                if (voidTData.getResult() == 1) {
                    for (int i = 0; i < items.size(); i++){
                        if (items.get(i) instanceof Topic){
                            Topic topic = (Topic) items.get(i);
                            if (!selectedTopics.isEmpty()){
                                for (int j = 0; j < selectedTopics.size(); j++){
                                    Topic selectTopic = selectedTopics.get(j);
                                    if (selectTopic.getId() == topic.getId()){
                                        items.remove(topic);
                                    }
                                }
                            }
                        }
                        // The index check is needed because removing a topic just above can shrink
                        // items so that i falls past the end.
                        if (i < items.size() && items.get(i) instanceof TopicFolder){
                            TopicFolder folderI = (TopicFolder) items.get(i);
                            if (!selectedFolders.isEmpty()){
                                for (int j = 0; j < selectedFolders.size(); j++){
                                    TopicFolder selectFolderJ = selectedFolders.get(j);
                                    if (selectFolderJ.getId() == folderI.getId()){
                                        items.remove(folderI);
                                    }
                                }
                            }
                        }
                    }
                    // On success the bin is marked changed, the selection is emptied, a
                    // recycle_list reload is scheduled after 500 ms and the count is lowered by
                    // the size of the batch.
                    refreshPending = true;
                    clearSelectedItems();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    postRefreshDelayed(500);
                    if(recycleCount > 0){
                        recycleCount = recycleCount - selectedCount;
                    }else{
                        recycleCount = 0;
                    }
                    postRecycleCount(recycleCount);
                    ToastUtils2.showText(activity, voidTData.getMsg());
                } else {
                    ToastUtils2.showText(activity, voidTData.getErrorMsg());
                }
            }
        });
    }

    // 弹出菜单：批量编辑、清空回收站
    public void showMenuPopup(View anchor) {
        // The popup sits at the bottom end of the anchor, offset by −4 dp horizontally and −12 dp
        // vertically.
        List<String> labels = getMenuLabels();
        final PopupListMenu actionSheet = new PopupListMenu();
        actionSheet.setItems(activity, labels);
        actionSheet.showAt(anchor, Gravity.BOTTOM | Gravity.END,
                -DensityUtils.dp2px(getContext(), 4f), -DensityUtils.dp2px(getContext(), 12f));
        // The popup is dismissed before the choice is handled, so no dialog or screen it opens
        // appears under it.
        actionSheet.setOnPopupItemClickListener(new PopupListMenu.OnPopupItemClickListener() {
            @Override
            public void onClickItem(String content) {
                actionSheet.dismiss();
                handleMenuClick(content);
            }
        });
    }

    private void handleMenuClick(String content)
    {
        // Matches the tapped text against the static labels loaded by loadLabels.
        if(StringUtils3.isEqual(content, editLabel)) {
            if(group != null){
                // Copies the live count into the group, so the batch-edit screen starts from the
                // current value.
                group.setRecycleCount(this.recycleCount);
            }
            Bundle bundle = new Bundle();
            bundle.putParcelable("group", group);
            bundle.putString("topTitleText", getString(com.gartetor.R.string.common_batch_edit));
            // History mode opens batch edit with recycleType 5, and other modes with 1;
            // choiceModel true turns on selection on that screen.
            if (typeValue == 1){
                bundle.putInt("recycleType", 5);
            }else{
                bundle.putInt("recycleType", 1);
            }
            bundle.putBoolean("choiceModel", true);
            TopicRecycleBinTabActivity.launch(activity, bundle);
        } else if(StringUtils3.isEqual(content, clearLabel)) {
            showClearDialog();
        }
    }

    private void showClearDialog() {
        final CustomerDialog alert = new CustomerDialog(activity);
        alert.setMessage(getString(R.string.note_recyclebin_clear_notice));
        alert.setOkButton(getString(com.gartetor.R.string.note_clear), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearRecycleBin();
            }
        });
        // Cancel passes no listener, so it only closes the dialog.
        alert.setCancelButton(getString(R.string.comment_cancle), null);
        alert.show();
    }

    private void clearRecycleBin() {
        // History mode clears through fetchStatus and other modes through fetchComments. Both
        // results are checked for result 1.
        if(typeValue == 1){
            resultLiveData = viewModel.fetchStatus(group.getBbsid());
        }else{
            resultLiveData = viewModel.fetchComments(group.getBbsid());
        }
        resultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> voidTData) {
                if (voidTData.getResult() == 1) {

                    // On success every loaded row is dropped, paging is reset, the count is set to
                    // zero and reported, the menu and spinner are hidden and the empty hint is
                    // shown.
                    if(items != null){
                        items.clear();
                    }
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                    if(listView != null) {
                        listView.onRefreshComplete();
                        listView.resetLoadMore();
                    }

                    EventBus.getDefault().post(new TopicListQuery("all"));
                    //清空提醒
                    recycleCount = 0;
                    postRecycleCount(recycleCount);
                    menuButton.setVisibility(View.GONE);
                    waitView.setVisibility(View.GONE);
                    clearHint.setVisibility(View.VISIBLE);

                } else {
                    ToastUtils2.showText(activity, voidTData.getErrorMsg());
                }
            }
        });
    }

    private void confirmDelete(final String fromId) {
        // Confirms a batch delete; the string holds every selected record id, joined by commas.
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getResources().getString(R.string.topic_delete_remind_));
        dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(getString(R.string.topiclist_code_Delete), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                deleteItems(fromId);
            }
        });
        dialog.show();
    }

    private void confirmRestoreFolder(final TopicFolder folder) {
        // Cancel only dismisses; restore dismisses and then sends the request for this one folder.
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getResources().getString(R.string.topic_recover_remind_));
        dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(getString(R.string.common_reback), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                restoreFolder(folder);
            }
        });
        dialog.show();
    }

    /**
     * From the move button the first parameter receives folder ids and the second topic ids. The
     * OK handler passes them in reverse, so restoreSelectedItems gets topic ids first and folder
     * ids second.
     */
    private void confirmRestore(final String fromId, String folderIds) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getResources().getString(R.string.topic_recover_remind_));
        dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(getString(R.string.common_reback), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                restoreSelectedItems(folderIds, fromId);
            }
        });
        dialog.show();
    }

    // 没有图片、只有附件的帖子
    private boolean isAttachmentOnly(Topic topic) {
        // Example: a topic with a blank title and content, no images and one file attachment
        // returns true. Any text or any image makes it false, and so does having no attachment.
        boolean noTitle = StringUtils3.isBlank(topic.getTitle());
        boolean noContent = StringUtils3.isBlank(topic.getContent());
        boolean noImage = topic.getContent_imgs()==null || topic.getContent_imgs().isEmpty();
        boolean noAttachment = topic.getAttachment()==null || topic.getAttachment().isEmpty();
        return noTitle && noContent && noImage && !noAttachment;
    }

    private boolean showItemMenu(View labelView, View flowerView, View trigger, Topic topic, Attachment attachment) {
        // Guests get no menu and false is returned.
        if(AccountManager.getInstance().isGuest()){
            return false;
        }
        // A topic without user auth falls back to a default OperationAuth.
        OperationAuth auth = null;
        if(topic.getUserAuth() != null) {
            auth = topic.getUserAuth().getOperationAuth();
        }
        if(auth == null) {
            auth = new OperationAuth();
        }
        boolean canTop = auth.getTopSet() == 1;
        boolean canMove = auth.getAddTopicToFolder() == 1 && topic.isActiveTopic();
        boolean canAddFolder = auth.getAddTopicToFolder() == 1 && topic.isActiveTopic();
        boolean attachmentOnly = isAttachmentOnly(topic);
        List<String> labels = new ArrayList<>();
        // Without an attachment the menu offers delete and restore. With one it offers save to
        // cloud for the supported types plus forward, and the trigger view becomes the view shown
        // while the menu is open.
        if(attachment == null) {
            labels.add(getString(R.string.grouplist_Delete));
            labels.add(getString(R.string.common_reback));
        } else {
            addSaveToCloudOption(labels, attachment);

            labels.add(getString(R.string.grouplist_forward));
            flowerView = trigger;
        }
        if(labels.isEmpty()) {
            return false;
        }
        // Menus opened on a topic still derive an attachment. An attachment-only topic uses its
        // first attachment, and a topic with a group gets one built from the topic itself.
        if(attachment == null) {
            if(attachmentOnly) {
                attachment = topic.getAttachment().get(0);
            } else if (topic != null && topic.getGroup() != null){
                attachment = AttachmentConverter.toAttachment(topic);
            }
        }
        final Attachment finalAttachment = attachment;
        ToolbarPopup menu = new ToolbarPopup();
        menu.setItems(activity, labels, new ToolbarPopup.ItemClickListener() {
            @Override
            public void onItemClick(PopupWindow window, String content) {
                window.dismiss();
                // Forward is checked on its own, then save, delete and restore are checked as one
                // chain; each label leads to a single action.
                if(StringUtils3.isEqual(getString(R.string.grouplist_forward), content)) {
                    forwardAttachmentTo(finalAttachment, topic);
                }
                if(StringUtils3.isEqual(getString(R.string.save_to_cloud), content)) {
                    saveToCloudAction(finalAttachment);
                }else if (StringUtils3.isEqual(content, getString(R.string.grouplist_Delete))){
                    confirmDeleteTopic(topic);
                }else if (StringUtils3.isEqual(content, getString(R.string.common_reback))){
                    confirmRestoreTopic(topic);
                }
            }
        });
        // The mark view is shown while the popup is open and hidden when the popup is dismissed.
        popupWindow = menu.getPopupWindow();
        final View markView = flowerView;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                markView.setVisibility(View.GONE);
            }
        });
        flowerView.setVisibility(View.VISIBLE);
        menu.showWithContent(activity, labelView);
        return true;
    }

    private void confirmRestoreTopic(final Topic topic) {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getResources().getString(R.string.topic_recover_remind_));
        dialog.setCancelButton(getString(R.string.topiclist_code_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });
        dialog.setOkButton(getString(R.string.common_reback), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // History mode restores through restoreTopicOnly, which leaves recycleCount
                // unchanged.
                if(typeValue == 1){
                    restoreTopicOnly(topic);
                }else{
                    restoreTopic(topic);
                }
            }
        });
        dialog.show();
    }

    /**
     * 恢复单个
     */
    private void restoreTopic(Topic topic) {
        // Restores one topic by its record id. On success it removes the first loaded topic with
        // the same getId, broadcasts "all" and recycle_recovery_list, and lowers the count by one.
        if (group == null){
            return;
        }
        resultLiveData = viewModel.restoreTopic(group.getBbsid(), "" + topic.getdId());
        resultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> voidTData) {
                if (voidTData.getResult() == 1) {
                    for (int i = 0; i < items.size(); i++){
                        if (items.get(i) instanceof Topic){
                            Topic topicNew = (Topic) items.get(i);
                            if (topic.getId() == (topicNew.getId())){
                                items.remove(topicNew);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    updateEmptyView();
                    EventBus.getDefault().post(new TopicListQuery("all"));
                    //发送刷新回收站记录请求
                    EventBus.getDefault().post(new TopicListQuery("recycle_recovery_list"));
                    if(recycleCount > 0){
                        recycleCount --;
                    }else {
                        recycleCount = 0;
                    }
                    postRecycleCount(recycleCount);
                    ToastUtils2.showText(activity, voidTData.getMsg());
                } else {
                    ToastUtils2.showText(activity, voidTData.getErrorMsg());
                }
            }
        });
    }

    /**
     * 恢复文件夹
     * @param folder
     */
    private void restoreFolder(TopicFolder folder) {
        if (group == null){
            return;
        }
        // Restores one folder by its record id through viewModel.reportTopic. On success it
        // removes the first loaded folder with the same getId, broadcasts as a topic restore does,
        // and lowers the count by one.
        resultLiveData = viewModel.reportTopic(group.getBbsid(), "" + folder.getdId());
        resultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> voidTData) {
                if (voidTData.getResult() == 1) {
                    for (int i = 0; i < items.size(); i++){
                        if (items.get(i) instanceof TopicFolder){
                            TopicFolder folderNew = (TopicFolder) items.get(i);
                            if (folder.getId() == (folderNew.getId())){
                                items.remove(folderNew);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    updateEmptyView();
                    EventBus.getDefault().post(new TopicListQuery("all"));
                    //发送刷新回收站记录请求
                    EventBus.getDefault().post(new TopicListQuery("recycle_recovery_list"));
                    if(recycleCount > 0){
                        recycleCount --;
                    }else {
                        recycleCount = 0;
                    }
                    postRecycleCount(recycleCount);
                    ToastUtils2.showText(activity, voidTData.getMsg());
                } else {
                    ToastUtils2.showText(activity, voidTData.getErrorMsg());
                }
            }
        });
    }

    /**
     * Same request, row removal and broadcasts as restoreTopic, but recycleCount is neither
     * changed nor posted.
     */
    private void restoreTopicOnly(final Topic topic) {
        if (group == null){
            return;
        }
        resultLiveData = viewModel.restoreTopic(group.getBbsid(), "" + topic.getdId());
        resultLiveData.observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> voidTData) {
                if (voidTData.getResult() == 1) {
                    for (int i = 0; i < items.size(); i++){
                        if (items.get(i) instanceof Topic){
                            Topic topicNew = (Topic) items.get(i);
                            if (topic.getId() == (topicNew.getId())){
                                items.remove(topicNew);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    updateEmptyView();
                    EventBus.getDefault().post(new TopicListQuery("all"));
                    //发送刷新回收站记录请求
                    EventBus.getDefault().post(new TopicListQuery("recycle_recovery_list"));
                    ToastUtils2.showText(activity, voidTData.getMsg());
                } else {
                    ToastUtils2.showText(activity, voidTData.getErrorMsg());
                }
            }
        });
    }

    private void addSaveToCloudOption(List<String> labels, Attachment attachment) {
        int type = attachment.getAttachmentType();
        // Only the four attachment types listed get the save-to-cloud entry; every other type gets
        // none.
        if(type == 29
                || type == 18
                || type == 38
                || type == 26) {
            labels.add(getString(R.string.save_to_cloud));
        }
    }

    /**
     * 转发资源给其它人
     * @param topic
     */
    private void forwardAttachmentTo(Attachment att,Topic topic) {

        // Topics without a group are not forwarded. Otherwise the single attachment is forwarded
        // with source type 1 and the topic as its source.
        if(topic.getGroup() == null) {
            return;
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(1);
        sourceData.setTopic(topic);
        ArrayList<Attachment> list = new ArrayList<>();
        list.add(att);
        AttachmentConverter.forward(activity, 1, sourceData, list);
    }

    /**
     * 选择云盘目录并保存附件
     */
    private void saveToCloudAction(final Attachment attachment) {
        // Once the user picks a cloud folder, the attachment is saved there and the result message
        // is toasted; cancelling does nothing.
        CloudFolderChooser.openChooser(activity, new CloudFolderChooser.FolderChooseListener() {
            @Override
            public void onChosen(DalneTiaFile1 folder, DalneTiaFile1 file) {
                DalneTiaSaver.getInstance(activity).saveAttachment(activity, attachment, file, folder, new DalneTiaSaver.ResultListener2() {
                    @Override
                    public void onResult(int code, String message) {
                        ToastUtils2.showText(activity, message);
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        });
    }

    private void postRecycleCount(int count) {
        // Broadcasts the count under the recycleCount keyword, with 0 as the middle argument.
        EventBus.getDefault().post(new TopicListQuery("recycleCount", 0, count));
    }

    /**
     * Parses pages from the plain and read-only sources. Folder records become TopicFolder rows,
     * and topic and invitation records become Topic rows. All rows are added in server order to
     * items and to folders or topics, and records of any other type are skipped.
     */
    private Observer<TData<TopicRecycleList>> recycleObserver = new Observer<TData<TopicRecycleList>>() {
        @Override
        public void onChanged(@Nullable TData<TopicRecycleList> topicListTData) {
            // The spinner and pull-to-refresh stop before the result is checked, so both also stop
            // on failure.
            waitView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if(topicListTData.getResult() == 1) {
                TopicRecycleList list = topicListTData.getData();
                // An empty cursor means a first page or a reload, so all earlier rows and records
                // are dropped.
                if(StringUtils3.isEmpty(lastValue)) {
                    folders.clear();
                    topics.clear();
                    if(recycleInfos != null && recycleInfos.size() > 0){
                        recycleInfos.clear();
                    }
                    if(items != null && items.size() > 0){
                        items.clear();
                    }
                }
                recycleInfos = list.getList();
                if(recycleInfos != null && recycleInfos.size() > 0){
                    clearHint.setVisibility(View.GONE);
                    for (int i = 0; i < recycleInfos.size(); i++) {
                        TopicRecycleInfo recycleInfo = recycleInfos.get(i);
                        TopicFolderAndTopic content = recycleInfo.getContent();
                        String datatype = recycleInfo.getDataType();
                        if(TextUtils.equals(datatype,"folder"))
                        {
                            TopicFolder folder = new TopicFolder();
                            folder.setCircleId(content.getCircleId());
                            folder.setCount(content.getCount());
                            folder.setCreateTime(content.getCreateTime());
                            // The content id is turned into an Integer by way of its string form.
                            folder.setId(Integer.valueOf(content.getId()+""));
                            folder.setName(content.getName());
                            folder.setTop(content.getTop());
                            folder.setUid(content.getUid());
                            folder.setLastUpdateTime(content.getLastUpdateTime());
                            folder.setLastTopic(content.getLastTopic());
                            folder.setPid(content.getPid());
                            folder.setFolder_uuid(content.getFolder_uuid());
                            // dId holds the recycle record id that server calls use, while getId
                            // holds the content id used to match rows locally.
                            folder.setdId(recycleInfo.getId());
                            folders.add(folder);
                            items.add(folder);
                        }else if (TextUtils.equals(datatype,"topic") || TextUtils.equals(datatype,"invitation"))
                        {
                            Topic newTopic = new Topic();
                            // Only topic records in read-only mode are marked clickable.
                            if(recycleType == RECYCLE_TYPE_READONLY && TextUtils.equals(recycleInfo.getDataType(), "topic")){
                                newTopic.setClickable(true);
                            }else {
                                newTopic.setClickable(false);
                            }
                            newTopic.setGroup(group);
                            newTopic.setReason(recycleInfo.getReason());
                            newTopic.setChoice(content.getChoice());
                            newTopic.setContent(content.getContent());
                            String url = content.getContent_imgs();
                            if(!TextUtils.isEmpty(url)){
                                // Image URLs are separated by semicolons, so a value holding two
                                // URLs gives two TopicImage entries.
                                String[] urls = url.split(";");
                                if(urls != null){
                                    List<TopicImage> imgList = new ArrayList<>();
                                    for (int j = 0; j < urls.length; j++) {
                                        TopicImage image = new TopicImage();
                                        image.setImgUrl(urls[j]);
                                        imgList.add(image);
                                    }
                                    newTopic.setContent_imgs(imgList);
                                }
                            }
                            newTopic.setCreaterId(content.getCreaterId());
                            newTopic.setCreaterName(content.getCreaterName());
                            newTopic.setCreate_time(content.getCreate_time());
                            newTopic.setId(content.getId());
                            newTopic.setIsPraise(content.getIsPraise());
                            newTopic.setLastReply(content.getLastReply());
                            newTopic.setPhoto(recycleInfo.getPhoto());
                            newTopic.setPraise_count(content.getPraise_count());
                            newTopic.setReply_count(content.getReply_count());
                            newTopic.setTitle(content.getTitle());
                            newTopic.setUpdate_time(content.getUpdate_time());
                            newTopic.setCreaterFacility(content.getCreaterFacility());
                            newTopic.setFolderId(content.getFolderId());
                            newTopic.setTop(content.getTop());
                            newTopic.setIsRepost(content.getIsRepost());
                            newTopic.setType(content.getType());
                            newTopic.setAttachment(content.getAttachment());
                            newTopic.setReadPersonCount(content.getReadPersonCount());
                            newTopic.setShareUrl(content.getShareUrl());
                            newTopic.setAlreadlyRead(content.getAlreadlyRead());
                            newTopic.setUuid(content.getUuid());
                            newTopic.setBbsid(content.getBbsid());
                            newTopic.setCreate_puid(recycleInfo.getCreaterPuid());
                            newTopic.setRemind(content.getRemind());
                            newTopic.setTags(content.getTags());
                            newTopic.setdId(recycleInfo.getId());
                            newTopic.setLabel(content.getLabel());
                            topics.add(newTopic);
                            items.add(newTopic);
                        }
                    }
                    if(choiceMode){
                        updateActionButtons();
                    }
                    // lastValue becomes the cursor for the next request, and a lastPage of 1 turns
                    // off load-more.
                    pageIndex = list.getLastPage();
                    lastValue = list.getLastValue();
                    initLoader();
                    adapter.notifyDataSetChanged();
                    firstPage = (pageIndex == 1);
                    if(TopicRecycleBinFragment.this.firstPage) {
                        listView.setHasMoreData(false );
                    } else {
                        listView.setHasMoreData(true);
                    }
                    // While rows exist, the footer is marked finished one second later.
                    if(!items.isEmpty()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() { listView.setLoadMoreFinished(true, ""); }
                        }, 1000);
                    } else {
                        listView.resetLoadMore();
                    }

                }else{
                    // A page with no records hides the header menu and shows the hint only when no
                    // earlier rows are loaded, then notifies the listener. In choice mode it also
                    // calls onBackPressed, which posts a reload if a batch action is pending.
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.resetLoadMore();
                    menuButton.setVisibility(View.GONE);
                    if(items != null && !items.isEmpty()) {
                        clearHint.setVisibility(View.GONE);
                    } else {
                        clearHint.setVisibility(View.VISIBLE);
                    }
                    if(listener != null) {
                        listener.onLoadFinished(true);
                    }
                    if(choiceMode){
                        onBackPressed();
                    }
                }
            } else {
                // Failures toast the error message; adding "" turns a null message into the text
                // "null" instead of passing null on.
                ToastUtils2.showText(activity, topicListTData.getErrorMsg() + "");
            }
        }
    };

    /**
     * Parses history pages. Only invitation records become rows: each row is built from the nested
     * topic and then overlaid with the invitation's own content, images, time, id and creator.
     */
    private Observer<TData<TopicRecycleList>> invitationObserver = new Observer<TData<TopicRecycleList>>() {
        @Override
        public void onChanged(@Nullable TData<TopicRecycleList> topicListTData) {
            waitView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if(topicListTData.getResult() == 1) {
                TopicRecycleList list = topicListTData.getData();
                if(StringUtils3.isEmpty(lastValue)) {
                    folders.clear();
                    topics.clear();
                    if(recycleInfos != null && recycleInfos.size() > 0){
                        recycleInfos.clear();
                    }
                    if(items != null && items.size() > 0){
                        items.clear();
                    }
                }
                recycleInfos = list.getList();
                if(recycleInfos != null && recycleInfos.size() > 0){
                    clearHint.setVisibility(View.GONE);
                    for (int i = 0; i < recycleInfos.size(); i++) {
                        TopicRecycleInfo recycleInfo = recycleInfos.get(i);
                        TopicFolderAndTopic content = recycleInfo.getContent();
                        InvitationBean invitationBean = null;
                        TopicFolderAndTopic topicFolderAndTopic = null;
                        // A record without content leaves both nested objects null.
                        if (content != null){
                            invitationBean = content.getInvitation();
                            topicFolderAndTopic = content.getTopic();
                        }
                        if (TextUtils.equals(recycleInfo.getDataType(),"invitation"))
                        {
                            Topic newTopic = new Topic();
                            if (recycleType == RECYCLE_TYPE_READONLY && TextUtils.equals(recycleInfo.getDataType(), "topic")) {
                                newTopic.setClickable(true);
                            } else{
                                newTopic.setClickable(false);
                            }
                            newTopic.setGroup(group);
                            newTopic.setReason(recycleInfo.getReason());
                            newTopic.setChoice(topicFolderAndTopic.getChoice());
                            newTopic.setContent(topicFolderAndTopic.getContent());
                            String url = topicFolderAndTopic.getContent_imgs();
                            if(!TextUtils.isEmpty(url)){
                                String[] urls = url.split(";");
                                if(urls != null){
                                    List<TopicImage> imgList = new ArrayList<>();
                                    for (int j = 0; j < urls.length; j++) {
                                        TopicImage image = new TopicImage();
                                        image.setImgUrl(urls[j]);
                                        imgList.add(image);
                                    }
                                    newTopic.setContent_imgs(imgList);
                                }
                            }
                            newTopic.setCreaterId(topicFolderAndTopic.getCreaterId());
                            newTopic.setCreaterName(topicFolderAndTopic.getCreaterName());
                            newTopic.setCreate_time(topicFolderAndTopic.getCreate_time());
                            newTopic.setId(topicFolderAndTopic.getId());
                            newTopic.setIsPraise(topicFolderAndTopic.getIsPraise());
                            newTopic.setLastReply(topicFolderAndTopic.getLastReply());
                            newTopic.setPhoto(recycleInfo.getPhoto());
                            newTopic.setPraise_count(topicFolderAndTopic.getPraise_count());
                            newTopic.setReply_count(topicFolderAndTopic.getReply_count());
                            newTopic.setTitle(topicFolderAndTopic.getTitle());
                            newTopic.setUpdate_time(topicFolderAndTopic.getUpdate_time());
                            newTopic.setCreaterFacility(topicFolderAndTopic.getCreaterFacility());
                            newTopic.setFolderId(topicFolderAndTopic.getFolderId());
                            newTopic.setTop(topicFolderAndTopic.getTop());
                            newTopic.setIsRepost(topicFolderAndTopic.getIsRepost());
                            newTopic.setType(topicFolderAndTopic.getType());
                            newTopic.setAttachment(topicFolderAndTopic.getAttachment());
                            newTopic.setReadPersonCount(topicFolderAndTopic.getReadPersonCount());
                            newTopic.setShareUrl(topicFolderAndTopic.getShareUrl());
                            newTopic.setAlreadlyRead(topicFolderAndTopic.getAlreadlyRead());
                            newTopic.setUuid(topicFolderAndTopic.getUuid());
                            newTopic.setBbsid(topicFolderAndTopic.getBbsid());
                            newTopic.setCreate_puid(recycleInfo.getCreaterPuid());
                            newTopic.setRemind(topicFolderAndTopic.getRemind());
                            newTopic.setTags(topicFolderAndTopic.getTags());
                            newTopic.setdId(recycleInfo.getId());
                            newTopic.setLabel(topicFolderAndTopic.getLabel());

                            // 有群组信息时，给帖子添加一个由帖子生成的附件用于展示
                            if(newTopic.getGroup() != null){
                                Attachment attachment = AttachmentConverter.toAttachment(newTopic);
                                ArrayList<Attachment> attachments = new ArrayList<>();
                                attachments.add(attachment);
                                newTopic.setAttachment(attachments);
                            }

                            if(invitationBean != null){
                                // The title is emptied, so the row shows the invitation's content.
                                newTopic.setTitle("");
                                newTopic.setContent(invitationBean.getContent());
                                String urls = invitationBean.getContent_imgs();
                                if(!TextUtils.isEmpty(urls)){
                                    String[] url2 = urls.split(";");
                                    if(url2 != null){
                                        List<TopicImage> imgList = new ArrayList<>();
                                        for (int j = 0; j < url2.length; j++) {
                                            TopicImage image = new TopicImage();
                                            image.setImgUrl(url2[j]);
                                            imgList.add(image);
                                        }
                                        newTopic.setContent_imgs(imgList);
                                    }
                                }
                                newTopic.setCreate_time(invitationBean.getCreate_time());
                                newTopic.setId(invitationBean.getId());
                                newTopic.setCreaterName(invitationBean.getCreaterName());
                                // The creator puid is stored as text.
                                newTopic.setCreate_puid(invitationBean.getCreaterPuid()+"");
                                newTopic.setCreaterId(invitationBean.getCreater_id());
                            }

                            topics.add(newTopic);
                            items.add(newTopic);
                        }
                    }
                    if(choiceMode){
                        updateActionButtons();
                    }
                    pageIndex = list.getLastPage();
                    lastValue = list.getLastValue();
                    initLoader();
                    adapter.notifyDataSetChanged();
                    firstPage = (pageIndex == 1);
                    if(TopicRecycleBinFragment.this.firstPage) {
                        listView.setHasMoreData(false );
                    } else {
                        listView.setHasMoreData(true);
                    }
                    if(!items.isEmpty()) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() { listView.setLoadMoreFinished(true, ""); }
                        }, 1000);
                    } else {
                        listView.resetLoadMore();
                    }

                }else{
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    listView.resetLoadMore();
                    menuButton.setVisibility(View.GONE);
                    clearHint.setVisibility(View.VISIBLE);
                    if(listener != null) {
                        listener.onLoadFinished(true);
                    }
                    if(choiceMode){
                        onBackPressed();
                    }
                }
            } else {
                ToastUtils2.showText(activity, topicListTData.getErrorMsg() + "");
            }
        }
    };

    @Override
    public void onStart() {
        // Wraps onStart in instrumentation session start and end calls.
        NBSFragmentSession.getInstance().fragmentSessionStarted(TopicRecycleBinFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(TopicRecycleBinFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and the create-end mark follows it.
        NBSTraceEngine.startTracingInFragment(TopicRecycleBinFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(TopicRecycleBinFragment.class.getName());
    }

    @Override
    public void onResume() {
        // Wraps onResume in instrumentation resume begin and end calls.
        NBSFragmentSession.fragmentSessionResumeBegin(TopicRecycleBinFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(TopicRecycleBinFragment.class.getName(), "com.elnoren.mobile.group.topic.TopicRecycleBinOverallFragment");
    }

    @Override
    public void onPause() {
        // Reports the pause to the instrumentation session before the normal pause.
        NBSFragmentSession.getInstance().fragmentSessionPause(TopicRecycleBinFragment.class.getName(),this);
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports visibility changes to the instrumentation before the default handling.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, TopicRecycleBinFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Routes clicks from the header and toolbar buttons by view id. The move button restores the
     * selection and the delete button deletes it.
     */
    @NBSInstrumented
    public class ActionClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v) {

            NBSActionInstrumentation.onClickEventEnter(v, this);
            int vid = v.getId();
            if(vid == R.id.btnLeft2) {
                selectAll();

            }  else if(vid == R.id.btnLeft) {
                onBackPressed();
            } else if(vid == R.id.btnRight) {
                showMenuPopup(menuButton);
            } else if(vid == R.id.viewReload) {

            } else if (vid == R.id.btn_move) {
                // Joins folder record ids with commas; ids 5 and 7 give "5,7" once the trailing
                // comma is cut.
                String folderIds = "";
                if (!selectedFolders.isEmpty()) {
                    for (int i = 0; i < selectedFolders.size(); i++) {
                        folderIds = folderIds + selectedFolders.get(i).getdId() + ",";
                    }
                }
                if (!TextUtils.isEmpty(folderIds)) {
                    folderIds = folderIds.substring(0, folderIds.length() - 1);
                }

                String ids = "";
                if (!selectedTopics.isEmpty()) {
                    for (int j = 0; j < selectedTopics.size(); j++) {
                        ids = ids + selectedTopics.get(j).getdId() + ",";
                    }
                }
                if (!TextUtils.isEmpty(ids)) {
                    ids = ids.substring(0, ids.length() - 1);
                }
                // Folder ids come first here, and confirmRestore reverses the order for
                // restoreSelectedItems.
                confirmRestore(folderIds, ids);
            } else if (vid == R.id.btn_delete) {
                // Delete joins folder ids and then topic ids into one string for a single request.
                String ids = "";
                if (!selectedFolders.isEmpty()) {
                    for (int i = 0; i < selectedFolders.size(); i++) {
                        ids = ids + selectedFolders.get(i).getdId() + ",";
                    }
                }
                if (!selectedTopics.isEmpty()) {
                    for (int j = 0; j < selectedTopics.size(); j++) {
                        ids = ids + selectedTopics.get(j).getdId() + ",";
                    }
                }
                if (!TextUtils.isEmpty(ids)) {
                    ids = ids.substring(0, ids.length() - 1);
                }
                confirmDelete(ids);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
