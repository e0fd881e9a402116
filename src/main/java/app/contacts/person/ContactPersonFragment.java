package app.contacts.person;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.ChooseContactsPersonnelActivity;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.LetterBar;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;
import com.gartetor.widget.PullToRefreshAndLoadExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.contacts.ContactManager;
import app.core.contacts.module.cache.DataCache;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.dao.PersonsDeptsDao;
import app.contacts.load.ChatCallback;
import app.core.contacts.module.listener.ContactActionListener;
import app.core.contacts.module.paging.ContactsPagingHelper;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.core.util.data.Resource2;
import app.core.util.net.StringUtils2;
import app.core.util.task.BackgroundTask;
import app.core.util.task.TaskCallback;
import app.core.util.task.TaskExecutor;
import app.core.util.task.TaskHandle;
import app.util2.ToastUtils2;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackHandler, View.OnClickListener, ContactsListAdapter.ContactsActionListener, SearchBaseView, ContactActionListener {
    public static final int SELECT_ALL_FLAG = 0x15;
    public static final String CONTRAST_MODE = "contrast";
    /**
     * This is the page size for paged person requests, and it also divides the held count to
     * derive the next page number.
     */
    public static final int PERSON_PAGE_LIMIT = 20;
    public static final String LOG_TAG = "ContactPersonFragment";
    public static final String ADD_GROUP_MEMBER_ACTION = "addGroupMember";
    public static final int REQUEST_ADD_GROUP = 2;
    public static final int REQUEST_PERSON_PICK = 3;
    public static final int REQUEST_PERSON_FLAG = 0xff01; // 1111 1111 0000 0001
    public static int MASK_FLAGS = 0x07fe;
    public static final int REQUEST_DEPT_FLAG = 0xff00;   // 1111 1111 0000 0000
    public static final int DEFAULT_FLAG = 0xff02;
    public static final int VIEW_MODE_ONE = 1;
    public static final int VIEW_MODE_TWO = 2;
    public static final int VIEW_MODE_THREE = 3;
    public static final int MAX_ROWS = 5;
    public static final int MAX_SELECT_COUNT = 11;
    public static final int REQUEST_CODE_FLAG = 0xff03;

    /**
     * Both executors are static, so every instance of this fragment shares the same pools.
     */
    public static Executor threadExecutor = ThreadPools.newExecutor();
    public static Executor networkExecutor = ThreadPools.newExecutor();

    /**
     * These static selections outlive a single fragment and are shared by all instances.
     */
    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList();
    public static int selectedFlag = 0;
    public static boolean isSearchEnabled = false;
    public static ArrayList<ContactPersonInfo> globalSelected = new ArrayList<>();
    public static boolean needFullReload = false;

    public int unitIndex;
    public int deptIndex;
    public int maxCount;
    public int pageIndex;
    public ViewGroup contentContainer;
    public int unitPage;
    public View emptyView;
    public int deptPage;
    public Button actionButton;
    public int tempCount;
    public Button cancelButton;
    public LetterBar letterBar;
    public TextView titleView;
    public int chooseChatGroup;
    public Button addButton;
    public View footerView;
    public View bottomView;
    public TextView emptyText;
    public ContactManager contactManager;
    public ContactsListAdapter adapter;
    public int fragmentType;
    public List<ContactsDepartmentInfo> deptList;
    public String unitName;
    public ChatCallback dataLoader;
    public FragmentActivity activity;
    public boolean isSpecialDept;
    public SearchCallback searchCallback;
    public int currentDeptType;
    public LoaderManager loaderManager;
    public ContactsPagingHelper pagingHelper;
    public List<ContactsDepartmentInfo> cachedDeptList;
    public PersonsDeptsDao personsDeptsDao;
    public ContactsPersonList personList;
    public CheckBox selectAllBox;
    public BuildDeptViewModel deptViewModel;
    public int pageSize;
    public View loadingView;
    public LiveData<TMsgList<MultipleUnitsInfo>> unitsLiveData;
    public ProgressBar progressBar;
    public LiveData<TDataList<String>> deptNamesData;
    public ImageView avatarView;
    public LiveData<Resource2<String>> circleResult;
    public ContactsDepartmentInfo currentDept;
    public DataCache<ContactsDepartmentInfo> deptCache;
    public String unitId;
    public int currentUid;
    public boolean choiceMode;
    public int maxSelectCount;
    public String maxSelectHint;
    public NBSTraceUnit nbsTraceUnit;
    public int requestCodeSelectPerson;
    public ContactAllViewModel contactViewModel;
    public LiveData<TMsg<String>> actionLiveData;
    public LiveData<TMsgList2<ListContactsDepartmentInfo>> deptListLiveData;
    public View contentView;
    public TaskHandle loadTask;
    public ContactsDepartmentDao deptRepository;
    public TaskHandle searchTask;
    public ContactPersonInfoDao api;
    public int limit;
    public ArrayList<CommonReceiver> receivers;
    public int contactType;
    public int choosePerson;
    public int chooseTransfer;
    public ArrayList<ContactPersonInfo> selectedPersonList = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> contrastDepts = new ArrayList<>();
    public boolean hasMore = false;
    public boolean hasMoreDepts = false;
    public int offset = 0;
    public boolean hasLoaded = false;
    public int rootMode = 1;
    public boolean allSelected = false;
    public int checkedCount = 0;
    public boolean alreadyLoadFriend = false;
    public boolean isOnlyPerson = false;
    public List<FriendFlowerData> flowerDataList = new ArrayList<>();
    public int displayMode = 0;
    public boolean requestPending = false;
    public boolean isInitialized = false;
    public boolean pendingTitle = false;
    public String searchKey = "";
    public String addressBookFid = "";
    public int showSelectAll = 0;
    public int unitCount = 0;
    public int emptyCount = 0;
    public int deptCount = 0;
    public int fromAddGroupMemberMode = 0;
    public String orderedDeptid = "";
    public int addedSelfCount = 0;
    public boolean choiceMandatory = false;
    public String deptName = "";
    public int sourceType = 0;
    public String deptFlag = "";
    public boolean reloadRoot = false;
    public boolean needRefreshView = true;
    public String lastQuery = "";
    public String orderOperator = "";
    public boolean hasChildDept = false;
    public String groupId = "";
    public ContactPersonInfo currentPerson = null;
    public int chooseMode = 0;
    public String personFilter = "";
    public int personCount = 0;
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    public List<ContactPersonInfo> deptPersons = null;
    public String keyword = "";
    public int unitTotal = 0;
    public int deptTotal = 0;
    public int selectedCount = 0;

    /**
     * This anonymous Handler holds an implicit reference to the fragment and runs on the looper of
     * the thread that creates it. It dispatches on msg.what: 0 does nothing, 2 loads person data,
     * 3 shows department persons, and -1 only hides the loading view.
     */
    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i != 0) {
                if (i != 2) {
                    if (i == 3) {
                        ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                        // Offline, whatever department persons are already held are shown as they
                        // are, and the title flag keeps its value.
                        if (!StringUtils2.isNetworkAvailable(ContactPersonFragment.this.activity)) {
                            ContactPersonFragment.showPersonList(ContactPersonFragment.this, ContactPersonFragment.getDeptPersons(ContactPersonFragment.this));
                        } else if (ContactPersonFragment.getDeptPersons(ContactPersonFragment.this) != null && ContactPersonFragment.getDeptPersons(ContactPersonFragment.this).size() > 0) {
                            ContactPersonFragment.this.pendingTitle = false;
                            ContactPersonFragment.showPersonList(ContactPersonFragment.this, ContactPersonFragment.getDeptPersons(ContactPersonFragment.this));
                        } else {
                            ContactPersonFragment.this.pendingTitle = false;
                            ContactPersonFragment.showPersonList(ContactPersonFragment.this, ContactPersonFragment.getDeptPersons(ContactPersonFragment.this));
                            // Online with no department persons, the data flag is cleared.
                            // Departments are then loaded directly, but only if deptList is null
                            // or empty.
                            ContactPersonFragment.setDataLoaded(ContactPersonFragment.this, false);
                            if (ContactPersonFragment.this.deptList != null && !ContactPersonFragment.this.deptList.isEmpty()) {
                                return;
                            }
                            ContactPersonFragment.loadDeptsDirectly(ContactPersonFragment.this);
                        }
                    } else if (i == -1) {
                        ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                    }
                } else if (!StringUtils2.isNetworkAvailable(ContactPersonFragment.this.activity)) {
                    // Offline, all persons are added without touching the department list.
                    ContactPersonFragment.addPersons(ContactPersonFragment.this, ContactPersonFragment.getAllPersons(ContactPersonFragment.this));
                } else {

                    if (ContactPersonFragment.getDeptList(ContactPersonFragment.this) != null && ContactPersonFragment.getDeptList(ContactPersonFragment.this).size() > 0) {
                        if (ContactPersonFragment.isDeptMode(ContactPersonFragment.this)) {
                            // In department mode the list is rebuilt, and every department is
                            // marked as type 2. Each user count is added to the running total
                            // without resetting it first. For example, a total of 0 with
                            // departments of 3 and 5 users gives 8, but a second message would add
                            // them again.
                            ContactPersonFragment.this.deptList = new ArrayList<>();
                            Iterator iterator = ContactPersonFragment.getDeptList(ContactPersonFragment.this).iterator();
                            while (iterator.hasNext()) {
                                Object object = iterator.next();
                                if ((object instanceof ContactsDepartmentInfo)) {
                                    ContactsDepartmentInfo dept = (ContactsDepartmentInfo) object;
                                    dept.setType(2);
                                    ContactPersonFragment.this.deptList.add(dept);
                                    ContactPersonFragment.setDeptUserCount(ContactPersonFragment.this, ContactPersonFragment.getDeptUserCount(ContactPersonFragment.this) + dept.getUsercount());
                                }
                            }
                        }
                        // The person count is applied only when the accumulated total is positive.
                        if (ContactPersonFragment.getDeptUserCount(ContactPersonFragment.this) > 0) {
                            ContactPersonFragment.applyPersonCount(ContactPersonFragment.this, ContactPersonFragment.getDeptUserCount(ContactPersonFragment.this));
                        }
                    }
                    // An empty person list is still passed on when departments exist, so
                    // departments can show without persons. A non-empty list is added as well.
                    // Only when neither holds does a fresh person load start.
                    if (ContactPersonFragment.getAllPersons(ContactPersonFragment.this) != null && ContactPersonFragment.getAllPersons(ContactPersonFragment.this).size() == 0 && ContactPersonFragment.getDeptList(ContactPersonFragment.this) != null && ContactPersonFragment.getDeptList(ContactPersonFragment.this).size() > 0) {
                        ContactPersonFragment.addPersons(ContactPersonFragment.this, ContactPersonFragment.getAllPersons(ContactPersonFragment.this));
                    } else if (ContactPersonFragment.getAllPersons(ContactPersonFragment.this) != null && ContactPersonFragment.getAllPersons(ContactPersonFragment.this).size() > 0) {
                        ContactPersonFragment.addPersons(ContactPersonFragment.this, ContactPersonFragment.getAllPersons(ContactPersonFragment.this));
                    } else {
                        ContactPersonFragment.loadPersons(ContactPersonFragment.this);
                    }
                }
            }
        }
    };
    public List<ContactsDepartmentInfo> cachedDepts = new ArrayList<>();
    public List<ContactPersonInfo> allPersons = null;
    public boolean isSearchMode = false;
    public int searchPage = 0;
    public ArrayList<ContactPersonInfo> selectedPersonsTemp = new ArrayList<>();
    public ArrayList<ContactPersonInfo> tempPersons = new ArrayList<>();
    public boolean addFlag = false;
    public List<ContactPersonInfo> searchResults = null;
    public String searchText = "";
    public int searchCount = 0;
    public Map<Integer, Integer> deptStateMap = new HashMap<>();
    public int expandedGroup = 0;

    /**
     * Persons without flower data sort after those with it, and two such persons compare equal.
     * Otherwise displayMode picks a metric, and larger values come first. For example, with
     * displayMode 2, a pv of 10 sorts before a pv of 5. Any other mode returns 0 and leaves the
     * order unchanged.
     */
    public Comparator<ContactPersonInfo> comparator = new Comparator<ContactPersonInfo>() {
        @Override
        public int compare(ContactPersonInfo o1, ContactPersonInfo o2) {
            UserFlowerData data1 = o1.getUserFlowerData();
            UserFlowerData data2 = o2.getUserFlowerData();
            if (data1 == null) {
                return data2 == null ? 0 : 1;
            }
            if (data2 == null) {
                return -1;
            }
            if (displayMode == 1) {
                // The sub counts are compared through a long difference. Only its sign is
                // returned, so the result never has to fit back into an int.
                long t = data2.getMySpecialsSubCount() - data1.getMySpecialsSubCount();
                if (t != 0L) {
                    return t > 0 ? 1 : -1;
                } else {
                    return 0;
                }
            } else if (displayMode == 2) {
                return Integer.compare(data2.getPv(), data1.getPv());
            } else if (displayMode == 3) {
                return Integer.compare(data2.getNote_topic_count(), data1.getNote_topic_count());
            } else if (displayMode == 4) {
                return Integer.compare(data2.getSubCount(), data1.getSubCount());
            } else if (displayMode == 5) {
                return Integer.compare(data2.getReadDuration(), data1.getReadDuration());
            } else {
                return 0;
            }
        }
    };

    public int sortType = 1;
    public String deptTitle = "";
    public String sortKey = "";
    public List<ContactPersonInfo> extraPersons = new ArrayList<>();
    public String photoUrlFormat = "http://photo.contacts.example/p/%s_80";

    /**
     * This returns the live list, not a copy, so callers that change it change the fragment's
     * state.
     */
    public static ArrayList getTempPersons(ContactPersonFragment father) {
        return father.tempPersons;
    }

    /**
     * 获取并展示当前部门的下级部门
     */
    private void loadDeptList() {
        // In any nonzero display mode no departments are fetched. After 100 ms the loading view is
        // hidden and the refresh is ended, so the pull indicator does not stay spinning.
        if (this.displayMode != 0) {
            this.loadingView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                    ContactPersonFragment.this.personList.onRefreshComplete();
                }
            }, 100L);
            return;
        }
        this.selectedCount = 0;
        // selectedCount is reset even when there is no current department to load.
        if (this.currentDept == null) {
            return;
        }

        // The loading view appears only before the first successful load, so later refreshes keep
        // the list visible.
        if (!this.hasLoaded) {
            this.loadingView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        }
        // This asks for the children of the current department, one level below it.
        this.deptListLiveData = contactViewModel.getSubDepartments(this.currentDept.getId(), this.currentDept.getLevel() + 1);
        this.deptListLiveData.observe(this, new Observer<TMsgList2<ListContactsDepartmentInfo>>() {
            @Override
            public void onChanged(@Nullable final TMsgList2<ListContactsDepartmentInfo> result) {
                if (result != null) {

                    TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
                        @Override
                        public Boolean doInBackground() {
                            // This runs off the main thread. It replaces deptList and saves each
                            // department only when the result is 1, the fragment is in department
                            // mode, and departments are present. Even then the task returns true,
                            // so the list is always refreshed on completion.
                            if (result.getResult() == 1 && ContactPersonFragment.isDeptMode(ContactPersonFragment.this)
                                    && result.getData().getDepts() != null) {
                                ContactPersonFragment.this.deptList = new ArrayList<>();
                                for (Object object : result.getData().getDepts()) {
                                    if ((object instanceof ContactsDepartmentInfo)) {
                                        ContactsDepartmentInfo dept = (ContactsDepartmentInfo) object;
                                        dept.setType(2);
                                        ContactPersonFragment.this.deptRepository.saveDept(dept);
                                        ContactPersonFragment.this.deptList.add(dept);
                                        ContactPersonFragment.setDeptUserCount(ContactPersonFragment.this, ContactPersonFragment.getDeptUserCount(ContactPersonFragment.this) + dept.getUsercount());
                                    }
                                }
                            }
                            return true;
                        }
                    }).setCallback(new TaskCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean aBoolean) {
                            // The refresh runs in the completion callback, after the background
                            // work has built deptList.
                            ContactPersonFragment.refreshDeptList(ContactPersonFragment.this);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            ContactPersonFragment.this.personList.onRefreshComplete();
                        }
                    });
                }
                // The refresh is ended on every change, including a null result. The background
                // task may still be running at that point.
                ContactPersonFragment.this.personList.onRefreshComplete();

            }

        });
    }

    public static String getSelectedUids(ContactPersonFragment fragment) {
        return fragment.buildSelectedUids();
    }

    /**
     * 根据服务分页查询当前组织下的成员
     */
    private void loadDeptPersonsByPage() {
        // Paged loading is skipped while a search callback is attached.
        if (searchCallback != null) return;
        if (!this.hasLoaded) {
            this.loadingView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        }

        // With no current department, an empty id is sent, and loadDeptPersons is not called.
        String currentDept = "";

        if (this.currentDept != null) {
            currentDept = this.currentDept.getId();

            this.loadDeptPersons();
        }

        // The page to request comes from how many extra persons are already held, at
        // PERSON_PAGE_LIMIT per page. With 0 held it asks for page 1, with 20 for page 2, and with
        // 45 for page 3 (45 / 20 = 2, plus 1).
        int currentPageNum = this.extraPersons.size() / PERSON_PAGE_LIMIT + 1;

        // A first-page request starts from an empty list, so a refresh replaces earlier results
        // instead of appending to them.
        if (currentPageNum == 1 && extraPersons != null)
            extraPersons.clear();
        if (currentPageNum == 1) {
            this.loadingView.setVisibility(View.VISIBLE);
        }
        contactViewModel.getDeptPersons(this.addressBookFid, currentDept, "", currentPageNum, PERSON_PAGE_LIMIT, this.personFilter).observe(this, new Observer<TMsgList2<TList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<TList<ContactPersonInfo>> responseItem) {
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                personList.onRefreshComplete();
                // A result of 1 marks success. Only then is the data flag set and the pending
                // request cleared.
                if (responseItem.getResult() == 1) {
                    ContactPersonFragment.setDataLoaded(ContactPersonFragment.this, true);
                    requestPending = false;
                    if (responseItem.getData() != null && !responseItem.getData().getList().isEmpty()) {
                        ContactPersonFragment.getPagedPersons(ContactPersonFragment.this).addAll(responseItem.getData().getList());
                    }
                    ContactPersonFragment.this.showDeptContentNow(ContactPersonFragment.getPagedPersons(ContactPersonFragment.this));
                    // The total is stored after the list is shown, and the more-data check below
                    // reads this new value.
                    ContactPersonFragment.setTotalCount(ContactPersonFragment.this, responseItem.getData().getAllCount());

                    // Paging stops once the accumulated list is at least as large as the server's
                    // total. The finished state is posted 120 ms later on a new Handler, so the
                    // list settles after setHasMoreData(false) first.
                    if (ContactPersonFragment.getPagedPersons(ContactPersonFragment.this).size() >= ContactPersonFragment.getTotalCount(ContactPersonFragment.this)) {
                        ContactPersonFragment.this.personList.setHasMoreData(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ContactPersonFragment.this.personList.setLoadFinished(true, null);
                            }
                        }, 120L);
                    } else {
                        // The page index is set to 2 whenever more data remains, whatever page was
                        // just loaded.
                        ContactPersonFragment.setPageIndex(ContactPersonFragment.this, 2);
                        ContactPersonFragment.this.personList.setHasMoreData(true);
                    }

                    if (ContactPersonFragment.getPagedPersons(ContactPersonFragment.this) != null && !ContactPersonFragment.getPagedPersons(ContactPersonFragment.this).isEmpty()) {
                        Logger2.getLogger().isConfigured().i(LOG_TAG, "-----------------getDepartmentPersonByUnitList---2----------");
                        if (ContactPersonFragment.this.contactType != ListRequestCodes.requestCode20) {
                            // In contrast mode, rows on page 0 are not checkable. Every other case
                            // is checkable unless contactType is requestCode20, which leaves the
                            // checkable state alone.
                            if (CONTRAST_MODE.equals(ContactPersonFragment.getSelectMode(ContactPersonFragment.this)) && ContactPersonFragment.getCurrentPage(ContactPersonFragment.this) == 0) {
                                ContactPersonFragment.setCheckable(ContactPersonFragment.this, false);
                            } else {
                                ContactPersonFragment.setCheckable(ContactPersonFragment.this, true);
                            }
                        }

                        if (ContactPersonFragment.getPagedPersons(ContactPersonFragment.this) != null && ContactPersonFragment.getPagedPersons(ContactPersonFragment.this).size() > 0) {
                            ContactPersonFragment.this.pendingTitle = false;
                            ContactPersonFragment.setDeptName(ContactPersonFragment.this, ContactPersonFragment.this.currentDept.getName());
                            ContactPersonFragment.refreshTitle(ContactPersonFragment.this);
                        } else if (ContactPersonFragment.this.pendingTitle) {
                            ContactPersonFragment.setDeptName(ContactPersonFragment.this, ContactPersonFragment.this.currentDept.getName());
                            ContactPersonFragment.refreshTitle(ContactPersonFragment.this);
                        }
                    } else {
                        //获取结束后，未加载到数据
                        Logger2.getLogger().isConfigured().i(LOG_TAG, "-----------------getDepartmentPersonByUnitList--1-----------");
                        if (ContactPersonFragment.getSelectAllBox(ContactPersonFragment.this) != null)
                            ContactPersonFragment.getSelectAllBox(ContactPersonFragment.this).setVisibility(View.GONE);
                        // When no persons came back, the department list is taken from the
                        // adapter. The empty text shows only when there are no departments either.
                        ContactPersonFragment.this.deptList = ContactPersonFragment.this.adapter.getDepartments();
                        if (ContactPersonFragment.this.deptList == null || ContactPersonFragment.this.deptList.isEmpty()) {
                            ContactPersonFragment.this.setContentVisible(true);
                            ContactPersonFragment.this.emptyView.setVisibility(View.GONE);
                            ContactPersonFragment.this.emptyText.setVisibility(View.VISIBLE);
                        }
                        if (ContactPersonFragment.this.pendingTitle) {
                            ContactPersonFragment.setDeptName(ContactPersonFragment.this, ContactPersonFragment.this.currentDept.getName());
                            ContactPersonFragment.refreshTitle(ContactPersonFragment.this);
                        }
                    }
                    // Outside choice mode, checkboxes are always switched off, even after the
                    // branches above enabled them.
                    if (!ContactPersonFragment.this.choiceMode) {
                        ContactPersonFragment.setCheckable(ContactPersonFragment.this, false);
                    }
                } else if (!ContactPersonFragment.isSearching(ContactPersonFragment.this)) {
                    // A failed result shows its error as a toast, but only when not searching. A
                    // null result gives an empty message.
                    String errorMsg = responseItem != null ? responseItem.getErrorMsg() : "";
                    ToastUtils2.showToast(ContactPersonFragment.this.activity, errorMsg);
                    ContactPersonFragment.getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                }
            }
        });
    }

    public static ProgressBar getProgressBar(ContactPersonFragment a) {
        return a.progressBar;
    }

    private void initAndLoad() {
        Logger2.getLogger().isConfigured().i(LOG_TAG, "initFieldAndLoadData2");
        // A null current department is allowed only when a search callback is set, which gives
        // mode 4. Otherwise currentDept must be non-null, because getCustom is read from it.
        // Custom departments use mode 3, and all others use mode 2.
        if (this.currentDept == null && this.searchCallback != null) {
            loadData(4);
        } else if (currentDept.getCustom() == 1) {
            loadData(3);
        } else {
            loadData(2);
        }
    }

    public static void reloadRootList(ContactPersonFragment fragment) {
        fragment.resetAndLoad();
    }

    private void setupHeader() {
        // The next-page listener is installed only in paged choose mode. Load mode 1 pages
        // persons, mode 2 pages department persons by cursor, and any other mode loads by
        // department key.
        if (isInSearchMode()) {
            personList.setLoadNextPageListener(new PullToRefreshAndLoadExpandableListView.OnLoadNextPageListener() {
                @Override
                public void onLoadNextPage() {
                    if (ContactPersonFragment.getLoadMode(ContactPersonFragment.this) == 1) {
                        ContactPersonFragment.this.loadNextPersonPage();
                    } else if (ContactPersonFragment.getLoadMode(ContactPersonFragment.this) == 2) {
                        ContactPersonFragment.loadDeptPersonsByCursor(ContactPersonFragment.this);
                    } else {
                        ContactPersonFragment.loadPersonsByDept(ContactPersonFragment.this, ContactPersonFragment.getDeptKey(ContactPersonFragment.this));
                    }
                }
            });
        }
    }

    public static boolean isAddFlagSet(ContactPersonFragment a) {
        return a.addFlag;
    }

    private void resetAndLoad() {
        // Clearing deptList before the update makes the root list rebuild its departments instead
        // of reusing old ones.
        this.deptList = null;

        updateRootListView(true);
    }

    public static String getDeptFlag(ContactPersonFragment fa) {
        return fa.deptFlag;
    }

    private boolean isInSearchMode() {
        return this.chooseMode == ChooseContactsPersonnelActivity.PAGED_MODE;
    }

    public static String getLastQuery(ContactPersonFragment query) {
        return query.lastQuery;
    }

    private void loadAllPersons() {
        Logger2.getLogger().isConfigured().i(LOG_TAG, "loadRootData from3 = " + this.contactType);
        // For contact types other than requestCode20, an address-book fid selects the unit
        // contacts load, and without one the plain contacts load is used. For requestCode20 in
        // root mode 1, a full load happens only when reloadRoot or the static needFullReload is
        // set. Otherwise nothing loads.
        if (this.contactType != ListRequestCodes.requestCode20) {
            if (!TextUtils.isEmpty(addressBookFid))
                contactManager.loadUnitContacts(this.getSearchHandle(), addressBookFid, needRefreshView);
            else
                contactManager.loadContacts(this.getSearchHandle());
        } else if (rootMode == 1) {
            if (this.reloadRoot || needFullReload) {
                this.contactManager.loadAllContacts(this.getSearchHandle());
            }
        } else {
            this.contactManager.loadContacts(this.getSearchHandle());
        }
    }

    public static LoaderManager getLoaderManager(ContactPersonFragment a) {
        return a.loaderManager;
    }

    private void loadPersonsFromDb() {
        final List loaded = new ArrayList<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                // The database is first queried by department key, filtered against the selected
                // uids. If that gives nothing, it falls back to a query by department and display
                // name.
                List<ContactPersonInfo> infos = ContactPersonFragment.this.api.queryByDept(ContactPersonFragment.getDeptKey(ContactPersonFragment.this), true, 1, ContactPersonFragment.this.addressBookFid, ContactPersonFragment.getSelectedUids(ContactPersonFragment.this));
                if (infos == null || infos.isEmpty()) {
                    infos = ContactPersonFragment.this.api.queryByDeptAndName(ContactPersonFragment.getDeptKey(ContactPersonFragment.this), ContactPersonFragment.getDisplayName(ContactPersonFragment.this), ContactPersonFragment.this.contactType != ListRequestCodes.requestCode20, ContactPersonFragment.this.addressBookFid);
                }
                if (infos != null && !infos.isEmpty()) {
                    for (ContactPersonInfo info : infos) {
                        // Duplicates are dropped using the list's contains check, so equality
                        // follows ContactPersonInfo.equals. Each kept person is reset to type 0.
                        if (!loaded.contains(info)) {
                            info.setType(0);
                            loaded.add(info);
                        }
                    }
                }
                return true;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                if (loaded != null) {
                    // The temp list is cleared and refilled on the callback side, after the
                    // background query has finished. This replaces its previous contents instead
                    // of merging with them.
                    ContactPersonFragment.getTempPersons(ContactPersonFragment.this).clear();
                    ContactPersonFragment.getTempPersons(ContactPersonFragment.this).addAll(loaded);
                    ContactPersonFragment.setLocalPersons(ContactPersonFragment.this, loaded);
                } else {
                    ContactPersonFragment.setLocalPersons(ContactPersonFragment.this, new ArrayList());
                }
                ContactPersonFragment.this.adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    public static void loadRootData(ContactPersonFragment fragment) {
        fragment.loadAllPersons();
    }
}
