package app.contacts.person;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.elnoren.study.contacts.ui.ContactPersonSearchActivity;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList2;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import app.cache.store.Logger2;
import app.base.BackHandler;
import app.base.BaseFragment;
import app.contacts.ButtonHolder;
import app.contacts.ContactManager;
import app.contacts.cache.DataCache;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.dao.PersonsDeptsDao;
import app.contacts.load.ChatCallback;
import app.contacts.load.ContactActionListener;
import app.contacts.load.UnitDeptCountManager;
import app.contacts.selection.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import app.image3.PreferenceUtils;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.window.controller.ServiceHub;
import app.util.task.TaskHandle;
import app.util.text.StringUtils2;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackHandler, android.view.View.OnClickListener, ContactsListAdapter.ContactsActionListener, SearchBaseView, ContactActionListener {

    public static final int MAX_ROWS = 5;
    /**
     * Static, so the restored selection is shared by every instance of this fragment and survives
     * across screens until it is replaced from ContactSelectionHolder.
     */
    public static ArrayList<ContactPersonInfo> savedSelectedPersons = new ArrayList<ContactPersonInfo>();
    public static int deptCounter = 0;
    public static boolean multiSelectMode = false;
    /**
     * Static flag raised in onResume when a department or person was saved elsewhere; shared by
     * all instances.
     */
    public static boolean addDeptPending = false;
    public int showSelfItem;
    public int currentUid;
    public int showTagCount;
    public int deptLevel;
    public int chooseChatGroup;
    public int choosePerson;
    public Button addButton;
    public int fromAddGroupMemberMode;
    public Button secondaryButton;
    public int showJoinTeam;
    public Button actionButton;
    public View deptChangeView;
    public ContactManager contactManager;
    public ContactsListAdapter adapter;
    public int fromNoticeReceiver;
    public String addMemberFrom;
    public ChatCallback dataLoader;
    public FragmentActivity activity;
    public boolean classChatEnabled;
    public SearchCallback contactsCallback;
    public int fromCourseAddMember;
    public LoaderManager loaderManager;
    public PersonsDeptsDao contactDao;
    public ContactsPersonList personList;
    public CheckBox checkBox;
    public BuildDeptViewModel deptViewModel;
    public View loadingView;
    public ProgressBar progressBar;
    public ImageView reloadImage;
    public ContactsDepartmentInfo currentDept;
    public DataCache<ContactsDepartmentInfo> contrastSelector;
    public String deptId;
    public boolean choiceMode;
    public int maxSelectCount;
    public String maxSelectHint;
    public int maxCount;
    public ContactAllViewModel contactViewModel;
    public LiveData<TMsg<String>> resultLiveData;
    public LiveData<TMsgList2<ListContactsDepartmentInfo>> deptListLiveData;
    public View footerView;
    public ContactsDepartmentDao deptRepository;
    public TaskHandle task;
    public ContactPersonInfoDao api;
    public int fragmentType;
    public ArrayList<CommonReceiver> receivers;
    public int contactType;
    public int showAdminDept;
    public int constructGroup;
    public ArrayList<ContactPersonInfo> selectedPersonList = new ArrayList<ContactPersonInfo>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<ContactsDepartmentInfo>();
    public ArrayList<ContactsDepartmentInfo> contrastDepts = new ArrayList<ContactsDepartmentInfo>();
    public boolean showDeptList = false;
    public boolean onlyChoicePerson = false;
    public int chatSign = 0;
    public boolean loaded = false;
    /**
     * Load mode passed to loadData; refresh and resume logic treat 1, 2 and 3 differently (2 and 3
     * force hasMore, 1 and 3 reload after a save).
     */
    public int pageIndex3 = 1;
    public boolean showAvatarBelow = false;
    public int checkedCount = 0;
    public boolean alreadyLoadFriend = false;
    public boolean hasMore = false;
    public boolean refresh = false;
    public boolean deptMenu = false;
    public String topTitle = "";
    public String addressBookFid = "";
    public int fromNote = 0;
    public int deptState = 0;
    public int fromType = 0;
    public int newJsp = 0;
    public int addGroupNewMember = 0;
    public String queryText = "";
    public int creatorId = 0;
    public boolean reloadPersons = false;
    public String fullName = "";
    public int userCount = 0;
    public String deptFlag = "";
    public boolean needTitleUpdate = false;
    public boolean needRefreshView = true;
    public String lastQuery = "";
    public String deptKey = "";
    public boolean fromConference = false;
    public String searchKeyword2 = "";
    public ContactPersonInfo selectedPerson = null;
    public int fromCustomized = 0;
    public String serviceId = "";
    public int showSelectAll = 0;
    public List<ContactPersonInfo> deptPersons = null;
    public int personCount = 0;
    public boolean hasChildDept = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forces the pre-Java-7 merge sort so comparators that break the compare contract are
        // tolerated instead of throwing during later list sorts; it is a process-wide setting, so
        // it affects every Arrays/Collections sort in the app from here on.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        // Prefix for per-account preference keys; onClick appends addressBookFid and "_flag", so
        // each account and address book keeps its own flag value.
        this.lastQuery = AccountManager.getInstance().getCurrentAccount().getPuid() + "_";
        this.selectedPerson = null;
        this.loaderManager = activity.getSupportLoaderManager();
        this.contactManager = ContactManager.getInstance(activity);
        this.dataLoader = new ChatCallback(activity);
        this.adapter = new ContactsListAdapter(activity);
        this.adapter.setContactsProvider(this.dataLoader);

        // addButton must be set before the click listener at the end of this method is attached;
        // in choice mode it comes from the host activity when it provides one, otherwise the
        // fragment's own action button is reused.
        if (choiceMode) {
            if (activity instanceof ButtonHolder) {
                addButton = ((ButtonHolder) activity).getButton();
                addButton.setBackgroundColor(0);
                addButton.setVisibility(0);
            } else {
                addButton = actionButton;
            }

            if ("contrast".equals(searchKeyword2)) {
                this.setActionButtonVisible(false);
            } else {
                this.setActionButtonVisible(true);
            }
        }

        // These request codes never show the action button, even in choice mode, so this check
        // must run after the choice-mode block above.
        if (fragmentType == ListRequestCodes.requestCode5 || fragmentType == ListRequestCodes.requestCode11 || fragmentType == ListRequestCodes.requestCode6) {
            this.setActionButtonVisible(false);
        }

        if (!this.choiceMode) {
            this.setActionButtonVisible(false);
        }

        this.deptRepository = ContactsDepartmentDao.getInstance(activity);
        this.api = ContactPersonInfoDao.getInstance(activity);
        this.contactDao = PersonsDeptsDao.getInstance(activity);

        // getArguments() is dereferenced without a null check here, so this fragment must always
        // be created with arguments.
        Bundle bundle = getArguments();
        this.currentDept = (ContactsDepartmentInfo) bundle.getParcelable("dept");
        this.userCount = bundle.getInt("usercount", 0);
        deptId = bundle.getString("kw", "");
        this.showDeptList = bundle.getBoolean("showDeptList", false);
        this.refresh = bundle.getBoolean("refresh", false);
        deptMenu = bundle.getBoolean("deptMenu", false);
        topTitle = bundle.getString("topTitle", "");
        addressBookFid = bundle.getString("fid_mu", "");
        fromNote = bundle.getInt("fromNote", 0);
        deptState = bundle.getInt("fromNotice", 0);
        fromNoticeReceiver = bundle.getInt("fromNoticeReceiver", 0);
        fromType = bundle.getInt("fromType", 0);
        newJsp = bundle.getInt("NEWJSP", 0);
        queryText = bundle.getString("searchDeptID_", "");
        // serviceId was already read from the arguments in onViewCreated, which runs before
        // onActivityCreated, so the logged value is the final one.
        Logger2.getLogger().getDefault().i("ContactPersonFragment", "onActivityCreated serviceId = " + serviceId);
        deptKey = bundle.getString("ppath", "");
        creatorId = bundle.getInt("creatorid", 0);
        hasChildDept = bundle.getBoolean("hasChildDept", false);
        fullName = bundle.getString("fullName", "");
        addGroupNewMember = bundle.getInt("AddGroupNewMember2Activity", 0);
        fromCourseAddMember = bundle.getInt("fromCourseAddMember");
        classChatEnabled = bundle.getBoolean("classChat", false);

        // Adapter configuration below depends on fields filled from the arguments in onViewCreated
        // and above, so it must come after both.
        this.initAndLoad();
        adapter.setSelfId(creatorId);
        if (choiceMode) {
            adapter.setMultiSelect(true);
        } else {
            adapter.setMultiSelect(false);
        }

        adapter.setCheckedHidden(onlyChoicePerson);
        adapter.setViewType(fragmentType);
        adapter.setDisplayMode(fromNote);
        adapter.setListMode(contactType);
        adapter.setSelectedPersons(selectedPersonList);
        adapter.setSelectedDepts(selectedDepts);
        adapter.setDisabledDepts(contrastDepts);
        // checkedCount here holds the "newTeamDept" argument, not a count of checked rows.
        adapter.setContactType(checkedCount);
        adapter.setAccessLevel(addGroupNewMember);
        adapter.setSelectType(deptState);
        adapter.setLimitSelect(hasChildDept);
        adapter.setViewMode(searchKeyword2);
        adapter.setPickerType(fromCustomized);
        adapter.setPickMode(fromAddGroupMemberMode);
        // Persons chosen on an earlier screen are shown disabled so they cannot be picked twice;
        // when nothing was stored, an empty list replaces the old static one so stale entries do
        // not carry over.
        if (choiceMode) {// recover last selected persons
            ArrayList<ContactPersonInfo> restoredPersons = ContactSelectionHolder.load(true);
            if (restoredPersons != null) {
                ContactPersonFragment.savedSelectedPersons = restoredPersons;
            } else
                ContactPersonFragment.savedSelectedPersons = new ArrayList<ContactPersonInfo>();
            adapter.setDisabledPersons(ContactPersonFragment.savedSelectedPersons);
        }
        personList.setOnSelectedItemUpdateListener(new ContactsPersonList.OnSelectedItemUpdateListener() {
            @Override
            public void onUpdate(List<ContactPersonInfo> selectedPersons) {
                ContactPersonFragment.this.updateSelectedCount();
            }
        });
        // Swipe is enabled in choice mode and for requestCode6, which keeps its swipe actions even
        // though its action button is hidden.
        if (choiceMode || fragmentType == ListRequestCodes.requestCode6) {
            personList.setSwipeMode(SwipeExpandableListView.MODE_SWIPE);
        } else {
            personList.setSwipeMode(SwipeExpandableListView.MODE_NORMAL);
        }


        refreshPersonList();
        personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger2.getLogger().getDefault().i("ContactPersonFragment", "mListView onRefresh");
                clearDeptSelection();
                // While data is loading, the pull-to-refresh is closed after 500 ms without
                // starting a second load.
                if (ContactPersonFragment.isLoadingData(ContactPersonFragment.this)) {
                    ContactPersonFragment.getHandler(ContactPersonFragment.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            personList.onRefreshComplete();
                        }
                    }, 500L);
                    return;
                }
                // A contact sync in progress also cancels the refresh, closing the indicator after
                // 1 s; the next refresh after the sync will reload.
                if (ContactManager.syncing) {
                    ContactPersonFragment.getHandler(ContactPersonFragment.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            personList.onRefreshComplete();
                        }
                    }, 1000L);
                    return;
                }
                // Clearing the saved flags stops onResume from starting a second reload for the
                // same change.
                BuildNewDeptActivity.deptSaved = false;
                BuildPersonActivity.personSaved = false;
                ContactPersonFragment.setNeedRefresh(ContactPersonFragment.this, true);
                if (contactType != ListRequestCodes.requestCode20) {
                    ContactPersonFragment.getEmptyView(ContactPersonFragment.this).setVisibility(android.view.View.GONE);
                }
                // Modes 2 and 3 page their data, so hasMore is reset to let paging start again
                // from the first page.
                if (pageIndex3 == 2 || pageIndex3 == 3) {
                    Logger2.getLogger().getDefault().i("ContactPersonFragment", "mListView onRefresh isNetworkData = true");
                    hasMore = true;
                }
                loadData(pageIndex3);
            }
        });

        personList.setOpenLongClickMod(true);

        // A uid that is not a number becomes -1, which never matches a creator id, so the
        // avatar-below layout stays off.
        try {
            currentUid = Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            currentUid = -1;
        }
        // The avatar-below layout is only for a custom department (custom == 1) created by the
        // current user.
        if (currentDept != null && currentDept.getCustom() == 1 && currentDept.getCreatorid() == currentUid) {
            showAvatarBelow = true;
        } else {
            showAvatarBelow = false;
        }


        this.updateViews();
        personList.setAdapter(adapter);
        adapter.setActionListener(this);

        // requestCode20 and the department menu never show the department-change bar; otherwise it
        // is hidden only when the check passes, an address book fid is set and a search callback
        // exists.
        if (contactType == ListRequestCodes.requestCode20 || deptMenu) {
            deptChangeView.setVisibility(android.view.View.GONE);
        } else {
            if (StringUtils2.isEnabled(activity)) {
                if (!TextUtils.isEmpty(addressBookFid) && contactsCallback != null) {
                    deptChangeView.setVisibility(android.view.View.GONE);
                }
            }
        }

        updateContactBox();
        updatePersonList();
        if (choiceMode) {
            addButton.setBackgroundColor(0);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    ContactPersonFragment.submitSelection(ContactPersonFragment.this);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            setGroupVisible(true);
        }
        personList.setHasMoreData(false);
        personList.resetFooter();
        // Only mode 1 listens for unit department count changes; onDestroy removes the listener in
        // every mode, which is harmless when none was added.
        if (pageIndex3 == 1) {
            UnitDeptCountManager.getInstance(activity).addListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests 1 and 2 come back from the search screen. Result 11 returns the selection
        // edited there; -1 ends the whole picker and passes the result on to our caller.
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == 11 && data != null) {//back to main menu
                ArrayList selected_persons = data.getParcelableArrayListExtra("selectedItems");
                ArrayList selected_depts = data.getParcelableArrayListExtra("selectedDeptItems");
                if (null != selected_persons) {
                    this.selectedPersonList.clear();
                    this.selectedPersonList.addAll(selected_persons);
                    // The returned lists are emptied after copying so that only this fragment's
                    // lists hold the selection.
                    selected_persons.clear();
                }
                if (null != selected_depts) {
                    this.selectedDepts.clear();
                    this.selectedDepts.addAll(selected_depts);
                    selected_depts.clear();
                }
                this.adapter.notifyDataSetChanged();
                this.updateSelectedCount();
                return;
            }
            if (resultCode == -1) {
                activity.setResult(-1, data);
                activity.overridePendingTransition(0, 0);
                activity.finish();
                return;
            }
        } else if (requestCode == 3) {
            if (resultCode == -1) {
                personList.refresh();
            }
        } else if (requestCode == 5) {
            if (resultCode == -1) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", selectedPersonList);
                intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                activity.setResult(-1, intent);
                activity.finish();
            }
        } else {
            // 65281 is handed on to the attachment factory; 65283 reloads in the mode matching the
            // current department: 3 for custom, 2 for others, 4 when a search callback is set.
            if(requestCode == 65281 && resultCode == -1){
                ServiceHub.getAttachmentFactory().onActivityResult(requestCode, resultCode, data);
            }
            if(requestCode == 65283 && resultCode == -1){
                // With no current department there is no mode to choose, so the whole list is
                // refreshed.
                if (currentDept == null) {
                    refreshList();
                    return;
                }

                if (contactsCallback == null) {
                    if (currentDept.getCustom() == 1)
                        loadData(3);
                    else
                        loadData(2);

                } else {
                    loadData(4);
                }

            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        MobclickAgent.onEvent(this.activity, "getIntoContacts");
        this.deptViewModel = ViewModelProviders.of(this).get(BuildDeptViewModel.class);

        this.contrastSelector = DataCache.getInstance();
        this.contactViewModel = ViewModelProviders.of(this).get(ContactAllViewModel.class);

    }

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        // Static marker set on every back press, read elsewhere.
        ContactPersonFragment.deptCounter = 11;
        // In contrast mode only the first department held by the contrast selector is returned,
        // replacing the current selection.
        if ("contrast".equals(searchKeyword2)) {
            // 如果是对比的话
            if (null != selectedDepts && selectedDepts.size() > 0) {
                selectedDepts.clear();
            }
            DataCache<ContactsDepartmentInfo> dataCache = this.contrastSelector;
            if (dataCache != null && dataCache.size() > 0) {
                selectedDepts.add(this.contrastSelector.get(0));
            }
            intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
        }
        // Result 11 tells the calling screen to keep the returned selection and update itself
        // instead of finishing.
        activity.setResult(11, intent);
        activity.finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view.getId() == R.id.btnLeft) {
            activity.onBackPressed();
        } else if (view.getId() == R.id.btnRight) {
            showMenu(view);
        } else if (view.getId() == R.id.ivLoad) {
            loadData(pageIndex3);
        } else if (view == footerView) {
            Intent intent = new Intent(activity, ContactPersonSearchActivity.class);
            BuildNewDeptActivity.deptSaved = false;
            Bundle bundle = getArguments();
            // The arguments are copied so that the search screen's own keys never change this
            // fragment's arguments.
            Bundle newBundle = new Bundle();
            if (bundle != null) {
                newBundle.putAll(bundle);
            }
            if (currentDept != null) {
                newBundle.putString("searchDeptID_", this.currentDept.getId());
                newBundle.putInt("creatorid", this.currentDept.getCreatorid());
                newBundle.putString("ppath", this.currentDept.getPpath());
            }
            newBundle.putBoolean("hasChildDept", hasChildDept);
            if (choiceMode) {
                newBundle.putParcelableArrayList("selectedItems", selectedPersonList);
                newBundle.putParcelableArrayList("selectedDeptItems", selectedDepts);
                // selCount adds persons and departments, so limits on the search screen count
                // both.
                newBundle.putInt("selCount", selectedPersonList.size() + selectedDepts.size());
                ArrayList<ContactPersonInfo> selectedList = savedSelectedPersons;
                // The shared selection is stored only when it is non-empty, so an empty list never
                // overwrites a stored one.
                if (selectedList != null && selectedList.size() > 0) {
                    ContactSelectionHolder.save(savedSelectedPersons);
                }
                intent.putExtras(newBundle);
                startActivityForResult(intent, 1);
            } else {
                intent.putExtras(newBundle);
                startActivityForResult(intent, 1);
            }
        } else if (view.getId() == R.id.dept_change_view && contactType != ListRequestCodes.requestCode20) {
            deptChangeView.setVisibility(android.view.View.GONE);
            // Stores the current deptFlag under the per-account, per-address-book key, then
            // refreshes with a full view rebuild.
            PreferenceUtils.putString(activity, lastQuery + addressBookFid + "_flag", deptFlag);
            needRefreshView = true;
            personList.autoRefresh();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment", container);
        this.footerView = inflater.inflate(R.layout.search_bar_normal, null);
        android.view.View view = inflater.inflate(R.layout.fragment_person, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        this.dataLoader.release();
        UnitDeptCountManager.getInstance(activity).removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");
        super.onResume();
        this.updateSelectedCount();
        // A department or person saved on another screen triggers a reload only in modes 1 and 3,
        // and not when the "refresh" argument is set.
        if (BuildNewDeptActivity.deptSaved || BuildPersonActivity.personSaved) {
            int mode = pageIndex3;
            if ((mode == 1 || mode == 3) && !this.refresh) {
                Logger2.getLogger().getDefault().i("ContactPersonFragment", "onResume ADD_DEPT");
                this.loaded = false;
                this.hasMore = true;
                this.needRefreshView = true;
                ContactPersonFragment.addDeptPending = true;
                // In mode 3 a newly saved person also needs the person list reloaded, not only the
                // departments.
                if (pageIndex3 == 3 && BuildPersonActivity.personSaved) {
                    reloadPersons = true;
                }
                this.loadData(pageIndex3);
                // The flags are cleared only after loadData starts, so the load can still see
                // which kind of change happened.
                BuildNewDeptActivity.deptSaved = false;
                BuildPersonActivity.personSaved = false;

                notifyAdapterChanged(true);
                NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");
                return;
            }
        }
        // multiSelectMode is a one-shot static: it is cleared after one department reload.
        if (ContactPersonFragment.multiSelectMode) {
            loadDeptDataAsync();
            ContactPersonFragment.multiSelectMode = false;
        }
        this.notifyAdapterChanged(true);
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentType = bundle.getInt(ListRequestCodes.extraFrom);
            contactType = bundle.getInt(ListRequestCodes.extraFrom3);
            checkedCount = bundle.getInt("newTeamDept", 0);
            addMemberFrom = bundle.getString("addMemberFrom");
            alreadyLoadFriend = bundle.getBoolean("fromAddChatPersonSearch", false);
            fromConference = bundle.getBoolean("fromConference", false);
            // -1 means no selection limit was passed.
            maxSelectCount = bundle.getInt("selectmaxCount", -1);
            maxSelectHint = bundle.getString("selectmaxCountTips", "");
            searchKeyword2 = bundle.getString("contrastFrom", "");
            maxCount = bundle.getInt("maxPerson", 0);
            ArrayList selectedList = bundle.getParcelableArrayList("selectedItems");
            ArrayList selectedDeptList = bundle.getParcelableArrayList("selectedDeptItems");
            if (null != selectedList) {
                selectedPersonList = selectedList;
            }
            if (null != selectedDeptList) {
                selectedDepts = selectedDeptList;
                // Departments already chosen become disabled, except in contrast mode, where they
                // stay selectable so the comparison can be changed.
                if (!"contrast".equals(searchKeyword2)) {
                    contrastDepts.addAll(selectedDeptList);
                }
            }
            choiceMode = bundle.getBoolean("choiceModel");
            // Adding group members, and request codes 4, 10 and 9, always force choice mode; the
            // flag is written back to the arguments so screens that copy the bundle inherit it.
            if ("addGroupMember".equals(bundle.getString("from"))) {
                choiceMode = true;
                bundle.putBoolean("choiceModel", true);
            } else {
                if (fragmentType == ListRequestCodes.requestCode4 || fragmentType == ListRequestCodes.requestCode10 || fragmentType == ListRequestCodes.requestCode9) {
                    choiceMode = true;
                    bundle.putBoolean("choiceModel", true);
                }
            }
            if (fragmentType == ListRequestCodes.requestCode4 || fragmentType == ListRequestCodes.requestCode5) {
                ServiceHub.getContactsHelper().init(getContext());
            }
            onlyChoicePerson = bundle.getBoolean("onlyChoicePerson", false);
            chatSign = bundle.getInt("chatSign", 0);
            fromCustomized = bundle.getInt("from_customized", 0);
            serviceId = bundle.getString("serviceId", "");
            showSelectAll = bundle.getInt("isShowSelAll", 0);
            receivers = bundle.getParcelableArrayList("selectedCommonReceiver");
            deptLevel = bundle.getInt("fromNewGenericType", 0);
            showAdminDept = bundle.getInt("showTeam", 0);
            constructGroup = bundle.getInt("showChatGroup", 0);
            showSelfItem = bundle.getInt("showMyFollower", 0);
            showTagCount = bundle.getInt("showFollowerMy", 0);
            chooseChatGroup = bundle.getInt("chooseChatGroup", 0);
            choosePerson = bundle.getInt("choosePerson", 0);
            fromAddGroupMemberMode = bundle.getInt("fromAddGroupMemberMode", 0);
            showJoinTeam = bundle.getInt("showJoinTeam", 0);
        }
        initViews(view);
        needTitleUpdate = false;
    }

    public void syncSelectedPersons() {
        bindPersonList(personList.getList_person());
    }

    public void updateSelectedCount() {
        if (null == this.selectedPersonList) {
            return;
        }
        int selectedCount = 0;
        for (ContactPersonInfo personInfo : this.selectedPersonList) {
            // Only entries with a puid or uid are counted; entries without either are left out of
            // the badge number.
            if ((!TextUtils.isEmpty(personInfo.getPuid())) || (!TextUtils.isEmpty(personInfo.getUid()))) {
                selectedCount += 1;
            }
        }
        if (this.choiceMode) {
            android.widget.Button button = this.addButton;
            if (button != null) {
                this.updateCountBadge(this.selectedDepts, selectedCount, button);
            }
            // The group row is hidden once the adapter reports the selection complete.
            if (adapter != null && adapter.getPersonGroups() != null && adapter.getPersonGroups().size() > 0) {
                setGroupVisible(!adapter.isSelectionComplete(true));
            }

        }
    }

}
