/*
 * Lets the user pick groups from a tree of group folders, either ticking several and confirming
 * with a Done button (selectMode 0) or picking one that ends the screen at once (selectMode 1).
 * Keyword search runs on a worker thread over a flat copy of all groups and posts its rows back
 * through uiHandler, with the searching flag and searchKeyword letting a newer keyword restart the
 * search. Scroll positions are remembered per folder while the user moves down and up the tree.
 * Topics and topic folders picked on a child screen come back through onActivityResult and are
 * counted with the groups. The result leaves either through GroupSelectorLauncher's listener or,
 * in forward mode (from = 1), through the activity result. onAttach clears the shared caches,
 * onCreateView reads the arguments and builds the views, and then the group tree is loaded.
 */
package app.group.listing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupSelectorSearchActivity;
import com.elnoren.mobile.group.forward.FowordTopicFolderListActivity;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.base.lifecycle.ActivityLauncher;
import app.search.history.SearchHistoryItem;
import app.search.history.db.SearchHistoryDao;
import app.startup.api.ResourceChecker;
import app.attachment.convert.ResourceForwarder;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import app.editor.history.LinkedStack;
import app.editor.history.ParcelableStack;
import group.topic.model.EmptyModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Also acts as the back handler for its host, so back moves up one folder before it closes the
 * screen.
 */
public class GroupSelectorFragment extends BaseFragment implements BackHandler, View.OnClickListener {


    /**
     * Gets the live selectedGroups list each time updateDoneButton runs in selectMode 0, including
     * the first call from initView.
     */
    public interface SelectionListener {
        void onSelectionChanged(List<Group> selected);
    }

    /**
     * Runs on a plain Thread started by searchGroups and reaches into the fragment's fields
     * directly, so it keeps the fragment referenced until it ends.
     */
    private static class GroupSearchTask implements Runnable {
        private final Context context;
        private final String keyword;
        private final GroupSelectorFragment fragment;

        GroupSearchTask(GroupSelectorFragment fragment, Context context, String keyword) {
            this.fragment = fragment;
            this.context = context;
            this.keyword = keyword;
        }

        @Override
        public void run() {
            // The flat list is filled only by the first search; later searches reuse that same
            // snapshot.
            if (fragment.allGroups.isEmpty()) {
                fragment.allGroups.addAll(GroupManager.getInstance(context).getAllGroups());
            }
            List<Group> result = new ArrayList<>();
            for (Group g :
                    fragment.allGroups) {
                // Entries with isFolder 1 are skipped, so search results hold only non-folder
                // groups.
                if (g.getIsFolder() == 1) {
                    continue;
                }
                // The keyword is checked again on each item; if the user has typed since this task
                // started, the scan stops and the main thread is told to restart with the newest
                // keyword.
                if (!StringUtils3.isEqual(keyword, fragment.searchKeyword)) {
                    fragment.uiHandler.post(new SearchRetryTask(this));
                    return;
                }
                // Case-insensitive substring match: keyword "ab" matches a group named "Lab Team"
                // because "LAB TEAM" contains "AB".
                if (g.getName().toUpperCase().contains(keyword.toUpperCase())) {
                    result.add(g);
                }
            }
            // Results go back through uiHandler so the list, prompt and adapter are changed on the
            // handler's thread and not on the worker.
            fragment.uiHandler.post(new SearchResultTask(this, result));
        }

        /**
         * Publishes one finished search into the visible list on the handler's thread.
         */
        static class SearchResultTask implements Runnable {
            private final GroupSearchTask task;
            private final List<Group> results;

            public SearchResultTask(GroupSearchTask task, List<Group> results) {
                this.task = task;
                this.results = results;
            }

            @Override
            public void run() {
                // The flag is reset before the isAdded check, so a later searchGroups call can
                // still run even if this result arrives after the fragment was detached.
                task.fragment.searching = false;
                if (task.fragment.isAdded()) {
                    task.fragment.promptView.setVisibility(View.GONE);
                    task.fragment.groups.clear();
                    task.fragment.groups.addAll(results);
                    task.fragment.groupAdapter.notifyDataSetChanged();
                    // The keyword may have changed between the worker's last check and this post;
                    // another search then brings the list up to date.
                    if (!StringUtils3.isEqual(task.keyword, task.fragment.searchKeyword)) {
                        task.fragment.searchGroups();
                    }
                }
            }
        }

        /**
         * Posted when a search is dropped half way; it changes no rows and only starts over with
         * the current keyword.
         */
        static class SearchRetryTask implements Runnable {
            private final GroupSearchTask task;

            public SearchRetryTask(GroupSearchTask task) {
                this.task = task;
            }

            @Override
            public void run() {
                // Reset even when the fragment is detached, for the same reason as in
                // SearchResultTask.
                task.fragment.searching = false;
                if (task.fragment.isAdded()) {
                    task.fragment.searchGroups();
                }
            }
        }
    }

    /**
     * Request code for GroupSelectorSearchActivity; the selection it returns is read from
     * GroupSelectorLauncher in onActivityResult.
     */
    public static final int REQUEST_SEARCH_GROUP = 0x8989;
    /**
     * Shared by resource forwarding and the topic tree screen; both results are handled in the
     * REQUEST_FORWARD branch.
     */
    public static final int REQUEST_FORWARD = REQUEST_SEARCH_GROUP + 1;
    /**
     * Static, so it is shared by all instances. It is set when a search screen returns without
     * confirming and cleared on back at the root; when it is true, onDestroy leaves the launcher's
     * listener in place.
     */
    public static boolean selectionChanged;
    private ListView groupListView;
    private GroupSelectorAdapter groupAdapter;
    private List<Group> groups = new ArrayList<>();
    private Group currentGroup;
    private View searchBarView;
    private boolean searching;
    private String searchKeyword;
    private Activity hostActivity;
    private View reloadView;
    private Button leftButton;
    private Button rightButton;
    private TextView promptView;
    private View loadingView;
    /**
     * 0 shows a Done button with a count, 1 finishes on the first pick; read from the
     * KEY_SELECT_MODE argument.
     */
    private int selectMode;
    /**
     * Read from the "maxSelectCount" argument, defaulting to Integer.MAX_VALUE when the key is
     * absent; MAX_SELECT_COUNT applies on top of it.
     */
    private int maxSelectCount;
    /**
     * From the "from" argument: 1 is forward mode (no toolbar, no search bar, no load, result via
     * setResult), 2 changes the title and can send the user through the data folder check in
     * finishSelection.
     */
    private int fromMode;
    private String title;// 改标题栏 标题
    private TextView titleView;
    private View toolbarView;
    private Resource resource;//转发资料库资源
    /**
     * Filled from the REQUEST_FORWARD result with result code 1 and counted in the Done button.
     */
    private List<Topic> selectedTopics =new ArrayList<>();
    private List<TopicFolder> selectedTopicFolders=new ArrayList<>();
    /**
     * Group list returned by the topic tree screen; kept apart from selectedGroups and passed to
     * the listener as its own argument.
     */
    private List<Group> selectedGroupsFromResult;//返回来的已选择的圈子列表
    // 加载指示
    private View loadingTransparentView;


    /**
     * When true, tapping a group opens the topic tree screen instead of toggling its checkbox, and
     * the adapter is told to show counts.
     */
    private boolean groupChoiceMode; //支持群组话题树选择


    /**
     * Created on the thread that built the fragment; search results and retries are posted to it.
     */
    private Handler uiHandler = new Handler();

    /**
     * 各个圈子列表的滚动位置
     */
    private Map<Long, Integer> scrollPositions = new HashMap<>();


    /**
     * Flat list of every group used only by search, filled lazily by the first GroupSearchTask.
     */
    private List<Group> allGroups = new ArrayList<>();
    /**
     * Process-wide stacks fetched in onAttach and cleared there so a previous screen's entries do
     * not carry over.
     */
    private LinkedStack<Group> groupCache;
    /**
     * Mirrors the groups ticked through the adapter callback: added on select, removed on
     * unselect.
     */
    private ParcelableStack<Parcelable> parcelableCache;
    private SelectionListener selectionListener;
    /**
     * 已经选中的组
     */
    private List<Group> selectedGroups = new ArrayList<>();

    public static final String KEY_SELECT_MODE = "selectMode";
    /**
     * Hard cap checked after maxSelectCount, so the effective limit is the smaller one: with
     * maxSelectCount 50 adding stops at 30, with 5 it stops at 5 and the toast shows 5.
     */
    public static final int MAX_SELECT_COUNT = 30;

    /**
     * Dispatches taps on isFolder: 1 enters the folder and saves the current scroll position, 0
     * and the other listed value select the group.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps that CommonUtils.isFastClick reports as too close together are dropped, so a
            // quick double tap does not act twice.
            if (CommonUtils.isFastClick(100L))
                return;
            Group group = (Group) parent.getItemAtPosition(position);
            if (group.getIsFolder() == 0) {
                onGroupSelected(group, view);
            } else if (group.getIsFolder() == 1) {
                switchGroup(group, false);
            } else if (group.getIsFolder() == -65409) {
                onGroupSelected(group, view);
            }
        }
    };
    /**
     * Bridges the adapter's checkboxes to selectedGroups and parcelableCache.
     */
    private GroupSelectorAdapter.GroupSelectorCallback adapterCallback = new GroupSelectorAdapter.GroupSelectorCallback() {
        @Override
        public boolean isSelected(Group group) {
            return selectedGroups.contains(group);
        }

        @Override
        public boolean isChecked(Group group) {
            return false;
        }

        @Override
        public void setSelected(Group group, boolean selected) {
            if (selected) {
                // At the limit the group is not added, and notifyDataSetChanged redraws the rows
                // from isSelected so the checkbox just ticked shows unticked again.
                if (selectedGroups.size() >= maxSelectCount) {
                    ToastUtils2.showText(getActivity(), getString(R.string.group_list_select_count, maxSelectCount));
                    groupAdapter.notifyDataSetChanged();
                    return;
                } else if (selectedGroups.size() >= MAX_SELECT_COUNT) {
                    ToastUtils2.showText(getActivity(), getString(R.string.group_list_select_count, MAX_SELECT_COUNT));
                    groupAdapter.notifyDataSetChanged();
                    return;
                }

                // Selection and parcelableCache are updated together so both hold the same groups.
                selectedGroups.add(group);
                parcelableCache.add(group);
            } else {
                selectedGroups.remove(group);
                parcelableCache.remove(group);
            }
            // Refreshes the Done button count after every change, and the selection listener with
            // it in mode 0.
            updateDoneButton();
        }

        @Override
        public void onFolderClick(Group group) {
            showGroup(group);
        }

        @Override
        public int getSelectedCount() {
            return getSelectMode();
        }

        @Override
        public boolean canEnterFolder(Group group) {
            return false;
        }
    };


    /**
     * The trimmed keyword is stored even when the fragment is detached; the search itself runs
     * only while attached.
     */
    public void onSearchTextChanged(String newText) {
        searchKeyword = newText.trim();
        if (isAdded()) {
            searchGroups();
        }
    }

    /**
     * Allows one search at a time; a keyword typed during a search is picked up by the result or
     * retry task when that search ends.
     */
    private void searchGroups() {
        if (searching) {
            return;
        }
        searching = true;

        // Snapshot handed to the task, which compares it with searchKeyword to notice newer input.
        final String keyword = searchKeyword;

        // An empty keyword clears the list at once and no search thread starts.
        if (StringUtils3.isEmpty(keyword)) {
            // A blank keyword empties the list and resets the flag without starting a thread.
            groups.clear();
            groupAdapter.notifyDataSetChanged();
            searching = false;
            return;
        }
        // The worker gets the application context, used for GroupManager.getInstance.
        Context context = getActivity().getApplicationContext();
        new Thread(new GroupSearchTask(this, context, keyword)).start();
    }


    public int getSelectMode() {
        return selectMode;
    }

    /**
     * True only while the current folder sits below another one; at the root back closes the
     * screen.
     */
    private boolean hasParentGroup() {
        return currentGroup != null && currentGroup.getParent() != null;
    }

    /**
     * Arguments must be set here; onCreateView reads select mode, limits, source, title, resource
     * and choice mode from them.
     */
    public static GroupSelectorFragment newInstance(Bundle args) {
        GroupSelectorFragment fragment = new GroupSelectorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * In mode 0 the topic lists are deduplicated first, then the button shows the total: 2 topics,
     * 1 folder and 3 groups give "Done(6)" enabled in blue, while nothing selected gives plain
     * "Done" disabled in grey. Mode 1 hides the button.
     */
    private void updateDoneButton() {
        if (selectMode == 0) {
            //计算选择的内容数量
            if (this.selectedTopics != null && this.selectedTopics.size() > 0) {
                // Deduplication replaces the list field with a new sorted list.
                this.selectedTopics = deduplicateTopics(this.selectedTopics);
            }
            if (this.selectedTopicFolders != null && this.selectedTopicFolders.size() > 0) {
                this.selectedTopicFolders = deduplicateFolders(this.selectedTopicFolders);
            }
            int selectedTotal = this.selectedTopics.size() + this.selectedTopicFolders.size() + this.selectedGroups.size();
            boolean topicItemsAreEmpty = this.selectedTopics.isEmpty() && this.selectedTopicFolders.isEmpty();
            if (this.selectedGroups.isEmpty() && topicItemsAreEmpty) { //空
                rightButton.setEnabled(false);
                rightButton.setText(getString(R.string.comment_done));
                rightButton.setTextColor(0xff999999);
            } else {
                rightButton.setEnabled(true);
                rightButton.setText(getString(R.string.comment_done) + "(" + selectedTotal + ")");
                rightButton.setTextColor(0xff0099ff);
            }
            rightButton.setVisibility(View.VISIBLE);
            if (selectionListener != null) selectionListener.onSelectionChanged(selectedGroups);
        } else if (selectMode == 1) {
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Any EmptyModel event posted on the default EventBus closes the host activity; registration
     * happens in onCreateView and is undone in onDestroy.
     */
    @Subscribe
    public void completeForward(EmptyModel event) {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search screen's selection replaces the local one and the launcher's copy is cleared;
        // a confirmed search finishes at once, otherwise the list and button are redrawn with the
        // new selection.
        if (requestCode == REQUEST_SEARCH_GROUP) {
            selectedGroups.clear();
            selectedGroups.addAll(GroupSelectorLauncher.getInstance().getSelectedGroups());
            GroupSelectorLauncher.getInstance().clearSelectedGroups();
            if (resultCode == Activity.RESULT_OK) {
                // 这样可以将选择结果回调回去
                finishWithSelection();
            } else {
                selectionChanged = true;
                groupAdapter.notifyDataSetChanged();
                updateDoneButton();
            }
        } else if (requestCode == REQUEST_FORWARD) {
            // Result OK from resource forwarding or the topic tree closes this screen with OK too;
            // result code 1 carries the topic tree's picks.
            if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else if (resultCode == 1) {
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        // A missing "selectGroup" list becomes an empty list, so the listener
                        // never receives null for it after this branch runs.
                        selectedGroupsFromResult = bundle.getParcelableArrayList("selectGroup");
                        if (selectedGroupsFromResult == null) {
                            selectedGroupsFromResult = new ArrayList<>();
                        }
                        ArrayList<Topic> tpcLst = bundle.getParcelableArrayList("selectTopicList");
                        ArrayList<TopicFolder> tpcFolderLst = bundle.getParcelableArrayList("selectTopicFolderList");
                        // Each topic list is replaced wholesale by the returned one; a missing or
                        // empty list clears the current picks.
                        if (tpcLst != null && tpcLst.size() > 0) {
                            if (selectedTopics != null && selectedTopics.size() > 0) {
                                selectedTopics.clear();
                            }
                            selectedTopics.addAll(tpcLst);
                        } else {
                            selectedTopics.clear();
                        }
                        if (tpcFolderLst != null && tpcFolderLst.size() > 0) {
                            if (selectedTopicFolders != null && selectedTopicFolders.size() > 0) {
                                selectedTopicFolders.clear();
                            }
                            selectedTopicFolders.addAll(tpcFolderLst);
                        } else {
                            selectedTopicFolders.clear();
                        }
                        updateDoneButton();
                    }
                }
            }
        }
    }

    /**
     * Returns 0 when no position is stored for the current folder, so a folder seen for the first
     * time opens at the top.
     */
    private int getSavedScrollPosition() {
        int position = 0;
        if (scrollPositions != null && currentGroup != null) {
            Integer positionInteger = scrollPositions.get(GroupUtils.groupIdToLong(currentGroup));
            if (positionInteger != null) {
                position = positionInteger;
            }
        }
        return position;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for GroupManager calls, the popup menu, toasts and the history thread, which run
        // outside the fragment's own lifecycle calls.
        this.hostActivity = activity;
        //初始化cache
        parcelableCache = ParcelableStack.getInstance();
        // Both caches are singletons shared across screens, so leftovers from an earlier selector
        // are dropped here.
        if (parcelableCache != null && parcelableCache.getSize() > 0) {
            parcelableCache.clear();
        }
        groupCache = LinkedStack.getInstance();
        if (groupCache != null && groupCache.getSize() > 0) {
            groupCache.clear();
        }
    }

    private boolean isForwardMode(){
        return fromMode == 1;
    }

    /**
     * Inside a subfolder back opens the parent, which forgets the child's scroll position and
     * restores the parent's; at the root the flag is cleared and the activity finishes. Both paths
     * return false.
     */
    @Override
    public boolean onBackPressed() {
        if (hasParentGroup()) {
            openParentGroup();
            return false;
        } else {
            selectionChanged = false;
            getActivity().finish();//上面是一级的时候返回
            return false;
        }
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    private void openParentGroup() {
        switchGroup(currentGroup.getParent(), true);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The left button behaves like back, the right button confirms, and the search header
        // hands the current selection to the launcher before opening search.
        if (viewId == R.id.btnLeft) {
            onBackPressed();
        } else if (viewId == R.id.btnRight) {
            finishWithSelection();
        } else if (v.equals(searchBarView)) {
            GroupSelectorLauncher.getInstance().setSelectedGroups(selectedGroups);
            Intent intent = new Intent(getActivity(), GroupSelectorSearchActivity.class);
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // Search always runs with from = 1 so it returns its selection through the launcher
            // and the activity result.
            bundle.putInt("from", 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_SEARCH_GROUP);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before the guest check, so a guest closing the screen is still unregistered
        // in onDestroy.
        EventBus.getDefault().register(this);
        if (AccountManager.getInstance().isGuest()) {
            getActivity().finish();
            return null;
        }

        Bundle args = getArguments();
        if (args != null) {
            selectMode = args.getInt(KEY_SELECT_MODE, 0);
            maxSelectCount = args.getInt("maxSelectCount", Integer.MAX_VALUE);
            fromMode = args.getInt("from", 0);
            title = args.getString("title", null);
            resource= args.getParcelable("resource");
            groupChoiceMode= args.getBoolean("group_choiceModel", false);
        }
        // Forward mode starts from the selection already stored in the launcher.
        if(isForwardMode()){
            selectedGroups.addAll(GroupSelectorLauncher.getInstance().getSelectedGroups());
        }
        // Set before the views exist so the scroll helpers have a folder; fetchGroups sets it
        // again once loading ends.
        currentGroup = GroupManager.getInstance(getActivity()).getRootGroup();//初始化当前目录
        View view = inflater.inflate(R.layout.fragment_group_selector2, container, false);
        initView(view);
        // In forward mode no group load starts here.
        if (!isForwardMode()) {
            fetchGroups();
        }
        return view;
    }

    /**
     * onStart hides the reload view and shows the overlay; on success the root is shown with its
     * scroll position reset, on failure the reload view retries this same call when tapped.
     */
    private void fetchGroups() {
        GroupManager.getInstance(getActivity()).loadGroups(getActivity(), new GroupManager.GroupLoadCallback() {
            @Override
            public void onComplete(boolean success, String message) {
                loadingTransparentView.setVisibility(View.GONE);

                if (success) {
                    currentGroup = GroupManager.getInstance(getActivity()).getRootGroup();
                    switchGroup(currentGroup, true);
                } else {
                    reloadView.setVisibility(View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            fetchGroups();
                        }
                    });
                }
            }

            @Override
            public void onStart() {
                reloadView.setVisibility(View.GONE);
                loadingTransparentView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 初始化view
     * @param view
     */
    private void initView(View view) {
        // Finds and sets up every view in a fixed order; updateDoneButton needs rightButton, so it
        // runs only after the button is found.
        toolbarView = view.findViewById(R.id.toolbar);
        if(isForwardMode()){//转发的时候不显示导航栏
            toolbarView.setVisibility(View.GONE);
        }
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        titleView = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        if (title != null) {
            titleView.setText(title);
        } else {
            if (fromMode == 2) {
                titleView.setText(getString(R.string.menu_group_list_transfer));
            } else {
                titleView.setText(getString(R.string.group_message_select));
            }
        }

        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        updateDoneButton();

        groupListView = (ListView) view.findViewById(R.id.lv_group);
        // The search header is added before setAdapter, as ListView requires on older Android
        // versions, and only outside forward mode.
        if (!isForwardMode()) {
            searchBarView = LayoutInflater.from(getActivity()).inflate(R.layout.search_bar_normal, null);
            searchBarView.setOnClickListener(this);
            groupListView.addHeaderView(searchBarView);
        }
        // The fragment edits groups itself and then calls notifyDataSetChanged to redraw.
        groupAdapter = new GroupSelectorAdapter(getActivity(), groups, GroupManager.getInstance(getActivity()));
        groupAdapter.setCallback(adapterCallback);
        groupAdapter.setShowCount(groupChoiceMode);
        groupListView.setOnItemClickListener(itemClickListener);
        groupListView.setAdapter(groupAdapter);
        loadingTransparentView = view.findViewById(com.gartetor.R.id.loading_transparent);
        loadingTransparentView.setVisibility(View.GONE);
        reloadView = view.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        promptView = (TextView) view.findViewById(R.id.tv_prompt_message);
        // Source 0 shows the empty folder text, every other source the no group found text.
        if (fromMode == 0) { //按来源显示提示信息
            promptView.setText(R.string.folder_empty_tip);
        } else {
            promptView.setText(R.string.find_group_nodata_tip);
        }
        promptView.setVisibility(View.GONE);
        loadingView = view.findViewById(com.gartetor.R.id.loading);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // When selectionChanged is true the launcher keeps its listener, so a selection made
        // through search can still be delivered.
        if (!selectionChanged) {
            GroupSelectorLauncher.getInstance().clearSelectListener();
        }
        super.onDestroy();
    }


    /**
     * Swaps the list to the folder's children and restores that folder's saved scroll position.
     * The position is reapplied only when it differs from the current first row: saved 0 while
     * showing row 12 resets the adapter and selects row 0.
     */
    private void showGroup(Group group) {
        final int firstScrollPosition = groupListView.getFirstVisiblePosition();
        this.currentGroup = group;
        // A folder without a child list gets an empty one, so addAll below never sees null.
        if (group.getList() == null) {
            group.setList(new ArrayList<Group>());
        }
        groups.clear();
        group.getList();
        groups.addAll(group.getList());

        groupAdapter.notifyDataSetChanged();
        // The prompt shows only when the folder has no children.
        if (groups.isEmpty()) {
            promptView.setVisibility(View.VISIBLE);
        } else {
            promptView.setVisibility(View.GONE);
        }
        int savedPostion = getSavedScrollPosition();
        if (savedPostion != firstScrollPosition) {
            groupListView.setAdapter(groupAdapter);
            groupListView.setSelection(savedPostion);
        }
    }

    /**
     * Opens the topic folder list for one group, passed as the "group" parcelable, without waiting
     * for a result.
     */
    private void openTopicFolderList(Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        Intent intent = new Intent(getContext(), FowordTopicFolderListActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * parent true means going up or reloading, so the folder being left forgets its position;
     * false means going down, so its position is saved first. A null group is ignored.
     */
    private void switchGroup(Group group, boolean parent) {
        if (group == null) {
            return;
        }
        if (parent) {
            clearScrollPosition();
        } else {
            saveScrollPosition();
        }
        showGroup(group);
    }

    /**
     * Stores the first visible row under the folder's id, converted by GroupUtils.groupIdToLong.
     */
    private void saveScrollPosition() {
        if (scrollPositions != null && currentGroup != null && groupListView != null) {
            scrollPositions.put(GroupUtils.groupIdToLong(currentGroup), groupListView.getFirstVisiblePosition());
        }
    }

    private void clearScrollPosition() {
        if (scrollPositions != null && currentGroup != null) {
            scrollPositions.remove(GroupUtils.groupIdToLong(currentGroup));
        }
    }

    /**
     * Asks GroupManager about the first selected group with the loading view shown; success offers
     * the topic or resource choice, failure or an error submits the selection directly.
     */
    private void checkAddDataFolderPermission() {
        GroupManager.getInstance(hostActivity).checkDataFolder(selectedGroups.get(0), new GroupManager.DataFolderCallback() {
            @Override
            public void onStart() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResult(boolean success) {
                if (success) {
                    showOptionsPopup();
                } else {
                    submitSelection();
                }
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                submitSelection();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The popup is anchored on the title view; choosing a topic submits, choosing a resource
     * forwards it.
     */
    private void showOptionsPopup() {
        GroupPopupMenu menu = new GroupPopupMenu(titleView, hostActivity);
        menu.setListener(new GroupPopupMenu.PopupListener() {
            @Override
            public void onTopicSelected() {
                submitSelection();
            }

            @Override
            public void onResourceSelected() {
                openResourceForward();
            }

            @Override
            public void onDismiss() {
                // Dismissing the popup drops the whole group selection and redraws the list and
                // button.
                selectedGroups.clear();
                groupAdapter.notifyDataSetChanged();
                updateDoneButton();
            }
        });
        menu.show();
    }

    /**
     * Acts only when exactly one group is selected; a missing resource shows a toast, otherwise
     * the forward result comes back under REQUEST_FORWARD.
     */
    private void openResourceForward() {
        if (selectedGroups.size() == 1) {
            Group group = selectedGroups.get(0);
            if (resource == null) {
                ToastUtils2.showText(hostActivity, "数据源出错!");
                return;
            }
            ResourceForwarder.forward(hostActivity, group, resource, REQUEST_FORWARD);
        }
    }
    /**
     * Forward mode stores the selection in the launcher, records the search keyword only when
     * confirmed, sets OK or CANCELED and finishes. Otherwise a source 2 forward of one supported
     * resource to a group that allows adding data folders goes through the permission check first.
     */
    public void finishSelection(boolean needConfirm) {
        if (isForwardMode()) {
            GroupSelectorLauncher.getInstance().setSelectedGroups(selectedGroups);
            if (needConfirm) {
                recordRecentGroup();
                getActivity().setResult(Activity.RESULT_OK);
            } else {
                getActivity().setResult(Activity.RESULT_CANCELED);
            }
            getActivity().finish();
        } else {
            // 资料库资源转发且当前圈子可添加数据时，先检查权限再决定是否弹窗选择
            if (fromMode == 2 && selectedGroups.size() == 1 && resource != null && ResourceChecker.getInstance().isSupported(resource)) {
                Group group = selectedGroups.get(0);
                // Only this flag value leads to the permission check; any other value submits
                // straight away.
                if (group.getGroupAuth().getAddDataFolder() == 1) {
                    checkAddDataFolderPermission();
                    return;
                }
            }
            submitSelection();
        }
    }

    private void finishWithSelection() {
        finishSelection(true);
    }


    /**
     * The listener gets a copy of selectedGroups and the deduplicated topic lists; the activity
     * finishes whether or not a listener is set.
     */
    private void submitSelection() {
        GroupSelectorLauncher.GroupSelectListener listener = GroupSelectorLauncher.getInstance().getSelectListener();
        if (listener != null) {
            List<Group> gtmp = new ArrayList<>();
            gtmp.addAll(selectedGroups);
            gtmp.isEmpty();

            //话题、话题文件夹去重
            if (this.selectedTopics != null && this.selectedTopics.size() > 0) {
                this.selectedTopics = deduplicateTopics(this.selectedTopics);
            }
            if (this.selectedTopicFolders != null && this.selectedTopicFolders.size() > 0) {
                this.selectedTopicFolders = deduplicateFolders(this.selectedTopicFolders);
            }
            listener.onTopicsSelected(gtmp, this.selectedTopics, this.selectedTopicFolders, this.selectedGroupsFromResult);
        }
        getActivity().finish();
    }


    /**
     * Skipped for a blank keyword. On a worker thread a type 2 history entry for the keyword gets
     * its count raised and time updated, or is inserted with count 1.
     */
    private void recordRecentGroup() {
        if (StringUtils3.isBlank(searchKeyword)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                SearchHistoryDao dao = SearchHistoryDao.getInstance(hostActivity.getApplicationContext());
                SearchHistoryItem item = dao.queryItem(2, searchKeyword);
                if (item != null) {
                    item.setCount(item.getCount() + 1);
                    item.setSearchTime(System.currentTimeMillis());
                    dao.update(item);
                    return;
                }
                item = new SearchHistoryItem();
                item.setCount(1);
                item.setSearchTime(System.currentTimeMillis());
                item.setKeyword(searchKeyword);
                item.setType(2);
                dao.insert(item);
            }
        }).start();
    }


    /**
     * @param group 组对象
     * @param view  当前点击的item View
     */
    private void onGroupSelected(Group group, View view) {
        if (selectedGroups.size() >= maxSelectCount) {
            ToastUtils2.showText(getActivity(), getString(R.string.group_list_select_count, maxSelectCount));
            return;
        } else if (selectedGroups.size() >= MAX_SELECT_COUNT) {
            ToastUtils2.showText(getActivity(), getString(R.string.group_list_select_count, MAX_SELECT_COUNT));
            return;
        }

        // Mode 1 adds the group and finishes straight away through finishWithSelection.
        if (selectMode == 1) {
            selectedGroups.add(group);
            //结束逻辑
            groupAdapter.notifyDataSetChanged();
            updateDoneButton();
            finishWithSelection();
        } else {
            GroupSelectorAdapter.GroupSelectorViewHolder holder = (GroupSelectorAdapter.GroupSelectorViewHolder) view.getTag();
            if (!groupChoiceMode) {//默认多选模式, 在圈子列表中直接选择圈子
                // Only the row's checkbox is flipped here; selectedGroups is not changed in this
                // branch.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            } else {//群组话题树选择模式. 进入圈子话题列表
                openGroupChoice(hostActivity, group);
            }
        }
    }

    /**
     * Opens the topic tree for one group with the current groups, topics and folders passed as
     * fixed lists; the casts hold because every assignment to these fields is an ArrayList. The
     * result returns under REQUEST_FORWARD.
     */
    private void openGroupChoice(Context context, Group group) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("group", group);
        bundle.putBoolean("group_choiceModel", groupChoiceMode);
        if (groupChoiceMode) {
            bundle.putParcelableArrayList("fixedGroupList", (ArrayList<Group>) selectedGroups);
            bundle.putParcelableArrayList("fixedTopicList", (ArrayList<Topic>) selectedTopics);
            bundle.putParcelableArrayList("fixedTopicFolderList", (ArrayList<TopicFolder>) selectedTopicFolders);
        }
        ActivityLauncher.startForResult(getActivity(), TopicRootListFragment.class, bundle, REQUEST_FORWARD);
    }
    /**
     * 话题去重
     *
     * @param list
     * @return
     */
    private List<Topic> deduplicateTopics(List<Topic> list) {
        Set<Topic> set = new TreeSet<Topic>(new Comparator<Topic>() {
            @Override
            public int compare(Topic topic1, Topic topic2) {
                return String.valueOf(topic1.getId()).compareTo(String.valueOf(topic2.getId()));
            }
        });
        set.addAll(list);
        return new ArrayList<Topic>(set);
    }
    /**
     * 文件夹去重
     *
     * @param list
     * @return
     */
    private List<TopicFolder> deduplicateFolders(List<TopicFolder> list) {
        Set<TopicFolder> set = new TreeSet<TopicFolder>(new Comparator<TopicFolder>() {
            @Override
            public int compare(TopicFolder folder1, TopicFolder folder2) {
                return String.valueOf(folder1.getId()).compareTo(String.valueOf(folder2.getId()));
            }
        });
        set.addAll(list);
        return new ArrayList<TopicFolder>(set);
    }


}
