/*
 * Lets the user browse their groups and pick groups (and, through member pages, persons) as
 * receivers, then hands the selection back to the calling activity as a result. A pull-to-refresh
 * drives loading: depending on mode, keyword and arguments, rows come from a remote view-model
 * query, the shared GroupManager cache, or a folder's child list passed in the arguments, and
 * always end up in visibleGroups, which backs the adapter. Selections live in selectedGroups and
 * selectedPersons. These lists are written back into the same arguments bundle before nested
 * folder, member, search or chat pages are started. Nested pages report back through
 * onActivityResult, where RESULT_SEARCH_DONE adopts their selection and RESULT_OK closes this page
 * too, so a confirm deep inside a chain unwinds every level.
 */
package app.course.select;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.CreateChatOrAddMemberActivity;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.widget.GroupFolder;
import com.elnoren.mobile.notify.ui.SelGroupSearchActivity;
import com.elnoren.mobile.notify.viewmodel.NoticeViewModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.to.TDataList;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.event.ChatRefreshEvent;
import app.base.lifecycle.ActivityLauncher;
import app.attachment.convert.GroupListener;
import app.attachment.convert.TopicCacheManager;
import app.net.Resource2;
import app.contacts.person.GroupMemberFragment;
import app.contacts.person.GroupPicker;
import app.datalist.ListRequestCodes;
import app.group.listing.GroupSelectorAdapter;
import app.list.BaseActionFragment;
import app.swipeback.view.ViewUtils;
import app.util2.CommonUtils2;
import app.common.util.StringUtils;
import app.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment that can show either the top-level group list or one folder's contents; startFolderPage
 * launches this same class again for a folder, so instances nest and exchange selections through
 * results.
 */
@NBSInstrumented
public class SelGroupReceiverFragment extends BaseActionFragment implements View.OnClickListener, GroupPicker.OnSelectListener {
    private static final int RESULT_CHOICE = 2;
    private static final int RESULT_CANCEL = 1;
    private final static int RESULT_SEARCH_DONE = 11;
    /**
     * Request codes that get results back: folder and member pages both use REQUEST_FOLDER, the
     * search page uses REQUEST_SEARCH, and both are handled identically in onActivityResult.
     */
    private static final int REQUEST_FOLDER = 5;
    private static final int REQUEST_SEARCH = 6;
    private static final int REQUEST_GROUP_INFO = 0x0000ff01;// 群详情
    private static final int REQUEST_CREATE_CHAT = 15;
    private static final int REQUEST_ONLY_PERSON = 17;
    private FragmentActivity activity;
    private LoaderManager loaderManager;

    /**
     * Child groups of the folder being shown, taken from the "groupList" argument; used only when
     * folderGroup is non-null.
     */
    ArrayList<Group> groupList = new ArrayList<>();
    private Group folderGroup;
    PullToRefreshAndLoadListView listView;
    NoDataTipView noDataTip;
    /**
     * Rows currently backing the adapter; every load path clears and refills this same list
     * instance, so the adapter never needs a new list.
     */
    ArrayList<Group> visibleGroups = new ArrayList<>();
    private View loadingView;
    private ImageView loadImage;
    GroupSelectorAdapter adapter;
    private NoticeViewModel noticeViewModel;
    /**
     * Search text; when non-blank, refresh filters the cached groups by name instead of showing
     * the full list.
     */
    private String keyword = "";
    private boolean supportsSearch = true;

    private View searchBar;
    private boolean choiceMode = false;
    private boolean showPersons;
    private boolean onlyChoicePerson = false;
    private int displayType;

    private Button leftButton;
    private Button rightButton;
    private View reloadView;
    private InputMethodManager inputMethodManager;

    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Groups already selected on entry; they cannot be toggled off and are subtracted from the
     * confirm-button count.
     */
    private ArrayList<Group> fixedGroups = new ArrayList<>();
    private ArrayList<Group> selectedGroups = new ArrayList<>();
    private TextView titleView;
    /**
     * Maximum number of selected groups; the default -1 disables the limit in
     * toggleGroupSelection.
     */
    private int maxSelectCount;
    private String maxSelectTips;
    /**
     * When equal to "contrast", selection keeps at most one group and tapping a group opens its
     * page instead of toggling it.
     */
    private String contrastFrom;
    /**
     * Id of a group to hide from the full list; folders are kept even if their id matches.
     */
    private String choiceGroupId = "";
    private TextView addMemberView;
    private View selectedMemberLayout;

    private int mode;
    private int entryType;
    private int maxPerson;
    private boolean onlyChoiceGroup = false;
    private NBSTraceUnit traceUnit;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the visibility change to the instrumentation session before the framework
        // handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, SelGroupReceiverFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        // Caches the host activity, which later toasts, intents and destroyed-checks use even from
        // asynchronous callbacks.
        inputMethodManager = (InputMethodManager) activity.getApplicationContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(SelGroupReceiverFragment.class.getName(), "com.elnoren.mobile.notify.ui.SelGroupReceiverFragment", container);
        // The search bar is inflated separately because it becomes a list header in setupAdapter,
        // not part of the fragment layout.
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        View layoutView = inflater.inflate(com.elnoren.mobile.R.layout.fragment_sel_groups_receiver, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(SelGroupReceiverFragment.class.getName(), "com.elnoren.mobile.notify.ui.SelGroupReceiverFragment");
        return layoutView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loaderManager = getLoaderManager();
        noticeViewModel = ViewModelProviders.of(this).get(NoticeViewModel.class);
        Bundle args = getArguments();

        // All state comes from the arguments bundle; the keys match those written by
        // startFolderPage, openGroupPage and the search launch, so nested instances start with the
        // parent's selection.
        choiceGroupId = args.getString("choiceGroupId", "");
        choiceMode = args.getBoolean("choiceModel", false);
        showPersons = args.getBoolean("choosePersonisShow", false);
        onlyChoicePerson = args.getBoolean("onlyChoicePerson", false);
        onlyChoiceGroup = args.getBoolean("onlyChoiceGroup", false);
        keyword = args.getString("kw");
        mode = args.getInt(ListRequestCodes.extraFrom);
        entryType = args.getInt(ListRequestCodes.extraEntryType);
        displayType = args.getInt(ListRequestCodes.extraDisplayType);
        // View-only mode overrides any choice-mode argument, so no selection or confirm button is
        // offered.
        if (mode == ListRequestCodes.fromViewOnly) {
            choiceMode = false;
        }

        ArrayList<ContactPersonInfo> personList = args.getParcelableArrayList("selectedItems");
        ArrayList<Group> selGroupList = args.getParcelableArrayList("selectedGroupItems");
        fixedGroups = args.getParcelableArrayList("fixedSelGroupItems");
        folderGroup = args.getParcelable("groupFolder");
        groupList = args.getParcelableArrayList("groupList");

        if (personList != null) {
            selectedPersons = personList;
        }
        // With no explicit fixed list, the incoming selection becomes the fixed set and is stored
        // back into the arguments, so nested pages built from the same bundle keep the same fixed
        // groups.
        if (selGroupList != null) {
            selectedGroups = selGroupList;
            if (fixedGroups == null) {
                fixedGroups = new ArrayList<>(selGroupList);
                args.putParcelableArrayList("fixedSelGroupItems", fixedGroups);
            }
        }
        // Guarantees fixedGroups is non-null afterwards, so later loops over it need no null
        // check.
        if (fixedGroups == null) {
            fixedGroups = new ArrayList<>();
            args.putParcelableArrayList("fixedSelGroupItems", fixedGroups);
        }
        maxSelectCount = args.getInt("selectmaxCount", -1);
        maxSelectTips = args.getString("selectmaxCountTips", "");
        contrastFrom = args.getString("contrastFrom", "");
        maxPerson = args.getInt("maxPerson", 0);
        String title = args.getString("title");


        // Views must exist before the title is set and before setupAdapter, which uses listView
        // and rightButton.
        initViews(view);

        // Title priority: explicit argument, then the choice-mode string resource, then a fixed
        // literal.
        if (!StringUtils.isBlank(title)) {
            titleView.setText(title);
        } else if (choiceMode) {
            titleView.setText(getString(R.string.pcenter_message_SelectGroup));
        } else {
            titleView.setText("小组");
        }
        // Creating the adapter also starts the first refresh, which triggers RefreshListener and
        // the first load.
        setupAdapter();

    }

    private void setupAdapter() {
        // The search bar becomes a header only when the base class has no search callback; with a
        // callback, searching goes through filterSuggestions instead.
        if (searchCallback == null) {
            listView.addHeaderView(searchBar);
        }
        // Persons-only display applies either through the argument flag or the person-only entry
        // type; onlyChoicePerson alone hides the confirm button.
        boolean onlyPerson = onlyChoicePerson;
        if (entryType == ListRequestCodes.entryOnlyPerson) {
            onlyPerson = true;
        }
        adapter = new GroupSelectorAdapter(activity, visibleGroups, GroupManager.getInstance(getActivity()), onlyPerson);
        adapter.setMode(displayType);
        adapter.setCallback(selectorCallback);
        // The onlyChoiceGroup flag is passed to the adapter's setShowCount.
        adapter.setShowCount(onlyChoiceGroup);
        listView.setAdapter(adapter);
        listView.startRefresh();

        if (onlyChoicePerson && rightButton != null) {
            rightButton.setVisibility(View.GONE);
        }

    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(com.elnoren.ocr.R.id.tvTitle);
        //没数据显示提示文字
        noDataTip = (NoDataTipView) ViewUtils.findView(view, R.id.vg_no_list_tip);
        noDataTip.setTipText(getString(R.string.has_no_data));
        noDataTip.init();

        listView = (PullToRefreshAndLoadListView) view.findViewById(com.elnoren.mobile.R.id.listView);
        listView.prepareLoadMore();
        // Every pull-to-refresh, including the one setupAdapter starts, goes through
        // RefreshListener to pick a data source.
        listView.setOnRefreshListener(new RefreshListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                Group group = (Group) parent.getItemAtPosition(position);
                // Header rows such as the search bar carry no Group, so taps on them are ignored.
                if (group == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                //小组列表中点击文件夹事件
                if (group.getIsFolder() == 1) {
                    // Folders open a nested instance of this fragment and also post a
                    // ChatRefreshEvent on the default bus.
                    startFolderPage(group);
                    EventBus.getDefault().post(new ChatRefreshEvent(SelGroupReceiverFragment.this.getContext()));
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // A tap toggles selection only in choice mode and when either group-only selection
                // is on, or persons may be chosen and the group is already selected; otherwise the
                // group's member page opens. Example: choice mode, both flags false, group
                // unselected, so the member page opens; if already selected, the tap deselects it.
                if (choiceMode && (onlyChoiceGroup || (!onlyChoicePerson && checkGroupSelected(group)))) {
                    // In contrast mode a tap that would toggle opens the member page instead.
                    if (contrastFrom.equals("contrast")) {
                        openGroupPage(group);
                    } else {
                        onSelectGroup(group);
                    }
                } else {
                    openGroupPage(group);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        loadingView = view.findViewById(com.elnoren.mobile.R.id.pbWait);
        loadingView.setVisibility(View.GONE);
        loadImage = (ImageView) view.findViewById(com.elnoren.mobile.R.id.ivLoad);
        loadImage.setOnClickListener(this);
        searchBar.setOnClickListener(this);

        selectedMemberLayout = view.findViewById(com.elnoren.mobile.R.id.rl_selected_member);
        selectedMemberLayout.setVisibility(View.GONE);
        addMemberView = (TextView) view.findViewById(com.elnoren.mobile.R.id.tv_add_member);
        addMemberView.setOnClickListener(this);

        rightButton = (Button) view.findViewById(com.elnoren.mobile.R.id.btnRight);
        leftButton = (Button) view.findViewById(com.elnoren.mobile.R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        reloadView = view.findViewById(com.elnoren.mobile.R.id.viewReload);
        reloadView.setOnClickListener(this);

        // When the base class reports a listener, the fragment's own top bar is hidden; loadData
        // also skips loading in that case.
        if (hasListener) {
            View top = view.findViewById(com.gartetor.R.id.top);
            top.setVisibility(View.GONE);
        }

        if (choiceMode) {
            rightButton.setVisibility(View.VISIBLE);
        }

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Group-detail results carry the updated group in an "args" bundle; join status 1 and a
        // non-blank bbsid trigger in-place row updates.
        if (requestCode == REQUEST_GROUP_INFO) {
            Bundle args = data.getBundleExtra("args");
            if (args != null) {
                Group group = args.getParcelable("groupInfo");
                if (group.getStatus_join() == 1) {
                    updateJoinStatus(group);
                }
                if (!StringUtils.isBlank(group.getBbsid()))
                    updateGroupName(group);
            }
        } else if (requestCode == REQUEST_FOLDER || requestCode == REQUEST_SEARCH) {
            // RESULT_SEARCH_DONE comes from a nested page's back press or search page: its
            // selection replaces this page's lists, then the rows and button count are redrawn.
            if (resultCode == RESULT_SEARCH_DONE) {
                if (data != null) {
                    ArrayList<ContactPersonInfo> personList = data.getParcelableArrayListExtra("selectedItems");
                    ArrayList<Group> groupList = data.getParcelableArrayListExtra("selectedGroupItems");
                    if (personList != null) {
                        selectedPersons.clear();
                        selectedPersons.addAll(personList);
                        // The incoming lists are emptied after their items are copied into this
                        // fragment's own lists.
                        personList.clear();
                    }
                    if (groupList != null) {
                        selectedGroups.clear();
                        selectedGroups.addAll(groupList);
                        groupList.clear();
                    }
                    adapter.notifyDataSetChanged();
                    refreshSelectCount();
                }
            } else if (resultCode == Activity.RESULT_OK) {
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        } else if (requestCode == REQUEST_CREATE_CHAT) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }

    }

    /**
     * Finds the visible row with the same bbsid and copies join status and member count, but only
     * when the status differs; it stops after the first match, and rows inside folders are not
     * searched.
     */
    private void updateJoinStatus(Group joinGroup) {
        for (Parcelable p : visibleGroups) {
            if (!(p instanceof Group)) {
                continue;
            }
            Group group = (Group) p;
            if (group.getBbsid().equals(joinGroup.getBbsid()) && group.getStatus_join() != joinGroup.getStatus_join()) {
                group.setStatus_join(joinGroup.getStatus_join());
                group.setMem_count(joinGroup.getMem_count());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Renames the first top-level row whose bbsid matches and whose name differs.
     */
    private void updateGroupName(Group newGroup) {
        for (Parcelable p : visibleGroups) {
            if (!(p instanceof Group)) {
                continue;
            }
            Group g = (Group) p;
            if (g.getBbsid().equals(newGroup.getBbsid()) && !g.getName().equals(newGroup.getName())) {
                g.setName(newGroup.getName());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered once the activity exists and unregistered in onDestroy, so join-status
        // changes elsewhere reach the visible rows for the fragment's whole lifetime.
        TopicCacheManager.getInstance().registerObserver(groupObserver);
    }

    private GroupListener groupObserver = new GroupListener() {
        @Override
        public void onGroupChanged(Group group) {
            updateJoinStatus(group);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(SelGroupReceiverFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(SelGroupReceiverFragment.class.getName());
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(SelGroupReceiverFragment.class.getName(), "com.elnoren.mobile.notify.ui.SelGroupReceiverFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(SelGroupReceiverFragment.class.getName(), "com.elnoren.mobile.notify.ui.SelGroupReceiverFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(SelGroupReceiverFragment.class.getName(), "com.elnoren.mobile.notify.ui.SelGroupReceiverFragment");
        super.onResume();
        // Redraws rows and the confirm-button count each time the page returns to the foreground;
        // the adapter is null only if the view was never built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        refreshSelectCount();
        NBSFragmentSession.fragmentSessionResumeEnd(SelGroupReceiverFragment.class.getName(), "com.elnoren.mobile.notify.ui.SelGroupReceiverFragment");

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(SelGroupReceiverFragment.class.getName(), this);
        super.onPause();
    }

    /**
     * Button count excludes pre-fixed groups. Example: 5 selected of which 2 were fixed on entry
     * gives 3.
     */
    private void refreshSelectCount() {

        if (fixedGroups != null && fixedGroups.size() > 0) {
            bindButtonAction(rightButton, selectedGroups.size() - fixedGroups.size());
        } else {
            bindButtonAction(rightButton, selectedGroups.size());
        }

    }

    /**
     * Groups are matched by id, not by object identity, since the same group can arrive as
     * different parcelled copies.
     */
    private boolean checkGroupSelected(Group group) {
        for (Group g : selectedGroups) {
            if (g.getId().equals(group.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters: fixed groups are ignored first, an existing selection is removed next, and
     * only then is the limit checked, so deselecting still works when the limit is reached.
     * Example: maxSelectCount 3 with 3 selected, tapping a fourth shows maxSelectTips and adds
     * nothing.
     */
    private void toggleGroupSelection(Group group) {
        for (Group g : fixedGroups) {
            if (g.getId().equals(group.getId())) {
                return;
            }
        }
        for (Group g : selectedGroups) {
            if (g.getId().equals(group.getId())) {
                // Returning right after the removal avoids continuing iteration over the list just
                // modified.
                selectedGroups.remove(g);
                return;
            }
        }
        if (maxSelectCount >= 0 && selectedGroups != null && selectedGroups.size() >= maxSelectCount) {
            ToastUtils.showText(activity, "" + maxSelectTips);
            return;
        }
        //判断从哪里选择小组
        if (contrastFrom.equals("contrast")) {
            if (selectedGroups != null && selectedGroups.size() > 0) {
                selectedGroups.clear();
            }
        }
        selectedGroups.add(group);
    }

    @Override
    public void onSelectGroup(Group group) {
        toggleGroupSelection(group);
        adapter.notifyDataSetChanged();
        refreshSelectCount();
    }

    private void showToastRes(@StringRes int msgRes) {
        // Toasts are shown only while attached, since getResources and getActivity need a host.
        if (this.isAdded()) {
            ToastUtils.showText(getActivity(), getResources().getString(msgRes));
        }
    }

    private void showToast(String msg) {
        if (this.isAdded()) {
            ToastUtils.showText(getActivity(), msg);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leftButton) {
            getActivity().onBackPressed();
        } else if (v.equals(reloadView)) {
            listView.startRefresh();
        } else if (v.equals(searchBar)) {
            Intent intent = new Intent(activity, SelGroupSearchActivity.class);
            // The search page gets the current selection, choice mode and combined count through
            // the shared arguments; groupFolder is removed before launching.
            Bundle args = getArguments();
            args.putParcelableArrayList("selectedGroupItems", selectedGroups);
            args.putParcelableArrayList("selectedItems", selectedPersons);
            args.putBoolean("choiceModel", choiceMode);
            if (onlyChoicePerson) {
                args.putBoolean("selectedListGroup", true);
            }
            args.putInt("selCount", selectedGroups.size() + selectedPersons.size());
            args.remove("groupFolder");
            intent.putExtras(args);
            startActivityForResult(intent, REQUEST_SEARCH);
            getActivity().overridePendingTransition(android.R.anim.fade_in, com.gartetor.R.anim.cx_empty);
        } else if (v == rightButton) {
            //发起群聊逻辑
            if (mode == ListRequestCodes.fromCreateChat) {
                createChat();
            } else {
                if (contrastFrom.equals("contrast")) {
                    // Contrast mode checks the single selected group's member count against
                    // maxPerson. Example: maxPerson 50 and a 60-member group shows the hint and
                    // keeps the page open; with nothing selected the count is 0 and the check
                    // passes.
                    int GroupSize = 0;
                    if (selectedGroups != null && selectedGroups.size() > 0) {
                        GroupSize = selectedGroups.get(0).getMem_count();
                    }

                    if (GroupSize > maxPerson) {

                        ToastUtils.showText(getActivity(), getResources().getString(R.string.pcenter_contents_contrasthint, maxPerson, "小组"));
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }

                }

                Intent data = new Intent();
                // Before returning, each selected group's name is refreshed from the matching
                // visible row, looking inside folder children for entries that are not plain Group
                // instances, so renames seen in this list are reflected in the result.
                if (selectedGroups != null && visibleGroups != null) {
                    for (Group selGroup : selectedGroups) {
                        for (Parcelable p : visibleGroups) {
                            if (p instanceof Group) {
                                Group group = (Group) p;
                                if (selGroup.getId().equals(group.getId())) {
                                    selGroup.setName(group.getName());
                                    break;
                                }
                            } else {
                                GroupFolder folder = (GroupFolder) p;
                                List<Group> cases = folder.getList();
                                if (cases != null) {
                                    for (Group g : cases) {
                                        if (selGroup.getId().equals(g.getId())) {
                                            selGroup.setName(g.getName());
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                data.putParcelableArrayListExtra("selectedGroupItems", selectedGroups);//加入小组选择的数据
                data.putParcelableArrayListExtra("selectedItems", selectedPersons);//加入成员选择的数据
                // Finishing with RESULT_OK makes any parent instance of this fragment forward the
                // same data and finish too.
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }

        }
        NBSActionInstrumentation.onClickEventExit();

    }

    class RefreshListener implements PullToRefreshListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            // Refresh can fire after the host is gone, so destroyed or detached fragments skip
            // loading.
            if (CommonUtils2.isActivityDestroyed(getActivity())) {
                return;
            }
            if (!SelGroupReceiverFragment.this.isAdded()) {
                return;
            }
            //群通知选择小组界面处理逻辑
            if (!AccountManager.getInstance().getCurrentAccount().getFid().equals("1385") && mode == ListRequestCodes.fromGroupNotice) {
                loadRemoteGroups();
            } else {
                loadData();
            }

        }
    }


    /**
     * Source order: a non-blank keyword filters cached groups; a listener means nothing is loaded
     * here; a folder shows its passed-in children; otherwise all groups are loaded.
     */
    private void loadData() {

        if (!StringUtils.isBlank(keyword)) {
            loadGroupsFromManager();
            return;
        }
        if (hasListener) {
            return;
        }
        if (folderGroup != null) {
            showLocalGroups();
        } else {
            loadAllGroups();
        }
    }

    /**
     * Shows the folder's child list without any request and completes the refresh at once; an
     * empty folder shows the folder-specific empty tip.
     */
    private void showLocalGroups() {
        if (visibleGroups != null && visibleGroups.size() > 0) {
            visibleGroups.clear();
        }
        if (groupList != null) {
            visibleGroups.addAll(groupList);
        }
        adapter.notifyDataSetChanged();
        listView.onRefreshComplete();
        if (visibleGroups.isEmpty()) {
            noDataTip.setTipText(getString(R.string.subjectfolder_no_data));
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Asks GroupManager to load all groups; the result is read back from the manager in onLoaded
     * rather than passed into the callback.
     */
    private void loadAllGroups() {
        GroupManager.getInstance(getActivity()).loadGroups(getActivity(), new GroupManager.LoadCallback() {
            @Override
            public void onStart() {
                reloadView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoaded(boolean status, String errorMsg) {
                loadingView.setVisibility(View.GONE);
                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                if (status) {
                    List<Group> group = GroupManager.getInstance(getActivity()).getGroups();
                    if (visibleGroups != null && visibleGroups.size() > 0) {
                        visibleGroups.clear();
                    }
                    //查找的小组不显示当前所在的小组
                    if (group != null && group.size() > 0) {

                        // When choiceGroupId is set, the group with that id is excluded while
                        // folders always stay, even one whose id matches.
                        if (!TextUtils.isEmpty(choiceGroupId)) {
                            for (int i = 0; i < group.size(); i++) {
                                String groupId = group.get(i).getId();
                                if (group.get(i).getIsFolder() == 1) {
                                    visibleGroups.add(group.get(i));
                                } else if (!groupId.equals(choiceGroupId)) {
                                    visibleGroups.add(group.get(i));
                                }
                            }

                        } else {
                            visibleGroups.addAll(group);
                        }
                    }


                    if (visibleGroups.isEmpty()) {
                        noDataTip.setVisibility(View.VISIBLE);
                        // Load-more footer changes are delayed 500 ms after the list update.
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.hideLoadMore();
                            }
                        }, 500);
                    } else {
                        noDataTip.setVisibility(View.GONE);
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setLoadMoreResult(true, null);
                            }
                        }, 500);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    reloadView.setVisibility(View.VISIBLE);
                    String content = errorMsg;
                    // A failure with no message falls back to a fixed text so a toast is always
                    // shown.
                    if (TextUtils.isEmpty(content)) {
                        content = "数据加载失败";
                    }
                    ToastUtils.showText(activity, content);
                }
            }

        });
    }


    /**
     * Uses the manager's cached groups when there are any and loads them only when the cache is
     * empty, so repeated keyword changes filter locally.
     */
    private void loadGroupsFromManager() {
        List<Group> group = GroupManager.getInstance(getActivity()).getGroups();
        if (group != null && group.size() > 0) {
            filterGroups(group);
            return;
        } else {
            GroupManager.getInstance(getActivity()).loadGroups(getActivity(), new GroupManager.LoadCallback() {
                @Override
                public void onStart() {
                    reloadView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoaded(boolean status, String errorMsg) {
                    loadingView.setVisibility(View.GONE);
                    if (listView.isRefreshing()) {
                        listView.onRefreshComplete();
                    }
                    if (status) {
                        List<Group> group = GroupManager.getInstance(getActivity()).getGroups();
                        filterGroups(group);
                    }
                }
            });
        }
    }


    private void loadRemoteGroups() {
        loadingView.setVisibility(View.VISIBLE);
        // The query returns LiveData observed with this fragment as lifecycle owner, so updates
        // stop once the fragment is destroyed.
        noticeViewModel.fetchGroups(100, 0, keyword, 1, 20)
                .observe(this, new Observer<Resource2<TDataList<Group>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TDataList<Group>> resource) {
                        // Only success and error states are handled; any other resource state
                        // leaves the loading view as it is.
                        if (resource.isSuccess()) {
                            if (CommonUtils2.isActivityDestroyed(activity)) {
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                            TDataList<Group> result = resource.data;
                            if (result == null) {
                                return;
                            }
                            // A result code of 1 takes the data path; any other code shows the
                            // reload view and the server message, or a fixed fallback when it is
                            // empty.
                            if (result.getResult() == 1) {
                                List<Group> group = result.getData().getList();

                                visibleGroups.clear();
                                if (group != null)
                                    visibleGroups.addAll(group);

                                if (visibleGroups.isEmpty()) {
                                    noDataTip.setVisibility(View.VISIBLE);
                                    listView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.hideLoadMore();
                                        }
                                    }, 500);
                                } else {
                                    noDataTip.setVisibility(View.GONE);
                                    listView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listView.setLoadMoreResult(true, null);
                                        }
                                    }, 500);

                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                reloadView.setVisibility(View.VISIBLE);
                                String msg = result.getErrorMsg();
                                if (StringUtils.isEmpty(msg)) msg = "数据加载失败";
                                ToastUtils.showText(activity, msg);
                            }

                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            if (listView.isRefreshing()) {
                                listView.onRefreshComplete();
                            }
                            if (resource.error != null) {
                                ToastUtils.showText(activity, resource.error.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Keeps groups whose name contains the keyword as a case-sensitive substring. Example: keyword
     * "art" keeps "Art Club"? no, only "Smart" or "art"; a blank keyword returns without changing
     * anything.
     */
    private void filterGroups(List<Group> group) {
        if (StringUtils.isBlank(keyword))
            return;
        ArrayList<Group> tempGroup = new ArrayList<>();
        if (tempGroup.size() > 0) {
            tempGroup.clear();
        }
        /*拷贝全部小组数据*/
        tempGroup.addAll(group);
        /*清空当前需要显示的数据*/
        if (visibleGroups != null && visibleGroups.size() > 0) {
            visibleGroups.clear();
        }
        // With an empty input list, the visible rows, refresh state and empty tip are left
        // untouched.
        if (tempGroup.size() > 0) {
            /*根据搜索条件添加*/
            for (Group group2 : tempGroup) {
                if (group2.getName().contains(keyword)) {
                    visibleGroups.add(group2);
                }
            }
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
            if (visibleGroups.isEmpty()) {
                noDataTip.setTipText(getString(com.gartetor.R.string.common_no_search_result));
                noDataTip.setVisibility(View.VISIBLE);
            } else {
                noDataTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void filterSuggestions(String suggestions) {
        super.filterSuggestions(suggestions);
        this.keyword = suggestions;
        loadGroupsFromManager();
    }

    public boolean supportsSearchInput() {
        return supportsSearch;
    }


    @Override
    public void showSearchHistory() {
        super.showSearchHistory();
        //跳转逻辑处理
        if (mode == ListRequestCodes.fromCreateChat) {
            createChat();
        } else {
            Intent data = new Intent();
            if (selectedGroups != null && visibleGroups != null) {
                for (Group selGroup : selectedGroups) {
                    for (Parcelable p : visibleGroups) {
                        if (p instanceof Group) {
                            Group group = (Group) p;
                            if (selGroup.getId().equals(group.getId())) {
                                selGroup.setName(group.getName());
                                break;
                            }
                        } else {
                            GroupFolder folder = (GroupFolder) p;
                            List<Group> cases = folder.getList();
                            if (cases != null) {
                                for (Group g : cases) {
                                    if (selGroup.getId().equals(g.getId())) {
                                        selGroup.setName(g.getName());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            data.putParcelableArrayListExtra("selectedGroupItems", selectedGroups);//加入小组选择的数据
            data.putParcelableArrayListExtra("selectedItems", selectedPersons);//加入成员选择的数据
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TopicCacheManager.getInstance().unregisterObserver(groupObserver);
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        Bundle args = getArguments();

        intent.putExtras(args);
        activity.setResult(RESULT_SEARCH_DONE, intent);
        activity.finish();
        return true;
    }

    private void startFolderPage(Group group) {
        // The folder page reuses this fragment's arguments with folder, children, selection and
        // title overwritten; the keyword is removed so the folder opens unfiltered.
        Bundle args = getArguments();
        args.putParcelable("groupFolder", group);
        // Children are copied into a new ArrayList because the bundle needs an ArrayList of
        // Parcelables.
        ArrayList<Group> groupList = new ArrayList<>(group.getList());
        args.putParcelableArrayList("groupList", groupList);

        args.putParcelableArrayList("selectedItems", selectedPersons);//加入选择的数据
        args.putParcelableArrayList("selectedGroupItems", selectedGroups);//加入小组选择的数据
        args.putString("title", group.getName());
        args.remove("kw");
        ActivityLauncher.startForResult(this, SelGroupReceiverFragment.class, args, REQUEST_FOLDER);
    }

    private void openGroupPage(Group group) {
        // Member page gets the group and current selection; its result returns under
        // REQUEST_FOLDER and is handled like a folder result.
        Bundle args = getArguments();
        args.putString("groupId", group.getId());
        args.putParcelable("group", group);
        args.putString("groupTitle", group.getName());
        args.putString("contrastFrom", contrastFrom);

        // Single-choice entry forces choice mode on the member page even when this page is not in
        // choice mode.
        if (entryType == ListRequestCodes.entrySingleChoice) {
            args.putBoolean("choiceModel", true);
        } else {
            args.putBoolean("choiceModel", choiceMode);//是否支持选择模式
        }
        args.putBoolean("choosePersonisShow", showPersons);

        args.putParcelableArrayList("selectedItems", selectedPersons);//加入选择的数据
        args.putParcelableArrayList("selectedGroupItems", selectedGroups);//加入小组选择的数据
        args.remove("kw");
        ActivityLauncher.startForResult(this, GroupMemberFragment.class, args, REQUEST_FOLDER);
    }

    //创建群聊
    private void createChat() {
        final SelPersonInfo data = new SelPersonInfo();
        data.list_person.addAll(selectedPersons);
        data.list_group.addAll(selectedGroups);

        // Chat creation needs at least one person or group; with SelPersonInfo reporting size 0
        // only a toast is shown.
        if (data.getSize() == 0) {
            ToastUtils.showText(getActivity(), "请选择联系人");
            return;
        }
        Intent intent = new Intent(activity, CreateChatOrAddMemberActivity.class);
        Bundle args = getArguments();
        // The chosen persons and groups travel to the chat page inside the shared arguments bundle
        // under "selPersonInfo".
        args.putParcelable("selPersonInfo", data);
        intent.putExtras(args);
        startActivityForResult(intent, REQUEST_CREATE_CHAT);
    }

    //小组选择回调
    private GroupSelectorAdapter.GroupSelectorCallback selectorCallback = new GroupSelectorAdapter.GroupSelectorCallback() {
        @Override
        public int getSelectedCount() {
            // Returns 1 when not in choice mode and 0 when in it.
            return !choiceMode ? 1 : 0;
        }

        @Override
        public boolean isSelected(Group group) {
            if (selectedGroups == null) {
                return false;
            }
            for (int i = 0; i < selectedGroups.size(); i++) {
                // Selection is matched by id via StringUtils.isEqual, then by list equality as a
                // fallback.
                if (StringUtils.isEqual(selectedGroups.get(i).getId(), group.getId())) {
                    return true;
                }
            }
            return selectedGroups.contains(group);
        }

        @Override
        public void setSelected(Group group, boolean isDefaultClick) {
            onSelectGroup(group);
        }

        @Override
        public void onFolderClick(Group group) {

        }

        @Override
        public boolean isChecked(Group group) {
            if (fixedGroups == null && fixedGroups.isEmpty()) {
                return false;
            }
            for (int i = 0; i < fixedGroups.size(); i++) {
                Group fixedGroup = fixedGroups.get(i);
                if (group != null) {
                    if (StringUtils.isEqual(fixedGroup.getId(), group.getId())) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean canEnterFolder(Group group) {
            // Always false for this screen.
            return false;
        }
    };
}
