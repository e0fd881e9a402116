package app.contacts.person;

import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.graphics.Color;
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
import app.contacts.load.ContactActionListener;
import app.core.contacts.module.paging.ContactsPagingHelper;
import app.datalist.ListRequestCodes;
import app.datalist.ThreadPools;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.net.Resource2;
import app.base2.util.StringUtils2;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.util2.ToastUtils2;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.elnoren.study.contacts.widget.DeptItemChatGroupView;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import app.event.ChatRefreshEvent;
import app.list.KeyboardUtils;
import app.window.controller.ServiceHub;
import app.window.controller.listener.FlowerDialogs;
import org.greenrobot.eventbus.EventBus;
import app.book.util.ClickUtils;
import app.contacts.selection.ContactSelectionHolder;
import retrofit2.Response;
import java.util.regex.Pattern;
import android.support.v4.app.Fragment;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import app.async.AsyncCallback;
import app.base.lifecycle.ActivityLauncher;
import app.image3.PreferenceUtils;
import app.attention.ui.TitleButtons;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.view.LayoutInflater;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.elnoren.study.contacts.ui.ContactPersonSearchActivity;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.umeng.analytics.MobclickAgent;
import app.contacts.ButtonHolder;
import app.contacts.load.UnitDeptCountManager;
import com.elnoren.study.contacts.ContactPersonGroup;
import app.contacts.ContactGroupBuilder;
import app.util2.CommonUtils2;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import android.content.DialogInterface;
import com.elnoren.core.widget.CustomerDialog;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import app.contacts.SortOptionIds;
import app.api.ApiUrls;
import app.util2.DensityUtils;
import org.json.JSONArray;
import android.view.Gravity;
import app.contacts.track.ContactsTracker;
import app.core.menu.OptionMenu;
import app.main.config.ContactConstants;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import android.support.v4.content.Loader;
import android.widget.PopupWindow;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DepDataLoader;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import app.contacts.sort.DeptSortPopup;
import app.image3.ActionViewUtils;
import app.swipeback.PopupManager;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackHandler, View.OnClickListener, ContactsListAdapter.ContactsActionListener, SearchBaseView, ContactActionListener {
    public static final int SELECT_ALL_FLAG = 0x15;
    public static final String CONTRAST_MODE = "contrast";
    public static final int PERSON_PAGE_LIMIT = 20;
    public static final String LOG_TAG = "ContactPersonFragment";
    public static final String ADD_GROUP_MEMBER_ACTION = "addGroupMember";
    public static final int REQUEST_ADD_GROUP = 2;
    public static final int REQUEST_PERSON_PICK = 3;
    public static final int REQUEST_PERSON_FLAG = 0xff01; // 1111 1111 0000 0001
    /**
     * Unlike its neighbours MASK_FLAGS is not final, so any code holding the class can reassign
     * it, and the new value is seen by every instance.
     */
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
     * Both executors are static, so they are built once when the class is initialised and shared
     * by every instance of the fragment.
     */
    public static Executor threadExecutor = ThreadPools.newExecutor();
    public static Executor networkExecutor = ThreadPools.newExecutor();

    /**
     * The static selection lists outlive a single screen and are shared by every instance.
     * selectedPersons is checked in the child-click handler so a person already chosen elsewhere
     * cannot be toggled again, is appended to the result when fromCourseAddMember is 1, and is
     * handed to ContactSelectionHolder before a deeper level opens.
     */
    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList();
    public static int selectedFlag = 0;
    public static boolean isSearchEnabled = false;
    public static ArrayList<ContactPersonInfo> globalSelected = new ArrayList<>();
    /**
     * Set to true through setNeedsRefresh after a person is removed; loadAllPersons reads it so a
     * team-list root with rootMode 1 reloads even when reloadRoot is false.
     */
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
    /**
     * Departments currently listed. Main-thread code and background tasks (loadDeptList,
     * loadDeptByUnit, updateRootListView) both replace it, and showPersons and addPersons test it
     * to decide whether an empty person list still has departments worth showing.
     */
    public List<ContactsDepartmentInfo> deptList;
    public String unitName;
    public ChatCallback dataLoader;
    /**
     * One-shot listener: onDeptListLoaded hands it the loaded departments and then clears it, so
     * each setLoadCallback call hears at most one finished root load.
     */
    private AsyncCallback loadCallback;
    // A record made here not yet sent; cleared when the chat group opens.
    public boolean hasUnuploadedRecord;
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
    /**
     * Department this screen shows, read from the "dept" argument; null marks the root screen.
     * Several title paths (updateHeaderCount, showTitleWithCount without fullName, the non-empty
     * branch of onUnitsPostExecute) read its name without a null check, so they must run only on a
     * department screen.
     */
    public ContactsDepartmentInfo currentDept;
    public DataCache<ContactsDepartmentInfo> deptCache;
    public String unitId;
    public int currentUid;
    /**
     * Picker mode: read from "choiceModel" and forced on in onViewCreated for add-group-member and
     * request codes 4, 9 and 10. It turns person clicks into selection toggles and department
     * clicks into open-or-toggle decisions.
     */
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
    /**
     * Selections of this screen. onViewCreated replaces them with the lists passed as
     * "selectedItems" and "selectedDeptItems" when present, onActivityCreated hands them to the
     * adapter, and the confirm, back and child-result paths read or refill them.
     */
    public ArrayList<ContactPersonInfo> selectedPersonList = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    /**
     * Departments passed in as already selected outside contrast mode. toggleDeptSelection refuses
     * to change them outside paged mode, and updateCountBadge subtracts their number so they are
     * not counted as new picks.
     */
    public ArrayList<ContactsDepartmentInfo> contrastDepts = new ArrayList<>();
    public boolean hasMore = false;
    public boolean hasMoreDepts = false;
    /**
     * Set to 20 by loadDeptDataAsync; showDeptContent treats offset 20, like fromNote 5, as the
     * signal to look up which listed departments have children in the local table.
     */
    public int offset = 0;
    /**
     * True once a list has been drawn. Four static setters write it and isSelectAll reads it;
     * while it is true, later loads skip the full-screen spinner and error toasts are suppressed.
     */
    public boolean hasLoaded = false;
    /**
     * Paging style for next-page requests in paged mode, as chosen in setupHeader: 1 page numbers,
     * 2 cursor values, anything else keyword pages. loadAllPersons also reads value 1 for the team
     * list.
     */
    public int rootMode = 1;
    public boolean allSelected = false;
    public int checkedCount = 0;
    public boolean alreadyLoadFriend = false;
    public boolean isOnlyPerson = false;
    public List<FriendFlowerData> flowerDataList = new ArrayList<>();
    /**
     * 0 shows persons grouped by initial letter; 1 to 5 pick the metric used by comparator,
     * updateRankDesc and the sort title. The sort popup changes it through updateSelectCount.
     */
    public int displayMode = 0;
    public boolean requestPending = false;
    public boolean isInitialized = false;
    public boolean pendingTitle = false;
    public String searchKey = "";
    /**
     * Unit id from the "fid_mu" argument. It scopes local queries and network requests, and
     * ContactManager.isAddressbookUnit on it decides whether department persons are fetched by
     * cursor or by page number.
     */
    public String addressBookFid = "";
    public int showSelectAll = 0;
    public int unitCount = 0;
    public int emptyCount = 0;
    public int deptCount = 0;
    public int fromAddGroupMemberMode = 0;
    public String orderedDeptid = "";
    /**
     * Counts how often bindPersonList appended currentPerson in sorted team mode so it is appended
     * only once; the default-mode branch resets it to 0.
     */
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
    /**
     * Compared with ChooseContactsPersonnelActivity.PAGED_MODE by isInSearchMode, which despite
     * its name reports this paged mode.
     */
    public int chooseMode = 0;
    public String personFilter = "";
    public int personCount = 0;
    /**
     * Holds the department placeholders of type 11 that updateDeptSelection adds and removes.
     */
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    /**
     * Persons read from the local table on loadSearchResult's worker thread and consumed by
     * messageHandler on message 3.
     */
    public List<ContactPersonInfo> deptPersons = null;
    /**
     * keyword and sortKey carry the lastValue and lastAuxValue cursors of loadDeptByUnit; both
     * empty means the next request is a first page and deptList starts over.
     */
    public String keyword = "";
    public int unitTotal = 0;
    public int deptTotal = 0;
    public int selectedCount = 0;

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
            if (i != 0) {
                if (i != 2) {
                    // Message 3: deptPersons was filled by loadSearchResult's thread. Offline the
                    // cached persons are shown as they are; online with persons they are shown;
                    // online with none the empty list is shown, hasLoaded is cleared and, when no
                    // child departments are listed either, persons are fetched from the network
                    // through loadDeptPersons.
                    if (i == 3) {
                        ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                        if (!StringUtils2.isNetworkAvailable(ContactPersonFragment.this.activity)) {
                            ContactPersonFragment.showPersonList(ContactPersonFragment.this, ContactPersonFragment.getDeptPersons(ContactPersonFragment.this));
                        } else if (ContactPersonFragment.getDeptPersons(ContactPersonFragment.this) != null && ContactPersonFragment.getDeptPersons(ContactPersonFragment.this).size() > 0) {
                            ContactPersonFragment.this.pendingTitle = false;
                            ContactPersonFragment.showPersonList(ContactPersonFragment.this, ContactPersonFragment.getDeptPersons(ContactPersonFragment.this));
                        } else {
                            ContactPersonFragment.this.pendingTitle = false;
                            ContactPersonFragment.showPersonList(ContactPersonFragment.this, ContactPersonFragment.getDeptPersons(ContactPersonFragment.this));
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
                    ContactPersonFragment.addPersons(ContactPersonFragment.this, ContactPersonFragment.getAllPersons(ContactPersonFragment.this));
                } else {

                    if (ContactPersonFragment.getDeptList(ContactPersonFragment.this) != null && ContactPersonFragment.getDeptList(ContactPersonFragment.this).size() > 0) {
                        if (ContactPersonFragment.isDeptMode(ContactPersonFragment.this)) {
                            // In department mode the list is rebuilt, and every department is
                            // marked as type 2. The running total is reset first and each user
                            // count is added to it. For example, departments of 3 and 5 users
                            // give 8.
                            ContactPersonFragment.this.deptList = new ArrayList<>();
                            ContactPersonFragment.setDeptUserCount(ContactPersonFragment.this, 0);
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
                        // A positive department total becomes the person count, which also
                        // rewrites the title through updateHeaderCount; that needs currentDept or
                        // fullName to be set.
                        if (ContactPersonFragment.getDeptUserCount(ContactPersonFragment.this) > 0) {
                            ContactPersonFragment.setPersonCount(ContactPersonFragment.this, ContactPersonFragment.getDeptUserCount(ContactPersonFragment.this));
                        }
                    }
                    // Three outcomes: no local persons but child departments present adds the
                    // empty list so the departments still show; local persons present adds them;
                    // otherwise (null list, or empty with no departments) persons are read again
                    // through loadPersonsFromDb.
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
     * Between persons with data the order is descending by the metric displayMode picks; for
     * example in mode 2 a person with pv 10 comes before one with pv 4 because compare(4, 10) is
     * negative. Mode 0 or an unknown mode leaves every pair equal.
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
                // The counts are subtracted as longs and only the sign is returned, so a large
                // difference is never truncated by a cast to int.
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
    public static ArrayList<ContactPersonInfo> cachedPersons = new ArrayList<>();
    public SearchCallback contactsCallback;
    public ContactsPagingHelper qrDialog;
    public String deptId;
    public boolean hasMore3 = false;
    public int pageIndex2 = 0;
    public int pageIndex3 = 1;
    public int fromNote = 0;
    public String fullName = "";
    public boolean hasTitleSized = false;
    public String searchKeyword2 = "";
    public String serviceId = "";
    public String currentTitle = "";
    public List<ContactsDepartmentInfo> deptListCache = new ArrayList<>();
    public int currentPage = 0;
    public DataCache<ContactsDepartmentInfo> contrastSelector;
    public TaskHandle deptTask;
    public TaskHandle asyncExecutor;
    public PersonsDeptsDao contactDao;
    public static int deptCounter = 0;
    public String action;
    public boolean classChatEnabled;
    public int fromCustomized;
    public int pageNumber = 1;
    public boolean loadingMore = false;
    public int pageOffset = 0;
    public boolean needTitleUpdate = false;
    public int fromCourseAddMember = 0;
    public String queryText = "";
    public String deptPath = "";
    public int deptState = 0;
    public int extraState = 0;
    public boolean showCountInTitle = false;

    public static final int REQUEST_CODE = 65281;
    public static boolean addDeptPending = false;
    public int selectPosition;
    public int totalCount;
    public Button confirmButton;
    public int level;
    public SearchCallback footerPanel;
    public CheckBox checkBox;
    public BuildDeptViewModel buildDeptViewModel;
    public LiveData<TDataList<String>> dataListLiveData;
    public String name;
    public int position;
    public String label;
    public TaskHandle taskHandle;
    public int status;
    public int mode;
    public ArrayList<ContactsDepartmentInfo> deptItems = new ArrayList<>();
    public boolean editMode = false;
    public boolean refreshing = false;
    public int index = 0;
    public boolean loadingPersons = false;
    public boolean actionButtonVisible = false;
    public String searchKeyword = "";
    public int addGroupNewMember = 0;
    public String deptKey = "";
    public boolean changed = false;
    public int state = 0;
    public Map<Integer, Integer> countMap = new HashMap<>();
    public static ArrayList<ContactPersonInfo> savedSelectedPersons = new ArrayList<ContactPersonInfo>();
    public static boolean multiSelectMode = false;
    public int showSelfItem;
    public int showTagCount;
    public int deptLevel;
    public Button secondaryButton;
    public int showJoinTeam;
    public View deptChangeView;
    public int fromNoticeReceiver;
    public String addMemberFrom;
    public ImageView reloadImage;
    public TaskHandle task;
    public int showAdminDept;
    public int constructGroup;
    public boolean showDeptList = false;
    public boolean onlyChoicePerson = false;
    public int chatSign = 0;
    public boolean loaded = false;
    public boolean showAvatarBelow = false;
    public boolean refresh = false;
    public boolean deptMenu = false;
    public String topTitle = "";
    public int fromType = 0;
    public int newJsp = 0;
    public int creatorId = 0;
    public boolean reloadPersons = false;
    public int userCount = 0;
    public boolean fromConference = false;
    public ContactPersonInfo selectedPerson = null;
    public int currentUnitId;
    public int launchMode = 0;
    public boolean showUserCount = false;
    public int fromModule = 0;
    public int lastPersonCount = 0;
    public String selectMode = "";
    public int extraPersonCount = 0;
    public List<ContactPersonInfo> filteredPersons = null;
    // all persons loaded page by page for the current department
    public ArrayList<ContactPersonInfo> loadedPersons = new ArrayList<>();
    public boolean searchPending = false;
    public List<ContactPersonInfo> rootPersons = null;
    public int deptUserCount = 0;
    public View contentView2;
    public int fromCircleCallType;
    public ArrayList<ContactPersonInfo> addedPersons = new ArrayList<ContactPersonInfo>();
    public ArrayList<ContactPersonInfo> displayedPersons = new ArrayList<ContactPersonInfo>();
    public static ArrayList<ContactPersonInfo> checkedPersons = new ArrayList<>();
    public int listMode;
    public Button menuButton;
    public View headerView;
    public LiveData<TMsgList<MultipleUnitsInfo>> unitsData;
    public DataCache<ContactsDepartmentInfo> contrastCache = DataCache.getInstance();
    public String limitHint;
    public int deptType;
    public LiveData<TMsg<String>> actionResult;
    public LiveData<TMsgList2<ListContactsDepartmentInfo>> deptListData;
    public View rootView;
    public ArrayList<ContactsDepartmentInfo> excludedDepts = new ArrayList<>();
    public boolean canManage = false;
    public String unitFid = "";
    public int selectType = 0;
    public int noticeType = 0;
    public String parentFullName = "";
    public int loadState = 0;

    /**
     * Returns the live tempPersons list, which loadPersonsFromDb's callback clears and refills.
     */
    public static ArrayList getTempPersons(ContactPersonFragment father) {
        return father.tempPersons;
    }

    /**
     * 获取并展示当前部门的下级部门
     */
    private void loadDeptList() {
        // In a sorted mode no sub-departments are fetched; the spinner and pull-to-refresh are
        // simply closed after 100 ms.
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
        if (this.currentDept == null) {
            return;
        }

        // The full-screen spinner shows only before the first successful load, so a refresh does
        // not cover a list already on screen.
        if (!this.hasLoaded) {
            this.loadingView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        }
        // Children are requested at the current department's level plus one; for a department at
        // level 2 the request asks for level 3.
        this.deptListLiveData = contactViewModel.fetchSubDepartments(this.currentDept.getId(), this.currentDept.getLevel() + 1);
        this.deptListLiveData.observe(this, new Observer<TMsgList2<ListContactsDepartmentInfo>>() {
            @Override
            public void onChanged(@Nullable final TMsgList2<ListContactsDepartmentInfo> result) {
                if (result != null) {

                    // The background task replaces deptList only when the result is 1, department
                    // mode is on and the response carries departments. Each department is marked
                    // type 2, saved to the local table and added to the running user total, for
                    // example 3 plus 5 users giving 8.
                    TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
                        @Override
                        public Boolean doInBackground() {
                            if (result.getResult() == 1 && ContactPersonFragment.isDeptMode(ContactPersonFragment.this)
                                    && result.getData().getDepts() != null) {
                                ContactPersonFragment.this.deptList = new ArrayList<>();
                                ContactPersonFragment.setDeptUserCount(ContactPersonFragment.this, 0);
                                for (Object object : result.getData().getDepts()) {
                                    if ((object instanceof ContactsDepartmentInfo)) {
                                        ContactsDepartmentInfo dept = (ContactsDepartmentInfo) object;
                                        dept.setType(2);
                                        ContactPersonFragment.this.deptRepository.save(dept);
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
                            // refreshDeptList hands the rebuilt deptList to the adapter and
                            // redraws, whatever the background task found.
                            ContactPersonFragment.refreshDeptList(ContactPersonFragment.this);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            ContactPersonFragment.this.personList.onRefreshComplete();
                        }
                    });
                }
                // This runs as soon as the observer fires, before the background task above has
                // finished, so the pull-to-refresh indicator closes while departments may still be
                // saving.
                ContactPersonFragment.this.personList.onRefreshComplete();

            }

        });
    }

    public static String getSelectedUids(ContactPersonFragment fragment) {
        return fragment.buildSelectedUids();
    }

    /**
     * Loads every person of currentDept from the network, saves them locally and shows them.
     * Address-book units use cursor paging in loadDeptPersonsByCursor; other units use numbered
     * pages here.
     */
    private void loadDeptPersonsByPage() {
        if (ContactManager.isAddressbookUnit(addressBookFid)) {
            loadDeptPersonsByCursor();
        } else {
            currentPage = 0;
            if (currentDept == null) {
                return;
            }
            // A department with hideUser 1 shows an empty person list without any request.
            if (currentDept.getHideUser() == 1) {
                onUnitsPostExecute(new ArrayList<ContactPersonInfo>());
                return;
            }
            Logger2.getLogger().info("ContactPersonFragment", "getDeptNetworkData...");

            loadingView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            // errorMsg and results are filled on the worker thread and read by the callback after
            // the task finishes; the one-element array lets the anonymous class store the message.
            String[] errorMsg = new String[1];
            List<ContactPersonInfo> results = new ArrayList<>();
            TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
                @Override
                public Boolean doInBackground() {
                    String parentDeptId;
                    if (currentDept != null) {
                        parentDeptId = currentDept.getId();
                    } else {
                        parentDeptId = "";
                    }

                    // Pages are requested from 1 until page passes the count read from page 1;
                    // with a count of 3, pages 1, 2 and 3 are fetched and completed becomes true.
                    // A count of 0 still fetches page 1 and then stops. A null response or a non-1
                    // result stops with completed false, yet persons gathered so far are still
                    // written below.
                    int page = 1;
                    int pageCount = 0;
                    boolean completed = false;
                    while (true) {
                        Response<TMsgList<ContactPersonInfo>> response = contactViewModel.fetchPersonPage(addressBookFid, parentDeptId,
                                formatDeptKey(ContactPersonFragment.this, getDeptKey(ContactPersonFragment.this)), page);
                        if (response == null) {
                            break;
                        }
                        TMsgList<ContactPersonInfo> result = response.body();
                        if (result != null && result.getResult() == 1) {
                            List<ContactPersonInfo> infoList = result.getMsg();
                            // the page count is only read from the first page
                            if (page == 1) {
                                pageCount = result.getPageCount();
                            }
                            if (infoList != null) {
                                results.addAll(infoList);
                            }
                            page++;
                            if (page > pageCount) {
                                completed = true;
                                break;
                            }
                        } else {
                            if (result != null) {
                                errorMsg[0] = result.getErrorMsg();
                            }
                            break;
                        }
                    }

                    if (results != null && !results.isEmpty()) {

                        // The local copy is replaced: rows of category "1" for the department's
                        // current uid list (getDisplayName queries that list on this worker
                        // thread) and the person-department links are deleted, then every fetched
                        // person is stamped with category 1 and the department id and inserted
                        // again.
                        api.removeByUidsUnit("1", getDisplayName(ContactPersonFragment.this), addressBookFid);
                        if (getPresenter(ContactPersonFragment.this) != null && currentDept != null) {
                            getPresenter(ContactPersonFragment.this).deleteByDeptId(currentDept.getId());
                        }
                        for (ContactPersonInfo result : results) {
                            result.setCata(1);
                            if (currentDept != null) {
                                result.setDeptID(currentDept.getId());
                            }
                        }
                        api.insertFriendsByDept(results, "1", parentDeptId, addressBookFid);

                        if (getPresenter(ContactPersonFragment.this) != null) {
                            getPresenter(ContactPersonFragment.this).saveDeptPersons(currentDept, results, addressBookFid);
                        }
                    }
                    Logger2.getLogger().info("ContactPersonFragment", "-----------------doInBackground-------------" + completed);
                    return completed;
                }
            }).addCallback(new TaskCallback<Boolean>() {
                @Override
                public void onError(Throwable error) {
                }

                @Override
                public void onComplete(Boolean completed) {
                    // The list is redrawn and the spinner hidden whether or not every page
                    // arrived.
                    personList.notifyDataChanged();
                    loadingView.setVisibility(View.GONE);
                    if (completed) {
                        Logger2.getLogger().info("ContactPersonFragment", "-----------------onComplete-------------");
                        setLoaded(ContactPersonFragment.this, true);
                        hasMore = false;
                        Logger2.getLogger().info("ContactPersonFragment", "-----------------onComplete---0----------" + completed);
                        bindPersonList(results);
                        if (results != null && !results.isEmpty()) {
                            Logger2.getLogger().info("ContactPersonFragment", "-----------------onComplete---2----------");
                            // Outside the team list loadingPersons is set so a pull-to-refresh is
                            // postponed; in contrast mode only when currentPage is non-zero. The
                            // step at the end of this callback clears it again unless the screen
                            // is in choice mode.
                            if (contactType != ListRequestCodes.requestCode20) {
                                if ("contrast".equals(getSearchKeyword(ContactPersonFragment.this))) {
                                    if (getCurrentPage(ContactPersonFragment.this) == 0) {
                                        setLoading(ContactPersonFragment.this, false);
                                    } else {
                                        setLoading(ContactPersonFragment.this, true);
                                    }
                                } else {
                                    setLoading(ContactPersonFragment.this, true);
                                }

                            }
                            showPersons(ContactPersonFragment.this, results);
                            if (results != null && results.size() > 0) {
                                needTitleUpdate = false;
                                setTitle(ContactPersonFragment.this, currentDept.getName());
                                // The title shows the department name and the fetched persons plus
                                // unitCount; for example 12 persons and unitCount 5 give "(17)".
                                // showTitleWithCount prefers fullName when it is set.
                                setCount(ContactPersonFragment.this, results.size() + getUnitCount(ContactPersonFragment.this));
                                Logger2.getLogger().info("ContactPersonFragment", "-----------------onComplete---3----------");
                            } else {
                                if (getCurrentPage(ContactPersonFragment.this) > 0 && needTitleUpdate) {
                                    setTitle(ContactPersonFragment.this, currentDept.getName());
                                    setCount(ContactPersonFragment.this, getCurrentPage(ContactPersonFragment.this));
                                }
                                Logger2.getLogger().info("ContactPersonFragment", "-----------------onComplete---4---------");
                            }
                        } else {
                            Logger2.getLogger().info("ContactPersonFragment", "-----------------onComplete--1-----------");
                            // With no persons the adapter's departments are checked; with none of
                            // those either, the empty tip replaces the list.
                            deptList = adapter.getDepartments();
                            if (deptList == null || deptList.isEmpty()) {
                                setContentVisible(true);
                                emptyView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            }
                            if (getCurrentPage(ContactPersonFragment.this) > 0 && needTitleUpdate) {
                                setTitle(ContactPersonFragment.this, currentDept.getName());
                                setCount(ContactPersonFragment.this, getCurrentPage(ContactPersonFragment.this));
                            }
                        }
                    } else {
                        // An incomplete load hides the ivLoad image, which getAvatarView returns.
                        getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                    }

                    if (!choiceMode) {
                        setLoading(ContactPersonFragment.this, false);
                    }
                }
            });
        }
    }

    public static ProgressBar getProgressBar(ContactPersonFragment a) {
        return a.progressBar;
    }

    /**
     * A root screen that is not hosted by a search container loads root data; a department screen
     * or a hosted one refreshes the title and reads the department from local tables.
     */
    public void initAndLoad() {
        Logger2.getLogger().i("ContactPersonFragment", "initFieldAndLoadData..");
        if (currentDept == null && footerPanel == null) {
            // Accounts whose type is not 1 set isOnlyPerson.
            if (AccountManager.getInstance().getCurrentAccount().getType() != 1) {
                isOnlyPerson = true;
            }

            if (isInitialized) {
                emptyText.setVisibility(View.GONE);
                loadData(1);
            } else {
                // In paged mode the root loads departments page by page only when both a unit id
                // and a service id are known; without them nothing is loaded here.
                if (isInSearchMode()) {
                    if (!TextUtils.isEmpty(addressBookFid) && !TextUtils.isEmpty(serviceId)) {
                        loadDeptByUnit();
                    }
                } else {
                    loadAllPersons();
                }
            }
        } else {
            refreshDeptView();
        }
    }

    public static void reloadRootList(ContactPersonFragment fragment) {
        fragment.resetAndLoad();
    }

    /**
     * Only paged mode registers a next-page listener, and rootMode picks the fetch: 1 numbered
     * pages, 2 cursor pages, otherwise keyword pages for the query in deptId.
     */
    private void setupHeader() {
        if (isInSearchMode()) {
            personList.setLoadNextPageListener(new PullToRefreshAndLoadExpandableListView.OnLoadNextPageListener() {
                @Override
                public void onLoadNextPage() {
                    if (ContactPersonFragment.getLoadMode(ContactPersonFragment.this) == 1) {
                        ContactPersonFragment.this.loadDeptPersonsByPage();
                    } else if (ContactPersonFragment.getLoadMode(ContactPersonFragment.this) == 2) {
                        ContactPersonFragment.this.loadDeptPersonsByCursor();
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

    /**
     * Clearing deptList first makes updateRootListView read departments afresh, and passing true
     * lets an empty result reset the view and report the load after a delay.
     */
    private void resetAndLoad() {
        this.deptList = null;

        updateRootListView(true);
    }

    public static String getDeptFlag(ContactPersonFragment fa) {
        return fa.deptFlag;
    }

    /**
     * Despite its name this reports the paged picker mode, not a running text search.
     */
    private boolean isInSearchMode() {
        return this.chooseMode == ChooseContactsPersonnelActivity.PAGED_MODE;
    }

    public static String getLastQuery(ContactPersonFragment query) {
        return query.lastQuery;
    }

    /**
     * Asks ContactManager to sync root data, with createLoadCallback handling the outcome. Outside
     * the team list a unit id picks the interior unit sync; the team list with rootMode 1 syncs
     * only when a reload was requested, and any other rootMode syncs the general contact data.
     */
    private void loadAllPersons() {
        Logger2.getLogger().i(LOG_TAG, "loadRootData from3 = " + this.contactType);
        if (this.contactType != ListRequestCodes.requestCode20) {
            if (!TextUtils.isEmpty(addressBookFid))
                contactManager.loadContactInteriorData(this.createLoadCallback(), addressBookFid, needRefreshView);
            else
                contactManager.loadContactData(this.createLoadCallback());
        } else if (rootMode == 1) {
            if (this.reloadRoot || needFullReload) {
                this.contactManager.loadContactTeamData(this.createLoadCallback());
            }
        } else {
            this.contactManager.loadContactData(this.createLoadCallback());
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
                // Members matching deptId are first searched among the uids under the ppath; if
                // that finds nothing, the unit-wide member search is tried. Persons are
                // de-duplicated with List.contains, so ContactPersonInfo equality decides what
                // counts as a duplicate, and each kept person gets type 0.
                List<ContactPersonInfo> infos = ContactPersonFragment.this.api.searchDeptMembersInUids(ContactPersonFragment.getDeptKey(ContactPersonFragment.this), true, 1, ContactPersonFragment.this.addressBookFid, ContactPersonFragment.getSelectedUids(ContactPersonFragment.this));
                if (infos == null || infos.isEmpty()) {
                    infos = ContactPersonFragment.this.api.searchUnitMembers(ContactPersonFragment.getDeptKey(ContactPersonFragment.this), ContactPersonFragment.getDisplayName(ContactPersonFragment.this), ContactPersonFragment.this.contactType != ListRequestCodes.requestCode20, ContactPersonFragment.this.addressBookFid);
                }
                if (infos != null && !infos.isEmpty()) {
                    for (ContactPersonInfo info : infos) {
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
                // tempPersons is refilled in place and allPersons takes the same loaded list, then
                // the adapter is redrawn.
                if (loaded != null) {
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

    /**
     * Load state 4: reads departments for the keyword in deptId from local tables. Without a
     * keyword nothing happens.
     */
    private void loadMyPersons() {
        if (TextUtils.isEmpty(this.deptId)) {
            return;
        }
        this.loadingView.setVisibility(View.GONE);
        if (personList != null) {
            personList.onRefreshComplete();
        }
        // The "alreadyLoadFriend" argument is written back so later instances built from these
        // arguments see it.
        if (alreadyLoadFriend && !getArguments().getBoolean("alreadyLoadFriend", false)) {
            getArguments().putBoolean("alreadyLoadFriend", true);
        }
        // Any contact type other than DEFAULT_CONTACTS searches within the unit id; otherwise the
        // path search runs only for choice mode with fromNote 5 or when needRefreshView is set. If
        // no branch runs, holder keeps null and the adapter gets a null department list.
        final boolean fromRemote = contactType != ListRequestCodes.DEFAULT_CONTACTS;
        final List holder[] = new List[]{null};
        // 取消上一次未完成的加载
        if (deptTask != null && !deptTask.isCanceled()) {
            deptTask.cancel();
        }
        // A still running query was cancelled above, so only the newest keyword's departments
        // reach the callback; the one-element array carries the result out of the anonymous task.
        deptTask = TaskExecutor.getDefault().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                if (fromRemote) {
                    holder[0] = deptRepository.searchInFidByPath(getDeptKey(ContactPersonFragment.this), fromRemote, addressBookFid, getDeptPath(ContactPersonFragment.this));
                } else if (choiceMode && fromNote == 5) {
                    holder[0] = deptRepository.searchByPath(getDeptKey(ContactPersonFragment.this), fromRemote, getDeptPath(ContactPersonFragment.this));
                } else if (getNeedsRefresh(ContactPersonFragment.this)) {
                    holder[0] = deptRepository.searchByPath(getDeptKey(ContactPersonFragment.this), fromRemote, getDeptPath(ContactPersonFragment.this));
                }
                return true;
            }
        });
        deptTask.attach(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                adapter.setDepartments(holder[0]);
                deptList = holder[0];
                // Choice mode with fromNote 5 shows only departments with no persons; otherwise
                // the departments are shown with the root persons through applyDeptList.
                if (choiceMode && fromNote == 5) {
                    setDeptContent(ContactPersonFragment.this, new ArrayList<>());
                } else {
                    applyDeptList(ContactPersonFragment.this, null);
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        });
    }

    /**
     * Despite its name this opens the member picker through reloadContent.
     */
    public static void refreshContent(ContactPersonFragment frag) {
        frag.reloadContent();
    }

    /**
     * Load state 3: reads the department's children and persons from local tables. A hosted screen
     * skips it, since the search container drives loading.
     */
    private void loadDeptDataAsync() {
        if (contactsCallback != null) {
            return;
        }
        // offset 20 tells showDeptContent to work out which of these departments have children.
        offset = 20;
        if (null != deptListCache && deptListCache.size() > 0) {
            deptListCache.clear();
        }
        // When hasMore is set the local member search of loadPersonsFromDb runs instead of the raw
        // read below.
        if (hasMore) {
            loadPersonsFromDb();
        } else {
            // The raw thread writes deptListCache, allPersons and cachedPersons, then posts
            // message 2 so the handler draws on the main thread. The cast requires listByDeptId to
            // return an ArrayList or null. The message is sent even with no currentDept.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (null != currentDept) {
                        assignDepts(ContactPersonFragment.this, deptRepository.findByPid(currentDept.getId()));
                        setLocalPersons(ContactPersonFragment.this, api.listByDeptId(currentDept.getId()));
                        cachedPersons = (ArrayList<ContactPersonInfo>) allPersons;
                    }
                    messageHandler.sendEmptyMessage(2);
                }
            }).start();
        }
    }

    public static void showDeptQrCode(ContactPersonFragment frag) {
        frag.loadDeptQrCode();
    }

    /**
     * Load state 2 outside paged mode. A hosted screen returns at once.
     */
    private void loadSearchResult() {
        Logger2.getLogger().i("ContactPersonFragment", "loadUnitsAllData...");
        if (contactsCallback != null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);

        if (showDeptList) {
            // This department query runs on the calling thread, unlike the person query below. It
            // also needs currentDept to be non-null when showDeptList is set.
            deptList = deptRepository.findByPid(currentDept.getId());
            unitCount = 0;
            if (null != deptList && deptList.size() > 0) {
                for (int i = 0; i < deptList.size(); i++) {
                    unitCount += deptList.get(i).getUsercount();
                }
            }
            adapter.setDepartments(deptList);
        }
        // With hasMore the department persons are fetched from the network; otherwise a raw thread
        // reads them from the local table into deptPersons and posts message 3.
        if (hasMore) {
            loadDeptPersonsByPage();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (null != currentDept) {
                        loadPersonList(ContactPersonFragment.this, api.listByDeptId(currentDept.getId()));
                        Logger2.getLogger().i("ContactPersonFragment", "end=getUnitsDepartmentPersonInfoData = " + (deptPersons == null ? 0 : deptPersons.size()));
                    }
                    messageHandler.sendEmptyMessage(3);
                }
            }).start();
        }
    }

    public static ContactsPagingHelper getQrDialog(ContactPersonFragment frag) {
        return frag.qrDialog;
    }

    /**
     * Fetches the department's configuration and shows its invite code and short link in a dialog;
     * the dialog object is created on first use and reused afterwards.
     */
    private void loadDeptQrCode() {
        if (currentDept == null)
            return;
        loadingView.setVisibility(View.VISIBLE);
        contactViewModel.fetchDeptConfig("" + currentDept.getId()).observe(this, new Observer<TData<CreateDeptData.Deptconfig>>() {
            @Override
            public void onChanged(@Nullable TData<CreateDeptData.Deptconfig> result) {
                loadingView.setVisibility(View.GONE);
                if (result.getResult() == 1) {
                    UserProfile profile = new UserProfile();
                    profile.setInviteCode(result.getData().getIncode());
                    profile.setInviteCodeUrl(result.getData().getConfig().getShortlink());
                    // qrDialog is created lazily through setQrDialog, then given a fresh profile
                    // before it is shown if not already showing.
                    if (qrDialog == null) {
                        setQrDialog(ContactPersonFragment.this, new ContactsPagingHelper(activity));
                    }
                    qrDialog.setProfile(profile);
                    if (!qrDialog.isShowing() && qrDialog != null) {
                        qrDialog.show();
                    }
                } else {
                    // A failure toasts the server's message, or a fixed default text when the
                    // server gave none.
                    String msg = result.getErrorMsg();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "开启部门二维码失败";
                    }
                    ToastUtils2.show(activity, msg);
                }
            }
        });
    }

    public static List getSearchResults(ContactPersonFragment frag) {
        return frag.searchResults;
    }

    private void showEmptySearchResult() {
        contentContainer.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        emptyText.setText(getStringSafe(R.string.common_no_search_result));
    }


    public static Comparator getComparator(ContactPersonFragment frag) {
        return frag.comparator;
    }

    private void setListeners() {
        //ExpandableListView.OnChildClickListener() 是BaseExpandableListAdapter 绑定到ExpandableListView时
        //（即ExpandableListView中的有一行有可点击的项的时候）触发的事件
        personList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Object object = adapter.getChild(groupPosition, childPosition);
                if (object instanceof ContactsDepartmentInfo) {
                    if (v instanceof DeptItemChatGroupView) {
                        return false;
                    }
                    return onDeptClick((ContactsDepartmentInfo) object, (DeptItemView) v);
                } else if (v instanceof PersonItemView) {
                    PersonItemView personItemView = (PersonItemView) v;
                    ContactPersonInfo info = personItemView.getPersonInfo();
                    if (choiceMode) {
                        // A person whose puid is already in the static selection from another
                        // level cannot be toggled again; getPuid must be non-null for the
                        // comparison.
                        if (selectedPersons != null && selectedPersons.size() > 0) {
                            for (int i = 0; i < selectedPersons.size(); i++) {
                                ContactPersonInfo temp = selectedPersons.get(i);
                                if (info.getPuid().equals(temp.getPuid())) {
                                    return false;
                                }
                            }
                        }
                        // In add-member mode the current account's own row cannot be toggled
                        // either.
                        if (isPersonPicked(ContactPersonFragment.this, info)) {
                            return false;
                        }
                        personItemView.toggleSelect();
                    } else {
                        // SEND_PERSON_INFO hands the person with a copy of the arguments to the
                        // contacts helper and finishes; CHOOSE_PERSON opens the profile with
                        // request 5; SINGLE_SELECT returns a one-person list; any other type posts
                        // a refresh event and opens the user page with request 65283, whose OK
                        // result reloads this screen.
                        if (fragmentType != ListRequestCodes.SEND_PERSON_INFO) {
                            if (fragmentType == ListRequestCodes.CHOOSE_PERSON) {
                                openPersonDetail(info);
                            } else if (fragmentType != ListRequestCodes.SINGLE_SELECT) {
                                EventBus.getDefault().post(new ChatRefreshEvent(getContext()));
                                ServiceHub.getActivityLauncher().startUserPage(activity, ContactPersonFragment.this, info.getUid(), info.getPuid(), 65283);

                            } else {
                                selectedPersonList.clear();
                                selectedPersonList.add(info);
                                Intent intent = new Intent();
                                intent.putParcelableArrayListExtra("selectedItems", selectedPersonList);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        } else {
                            Bundle bundle = new Bundle();
                            if (getArguments() != null) {
                                bundle.putAll(getArguments());
                            }
                            bundle.putParcelable("personInfo", info);
                            ServiceHub.getContactsHelper().setPersonInfoNextActivity(ContactPersonFragment.this.getContext() , bundle);
                            activity.setResult(Activity.RESULT_OK, new Intent());
                            activity.finish();
                        }
                    }
                }
                return true;
            }
        });
        //CheckBox 作为用户选择项目的一种输入控制
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The click has already flipped the box. The checked state runs opposite to the
                // selection: a checked box carries the select-all label, so a box that is now
                // unchecked means select everything, and allSelected is written false after
                // selecting all and true after clearing.
                if (!selectAllBox.isChecked()) {
                    adapter.selectAll();
                    setAllSelected(ContactPersonFragment.this, false);
                    // In paged mode every listed department is also added to selectedDepts,
                    // skipping ids already present; ids are compared as strings.
                    if (isInSearchMode()) {
                        if (deptList != null && !deptList.isEmpty()) {
                            for (ContactsDepartmentInfo data : deptList) {
                                boolean isContains = false;
                                Iterator<ContactsDepartmentInfo> it = selectedDepts.iterator();
                                while (it.hasNext()) {
                                    ContactsDepartmentInfo object = it.next();
                                    if (("" + object.getId()).equals(data.getId())) {
                                        isContains = true;
                                        break;
                                    }
                                }
                                if (!isContains) {
                                    selectedDepts.add(data);
                                }
                            }
                        }
                    }
                } else {
                    // Clearing also empties selectedDepts in paged mode.
                    adapter.deselectAll();
                    setAllSelected(ContactPersonFragment.this, true);
                    if (isInSearchMode()) {
                        if (null != selectedDepts) {
                            selectedDepts.clear();
                        }
                    }
                }
                // The badge and person group visibility follow the new selection.
                updateSelectedCount();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The title opens the sort menu only in a sorted mode; there it also makes the bar
                // under the top id visible.
                if (displayMode == 0) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                showOptionsMenu(ContactPersonFragment.this, v);
                setBottomVisible(true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Long-pressing a person with status 2 and a phone number offers an invite; every long
        // press is consumed.
        personList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                if (object instanceof ContactPersonInfo) {
                    ContactPersonInfo personInfo = (ContactPersonInfo) object;
                    if (personInfo.getStatus() == 2 &&
                            !TextUtils.isEmpty(personInfo.getPhone())) {
                        onPersonInfo(personInfo);
                    }
                }
                return true;
            }
        });
        personList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A hosted screen hides the soft keyboard as soon as the list starts moving.
                if (contactsCallback != null && scrollState != SCROLL_STATE_IDLE) {
                    KeyboardUtils.hide(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public static void resetDeptCount(ContactPersonFragment frag) {
        frag.resetDeptCount();
    }

    /**
     * Clears the department user total before the pages add their counts again.
     */
    private void resetDeptCount() {
        deptCount = 0;
    }

    /**
     * Only the default mode writes a plain title: fullName when set (also remembered in
     * currentTitle), otherwise the department name. The size listener is added until a size has
     * been chosen.
     */
    private void updateTitle() {
        if (displayMode == 0) {
            if (!TextUtils.isEmpty(fullName)) {
                titleView.setText(fullName);
                currentTitle = fullName;
            } else {
                if (null != currentDept) {
                    titleView.setText(currentDept.getName());
                }
            }
            if (!hasTitleSized) {
                setTitleSizeListener();
            }
        }
    }

    public static int getPageNum(ContactPersonFragment frag) {
        return frag.pageIndex;
    }

    /**
     * After the next layout pass a title that wraps to two or more lines drops to 14 dip,
     * otherwise 18 dip; the listener removes itself, so each call sizes the title once.
     */
    private void setTitleSizeListener() {
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (titleView.getLineCount() >= 2) {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    setTitleTextSize(ContactPersonFragment.this, 14);
                } else {
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                    setTitleTextSize(ContactPersonFragment.this, 18);
                }
                titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

    }

    /**
     * Despite its name this returns extraPersons, not any of the selection lists.
     */
    public static List getSelectedPersons(ContactPersonFragment frag) {
        return frag.extraPersons;
    }

    public static int getLimit(ContactPersonFragment frag) {
        return frag.limit;
    }

    public static void refreshTitle(ContactPersonFragment frag) {
        frag.updateTitle();
    }

    public static CheckBox selectAllBox(ContactPersonFragment frag) {
        return frag.selectAllBox;
    }

    public static boolean isSearching(ContactPersonFragment frag) {
        return frag.isInSearchMode();
    }

    public static Handler getHandler(ContactPersonFragment frag) {
        return frag.messageHandler;
    }

    public static List getDeptPersons(ContactPersonFragment frag) {
        return frag.deptPersons;
    }

    public static int getCurrentPage(ContactPersonFragment frag) {
        return frag.currentPage;
    }

    /**
     * Returns searchKeyword2, the "contrastFrom" argument, not a typed query.
     */
    public static String getSearchKeyword(ContactPersonFragment frag) {
        return frag.searchKeyword2;
    }

    public static int getUnitCount(ContactPersonFragment frag) {
        return frag.unitCount;
    }

    /**
     * Returns the ivLoad image, the retry control, not an avatar.
     */
    public static ImageView getAvatarView(ContactPersonFragment frag) {
        return frag.avatarView;
    }

    /**
     * Returns deptId, which holds the "kw" argument or the latest query, not the ppath stored in
     * deptKey.
     */
    public static String getDeptKey(ContactPersonFragment frag) {
        return frag.deptId;
    }

    /**
     * Builds the comma-joined uid list of the department or unit with database queries, so callers
     * run it on a worker thread.
     */
    public static String getDisplayName(ContactPersonFragment frag) {
        return frag.buildPersonIdsText();
    }

    public static PersonsDeptsDao getPresenter(ContactPersonFragment frag) {
        return frag.contactDao;
    }

    public static List getAllPersons(ContactPersonFragment frag) {
        return frag.allPersons;
    }

    /**
     * Returns deptListCache, the children read by loadDeptDataAsync, not deptList.
     */
    public static List getDeptList(ContactPersonFragment frag) {
        return frag.deptListCache;
    }

    public static boolean isDeptMode(ContactPersonFragment frag) {
        return frag.showDeptList;
    }

    /**
     * Returns the contentView field, not emptyView or the content container.
     */
    public static View getEmptyView(ContactPersonFragment frag) {
        return frag.contentView;
    }

    public static int getDeptCount(ContactPersonFragment frag) {
        return frag.deptCount;
    }

    public static void loadPersons(ContactPersonFragment frag) {
        frag.loadPersonsFromDb();
    }

    /**
     * Runs the numbered-page network load despite the name.
     */
    public static void loadUnitsDirectly(ContactPersonFragment frag) {
        frag.loadDeptPersonsByPage();
    }

    /**
     * Runs loadDeptPersons, the network load of a custom department's members.
     */
    public static void loadDeptsDirectly(ContactPersonFragment frag) {
        frag.loadDeptPersons();
    }

    private void reloadContent() {
        openMemberPicker();
    }

    /**
     * Reports hasLoaded; callers use it to decide whether to show the spinner and error toasts.
     */
    public static boolean isSelectAll(ContactPersonFragment frag) {
        return frag.hasLoaded;
    }

    /**
     * Registers with the flower dialogs; selection code 2 redraws the list.
     */
    private void registerContactsReceiver() {
        ServiceHub.getFlowerDialogs().setActionCallback(activity, new FlowerDialogs.FlowerActionCallback() {
            @Override
            public void onSelected(int code) {
                if (code == 2) {
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onAction() {

            }
        });
    }

    /**
     * Reports allSelected, which loadDeptPersons uses to mark persons deletable.
     */
    public static boolean isHasMore(ContactPersonFragment frag) {
        return frag.allSelected;
    }

    /**
     * Confirms the selection and finishes with a result. Clicks within 500 ms of the previous one
     * are ignored.
     */
    @SuppressLint("StringFormatMatches")
    private void refreshPersonList2() {
        deptCounter = 0;

        if (ClickUtils.isFastClick(500L)) {
            return;
        }

        // Request code 5 sends the departments in the intent and the persons through
        // ContactSelectionHolder, without any checks.
        if (fragmentType == ListRequestCodes.requestCode5) {
            Intent intent = new Intent();
            ContactSelectionHolder.saveSelection(selectedPersonList);
            intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (selectedDepts.isEmpty() && selectedPersonList.isEmpty()) {
            if ("addGroupMember".equals(action)) {
                if (!Pattern.matches("^(1[3|4|5|7|8])[\\d]{9}$", deptId)) {
                    if (!Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", deptId)) {
                        ToastUtils2.showToast(activity, "请输入正确的邮箱或者手机号!");
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", new ArrayList<>());
                intent.putParcelableArrayListExtra("selectedDeptItems", new ArrayList<>());
                intent.putExtra("kw", deptId);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            }
            return;
        } else {
            // Contrast mode refuses a department larger than maxCount; with maxCount 50, a first
            // selected department of 60 users shows the limit toast and stays open.
            if ("contrast".equals(searchKeyword2)) {
                if ((selectedDepts != null && selectedDepts.size() > 0 ? selectedDepts.get(0).getUsercount() : 0) > maxCount) {
                    String msg = "";
                    if (isAdded()) {
                        msg = getResources().getString(R.string.pcenter_contents_contrasthint, maxCount, "部门");
                    }
                    ToastUtils2.showToast(getActivity(), msg);
                    return;
                }
            }
            Intent intent = new Intent();
            // fromCourseAddMember 1 appends every person from the static selection without
            // checking for duplicates.
            if (fromCourseAddMember == 1) {
                if (selectedPersons != null && selectedPersons.size() > 0) {
                    for (ContactPersonInfo person : selectedPersons) {
                        selectedPersonList.add(person);
                    }
                }
            }
            ContactSelectionHolder.saveSelection(selectedPersonList);
            intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Both static wrappers forward to the same instance method.
     */
    public static void showPersonList(ContactPersonFragment frag, List list) {
        frag.showPersons(list);
    }

    public static void showPersons(ContactPersonFragment frag, List<ContactPersonInfo> list) {
        frag.showPersons(list);
    }

    public static void addPersons(ContactPersonFragment frag, List list) {
        frag.addPersons(list);
    }

    /**
     * setDataLoaded, setLoaded, setHasLoaded and markLoaded all write the same hasLoaded flag.
     */
    public static void setDataLoaded(ContactPersonFragment frag, boolean loaded) {
        frag.hasLoaded = loaded;
    }

    public static void setLoaded(ContactPersonFragment frag, boolean loaded) {
        frag.hasLoaded = loaded;
    }

    public static void setHasLoaded(ContactPersonFragment frag, boolean loaded) {
        frag.hasLoaded = loaded;
    }

    public static void markLoaded(ContactPersonFragment frag, boolean loaded) {
        frag.hasLoaded = loaded;
    }

    /**
     * loadingPersons makes pull-to-refresh finish after 500 ms without reloading.
     */
    public static void setLoading(ContactPersonFragment frag, boolean loading) {
        frag.loadingPersons = loading;
    }

    public static boolean isLoadingData(ContactPersonFragment frag) {
        return frag.loadingPersons;
    }

    /**
     * The department user total lives in deptTotal, separate from deptCount and unitCount.
     */
    public static int getDeptUserCount(ContactPersonFragment frag) {
        return frag.deptTotal;
    }

    public static void setDeptUserCount(ContactPersonFragment frag, int count) {
        frag.deptTotal = count;
    }

    public static void setDeptCount(ContactPersonFragment frag, int count) {
        frag.deptCount = count;
    }

    /**
     * Besides storing the count this rewrites the title with it, which needs fullName or
     * currentDept.
     */
    public static void setPersonCount(ContactPersonFragment frag, int count) {
        frag.personCount = count;
        frag.updateHeaderCount(count);
    }

    /**
     * The department name becomes the title; setCount then appends the count to it.
     */
    public static void setTitle(ContactPersonFragment frag, String title) {
        frag.deptTitle = title;
        frag.titleView.setText(title);
    }

    /**
     * Stores the count and shows it in the title only in the default display mode.
     */
    public static void setCount(ContactPersonFragment frag, int count) {
        frag.personCount = count;
        frag.showTitleWithCount(count);
    }

    /**
     * Records that the title size was chosen, so the layout listener is not added again.
     */
    public static void setTitleTextSize(ContactPersonFragment frag, int size) {
        frag.hasTitleSized = size > 0;
    }

    public static void setLocalPersons(ContactPersonFragment frag, List list) {
        frag.allPersons = list;
    }

    public static void setQrDialog(ContactPersonFragment frag, ContactsPagingHelper dialog) {
        frag.qrDialog = dialog;
    }

    public static void setAllSelected(ContactPersonFragment frag, boolean selected) {
        frag.allSelected = selected;
    }

    public static void attachPerson(ContactPersonFragment frag, ContactPersonInfo person) {
        frag.currentPerson = person;
    }

    public static void setDeptText(ContactPersonFragment frag, String dept) {
        frag.deptName = dept;
    }

    /**
     * The department pages are requested from the last item's values: keyword carries lastValue
     * and sortKey lastAuxValue.
     */
    public static void setPageStart(ContactPersonFragment frag, String lastValue) {
        frag.keyword = lastValue;
    }

    /**
     * Sets the numbered page, not the cursor written by the String overload above.
     */
    public static void setPageStart(ContactPersonFragment frag, int page) {
        frag.pageNumber = page;
    }

    public static void setAuxPage(ContactPersonFragment frag, String lastAuxValue) {
        frag.sortKey = lastAuxValue;
    }

    /**
     * Returns the checkBox field, not selectAllBox.
     */
    public static CheckBox getCheckBox(ContactPersonFragment frag) {
        return frag.checkBox;
    }

    public static void setNeedRefresh(ContactPersonFragment frag, boolean refresh) {
        frag.needRefreshView = refresh;
    }

    public static boolean getNeedsRefresh(ContactPersonFragment frag) {
        return frag.needRefreshView;
    }

    public static void setNeedReload(ContactPersonFragment frag, boolean reload) {
        frag.reloadRoot = reload;
    }

    /**
     * Static, so it affects every instance through needFullReload.
     */
    public static void setNeedsRefresh(boolean refresh) {
        needFullReload = refresh;
    }

    /**
     * Stores the inverse: marking the list refreshed clears refreshing.
     */
    public static void setRefreshed(ContactPersonFragment frag, boolean refreshed) {
        frag.refreshing = !refreshed;
    }

    public static int getLoadMode(ContactPersonFragment frag) {
        return frag.rootMode;
    }

    public static ContactPersonInfo getCurrentPerson(ContactPersonFragment fragment) {
        return fragment.currentPerson;
    }

    /**
     * Select-all is offered only for a customized picker or when class chat is enabled.
     */
    private boolean hasSelectableItems() {
        return fromCustomized == 1 || classChatEnabled;
    }

    public static String getDeptPath(ContactPersonFragment fragment) {
        return fragment.deptPath;
    }

    public static void performRefreshPersonList(ContactPersonFragment fragment) {
        fragment.refreshPersonList2();
    }

    /**
     * Cursor twin of loadDeptPersonsByPage, used for address-book units: the same storing and
     * display steps, with pages chained by lastValue.
     */
    private void loadDeptPersonsByCursor() {
        currentPage = 0;
        if (currentDept == null) {
            return;
        }
        if (currentDept.getHideUser() == 1) {
            onUnitsPostExecute(new ArrayList<ContactPersonInfo>());
            return;
        }
        Logger2.getLogger().info("ContactPersonFragment", "getDeptNetworkDataNew...");

        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
        String[] errorMsg = new String[1];
        List<ContactPersonInfo> results = new ArrayList<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                // The first request sends an empty cursor; each later one sends the lastValue of
                // the previous response. Responses carrying "a", "b" and then an empty cursor end
                // after three requests with completed true.
                String parentDeptId = "";
                String lastValue = "";
                if (currentDept != null) {
                    parentDeptId = currentDept.getId();
                }

                boolean completed = false;
                while (true) {
                    Logger2.getLogger().info("ContactPersonFragment", "getDeptNetworkDataNew do");
                    Response<TData<TList<ContactPersonInfo>>> response = contactViewModel.fetchPersonList(addressBookFid, parentDeptId,
                            formatDeptKey(ContactPersonFragment.this, getDeptKey(ContactPersonFragment.this)), lastValue);
                    if (response == null) {
                        break;
                    }
                    TData<TList<ContactPersonInfo>> result = response.body();
                    if (result != null && result.getResult() == 1 && result.getData() != null) {
                        int lastPageInt = result.getData().getLastPage();

                        List<ContactPersonInfo> infoList = result.getData().getList();
                        if (infoList != null) {
                            results.addAll(infoList);
                        }
                        // The labelled block only scopes the assignment; no break targets it, so
                        // it runs once per page.
                        localLastValueCheck:
                        {
                            lastValue = result.getData().getLastValue();
                        }
                        // an empty cursor or the last-page flag ends the paging
                        if (TextUtils.isEmpty(lastValue) || lastPageInt == 1) {
                            completed = true;
                            break;
                        }
                    } else {
                        if (result != null) {
                            errorMsg[0] = result.getErrorMsg();
                        }
                        break;
                    }
                }

                // Stored persons are replaced as in the numbered version: category "1" rows for
                // the current uid list and the department links are deleted, then the stamped
                // persons are inserted.
                if (results != null && !results.isEmpty()) {

                    api.removeByUidsUnit("1", getDisplayName(ContactPersonFragment.this), addressBookFid);
                    if (getPresenter(ContactPersonFragment.this) != null && currentDept != null) {
                        getPresenter(ContactPersonFragment.this).deleteByDeptId(currentDept.getId());
                    }
                    for (ContactPersonInfo result : results) {
                        result.setCata(1);
                        if (currentDept != null) {
                            result.setDeptID(currentDept.getId());
                        }
                    }
                    api.insertFriendsByDept(results, "1", parentDeptId, addressBookFid);

                    if (getPresenter(ContactPersonFragment.this) != null) {
                        getPresenter(ContactPersonFragment.this).saveDeptPersons(currentDept, results, addressBookFid);
                    }
                }
                Logger2.getLogger().info("ContactPersonFragment", "-----------------doInBackground-------------" + completed);
                return completed;
            }
        }).addCallback(this, new TaskCallback<Boolean>() {
            @Override
            public void onError(Throwable error) {
                // Unlike the numbered version, an error here still redraws the list and hides the
                // spinner.
                Logger2.getLogger().info("ContactPersonFragment", "getDeptNetworkDataNew onError..." + error.toString());
                personList.notifyDataChanged();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onComplete(Boolean completed) {
                // From here the callback matches loadDeptPersonsByPage: a complete load binds the
                // persons and sets the title count to persons plus unitCount, an empty one falls
                // back to the departments or the empty tip, and loadingPersons stays set only in
                // choice mode.
                personList.notifyDataChanged();
                loadingView.setVisibility(View.GONE);
                if (completed) {
                    Logger2.getLogger().info("ContactPersonFragment", "-----------------onComplete-------------");
                    setLoaded(ContactPersonFragment.this, true);
                    hasMore = false;
                    Logger2.getLogger().info("ContactPersonFragment", "-----------------onComplete---0----------" + completed);
                    bindPersonList(results);
                    if (results != null && !results.isEmpty()) {
                        Logger2.getLogger().info("ContactPersonFragment", "-----------------onComplete---2----------");
                        if (contactType != ListRequestCodes.requestCode20) {
                            if ("contrast".equals(getSearchKeyword(ContactPersonFragment.this))) {
                                if (getCurrentPage(ContactPersonFragment.this) == 0) {
                                    setLoading(ContactPersonFragment.this, false);
                                } else {
                                    setLoading(ContactPersonFragment.this, true);
                                }
                            } else {
                                setLoading(ContactPersonFragment.this, true);
                            }

                        }
                        showPersons(ContactPersonFragment.this, results);
                        if (results != null && results.size() > 0) {
                            needTitleUpdate = false;
                            setTitle(ContactPersonFragment.this, currentDept.getName());
                            setCount(ContactPersonFragment.this, results.size() + getUnitCount(ContactPersonFragment.this));
                            Logger2.getLogger().info("ContactPersonFragment", "-----------------onComplete---3----------");
                        } else {
                            if (getCurrentPage(ContactPersonFragment.this) > 0 && needTitleUpdate) {
                                setTitle(ContactPersonFragment.this, currentDept.getName());
                                setCount(ContactPersonFragment.this, getCurrentPage(ContactPersonFragment.this));
                            }
                            Logger2.getLogger().info("ContactPersonFragment", "-----------------onComplete---4---------");
                        }
                    } else {
                        Logger2.getLogger().info("ContactPersonFragment", "-----------------onComplete--1-----------");
                        deptList = adapter.getDepartments();
                        if (deptList == null || deptList.isEmpty()) {
                            setContentVisible(true);
                            emptyView.setVisibility(View.GONE);
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        if (getCurrentPage(ContactPersonFragment.this) > 0 && needTitleUpdate) {
                            setTitle(ContactPersonFragment.this, currentDept.getName());
                            setCount(ContactPersonFragment.this, getCurrentPage(ContactPersonFragment.this));
                        }
                    }
                } else {
                    getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                }

                if (!choiceMode) {
                    setLoading(ContactPersonFragment.this, false);
                }
            }
        });
    }

    public static boolean isShowCountInTitle(ContactPersonFragment fragment) {
        return fragment.showCountInTitle;
    }

    /**
     * Joins the uids of the current department, or of the unit when there is no department id;
     * with neither it returns an empty string. The timing logs bracket the database query.
     */
    private String buildPersonIdsText() {
        List<String> uids;
        Logger2.getLogger().info("ContactPersonFragment", "start===================:" + System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        if (currentDept != null && !TextUtils.isEmpty(currentDept.getId())) {
            Logger2.getLogger().info("ContactPersonFragment", "start=sql===================:" + System.currentTimeMillis());
            uids = contactDao.getUidsByDeptId(currentDept.getId());
            Logger2.getLogger().info("ContactPersonFragment", "end=sql====================:" + System.currentTimeMillis());
            appendJoined(builder, uids);
        } else if (!TextUtils.isEmpty(addressBookFid)) {
            uids = contactDao.getUidsByUnitFid(addressBookFid);
            appendJoined(builder, uids);
        }
        Logger2.getLogger().info("ContactPersonFragment", "end===================:" + System.currentTimeMillis());

        return builder.toString();
    }

    public static String getQueryText(ContactPersonFragment fragment) {
        return fragment.queryText;
    }

    /**
     * Fetches every member of a custom department from the network under the fixed unit "-1",
     * stores them as category 2 and shows them with the creator handled apart.
     */
    private void loadDeptPersons() {
        if (!hasLoaded) {
            loadingView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        }
        final String[] desc = new String[1];
        final List<ContactPersonInfo> allPersonInfo = new ArrayList<>();
        final List<ContactPersonInfo> listsFriends = new ArrayList<>();
        final List<ContactPersonInfo> friends = new ArrayList<>();

        TaskExecutor service = TaskExecutor.getInstance();
        service.submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                boolean loadedAll = false;
                String deptID = "";
                if (currentDept != null) {
                    deptID = currentDept.getId();
                }
                // Same page rule as the other loaders: page 1 supplies the count, and loading
                // stops once the page number passes it.
                int page_index = 1;
                int page_count = 0;
                while (true) {
                    Response<TMsgList<ContactPersonInfo>> resource2 = contactViewModel.fetchPersonPage("-1",
                            deptID, formatDeptKey(ContactPersonFragment.this, getDeptKey(ContactPersonFragment.this)), page_index);
                    if (resource2 == null) {
                        break;
                    }
                    TMsgList<ContactPersonInfo> respData = resource2.body();
                    if (respData == null || respData.getResult() != 1) {
                        if (respData != null) {
                            desc[0] = respData.getErrorMsg();
                        }
                        break;
                    }
                    List<ContactPersonInfo> loadItems = respData.getMsg();
                    if (page_index == 1) {
                        page_count = respData.getPageCount();
                    }
                    if (loadItems != null) {
                        allPersonInfo.addAll(loadItems);
                    }
                    // 判断是否还需要加载
                    if (++page_index > page_count) {
                        loadedAll = true;
                        break;
                    }
                }
                List<ContactPersonInfo> contactPersonInfos = allPersonInfo;
                if (contactPersonInfos != null && !contactPersonInfos.isEmpty()) {
                    // The creator is found by comparing creatorid, as text, with each person's
                    // uid. An account with an empty dxfid uses "-2" instead, so persons whose
                    // dxfid is also empty are not taken for the current user.
                    String currentFuid = "" + currentDept.getCreatorid();
                    String currentPuid = AccountManager.getInstance().getCurrentAccount().getDxfid();
                    if (TextUtils.isEmpty(currentPuid)) {
                        currentPuid = "-2";
                    }
                    for (Object obj : allPersonInfo) {
                        if (obj instanceof ContactPersonInfo) {
                            ContactPersonInfo personInfo = (ContactPersonInfo) obj;

                            listsFriends.add(personInfo);
                            // The creator gets show type 3 and, in a custom department, becomes
                            // the adapter's single header person with its department text; other
                            // persons are marked deletable with show type 2 only while allSelected
                            // is true, and only they go into friends.
                            if (currentFuid.equals(personInfo.getUid())) {
                                personInfo.setShowType(3);
                                if (currentDept != null && currentDept.getCustom() == 1) {
                                    adapter.setSinglePerson(personInfo);
                                    attachPerson(ContactPersonFragment.this, personInfo);
                                    setDeptText(ContactPersonFragment.this, getCurrentPerson(ContactPersonFragment.this).getDept());
                                }
                            } else {
                                if (isHasMore(ContactPersonFragment.this)) {
                                    personInfo.setCanDel(true);
                                    if (!currentPuid.equals(personInfo.getDxfid())) {
                                        personInfo.setShowType(2);
                                    }
                                }
                                friends.add(personInfo);
                            }
                        }
                    }

                    // The local copy is replaced under category "2" and unit "-1" before the
                    // fetched persons, creator included, are inserted.
                    if (listsFriends != null && !listsFriends.isEmpty()) {
                        api.removeByUidsUnit("2", getDisplayName(ContactPersonFragment.this), "-1");
                        if (getPresenter(ContactPersonFragment.this) != null) {
                            getPresenter(ContactPersonFragment.this).deleteByDeptId(deptID);
                        }
                        for (ContactPersonInfo info : listsFriends) {
                            info.setCata(2);
                            if (currentDept != null) {
                                info.setDeptID(currentDept.getId());
                            }
                        }
                        api.insertFriendsByDept(listsFriends, "2", deptID, "-1");

                        if (getPresenter(ContactPersonFragment.this) != null) {
                            getPresenter(ContactPersonFragment.this).saveDeptPersons(currentDept, listsFriends, "-1");
                        }
                    }
                }
                return loadedAll;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean data) {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                personList.onLoadComplete();
                if (data) {
                    if (allPersonInfo != null && !allPersonInfo.isEmpty()) {
                        if (ContactPersonFragment.this.contactType != ListRequestCodes.requestCode20) {
                            setLoading(ContactPersonFragment.this, true);
                        }
                    }
                    // Every fetched person is shown first, and then bindPersonList(friends)
                    // redraws the list without the creator, who stays in the header.
                    if (listsFriends != null && listsFriends.size() > 0) {
                        showPersons(ContactPersonFragment.this, listsFriends);
                        cachedPersons = (ArrayList<ContactPersonInfo>) listsFriends;
                    }
                    bindPersonList(friends);
                    if (listsFriends != null && listsFriends.size() > 0) {
                        // The stored count is persons plus deptCount; 8 persons and a deptCount of
                        // 3 give 11, which is saved as the department's user count and flags the
                        // other contact lists for refresh.
                        int count = listsFriends.size();
                        if (getDeptCount(ContactPersonFragment.this) > 0) {
                            count += ContactPersonFragment.this.getDeptCount(ContactPersonFragment.this);
                        }
                        setPersonCount(ContactPersonFragment.this, count);
                        if (currentDept != null) {
                            currentDept.setUsercount(count);
                            deptRepository.save(currentDept);
                            AllContactNewFragment.needRefresh = true;
                            addDeptPending = true;
                        }
                    } else {
                        if (getDeptCount(ContactPersonFragment.this) > 0) {
                            setPersonCount(ContactPersonFragment.this, getDeptCount(ContactPersonFragment.this));
                        }
                    }
                    markLoaded(ContactPersonFragment.this, true);
                    loadingPersons = false;
                    // When the adapter ends up with no groups the empty tip replaces the list.
                    if (adapter.getGroupCount() == 0) {
                        setContentVisible(true);
                        emptyText.setVisibility(View.VISIBLE);
                        if (isHasMore(ContactPersonFragment.this)) {
                            emptyView.setVisibility(View.GONE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    } else {
                        setContentVisible(false);
                    }
                } else {
                    // An incomplete load hides the retry image only if nothing was drawn before.
                    if (!isSelectAll(ContactPersonFragment.this)) getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable e) {
            }

        });
    }

    public static void notifyDataUpdated(ContactPersonFragment fragment) {
        fragment.onDataUpdated();
    }

    /**
     * Joins the uids of the persons under the ppath in deptKey within the unit; members 5 and 7
     * give "5,7". Either key empty gives an empty string.
     */
    private String buildSelectedUids() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(deptKey) && !TextUtils.isEmpty(addressBookFid)) {
            List<PersonsDeptsInfo> members = contactDao.getPersonsByPpathAndUnit(deptKey, addressBookFid);
            if (members != null && members.size() > 0) {
                for (int i = 0; i < members.size(); i++) {
                    builder.append(members.get(i).getUid() + ",");
                }
            }
            // The trailing comma left by the loop is dropped.
            if (!TextUtils.isEmpty(builder.toString()) && builder.substring(builder.length() - 1, builder.length()).equals(",")) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    @Override
    public void onDeptCountUpdated() {
        // Work moves to the UI thread before the list and adapter are touched.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ContactPersonFragment.this.refreshDeptList(ContactPersonFragment.this);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    public void refreshPersonList() {
        personList.refresh();
    }

    /**
     * Opens the member picker for the current department in team mode, limited to persons, with an
     * empty selection; the static cachedPersons list travels through ContactSelectionHolder rather
     * than the bundle.
     */
    public void openMemberPicker() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(ListRequestCodes.extraFrom3, ListRequestCodes.requestCode20);
        bundle.putInt("newTeamDept", 2);
        if (currentDept != null) {
            bundle.putString("pid", currentDept.getId());
        }
        bundle.putString("from", "addGroupMember");
        bundle.putInt(ListRequestCodes.extraFrom, ListRequestCodes.requestCode7);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());

        ContactSelectionHolder.setSelected(cachedPersons);
        ActivityLauncher.start(getContext(), AllContactNewFragment2.class, bundle);
    }


    public void openBuildDept() {
        //跳转到新建界面
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        if (currentDept != null) {
            intent.putExtra("pid", currentDept.getId());
        }
        // A "newTeamDept" value of 2 is forwarded so the build screen knows which kind of
        // department to create.
        if (checkedCount == 2) {
            intent.putExtra("newTeamDept", checkedCount);
        }
        startActivity(intent);
    }

    public void onTitleClick() {
        showSortPopup(titleView);
    }


    /**
     * Callback for ContactManager syncs: it shows the spinner before the first load and,
     * afterwards, either redraws or reloads the root list from local tables.
     */
    public AsyncCallback createLoadCallback() {
        return new AsyncCallback() {

            @Override
            public void onPreExecute() {
                if (!isSelectAll(ContactPersonFragment.this)) {
                    ContactPersonFragment.this.loadingView.setVisibility(View.VISIBLE);
                    getContentView(ContactPersonFragment.this).setVisibility(View.GONE);
                    getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onUpdateProgress(Object schedule) {

            }

            @Override
            public void onPostExecute(Object result) {
                ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                getHintView(ContactPersonFragment.this).setVisibility(View.GONE);
                ContactPersonFragment.this.setRefreshed(ContactPersonFragment.this, true);
                personList.onLoadComplete();

                if (result != null) {
                    // While state 4 is active the finished sync only reruns that local search.
                    if (pageIndex3 == 4) {
                        loadData(pageIndex3);
                        return;
                    }
                    // The result must be a TMsg; results 1 and 2 are handled the same way.
                    TMsg tMsg = (TMsg) result;
                    ContactPersonFragment.this.setPageIndex(1);
                    if (tMsg.getResult() == 1) {
                        updateLoadState(isSelectAll(ContactPersonFragment.this));
                        //保存flag
                        if (ContactPersonFragment.this.contactType != ListRequestCodes.requestCode20 && !TextUtils.isEmpty(getDeptFlag(ContactPersonFragment.this))) {
                            // The department flag is kept in preferences under the account prefix,
                            // the unit id and "_flag"; for puid 42 and unit 9 the key is
                            // "42_9_flag". The team list does not store it.
                            PreferenceUtils.putString(ContactPersonFragment.this.activity, getLastQuery(ContactPersonFragment.this) + addressBookFid + "_flag", getDeptFlag(ContactPersonFragment.this));
                        }
                    } else if (tMsg.getResult() == 2) {
                        updateLoadState(isSelectAll(ContactPersonFragment.this));
                        //保存flag
                        if (ContactPersonFragment.this.contactType != ListRequestCodes.requestCode20 && !TextUtils.isEmpty(getDeptFlag(ContactPersonFragment.this))) {
                            PreferenceUtils.putString(ContactPersonFragment.this.activity, getLastQuery(ContactPersonFragment.this) + addressBookFid + "_flag", getDeptFlag(ContactPersonFragment.this));
                        }
                    } else if (!isSelectAll(ContactPersonFragment.this)) {
                        // Any other result toasts the server's error only before the first
                        // successful load.
                        ToastUtils2.showShort(ContactPersonFragment.this.activity, tMsg.getErrorMsg());
                        getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                    }
                } else {
                    setPageIndex(1);
                }
            }
        };
    }


    /**
     * Loads the unit's departments 20 at a time by keyword and sort cursors. A hosted screen
     * returns at once.
     */
    public void loadDeptByUnit() {
        Logger2.getLogger().i("ContactPersonFragment", "getDepartmentByUnitList...");
        if (footerPanel != null) {
            return;
        }
        String deptId = "";
        if (!hasLoaded) {
            loadingView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        }
        if (currentDept != null) {
            deptId = currentDept.getId();
            fillServiceIdFromCurrentDept();
        }
        // Both cursors empty means a first page, so deptList starts as a new empty list; later
        // pages append to it.
        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(sortKey)) {
            deptList = new ArrayList<ContactsDepartmentInfo>();
            if (deptList != null) {
                deptList.clear();
            }
            loadingView.setVisibility(View.VISIBLE);
        }

        contactViewModel.fetchDepartmentPageByKeyword(addressBookFid, deptId, keyword, sortKey, 20, serviceId).observe(this, new Observer<TMsgList2<TList<ContactsDepartmentInfo>>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<TList<ContactsDepartmentInfo>> response) {
                if (response != null) {
                    loadingView.setVisibility(View.GONE);
                    TaskExecutor service = TaskExecutor.getInstance();
                    service.submit(new BackgroundTask<Boolean>() {
                        @Override
                        public Boolean doInBackground() {
                            // A result of 1 with data stores the next cursors, adds each
                            // department as type 2 to deptList and its users to deptCount, and
                            // stops on the last-page flag; a result of 1 with no data also stops.
                            // Any other result leaves stopFurther false, which the callback treats
                            // as more to load.
                            boolean stopFurther = false;
                            if (response.getResult() == 1) {
                                if (response.getData() != null) {
                                    int lastPage = response.getData().getLastPage();
                                    setPageStart(ContactPersonFragment.this, response.getData().getLastValue());
                                    setAuxPage(ContactPersonFragment.this, response.getData().getLastAuxValue());
                                    for (Object obj : response.getData().getList()) {
                                        if (obj instanceof ContactsDepartmentInfo) {
                                            ContactsDepartmentInfo deptInfo = (ContactsDepartmentInfo) obj;
                                            deptInfo.setType(2);
                                            deptList.add(deptInfo);
                                            setDeptCount(ContactPersonFragment.this, getDeptCount(ContactPersonFragment.this) + deptInfo.getUsercount());
                                        }
                                    }
                                    if (lastPage == 1) {
                                        stopFurther = true;
                                    }
                                } else {
                                    stopFurther = true;
                                }
                            }
                            return stopFurther;
                        }
                    }).setCallback(new TaskCallback<Boolean>() {
                        @Override
                        public void onComplete(Boolean data) {
                            if (data) {
                                personList.onLoadComplete();
                                // On the root screen no persons are listed; with no departments
                                // either, the select box is hidden and the no-department tip
                                // shows. A department screen clears deptCount instead.
                                if (currentDept == null) {
                                    bindPersonList(new ArrayList<ContactPersonInfo>());
                                    if (deptList == null || deptList.size() <= 0) {
                                        if (getCheckBox(ContactPersonFragment.this) != null) {
                                            getCheckBox(ContactPersonFragment.this).setVisibility(View.GONE);
                                        }
                                        contentContainer.setVisibility(View.VISIBLE);
                                        emptyText.setText("亲，没有部门");
                                        emptyView.setVisibility(View.GONE);
                                        emptyText.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    resetDeptCount(ContactPersonFragment.this);
                                }
                                // Load-more is turned off, and the footer state is set 20 ms
                                // later.
                                personList.setHasMoreData(false);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        personList.setLoadState(true, null);
                                    }
                                }, 20);

                            } else {
                                // Another page remains, so the numbered page is reset to 1,
                                // load-more is enabled and binding an empty person list redraws
                                // the departments gathered so far.
                                setPageStart(ContactPersonFragment.this, 1);
                                personList.setHasMoreData(true);
                                bindPersonList(new ArrayList<ContactPersonInfo>());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            ContactPersonFragment.this.personList.onLoadComplete();
                        }
                    });
                }
            }
        });
    }

    public void updateViews() {
        Fragment parent = getParentFragment();
        // Without a search container the search bar is the list header and opens the search screen
        // when clicked.
        if (footerPanel == null) {
            personList.addHeaderView(footerView);
            footerView.setOnClickListener(this);
        }
        cancelButton.setVisibility(View.VISIBLE);
        // A hosted screen hides its own title bar.
        if (footerPanel != null) {
            bottomView.setVisibility(View.GONE);
        } else if (currentDept != null) {
            // On a department screen the title is the department name; request code 6 or
            // add-member value 11 shows the action button only in choice mode, and otherwise it is
            // hidden only in contrast mode.
            titleView.setText(currentDept.getName());
            if (fragmentType == ListRequestCodes.requestCode6 || addGroupNewMember == 11) {
                if (choiceMode) {
                    setActionButtonVisible(true);
                } else {
                    setActionButtonVisible(false);
                }
            } else {
                if ("contrast".equals(searchKeyword2)) {
                    setActionButtonVisible(false);
                } else {
                    setActionButtonVisible(true);
                }
            }
            if (needTitleUpdate) {
                if (!choiceMode) {
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                }
            } else {
                if (!choiceMode) {
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                }
            }
            // Choice mode shows the selected-persons group.
            if (choiceMode) {
                setGroupVisible(true);
            } else {
                if (contactType != ListRequestCodes.requestCode20) {
                    if (actionButtonVisible) {
                        setActionButtonVisible(true);
                    } else {
                        setActionButtonVisible(false);
                    }
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                }
            }
        } else {
            // On the root screen the action button shows unless a parent fragment supplies title
            // buttons; choice mode titles with the query or the select-contacts text, otherwise
            // with the team or organisation text.
            if (parent == null || !(parent instanceof TitleButtons)) {
                setActionButtonVisible(true);
            }
            if (choiceMode) {
                if (isInSearchMode()) {
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        titleView.setText("" + searchKeyword);
                    } else {
                        titleView.setText(getString(R.string.pcenter_contents_selectcontants));
                    }
                } else {
                    titleView.setText(getString(R.string.pcenter_contents_selectcontants));
                }

            } else {
                if (contactType == ListRequestCodes.requestCode20) {
                    titleView.setText(activity.getString(R.string.pcenter_message_SendWeChat_MyContacts));
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                } else {
                    if (!TextUtils.isEmpty(searchKeyword)) {
                        titleView.setText("" + searchKeyword);
                        setTitleSizeListener();
                    } else {
                        titleView.setText(activity.getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
                    }
                    actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                }
            }
        }
        // This final step overrides the choices above whenever choice mode is off: the action
        // button shows only for the team list.
        if (!choiceMode) {
            if (contactType == ListRequestCodes.requestCode20) {
                setActionButtonVisible(true);
            } else {
                setActionButtonVisible(false);
            }
        }
        cancelButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }


    /**
     * Fills only an empty serviceId. It needs currentDept to be non-null, and a null department
     * service id becomes an empty string.
     */
    public void fillServiceIdFromCurrentDept() {
        // serviceId为空时取当前部门的serviceId
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = TextUtils.isEmpty(currentDept.getServiceId()) ? "" : currentDept.getServiceId();
        }
    }

    /**
     * Runs after onViewCreated, so views and argument-derived fields exist. Builds the DAOs and
     * adapter, reads the rest of the arguments, starts the first load and wires list listeners.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the JDK property that selects the legacy merge sort for object sorts; the setting
        // is process-wide.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        // Prefix of preference keys for the department flag, unique to the signed-in account.
        this.lastQuery = AccountManager.getInstance().getCurrentAccount().getPuid() + "_";
        this.selectedPerson = null;
        this.loaderManager = activity.getSupportLoaderManager();
        this.contactManager = ContactManager.getInstance(activity);
        this.dataLoader = new ChatCallback(activity);
        this.adapter = new ContactsListAdapter(activity);
        this.adapter.setContactsProvider(this.dataLoader);

        // In choice mode the confirm button is the host activity's when it offers one; otherwise
        // the title bar's right button.
        if (choiceMode) {
            if (activity instanceof ButtonHolder) {
                addButton = ((ButtonHolder) activity).getButton();
                addButton.setBackgroundColor(Color.TRANSPARENT);
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton = actionButton;
            }

            if ("contrast".equals(searchKeyword2)) {
                this.setActionButtonVisible(false);
            } else {
                this.setActionButtonVisible(true);
            }
        }

        // Request codes 5, 11 and 6 hide the action button, and so does leaving choice mode,
        // whatever was set before.
        if (fragmentType == ListRequestCodes.requestCode5 || fragmentType == ListRequestCodes.requestCode11 || fragmentType == ListRequestCodes.requestCode6) {
            this.setActionButtonVisible(false);
        }

        if (!this.choiceMode) {
            this.setActionButtonVisible(false);
        }

        this.deptRepository = ContactsDepartmentDao.getInstance(activity);
        this.api = ContactPersonInfoDao.getInstance(activity);
        this.contactDao = PersonsDeptsDao.getInstance(activity);

        // getArguments must be non-null here; it is read without a check.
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
        Logger2.getLogger().i("ContactPersonFragment", "onActivityCreated serviceId = " + serviceId);
        deptKey = bundle.getString("ppath", "");
        creatorId = bundle.getInt("creatorid", 0);
        hasChildDept = bundle.getBoolean("hasChildDept", false);
        fullName = bundle.getString("fullName", "");
        addGroupNewMember = bundle.getInt("AddGroupNewMember2Activity", 0);
        fromCourseAddMember = bundle.getInt("fromCourseAddMember");
        classChatEnabled = bundle.getBoolean("classChat", false);

        // The first load starts before the adapter is configured and attached below; results
        // arrive later through callbacks and the handler.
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
        adapter.setContactType(checkedCount);
        adapter.setAccessLevel(addGroupNewMember);
        adapter.setSelectType(deptState);
        adapter.setLimitSelect(hasChildDept);
        adapter.setViewMode(searchKeyword2);
        adapter.setPickerType(fromCustomized);
        adapter.setPickMode(fromAddGroupMemberMode);
        // A selection saved by a previous level comes back through ContactSelectionHolder; those
        // persons are shown as disabled.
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
        // Swipe menus are enabled in choice mode and for request code 6.
        if (choiceMode || fragmentType == ListRequestCodes.requestCode6) {
            personList.setSwipeMode(SwipeExpandableListView.MODE_SWIPE);
        } else {
            personList.setSwipeMode(SwipeExpandableListView.MODE_NORMAL);
        }


        refreshPersonList();
        personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Logger2.getLogger().i("ContactPersonFragment", "mListView onRefresh");
                // A pull-to-refresh first clears the department selection. While persons are
                // loading it only closes after 500 ms, and while ContactManager is syncing after
                // 1000 ms.
                clearDeptSelection();
                if (ContactPersonFragment.isLoadingData(ContactPersonFragment.this)) {
                    ContactPersonFragment.getHandler(ContactPersonFragment.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            personList.onRefreshComplete();
                        }
                    }, 500L);
                    return;
                }
                if (ContactManager.syncing) {
                    ContactPersonFragment.getHandler(ContactPersonFragment.this).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            personList.onRefreshComplete();
                        }
                    }, 1000L);
                    return;
                }
                // The saved flags are cleared so onResume does not reload a second time.
                BuildNewDeptActivity.deptSaved = false;
                BuildPersonActivity.personSaved = false;
                ContactPersonFragment.setNeedRefresh(ContactPersonFragment.this, true);
                if (contactType != ListRequestCodes.requestCode20) {
                    ContactPersonFragment.getEmptyView(ContactPersonFragment.this).setVisibility(android.view.View.GONE);
                }
                // States 2 and 3 set hasMore so the refresh goes to the network rather than the
                // local tables.
                if (pageIndex3 == 2 || pageIndex3 == 3) {
                    Logger2.getLogger().i("ContactPersonFragment", "mListView onRefresh isNetworkData = true");
                    hasMore = true;
                }
                loadData(pageIndex3);
            }
        });

        personList.setOpenLongClickMod(true);

        // A uid that is not a number becomes -1, which matches no creator id.
        try {
            currentUid = Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            currentUid = -1;
        }
        // showAvatarBelow is set only for a custom department created by the current user.
        if (currentDept != null && currentDept.getCustom() == 1 && currentDept.getCreatorid() == currentUid) {
            showAvatarBelow = true;
        } else {
            showAvatarBelow = false;
        }


        this.updateViews();
        personList.setAdapter(adapter);
        adapter.setActionListener(this);

        // The department-change bar is hidden for the team list or a department menu, and for a
        // hosted unit screen when the check passes.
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
        // Confirming in choice mode runs refreshPersonList2.
        if (choiceMode) {
            addButton.setBackgroundColor(Color.TRANSPARENT);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    ContactPersonFragment.performRefreshPersonList(ContactPersonFragment.this);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            setGroupVisible(true);
        }
        personList.setHasMoreData(false);
        personList.resetFooter();
        // Only state 1 listens for department count updates; onDestroy removes the listener in
        // every state.
        if (pageIndex3 == 1) {
            UnitDeptCountManager.getInstance(activity).addListener(this);
        }
    }

    /**
     * Results of 1 (search or group list) and 2 (sub-department) merge or pass through selections;
     * 3 refreshes, 5 returns the selection, 65281 goes to the attachment factory and 65283 reloads
     * after the user page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 || requestCode == 2) {
            if (resultCode == 11 && data != null) {//back to main menu
                // The child's lists replace this screen's selection and are then emptied.
                ArrayList selected_persons = data.getParcelableArrayListExtra("selectedItems");
                ArrayList selected_depts = data.getParcelableArrayListExtra("selectedDeptItems");
                if (null != selected_persons) {
                    this.selectedPersonList.clear();
                    this.selectedPersonList.addAll(selected_persons);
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
            // An OK result is passed up and this screen finishes too, so a confirm made at any
            // depth closes the whole chain.
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.overridePendingTransition(0, 0);
                activity.finish();
                return;
            }
        } else if (requestCode == 3) {
            // Request 3 refreshes the list after an OK result.
            if (resultCode == Activity.RESULT_OK) {
                personList.refresh();
            }
        } else if (requestCode == 5) {
            // Request 5 is the profile opened by openPersonDetail; its OK returns the current
            // selection.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", selectedPersonList);
                intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        } else {
            if(requestCode == 65281 && resultCode == Activity.RESULT_OK){
                ServiceHub.getAttachmentFactory().onActivityResult(requestCode, resultCode, data);
            }
            if(requestCode == 65283 && resultCode == Activity.RESULT_OK){
                // A root screen reloads from local tables; a department screen reloads state 3 for
                // custom departments, 2 otherwise, and 4 when hosted.
                if (currentDept == null) {
                    resetAndLoad();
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

    /**
     * The activity and both view models are fetched here, before onViewCreated and
     * onActivityCreated need them; an analytics event records entry to the contacts.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = getActivity();
        MobclickAgent.onEvent(this.activity, "getIntoContacts");
        this.deptViewModel = ViewModelProviders.of(this).get(BuildDeptViewModel.class);

        this.contrastSelector = DataCache.getInstance();
        this.contactViewModel = ViewModelProviders.of(this).get(ContactAllViewModel.class);

    }

    /**
     * Always finishes with result 11, which the parent's onActivityResult treats as a return with
     * selections. Outside contrast mode the intent carries no lists, so the parent's null checks
     * keep its own selection.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        ContactPersonFragment.deptCounter = 11;
        // Contrast mode returns only the first department held in contrastSelector, replacing
        // whatever selectedDepts held.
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
        activity.setResult(11, intent);
        activity.finish();
        return true;
    }

    /**
     * btnLeft goes back, btnRight opens the menu, ivLoad retries the current state, the search
     * header opens the search screen and the department-change bar saves the flag and refreshes.
     */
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
            // The search screen gets a copy of the arguments scoped to the current department; in
            // choice mode it also gets the selections and their total, and the static
            // savedSelectedPersons is stored for it.
            Intent intent = new Intent(activity, ContactPersonSearchActivity.class);
            BuildNewDeptActivity.deptSaved = false;
            Bundle bundle = getArguments();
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
                newBundle.putInt("selCount", selectedPersonList.size() + selectedDepts.size());
                ArrayList<ContactPersonInfo> selectedList = savedSelectedPersons;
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
            // The current flag is saved, needRefreshView forces the local path search, and an
            // automatic pull-to-refresh reloads.
            deptChangeView.setVisibility(android.view.View.GONE);
            PreferenceUtils.putString(activity, lastQuery + addressBookFid + "_flag", deptFlag);
            needRefreshView = true;
            personList.autoRefresh();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment", container);
        // The search bar layout is inflated apart from the page so updateViews can add it as a
        // list header.
        this.footerView = inflater.inflate(R.layout.search_bar_normal, null);
        android.view.View view = inflater.inflate(R.layout.fragment_person, null);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        // ChatCallback is released and the count listener removed; removing is done even when the
        // listener was never added.
        this.dataLoader.release();
        UnitDeptCountManager.getInstance(activity).removeListener(this);
        super.onDestroy();
    }

    /**
     * After a department or person was saved elsewhere, states 1 and 3 reload unless the "refresh"
     * argument was passed; a saved person in state 3 sets reloadPersons.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");
        super.onResume();
        this.updateSelectedCount();
        if (BuildNewDeptActivity.deptSaved || BuildPersonActivity.personSaved) {
            int mode = pageIndex3;
            if ((mode == 1 || mode == 3) && !this.refresh) {
                Logger2.getLogger().i("ContactPersonFragment", "onResume ADD_DEPT");
                this.loaded = false;
                this.hasMore = true;
                this.needRefreshView = true;
                ContactPersonFragment.addDeptPending = true;
                if (pageIndex3 == 3 && BuildPersonActivity.personSaved) {
                    reloadPersons = true;
                }
                this.loadData(pageIndex3);
                // Both saved flags are cleared after the reload starts so the next resume does not
                // repeat it.
                BuildNewDeptActivity.deptSaved = false;
                BuildPersonActivity.personSaved = false;

                notifyAdapterChanged(true);
                NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");
                return;
            }
        }
        // A pending multiSelectMode reloads this department from local tables once and is then
        // cleared.
        if (ContactPersonFragment.multiSelectMode) {
            loadDeptDataAsync();
            ContactPersonFragment.multiSelectMode = false;
        }
        this.notifyAdapterChanged(true);
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");

    }

    /**
     * Reads most arguments before the views are bound; onActivityCreated reads the rest.
     */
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
            // -1 is the default maximum, which toggleDept treats as no limit.
            maxSelectCount = bundle.getInt("selectmaxCount", -1);
            maxSelectHint = bundle.getString("selectmaxCountTips", "");
            searchKeyword2 = bundle.getString("contrastFrom", "");
            maxCount = bundle.getInt("maxPerson", 0);
            ArrayList selectedList = bundle.getParcelableArrayList("selectedItems");
            ArrayList selectedDeptList = bundle.getParcelableArrayList("selectedDeptItems");
            if (null != selectedList) {
                selectedPersonList = selectedList;
            }
            // Departments passed in outside contrast mode are also copied into contrastDepts so
            // they stay locked.
            if (null != selectedDeptList) {
                selectedDepts = selectedDeptList;
                if (!"contrast".equals(searchKeyword2)) {
                    contrastDepts.addAll(selectedDeptList);
                }
            }
            choiceMode = bundle.getBoolean("choiceModel");
            // Choice mode is forced for add-group-member and request codes 4, 10 and 9, and
            // written back into the arguments so deeper levels built from a copy of them start in
            // choice mode too.
            if ("addGroupMember".equals(bundle.getString("from"))) {
                choiceMode = true;
                bundle.putBoolean("choiceModel", true);
            } else {
                if (fragmentType == ListRequestCodes.requestCode4 || fragmentType == ListRequestCodes.requestCode10 || fragmentType == ListRequestCodes.requestCode9) {
                    choiceMode = true;
                    bundle.putBoolean("choiceModel", true);
                }
            }
            // Request codes 4 and 5 initialise the contacts helper.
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

    /**
     * Counts only selected persons with a puid or a uid; three entries where one has neither give
     * 2. In choice mode the count drives the badge, and the person group hides once the adapter
     * reports the selection complete.
     */
    public void updateSelectedCount() {
        if (null == this.selectedPersonList) {
            return;
        }
        int selectedCount = 0;
        for (ContactPersonInfo personInfo : this.selectedPersonList) {
            if ((!TextUtils.isEmpty(personInfo.getPuid())) || (!TextUtils.isEmpty(personInfo.getUid()))) {
                selectedCount += 1;
            }
        }
        if (this.choiceMode) {
            android.widget.Button button = this.addButton;
            if (button != null) {
                this.updateCountBadge(this.selectedDepts, selectedCount, button);
            }
            if (adapter != null && adapter.getPersonGroups() != null && adapter.getPersonGroups().size() > 0) {
                setGroupVisible(!adapter.isSelectionComplete(true));
            }

        }
    }

    public static boolean setMultiSelectMode(boolean multiSelectMode) {
        ContactPersonFragment.multiSelectMode = multiSelectMode;
        return multiSelectMode;
    }

    /**
     * actionButton can be a parent fragment's button or absent, hence the null check.
     */
    private void setActionButtonVisible(boolean visible) {
        if (actionButton == null) {
            return;
        }
        if (visible) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Paged mode shows select-all only when isShowSelAll is 1 and choice mode is on; otherwise it
     * needs isShow, persons the adapter can select, and a customized picker or class chat.
     */
    private void refreshSelectAllVisibility(boolean isShow){
        if (selectAllBox == null) {
            return;
        }
        if(isInSearchMode()){
            if (showSelectAll == 1 && choiceMode) {
                selectAllBox.setVisibility(View.VISIBLE);
            } else {
                selectAllBox.setVisibility(View.GONE);
            }
        }else if(isShow && adapter.hasSelectablePersons()){
            selectAllBox.setVisibility(hasSelectableItems() ? View.VISIBLE : View.GONE);
        } else{
            selectAllBox.setVisibility(View.GONE);
        }
    }

    /**
     * The labels run opposite to the state: a checked box reads select all and an unchecked one
     * reads cancel select all.
     */
    private void setSelectAllChecked(boolean checked) {
        if (checked) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.public_select_all));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.public_cancel_select_all));
        }
    }

    /**
     * Only the default mode writes the count; fullName "A\B" with 5 persons gives "A\B(5)".
     * Without fullName currentDept must be set.
     */
    private void showTitleWithCount(int count) {
        if (displayMode == 0) {
            if (!TextUtils.isEmpty(fullName)) {
                titleView.setText(fullName + "(" + count + ")");
                currentTitle = fullName;
            } else {
                titleView.setText(currentDept.getName() + "(" + count + ")");
            }
            if (!hasTitleSized) {
                setTitleSizeListener();
            }
        }
    }

    // true when adding group members and the person is the current account
    private boolean isPersonSelected(ContactPersonInfo person){
        if(fromAddGroupMemberMode == 1
                && TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), person.getPuid())){
            return true;
        }
        return false;
    }

    /**
     * Request code 5 makes onActivityResult return the selection when the profile reports OK;
     * without arguments nothing opens.
     */
    private void openPersonDetail(ContactPersonInfo info) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        ServiceHub.getPersonHelper().openPersonProfile(getActivity(), this, info, arguments, 5);
    }

    @Override
    public void onOpenChatGroup() {
        Bundle args = new Bundle();
        args.putString("title", getStringSafe(R.string.pcenter_notes_group_addmember_MyGrouChatme));
        ServiceHub.getContactsHelper().openChatGroupList(activity, this, args, 1);
    }

    @Override
    public void showSearchHistory() {
        refreshPersonList2();
    }

    /**
     * Returns an empty string when the fragment is not attached, so late callbacks do not fail on
     * resources.
     */
    public String getStringSafe(int resId) {
        if (isAdded()) {
            return activity.getString(resId);
        }
        return "";
    }

    /**
     * URL-encodes as UTF-8; empty input or an encoding failure gives an empty string.
     */
    private String encodeUtf8(String searchkey) {
        if (TextUtils.isEmpty(searchkey)) {
            return "";
        }
        try {
            return URLEncoder.encode(searchkey, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The argument is not read; the adapter is redrawn when both list and adapter exist.
     */
    public void notifyAdapterChanged(boolean hasSelectHint) {
        if (personList != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setContentVisible(boolean visible) {
        contentContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private int getUnreadCount(String chatgroupid) {
        return ServiceHub.getContactsHelper().getUnreadCount(chatgroupid);
    }

    /**
     * Explains why a group name was rejected: empty shows one toast; all digits shows a length
     * message, for example "12345" reports 5 as too short and 12 digits as too long, while exactly
     * 11 digits gets a fixed text; anything else gets the e-mail error.
     */
    private void validateGroupName(String groupName) {
        if (groupName.length() == 0) {
            ToastUtils2.showToast(activity,
                    R.string.message_create_group_name_null);
        } else {
            if (Pattern.matches("^[0-9]+$", groupName)) {
                int length = groupName.length();
                String tishi = "";
                if (length < 11) {
                    String msg = String
                            .format(activity
                                            .getResources().getString(
                                            R.string.message_create_group_phone_less
                                    ),
                                    length);
                    tishi = msg;
                } else if (length > 11) {
                    String msg = String
                            .format(activity
                                            .getResources().getString(
                                            R.string.message_create_group_phone_more
                                    ),
                                    length);
                    tishi = msg;
                } else if (length == 11) {
                    tishi = "亲，这个手机号不存在哦╯﹏╰";
                }
                ToastUtils2.showText(activity, tishi);
            } else {
                ToastUtils2
                        .showToast(activity,
                                R.string.message_create_group_email_error);
            }
        }
    }

    /**
     * Keyword pages of persons, 20 at a time. Unhosted screens need a query in deptId; the local
     * deptId below shadows that field and carries the department id, while the query arrives as
     * searchName.
     */
    private void loadDeptPersonsBy(String searchName){
        if(contactsCallback == null && TextUtils.isEmpty(deptId)){
            return;
        }
        String deptId = "";
        if(currentDept != null) {
            deptId = currentDept.getId();
            updateTitle();
        }
        // The next page follows from what is loaded: 40 persons give page 3, and an empty list
        // gives page 1.
        final int pageIndex = loadedPersons.size()/20 + 1;

        contactViewModel.fetchPersonPageByKeyword(addressBookFid, deptId, searchName, pageIndex, 20, serviceId).observe(this, new Observer<TMsgList2<TList<ContactPersonInfo>>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<TList<ContactPersonInfo>> tMsgList2) {
                if(tMsgList2 != null && tMsgList2.getResult() == 1){
                    // The response list must be non-null; new persons get photo addresses and join
                    // loadedPersons, and addPersons shows the accumulated list, skipping persons
                    // already displayed.
                    if(tMsgList2.getData() != null && !tMsgList2.getData().getList().isEmpty()) {
                        List<ContactPersonInfo> persons = tMsgList2.getData().getList();
                        // 头像
                        fillPhotoUrls(persons);
                        loadedPersons.addAll(persons);
                    }
                    if (loadedPersons != null) {
                        addPersons(loadedPersons);
                    } else {
                        addPersons(new ArrayList<ContactPersonInfo>());
                    }
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }

                    // The page just requested reaching the reported page count ends load-more;
                    // with a count of 2, page 2 is the last, and the footer is told 120 ms later.
                    int pageCount = tMsgList2.getData() != null ? tMsgList2.getData().getPageCount() : 0;
                    if(pageIndex >= pageCount){
                        personList.setHasMoreData(false);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                personList.loadMore(true, null);
                            }
                        }, 120);
                    }else{
                        personList.setHasMoreData(true);
                    }
                    if(loadedPersons.isEmpty()){
                        setContentVisible(true);
                        emptyView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                    }else {
                        emptyView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.GONE);
                    }
                }else{
                    // Failures toast the server's message or a fixed default; the spinner and both
                    // list indicators close in every case.
                    String msg = "";
                    if(tMsgList2 != null){
                        msg = tMsgList2.getErrorMsg();
                    }
                    if(TextUtils.isEmpty(msg)){
                        msg = "加载失败";
                    }
                    ToastUtils2.showText(getActivity(), msg);
                }
                loadingView.setVisibility(View.GONE);
                personList.finishLoadMore();
                personList.finishRefresh();
            }
        });
    }

    private void fillPhotoUrls(List<ContactPersonInfo> persons) {
        for (int i = 0; i < persons.size(); i++) {
            ContactPersonInfo person = persons.get(i);
            // Only persons with no picture and a known puid get one, built by putting the puid
            // into photoUrlFormat.
            if (TextUtils.isEmpty(person.getPic()) && !TextUtils.isEmpty(person.getPuid())) {
                person.setPic(String.format(photoUrlFormat, person.getPuid()));
            }
        }
    }

    /**
     * Shows a department's persons after a load, here with an empty list for hidden departments. A
     * department with hideUser 1 always shows none.
     */
    private void onUnitsPostExecute(List<ContactPersonInfo> list) {
        Logger2.getLogger().info("ContactPersonFragment", "onUnitsPostExecute...");
        personList.finishRefresh();
        loadingView.setVisibility(View.GONE);
        if (currentDept != null && currentDept.getHideUser() == 1) {
            list = new ArrayList<>();
        }
        bindPersonList(list);
        if (list != null && !list.isEmpty()) {
            refreshSelectAllVisibility(true);
            // Outside the team list: FROM_CONTACTS shows the action button, types other than
            // FROM_NOTICE with fromModule other than 11 hide it only in contrast mode without
            // extra persons, and choice mode shows it. Leaving choice mode hides it afterwards
            // anyway.
            if (contactType != ListRequestCodes.requestCode20) {
                if (fragmentType == ListRequestCodes.FROM_CONTACTS) {
                    setActionButtonVisible(true);
                } else if (fragmentType != ListRequestCodes.FROM_NOTICE && fromModule != 11) {
                    if (list != null && list.size() > 0 && extraPersonCount == 0 && "contrast".equals(selectMode)) {
                        setActionButtonVisible(false);
                    } else {
                        setActionButtonVisible(true);
                    }
                } else if (choiceMode) {
                    setActionButtonVisible(true);
                } else {
                    setActionButtonVisible(false);
                }
            }
            if (!choiceMode) {
                setActionButtonVisible(false);
            }
            currentTitle = currentDept.getName();
            showTitleWithCount(list.size() + extraPersonCount);
            markSelectedPersons(list);
            // When the shown count differs from lastPersonCount, load-more is triggered 350 ms
            // later.
            int count = list.size() + extraPersonCount;
            if (lastPersonCount != count) {
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        personList.autoLoadMore();
                    }
                }, 350L);
            }
        } else {
            // With no persons the adapter's departments decide whether the empty tip shows; the
            // title count uses deptUserCount only when showUserCount is set.
            deptList = adapter.getDepartments();
            if (deptList == null || deptList.isEmpty()) {
                setContentVisible(true);
                emptyView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
            if (deptUserCount > 0 && showUserCount) {
                currentTitle = currentDept.getName();
                showTitleWithCount(deptUserCount);
            }
            refreshSelectAllVisibility(false);
            setTitleSizeListener();
        }
    }

    /**
     * Builds the root or department lists from local tables on a background task: departments by
     * unit or top level, root persons for the team list, grouped for display.
     */
    public void updateRootListView(final boolean _contrast) {
        Logger2.getLogger().info("ContactPersonFragment", "updateRootListView = " + _contrast);
        // load departments and persons in the background
        loadingView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ContactPersonGroup>>() {

            @Override
            public List<ContactPersonGroup> doInBackground() {
                if (isDeptMode(ContactPersonFragment.this)) {
                    // Outside paged mode departments come from the unit id when set, otherwise
                    // from the top level. Paged mode reads the top level only for notice screens
                    // not opened from a notice receiver that have no unit id or do have a service
                    // id; in every other case deptList keeps its value.
                    if(!isSearching(ContactPersonFragment.this)){
                        if (!TextUtils.isEmpty(addressBookFid)) {
                            Logger2.getLogger().info("ContactPersonFragment", "updateRootListView fid_mu");
                            deptList = deptRepository.findByFid(contactType != ListRequestCodes.requestCode20, addressBookFid);
                        } else {
                            Logger2.getLogger().info("ContactPersonFragment", "updateRootListView no fid_mu");
                            deptList = deptRepository.findTopLevel(contactType != ListRequestCodes.requestCode20);
                        }
                    }else if(isSearching(ContactPersonFragment.this)){
                        if (deptState == 1 && fromNoticeReceiver == 0
                                && (TextUtils.isEmpty(addressBookFid) || !TextUtils.isEmpty(serviceId))) {
                            Logger2.getLogger().info("ContactPersonFragment", "updateRootListView else");
                            deptList = deptRepository.findTopLevel(contactType != ListRequestCodes.requestCode20);
                        }
                    }
                }
                // Each department with a chat group gets its unread count when positive.
                if (deptList != null && deptList.size() > 0) {
                    StringBuffer chatIds = new StringBuffer();
                    for (int i = 0; i < deptList.size(); i++) {
                        if (deptList.get(i).getDeptConfig() != null) {
                            String chatgroupid = deptList.get(i).getDeptConfig().getChatgroupid();
                            if (!TextUtils.isEmpty(chatgroupid)) {
                                int unread_count = getUnreadCount(chatgroupid);
                                if (unread_count > 0) {
                                    deptList.get(i).setChatUnreadCount(unread_count);
                                }
                            }
                            String circleid = deptList.get(i).getDeptConfig().getCircleid();
                            if (!TextUtils.isEmpty(circleid)) {
                                chatIds.append(circleid + ",");
                            }
                        }
                    }
                }
                // The team list lists friends or groups, and with none the task returns null
                // groups; other lists have no root persons.
                if (contactType == ListRequestCodes.requestCode20) {
                    rootPersons = api.listFriendsOrGroups(contactType != ListRequestCodes.requestCode20);
                    if (rootPersons == null || rootPersons.isEmpty()) {
                        return null;
                    }
                } else {
                    rootPersons = new ArrayList<ContactPersonInfo>();
                }

                // Root persons get show type 1, and team-list persons cannot be deleted.
                for (ContactPersonInfo person : rootPersons) {
                    person.setShowType(1);
                    if (contactType == ListRequestCodes.requestCode20) {
                        person.setCanDel(false);
                    }
                }

                if (displayMode != 0) {
                    Collections.sort(rootPersons, comparator);
                }

                // The builder groups by initial letter only in the default mode.
                List<ContactPersonGroup> _resultList = ContactGroupBuilder.getInstance().buildGroups(rootPersons, displayMode == 0);

                return _resultList;
            }

        }).setCallback(new TaskCallback<List<ContactPersonGroup>>() {
            @Override
            public void onComplete(List<ContactPersonGroup> _resultList) {

                // A destroyed activity ends the callback before any view is touched.
                if (CommonUtils2.isActivityDestroyed(activity)) {
                    return;
                }
                // Something to show: persons are matched with the selection, the lists are drawn
                // and the one-shot load callback is told. The team list in launch mode 2 hides the
                // content container.
                if ((rootPersons != null && !rootPersons.isEmpty()) || (deptList != null && !deptList.isEmpty())) {
                    markSelectedPersons(rootPersons);
                    showDeptContent(_resultList, rootPersons);
                    if(contactType == ListRequestCodes.requestCode20 && launchMode == 2){
                        setContentVisible(true);
                        contentContainer.setVisibility(View.GONE);
                    }else{
                        setContentVisible(false);
                    }
                    onDeptListLoaded(deptList);
                    hasLoaded = true;
                } else {
                    // With nothing found and _contrast set, the view is reset and after 500 ms the
                    // empty container shows and the load callback is told.
                    if (_contrast) {
                        resetDeptView();
                        searchPending = false;
                        messageHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setContentVisible(true);
                                onDeptListLoaded(deptList);
                            }
                        }, 500);
                        return;
                    }
                    setContentVisible(true);
                    if (contactType == ListRequestCodes.requestCode20){
                        emptyView.setVisibility(View.GONE);
                    }else{
                        emptyView.setVisibility(View.GONE);
                    }
                    showDeptContent(new ArrayList<ContactPersonGroup>(), new ArrayList<ContactPersonInfo>());
                    emptyText.setText("亲，没有部门");

                    // The no-department tip hides only when needTitleUpdate is set in state 1.
                    if (needTitleUpdate && pageIndex3 == 1) {
                        emptyText.setVisibility(View.GONE);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                    onDeptListLoaded(deptList);
                }

                // The team list in launch mode 2 shows the action button only for NEWJSP 1.
                // Without root persons it shows for the team list, fromNote 5 or notice screens;
                // NEWJSP 1 shows it except for FROM_READER; otherwise only choice mode shows it.
                // With root persons it shows.
                if(contactType == ListRequestCodes.requestCode20 && launchMode == 2){
                    if(newJsp == 1) {
                        setActionButtonVisible(true);
                    }
                } else if (rootPersons == null || rootPersons.isEmpty()) {
                    if (contactType == ListRequestCodes.requestCode20 || fromNote == 5 || deptState == 1) {
                        setActionButtonVisible(true);
                    }else if (newJsp == 1 ) {
                        if (fragmentType == ListRequestCodes.FROM_READER) {
                            setActionButtonVisible(false);
                        }else{
                            setActionButtonVisible(true);
                        }
                    } else {
                        if (choiceMode) {
                            setActionButtonVisible(true);
                        } else {
                            setActionButtonVisible(false);
                        }
                    }
                } else {
                    setActionButtonVisible(true);
                }

                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * One callback object fills three fields; non-null means a search container hosts this
     * fragment, so several loaders return early, scrolling hides the keyboard and the badge count
     * goes to the callback.
     */
    @Override
    public void setCallback(SearchCallback callback) {
        searchCallback = contactsCallback = footerPanel = callback;
    }


    /**
     * 离开所选部门
     */
    public void exitDept(final ContactsDepartmentInfo department) {
        personList.closeMenu();
        loadingView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        // The current user's uid is sent as a one-element JSON array in "userids".
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("" + currentUid);
        Map<String, String> params = new HashMap<>();
        params.put("userids", NBSJSONArrayInstrumentation.toString(jsonArray));
        actionLiveData = contactViewModel.fetchWithParams(department.getId(), params);
        actionLiveData.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> tMsg) {
                loadingView.setVisibility(View.GONE);
                if (tMsg != null) {
                    String msg = null;
                    // msg starts as null, so the fixed success or failure text is what the toast
                    // shows.
                    if (tMsg.getResult() == 1) {
                        if (TextUtils.isEmpty(msg)) msg = "退出成功";
                        setHasLoaded(ContactPersonFragment.this, false);
                        List<ContactsDepartmentInfo> list = adapter.getDepartments();
                        if (list != null) {
                            // On success the department leaves the adapter's list, matched by
                            // equals, and the local table.
                            list.remove(department);
                            personList.refresh();
                            showDepts(list);
                        }
                        deptRepository.deleteById(department.getId());
                    } else {
                        if (TextUtils.isEmpty(msg)) msg = "退出失败";
                    }
                    ToastUtils2.show(activity, msg);

                }
            }
        });
    }

    /**
     * Only a non-empty query acts: the adapter enters search mode, the header person is dropped
     * and the query goes into deptId.
     */
    @Override
    public void filterSuggestions(String query) {
        if (!TextUtils.isEmpty(query)) {
            if (adapter != null) {
                adapter.setSearchMode(true);
                currentPerson = null;
            }
            deptId = query;
            // Paged mode clears the shown persons and fetches keyword pages; otherwise state 4
            // searches the local tables.
            if (isInSearchMode()) {
                if (displayedPersons != null)
                    displayedPersons.clear();
                loadingView.setVisibility(View.VISIBLE);
                pageIndex = 0;
                loadDeptPersonsBy(deptId);
            } else {
                pageIndex3 = 4;
                loadData(pageIndex3);
            }
        }
    }

    /**
     * Records the state and dispatches: 1 root sync, 2 paged department pages or the department
     * read, 3 the local department read, 4 the local keyword search. Any other value is stored
     * without loading.
     */
    public void loadData(int state) {
        Logger2.getLogger().i("ContactPersonFragment", "loadData type = " + state);
        pageIndex3 = state;
        if (pageIndex3 == 1)
            loadAllPersons();
        else if (pageIndex3 == 2) {
            if (isInSearchMode()) {
                loadDeptByUnit();
            } else
                loadSearchResult();
        } else if (pageIndex3 == 3) {
            loadDeptDataAsync();
        } else if (pageIndex3 == 4)
            loadMyPersons();

    }

    private void loadDepartment(final ContactsDepartmentInfo deptInfo) {
        // Loader 21 is destroyed first because initLoader would otherwise reuse an existing loader
        // with that id and its old arguments.
        loaderManager.destroyLoader(21);
        loadingView.setVisibility(View.VISIBLE);
        Bundle arguments = new Bundle();
        arguments.putString("url",
                ApiUrls.createDeptCircleUrl(deptInfo.getId(), deptInfo.getName()));
        loaderManager.initLoader(21, arguments,
                new DepartmentLoaderCallbacks(deptInfo));
    }

    /**
     * The default mode shows the department's count or the root title; the team list counts listed
     * persons plus one plus deptCount, so 10 persons and deptCount 2 give 13. Sorted modes show
     * the sort option's label with an up arrow when hasSub is true and a down arrow otherwise.
     */
    public void updateTitleText(boolean hasSub) {
        if (displayMode == 0) {
            if (currentDept != null) {
                hasTitleSized = false;
                if (contactType == ListRequestCodes.requestCode20) {
                    updateHeaderCount(personList.getList_person().size() + 1 + deptCount);
                } else {
                    updateHeaderCount(personList.getList_person().size() + unitCount);
                }
            } else {
                if (contactType == ListRequestCodes.requestCode20)
                    titleView.setText(activity.getString(R.string.pcenter_contents_hint_team));
                else
                    titleView.setText(
                            activity.getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
            }
            titleView.setCompoundDrawablePadding(DensityUtils.dpToPx(activity, 0F));
            setActionButtonVisible(false);
        } else {
            titleView.setText(SortOptionIds.sortOptionsWithoutLetter[displayMode]);
            titleView.setCompoundDrawablePadding(DensityUtils.dpToPx(activity, 2F));
            if (hasSub)
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            else
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            setActionButtonVisible(false);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        }
    }

    /**
     * Searches every stored person for the query in deptId, adds their departments, and keeps each
     * one whose puid matches a key; a key matching several entries keeps them all. No keys returns
     * an empty list without a query.
     */
    private List<ContactPersonInfo> findCachedPersons(List<ContactPersonInfo> keys) {
        List<ContactPersonInfo> results = new ArrayList<>();
        if (keys == null || keys.isEmpty()) return results;
        List<ContactPersonInfo> allCache = api.searchAllByKeyword(deptId);
        List<ContactPersonInfo> list = UnitDeptCountManager.getInstance(activity).buildContactListWithDepts(allCache);
        for (ContactPersonInfo key : keys) {
            String puid = key.getPuid();
            if (list != null && !list.isEmpty()) {
                for (ContactPersonInfo person : list) {
                    if (TextUtils.equals(puid, person.getPuid())) {
                        results.add(person);
                    }
                }
            }
        }
        return results;
    }

    /**
     * A still running search is cancelled so only the newest result is shown.
     */
    private void loadPersonsAsync(List<ContactPersonInfo> data) {
        List<ContactPersonInfo> holder[] = new List[1];
        holder[0] = data;
        if (asyncExecutor != null && !asyncExecutor.isCanceled()) {
            asyncExecutor.cancel();
        }
        asyncExecutor = TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                // The team list searches department members for queryText, falling back to unit
                // members; the callback then filters them by matchesKeyword. Other lists open the
                // member picker through refreshContent.
                if (contactType == ListRequestCodes.requestCode20) {
                    if (!TextUtils.isEmpty(getQueryText(ContactPersonFragment.this)))
                        holder[0] = api.searchDeptMembers(getDeptKey(ContactPersonFragment.this),
                                contactType != ListRequestCodes.requestCode20, 0, getQueryText(ContactPersonFragment.this));
                    if (holder[0] == null || holder[0].isEmpty())
                        holder[0] = api.searchUnitMembers(getDeptKey(ContactPersonFragment.this),
                                getDisplayName(ContactPersonFragment.this), contactType != ListRequestCodes.requestCode20, addressBookFid);
                }
                return true;
            }
        });
        asyncExecutor.observe(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean _ignore) {
                if (contactType == ListRequestCodes.requestCode20) {
                    showPersons(ContactPersonFragment.this, filterPersonsOf(ContactPersonFragment.this, holder[0]));
                }else {
                    refreshContent(ContactPersonFragment.this);
                }

            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }


    /**
     * Formats minutes as hours and minutes with resource units: 135 gives 2 hours 15 minutes, 120
     * only 2 hours, 45 only 45 minutes, and 0 gives 0 minutes.
     */
    private String formatDuration(int mins) {
        int hours = mins / 60;
        mins = mins % 60;
        String durationStr = "";
        if (hours > 0) {
            durationStr = hours + getString(R.string.message_contacts_time_xs);
            if (mins > 0) {
                durationStr += mins + getString(R.string.message_contacts_time_fz);
            }
        } else {
            durationStr = mins + getString(R.string.message_contacts_time_fz);
        }
        return durationStr;
    }

    /**
     * Accumulates persons into displayedPersons without duplicates and shows them, or the
     * no-result tip when neither persons nor departments remain.
     */
    private void addPersons(List<ContactPersonInfo> persons) {
        addedPersons.addAll(persons);
        for (ContactPersonInfo person : persons) {
            boolean contains = false;
            for (ContactPersonInfo p : displayedPersons) {
                // Duplicates match by uid when the displayed person has one, otherwise by puid, so
                // the incoming person needs a non-null uid or puid for the comparison.
                if (!TextUtils.isEmpty(p.getUid())) {
                    if (person.getUid().equals(p.getUid())) {
                        contains = true;
                        break;
                    }
                } else {
                    if (person.getPuid().equals(p.getPuid())) {
                        contains = true;
                        break;
                    }
                }
            }
            // Every incoming person gets type 11, even one already displayed.
            person.setType(11);
            if (!contains) {
                displayedPersons.add(person);
            }
        }
        List<ContactPersonInfo> cacheeers = displayedPersons;
        if ((cacheeers != null && cacheeers.size() > 0)
                || (deptList != null && deptList.size() > 0)) {
            personList.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.GONE);

            // Only categories 2 and 6 can be deleted.
            for (ContactPersonInfo cacheer : cacheeers) {
                int cata = cacheer.getCata();
                cacheer.setCanDel(cata == 2 || cata == 6);
            }

            if (alreadyLoadFriend) {
                filterPersons(cacheeers);
            }
            // Outside choice mode ChatCallback refreshes the persons in the background and redraws
            // when done.
            if (!choiceMode)
                dataLoader.updatePersons(cacheeers, new app.async.TaskCallback() {

                    @Override
                    public void onPostExecute(Object result) {
                        adapter.notifyDataSetChanged();
                    }
                });
            bindPersonList(cacheeers);
        } else {
            personList.setVisibility(View.GONE);
            showEmptySearchResult();
        }
    }

    /**
     * Shows persons read for a custom department, keeping the creator apart as the header person.
     * currentDept must be set when the list is non-empty.
     */
    private void onPersonsLoaded(List<ContactPersonInfo> cachees) {
        personList.resetList();
        List<ContactPersonInfo> realCachees = new ArrayList<ContactPersonInfo>();

        List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
        if (cachees != null && !cachees.isEmpty()) {

            String currentPuid = "" + currentDept.getCreatorid();
            String dxfid = AccountManager.getInstance().getCurrentAccount().getDxfid();
            if (TextUtils.isEmpty(dxfid))
                dxfid = "-2";
            for (Object cacheee : cachees) {
                if (cacheee instanceof ContactPersonInfo) {
                    ContactPersonInfo person = (ContactPersonInfo) cacheee;
                    persons.add(person);

                    // The creator is matched by creatorid as text against uid; others are marked
                    // deletable, and given show type 2 unless they share the account's dxfid, only
                    // while allSelected is true.
                    if (currentPuid.equals(person.getUid())) {

                        person.setShowType(3);
                        if (currentDept != null && currentDept.getCustom() == 1) {// 自定义部门
                            adapter.setSinglePerson(person);
                            currentPerson = person;
                            deptName = currentPerson.getDept();
                        }
                    } else {
                        if (allSelected) {
                            person.setCanDel(true);
                            if (!dxfid.equals(person.getDxfid())) {
                                person.setShowType(2);
                            }
                        }
                        realCachees.add(person);
                    }
                }
            }
            filterPersons(persons);
            if (!(contactType == ListRequestCodes.requestCode20))
                setActionButtonVisible(true);
        }
        bindPersonList(realCachees);
        hasLoaded = true;
        if (adapter.getGroupCount() == 0) {
            refreshSelectAllVisibility(false);
            setContentVisible(true);
            emptyText.setVisibility(View.VISIBLE);
            if (allSelected) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            refreshSelectAllVisibility(classChatEnabled);
            setContentVisible(false);
        }
        loadingView.setVisibility(View.GONE);
        // 显示总人数
        if (persons.size() > 0) {
            // The title counts all persons plus deptCount; when that differs from the "usercount"
            // argument the list recounts 350 ms later.
            int personCount = persons.size();
            if (deptCount > 0) {
                personCount += deptCount;
            }
            updateHeaderCount(personCount);
            if (userCount != personCount)
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        personList.updateCount();

                    }
                }, 350);
        }
    }

    private void updateHeaderCount(int personCount) {
        // 更新人数信息
        if (!TextUtils.isEmpty(fullName)) {
            titleView.setText(fullName + "(" + personCount + ")");
            currentTitle = fullName;
        } else {
            titleView.setText(currentDept.getName() + "(" + personCount + ")");
        }
        // The title text size is chosen after layout from its line count.
        setTitleSizeListener();
    }

    @Override
    public void onPersonInfo(final ContactPersonInfo personInfo) {
        new CustomerDialog(activity).setMessage(
                personInfo.getShowName() + "还没有使用蓝鲸客户端\n快邀请你的小伙伴吧").setCancelButton("取消", null)
                .setOkButton("发送", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendInvite(personInfo);
                    }
                }).show();

    }

    private void openDeptChildren(ContactsDepartmentInfo layerDept, DeptItemView deptItemView) {
        Bundle args = new Bundle();
        Bundle fragmentArgs = getArguments();
        if (fragmentArgs != null) {
            args.putAll(fragmentArgs);
        }
        // "kw" is removed so a query does not carry into the child screen, and the selection goes
        // along in the bundle and the holder.
        args.remove("kw");
        args.putParcelableArrayList("selectedItems", selectedPersonList);
        ContactSelectionHolder.setPersons(selectedPersons);
        args.putParcelable("dept", layerDept);
        args.putInt("usercount", layerDept.getUsercount());
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        // With fromNote 5 a department that has no children in the local table is toggled instead
        // of opened; a null child list counts as having children.
        if (fromNote == 5) {
            List<ContactsDepartmentInfo> deptList = deptRepository.findByPid(layerDept.getId());
            boolean isEnd = (deptList != null && deptList.size() == 0) ? true : false;
            if (!isEnd) {
                ActivityLauncher.startFragmentForResult(activity, ContactPersonFragment.class, args, 2);
            } else {
                toggleDeptSelection(deptItemView,
                        deptItemView.isChecked());
            }
        } else {
            ActivityLauncher.startFragmentForResult(activity, ContactPersonFragment.class, args, 2);
        }

    }

    /**
     * Binds every view from the page layout and sets their starting visibility; it runs from
     * onViewCreated, before onActivityCreated uses them.
     */
    private void initViews(View contentView) {
        contentContainer = (ViewGroup) contentView.findViewById(R.id.vg_no_list_tip);
        contentContainer.setVisibility(View.GONE);
        emptyView = contentView.findViewById(R.id.view_arrow);
        emptyText = (TextView) contentView.findViewById(R.id.tv_no_data_tip);
        emptyText.setVisibility(View.GONE);
        selectAllBox = (CheckBox) contentView.findViewById(R.id.btnAllSel);
        personList = (ContactsPersonList) contentView.findViewById(R.id.listView);
        personList.setCacheColorHint(0);
        loadingView = contentView.findViewById(R.id.pbWait);
        progressBar = (ProgressBar) contentView.findViewById(R.id.spin_kit);
        avatarView = (ImageView) contentView.findViewById(R.id.ivLoad);
        letterBar = (LetterBar) contentView.findViewById(R.id.vg_letter_bar);
        // The letter index bar is attached only outside paged mode.
        if (!isInSearchMode()) {
            personList.setLetterBar(letterBar);
        }

        avatarView.setOnClickListener(this);
        loadingView.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
        cancelButton = (Button) contentView.findViewById(R.id.btnLeft);
        actionButton = (Button) contentView.findViewById(R.id.btnRight);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        bottomView = contentView.findViewById(R.id.top);
        // The department-change bar sends its clicks to onClick.
        contentView2 = contentView.findViewById(R.id.dept_change_view);
        contentView2.setOnClickListener(this);
        // 父Fragment实现了TitleButtons时，改用它的右侧按钮并隐藏自身的标题栏
        Fragment parent = getParentFragment();
        if (parent != null && parent instanceof TitleButtons) {
            actionButton = ((TitleButtons) parent).getRightButton();
            bottomView.setVisibility(View.GONE);
        }
        titleView.setVisibility(View.VISIBLE);
        // setupHeader needs the list bound above.
        setupHeader();

    }

    /**
     * Starts a group chat named after the department with creation source 3.
     */
    private void startChatWithDept(ContactsDepartmentInfo deptInfo) {
        if (deptInfo != null) {
            personList.closeMenu();
            Bundle args = new Bundle();
            Bundle bArgs = getArguments();
            if (bArgs != null) {
                args.putAll(bArgs);
            }
            SelPersonInfo spInfo = new SelPersonInfo();
            spInfo.list_dept.add(deptInfo);
            args.putParcelable("selPersonInfo", spInfo);
            args.putString("groupName", deptInfo.getName());
            args.putInt("chatCreateFrom", 3);
            ServiceHub.getContactsHelper().startGroupChat(getContext(), args);
        }
    }

    private void setGroupByLetter(boolean _isChecked) {
        if (!isInSearchMode())
            personList.setGroupByLetter(_isChecked);
    }

    /**
     * Despite its name this applies a sort choice: it sets displayMode and rebinds the current
     * persons. The list scrolls to the top, or to group 1 when departments are listed.
     */
    private void updateSelectCount(int which) {
        displayMode = which;
        syncSelectedPersons();
        if ((deptList == null || deptList.isEmpty()))
            personList.smoothScrollToPosition(0);
        else {
            personList.setSelectedGroup(1);
        }
    }

    /**
     * The casts are unchecked because of erasure, so a wrong element type fails only where an
     * element is used.
     */
    private <T> List<T> castList(List<Object> list) {
        if (list == null) {
            return null;
        }
        List<T> result = new ArrayList<>();
        for (Object item : list) {
            result.add((T) item);
        }
        return result;
    }

    public boolean onDeptClick(ContactsDepartmentInfo info, DeptItemView view) {
        // ignore repeated clicks within 500 ms
        if (ClickUtils.isFastClick(500L)) {
            return false;
        }
        // Rows whose fid is "-1000" do nothing.
        if (TextUtils.equals(info.getFid(), "-1000")) {
            return false;
        }
        if (choiceMode) {
            // For notice type 1 an excluded department cannot be picked.
            if (noticeType == 1) {
                ArrayList<ContactsDepartmentInfo> excluded = excludedDepts;
                if (excluded != null && excluded.size() > 0) {
                    for (ContactsDepartmentInfo item : excludedDepts) {
                        if (info.getId().equals(item.getId())) {
                            return false;
                        }
                    }
                }
            }
            if (view.isChecked()) {
                if ("contrast".equals(selectMode)) {
                    toggleDeptSelection(view, view.isChecked());
                } else {
                    toggleDeptSelection(view, view.isChecked());
                }
            } else {
                // An unchecked row opens the department in a new instance with request 2, carrying
                // a copy of the arguments without "kw", the selection and class-chat flag.
                Bundle bundle = new Bundle();
                if (getArguments() != null) {
                    bundle.putAll(getArguments());
                }
                bundle.remove("kw");
                bundle.putParcelableArrayList("selectedItems", selectedPersonList);
                ContactSelectionHolder.save(selectedPersons);
                bundle.putParcelable("dept", info);
                bundle.putInt("usercount", info.getUsercount());
                bundle.putBoolean("classChat", classChatEnabled);
                bundle.putBoolean("showDeptList", true);
                bundle.putBoolean("showSearchHeader", true);
                if (selectType == 5) {
                    // a department without sub-departments is selected instead of opened
                    List<ContactsDepartmentInfo> children = deptRepository.findByPid(info.getId());
                    if (!(children != null && children.size() == 0)) {
                        ActivityLauncher.startFragmentForResult(activity, ContactPersonFragment.class, bundle, 2);
                    } else {
                        toggleDeptSelection(view, view.isChecked());
                    }
                } else {
                    ActivityLauncher.startFragmentForResult(activity, ContactPersonFragment.class, bundle, 2);
                    ContactsTracker.onDeptOpened();
                }
            }
        } else {
            // Outside choice mode the department opens with its unit id and a path of names.
            // Parent "A" and department "B" give "A\B\" trimmed to "A\B"; with no parent the
            // result is "B".
            Bundle bundle = new Bundle();
            if (getArguments() != null) {
                bundle.putAll(getArguments());
            }
            // Screens not opened from contacts open the child with deptMenu set.
            if (sourceType != ContactConstants.FROM_CONTACTS) {
                bundle.putBoolean("deptMenu", true);
            }
            bundle.putParcelable("dept", info);
            bundle.putInt("usercount", info.getUsercount());
            if (info != null) {
                bundle.putString("fid_mu", info.getFid());
                String fullName;
                if (!TextUtils.isEmpty(parentFullName)) {
                    fullName = parentFullName + "\\" + info.getName() + "\\";
                } else {
                    fullName = info.getName() + "\\";
                }
                bundle.putString("fullName", fullName.substring(0, fullName.length() - 1));
            }
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            ActivityLauncher.startFragmentForResult(activity, ContactPersonFragment.class, bundle, 2);
        }
        return true;
    }

    /**
     * Ranks start at 1: the first person gets rank 1.
     */
    private void indexPersons(List<ContactPersonInfo> list) {
        int index = 0;
        while (index < list.size()) {
            ContactPersonInfo info = list.get(index);
            index++;
            updateRankDesc(index, info);
        }
    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo c) {
        if (c.isCanDel()) {
            String hint = currentDept != null ? activity.getResources().getString(R.string.pcenter_contents_delete_hint)
                    : activity.getResources().getString(R.string.pcenter_contents_delete_hint1);
            new CustomerDialog(activity).setMessage(hint)
                    .setCancelButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SwipeExpandableListView listView = ContactPersonFragment.this.personList;
                    if (listView != null) {
                        listView.closeSwipeItem();
                    }
                }
            }).setOkButton(activity.getResources().getString(R.string.pcenter_contents_button_hint2),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ContactPersonFragment.this.deleteDept(c);
                }
            }).show();
        } else {
            String hint = currentDept != null ? activity.getResources().getString(R.string.pcenter_contents_delete_hint)
                    : activity.getResources().getString(R.string.pcenter_contents_delete_hint2);
            new CustomerDialog(activity).setMessage(hint)
                    .setCancelButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SwipeExpandableListView listView = ContactPersonFragment.this.personList;
                    if (listView != null) {
                        listView.closeSwipeItem();
                    }
                }
            }).setOkButton(activity.getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ContactPersonFragment.this.exitDept(c);
                }
            }).show();
        }
    }

    private void applyFlowerData(ContactPersonInfo info) throws ConcurrentModificationException {
        // Loops over a copy, so the first flower entry with a matching non-empty puid is applied
        // without iterating the shared list.
        List<FriendFlowerData> flowers = new ArrayList<>(flowerDataList);
        for (int index = 0; index < flowers.size(); index++) {
            FriendFlowerData data = flowers.get(index);
            if (data != null && !TextUtils.isEmpty(data.getPuid()) && TextUtils.equals(data.getPuid(), info.getPuid())) {
                info.setUserFlowerData(data.getCount());
                return;
            }
        }
    }

    public void deleteDept(ContactsDepartmentInfo c) {
        personList.closeSwipeItem();
        loadingView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        actionResult = contactViewModel.fetchDept(c.getId());
        actionResult.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> msg) {
                // A detached fragment ignores the result.
                if (!ContactPersonFragment.this.isAdded()) {
                    return;
                }
                ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                if (msg != null) {
                    String message;
                    // On success reloadRoot is cleared, the department leaves the adapter's list
                    // and the local table, and the list redraws.
                    if (msg.getResult() == 1) {
                        message = ContactPersonFragment.this.getString(R.string.resource_delete_success);
                        ContactPersonFragment.setNeedReload(ContactPersonFragment.this, false);
                        List<ContactsDepartmentInfo> depts = ContactPersonFragment.this.adapter.getDepartments();
                        if (depts != null) {
                            depts.remove(c);
                            ContactPersonFragment.this.personList.refreshList();
                            ContactPersonFragment.this.setDepts(depts);
                        }
                        ContactPersonFragment.this.deptRepository.deleteById(c.getId());
                    } else {
                        message = "\u5220\u9664\u5931\u8d25";
                    }
                    ToastUtils2.showToast(ContactPersonFragment.this.activity, message);
                }
            }
        });
    }

    private void showPersons(List<ContactPersonInfo> list) {
        List<ContactsDepartmentInfo> depts = deptList;
        // With neither persons nor departments the list hides and the empty view shows.
        if ((list == null || list.size() <= 0) && (depts == null || depts.size() <= 0)) {
            personList.setVisibility(View.GONE);
            showEmptyView();
        } else {
            personList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // Only categories 2 and 6 can be deleted; flower data is added only when
            // alreadyLoadFriend is set.
            for (ContactPersonInfo info : list) {
                int cata = info.getCata();
                info.setCanDel(cata == 2 || cata == 6);
            }
            if (alreadyLoadFriend) {
                loadFlowers(list);
            }
            bindPersonList(list);
        }
        ContactsListAdapter contactsAdapter = adapter;
        if (contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sends an invitation by uid, phone and e-mail and toasts the server's text or a fixed
     * default.
     */
    public void sendInvite(ContactPersonInfo info) {
        personList.closeSwipeItem();
        loadingView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        actionResult = contactViewModel.sendInviteMsg(info.getUid(), info.getPhone(), info.getEmail());
        actionResult.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> msg) {
                ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                if (msg != null) {
                    String message;
                    if (msg.getResult() == 1) {
                        message = msg.getMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "\u53d1\u9001\u9080\u8bf7\u6210\u529f";
                        }
                    } else {
                        message = msg.getErrorMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "\u53d1\u9001\u9080\u8bf7\u5931\u8d25";
                        }
                    }
                    ToastUtils2.showToast(ContactPersonFragment.this.activity, message);
                }
            }
        });
    }

    private void toggleDept(DeptItemView view) {
        deptCounter = 0;
        ContactsDepartmentInfo departmentInfo = view.getDepartmentInfo();
        // Outside notice mode an excluded department cannot be picked; in notice mode with notice
        // type 1 it is marked receive type 1.
        if (!isNoticeMode()) {
            ArrayList<ContactsDepartmentInfo> excluded = excludedDepts;
            if (excluded != null && excluded.size() > 0) {
                for (ContactsDepartmentInfo info : excludedDepts) {
                    if (departmentInfo.getId().equals(info.getId())) {
                        return;
                    }
                }
            }
        } else if (noticeType == 1) {
            departmentInfo.setNoticeReceiveType(1);
        }
        view.setChecked(!view.isChecked());
        // Unchecking removes the first entry with the same id, and screens from contacts also drop
        // its placeholder.
        if (!view.isChecked()) {
            for (int index = 0; index < selectedDepts.size(); index++) {
                String id = selectedDepts.get(index).getId();
                if (departmentInfo.getId().equals(id)) {
                    if (sourceType == ContactConstants.FROM_CONTACTS) {
                        updateDeptSelection(selectedDepts.get(index), false);
                    }
                    selectedDepts.remove(index);
                    break;
                }
            }
        } else {
            // A non-negative maximum blocks one more pick; with a maximum of 3 and 3 already
            // chosen the row is unchecked again and the hint shows.
            if (maxSelectCount >= 0) {
                ArrayList<ContactsDepartmentInfo> selected = selectedDepts;
                if (selected != null && selected.size() >= maxSelectCount) {
                    view.setChecked(false);
                    ToastUtils2.showToast(activity, "" + limitHint);
                    return;
                }
            }
            // in contrast mode only one department stays selected
            if ("contrast".equals(this.selectMode)) {
                ArrayList<ContactsDepartmentInfo> selected = selectedDepts;
                if (selected != null && selected.size() > 0) {
                    selectedDepts.clear();
                    adapter.notifyDataSetChanged();
                }
                DataCache<ContactsDepartmentInfo> cache = this.contrastCache;
                if (cache != null && cache.size() > 0) {
                    this.contrastCache.clear();
                }
                this.contrastCache.add(departmentInfo);
            }
            if (ContactManager.isAddressbookUnit(unitFid)) {
                Logger2.getLogger().i("ContactPersonFragment", "setNoticeReceiveType isAddressBookDataType fid = " + unitFid);
                departmentInfo.setNoticeReceiveType(1);
            }
            // New picks go to the front, and screens from contacts also add a placeholder.
            selectedDepts.add(0, departmentInfo);
            if (sourceType == ContactConstants.FROM_CONTACTS) {
                updateDeptSelection(departmentInfo, true);
            }
        }
        updateSelectedCount();
    }

    public void onDeptAction(ContactsDepartmentInfo info) {
        loadDepartment(info);
    }

    private void showManageMenu(View view) {
        // Managers get add member, group chat and invite code; everyone else only the invite code.
        String[] items = canManage
                ? new String[]{getString(R.string.myfriend_addmember),
                getString(R.string.pcenter_notes_group_topic_groupchat), getString(R.string.inviteCode_title)}
                : new String[]{getString(R.string.inviteCode_title)};
        new OptionMenu().setItems(Arrays.asList(items)).setBackground(getResources().getDrawable(R.mipmap.cl_toolbar_menu_background_r20dp))
                .setOnItemClickListener(new OptionMenu.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (TextUtils.equals(item, ContactPersonFragment.this.getString(R.string.myfriend_addmember))) {
                    ContactPersonFragment.this.openMemberPicker();
                } else if (TextUtils.equals(item, ContactPersonFragment.this.getString(R.string.pcenter_contents_ApplicationRanks))) {
                    if (ContactPersonFragment.this.personList.getList_person().isEmpty()) {
                        ToastUtils2.showToast(ContactPersonFragment.this.activity, "\u6ca1\u6709\u53ef\u6392\u5e8f\u4eba\u5458");
                        View loading = ContactPersonFragment.this.loadingView;
                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }
                        return;
                    }
                    ContactPersonFragment.this.showSortPopup(ContactPersonFragment.this.titleView);
                } else if (TextUtils.equals(item, ContactPersonFragment.this.getString(R.string.inviteCode_title))) {
                    ContactPersonFragment.showDeptQrCode(ContactPersonFragment.this);
                } else if (TextUtils.equals(item, ContactPersonFragment.this.getString(R.string.pcenter_notes_group_topic_groupchat))) {
                    ContactPersonFragment fragment = ContactPersonFragment.this;
                    ContactsDepartmentInfo dept = fragment.currentDept;
                    if (dept != null) {
                        fragment.startChatWithDept(dept);
                    }
                }
            }
        }).show(menuButton, -DensityUtils.dp2px(getContext(), 4.0F), -DensityUtils.dp2px(getContext(), -2.0F), Gravity.BOTTOM | Gravity.END);
    }

    private void showMenu(View view) {
        if (sourceType == ContactConstants.FROM_CONTACTS) {
            showManageMenu(view);
        } else {
            showDefaultMenu(view);
        }
    }

    private boolean containsIgnoreSpace(String text, String keyword) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Spaces are removed from the text only, so "Li Na" matches "LiNa" but a keyword
        // containing a space never matches.
        if (text.replaceAll(" ", "").contains(keyword)) {
            return true;
        }
        return false;
    }

    public void onDeptListLoaded(List<ContactsDepartmentInfo> list) {
        View loading = loadingView;
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
        // The load callback hears only the next finished load.
        AsyncCallback callback = loadCallback;
        if (callback != null) {
            loadCallback = null;
            callback.onPostExecute(list);
        }
    }

    public void setLoadCallback(AsyncCallback callback) {
        this.loadCallback = callback;
    }

    /**
     * Fetches the current department's sub-departments again; refresh first redraws the list
     * from the departments already held.
     */
    public void reloadDepartments(boolean refresh) {
        if (refresh) {
            refreshDeptList(this);
        }
        loadDeptList();
    }

    @Override
    public void onPersonDelete(ContactPersonInfo c) {
        new CustomerDialog(activity).setMessage(activity.getResources().getString(R.string.pcenter_contents_delete_hint4))
                .setCancelButton(activity.getResources().getString(R.string.cancel), null)
                .setOkButton(activity.getResources().getString(R.string.pcenter_contents_button_hint2),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContactPersonFragment.this.removePerson(c);
            }
        }).show();
    }

    public void onDeptGroupChat(ContactsDepartmentInfo info) {
        personList.closeSwipeItem();
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        selPersonInfo.list_dept.add(info);
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        bundle.putString("groupName", info.getName());
        // Starts the group chat through the service hub with creation source 2.
        bundle.putInt("chatCreateFrom", 2);
        ServiceHub.getInstance().createGroupChat(getContext(), bundle);
    }

    /**
     * Removes a person from the current department on the server and then from the local table and
     * the list.
     */
    public void removePerson(ContactPersonInfo c) {
        personList.closeSwipeItem();
        loadingView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        JSONArray array = new JSONArray();
        array.put(c.getUid());
        Map<String, String> params = new HashMap<>();
        params.put("userids", NBSJSONArrayInstrumentation.toString(array));
        ContactAllViewModel model = this.contactViewModel;
        ContactsDepartmentInfo current = currentDept;
        // The root screen sends an empty department id.
        actionResult = model.fetchWithParams(current != null ? current.getId() : "", params);
        actionResult.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> msg) {
                ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                if (msg != null) {
                    String message;
                    if (msg.getResult() == 1) {
                        message = msg.getMsg();
                        // Success sets the static needFullReload; a root screen then only reloads
                        // from local tables.
                        ContactPersonFragment.setNeedsRefresh(true);
                        if (TextUtils.isEmpty(message)) {
                            message = "\u5220\u9664\u8054\u7cfb\u4eba\u6210\u529f";
                        }
                        List<ContactPersonInfo> persons = ContactPersonFragment.this.personList.getList_person();
                        ContactPersonFragment fragment = ContactPersonFragment.this;
                        ContactsDepartmentInfo dept = fragment.currentDept;
                        if (dept == null) {
                            ContactPersonFragment.setNeedReload(fragment, false);
                            ToastUtils2.showToast(ContactPersonFragment.this.activity, message);
                            ContactPersonFragment.reloadAfterRemoval(ContactPersonFragment.this);
                            return;
                        }
                        if (persons != null) {
                            ContactPersonInfo info = c;
                            if (info != null && dept != null) {
                                // The person leaves the local department, the list and
                                // checkedPersons, and contact data syncs again with no callback.
                                fragment.api.deletePersonFromDept(info.getPuid(), ContactPersonFragment.this.currentDept.getId());
                                persons.remove(c);
                                ArrayList<ContactPersonInfo> checked = ContactPersonFragment.checkedPersons;
                                if (checked != null && checked.size() > 0) {
                                    ContactPersonFragment.checkedPersons.remove(c);
                                }
                                ContactManager manager = ContactPersonFragment.this.contactManager;
                                if (manager != null) {
                                    manager.loadContactData((AsyncCallback) null);
                                }
                            }
                            if (persons != null) {
                                // The title count is the remaining persons plus one; 6 left give
                                // "(7)". The count is stored as the department's user count.
                                int count = persons.size() + 1;
                                ContactPersonFragment.this.titleView.setText(ContactPersonFragment.this.currentDept.getName() + "(" + count + ")");
                                ContactsDepartmentInfo updated = ContactPersonFragment.this.currentDept;
                                if (updated != null) {
                                    updated.setUsercount(count);
                                    ContactPersonFragment self = ContactPersonFragment.this;
                                    self.deptRepository.update(self.currentDept);
                                    AllContactNewFragment.needRefresh = true;
                                    ContactPersonFragment.addDeptPending = true;
                                }
                            }
                            ContactPersonFragment.this.bindPersonList(persons);
                        }
                    } else {
                        message = msg.getErrorMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "\u5220\u9664\u8054\u7cfb\u4eba\u5931\u8d25";
                        }
                    }
                    ToastUtils2.showToast(ContactPersonFragment.this.activity, message);
                }
            }
        });
    }

    private void toggleDeptSelection(DeptItemView deptView, boolean deptSelected) {
        deptCounter = 0;
        ContactsDepartmentInfo dept = deptView.getDepartmentInfo();

        // Outside paged mode a department passed in as selected stays as it is.
        if (!this.isInSearchMode() && this.contrastDepts != null && this.contrastDepts.size() > 0) {
            for (ContactsDepartmentInfo contrast : this.contrastDepts) {
                if (dept.getId().equals(contrast.getId())) {
                    return;
                }
            }
        }

        // With deptSelected true the row is unchecked and a matching entry is removed from
        // selectedDepts.
        if (deptSelected) {
            deptView.setChecked(false);
            for (int i = 0; i < selectedDepts.size(); i++) {
                String deptId = selectedDepts.get(i).getId();
                if (dept.getId().equals(deptId)) {
                    if (contactType == ListRequestCodes.requestCode20) {
                        updateDeptSelection(selectedDepts.get(i), false);
                    }
                    selectedDepts.remove(i);
                    break;
                }
            }
        } else {
            // Otherwise with fromNote 5 the row takes deptSelected's value, and in other cases it
            // flips.
            if (fromNote == 5) {
                if (deptSelected) {
                    deptView.setChecked(true);
                } else {
                    deptView.setChecked(false);
                }
            } else {
                deptView.setChecked(!deptView.isChecked());
            }
            if (!deptView.isChecked()) {
                for (int i = 0; i < selectedDepts.size(); i++) {
                    String deptId = selectedDepts.get(i).getId();
                    if (dept.getId().equals(deptId)) {
                        if (contactType == ListRequestCodes.requestCode20) {
                            updateDeptSelection(selectedDepts.get(i), false);
                        }
                        selectedDepts.remove(i);
                        break;
                    }
                }
            } else {
                // A newly checked department goes to the front, and the team list also adds its
                // placeholder.
                selectedDepts.add(0, dept);
                if (contactType == ListRequestCodes.requestCode20) {
                    updateDeptSelection(dept, true);
                }
            }
        }
        updateSelectedCount();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(this.getClass().getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.study.contacts.ui.ContactPersonFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDeptDetail(ContactsDepartmentInfo dept) {
        personList.closeMenu();
        if (dept != null) {
            if (contactType == ListRequestCodes.requestCode20) {
                loadDepartment(dept);
                return;
            }
            if (dept.getDeptConfig() != null) {
                String cid = dept.getDeptConfig().getCircleid();
                if (!TextUtils.isEmpty(cid)) {
                    Group group = new Group();
                    group.setId(cid);
                    ServiceHub.getDialogHelper().openCircle(activity, cid, "", "");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("deptId", dept.getId());
                    ServiceHub.getDialogHelper().openDepartment(activity, bundle);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("deptId", dept.getId());
                ServiceHub.getDialogHelper().openDepartment(activity, bundle);
            }
        }
    }

    private void setupFooter(View view) {}

    /**
     * Opens the sort popup under the anchor; choosing an option applies it and clears the title's
     * selected state.
     */
    private void showSortPopup(View anchor) {
        DeptSortPopup sortPopup = new DeptSortPopup(displayMode);
        sortPopup.setOnSortSelectListener(new DeptSortPopup.SortSelectListener() {
            @Override
            public void onSortSelected(int position) {
                updateSelectCount(position);
                setSortMenuOpen(false);
            }
        });

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // The popup fills from the anchor's bottom to the screen bottom; an anchor ending at y 200
        // on a 1920-pixel screen gives 1720.
        int y = location[1] + anchor.getHeight();
        int height = DensityUtils.getScreenHeight(getContext()) - y;
        PopupWindow popupWindow = sortPopup.createPopup(activity, height);

        // Dismissing keeps a down arrow in a sorted mode; in the default mode it removes the arrow
        // and reloads the root list.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (displayMode != 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    showDefaultContacts(ContactPersonFragment.this, true);
                }
            }
        });

        // The popup is shifted 20 pixels left of the computed spot and registered with
        // PopupManager.
        int[] offset = sortPopup.calculateLocation(anchor, popupWindow.getContentView());
        offset[0] = offset[0] - 20;
        popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, offset[0], offset[1]);
        setSortMenuOpen(true);
        PopupManager.getInstance().add(popupWindow);
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    // Departments are kept in the selection as name-only entries of type 11
    private void updateDeptSelection(ContactsDepartmentInfo dept, boolean selected) {
        // Paged notice screens keep no placeholders.
        if (isInSearchMode() && deptState == 1) {
            return;
        }
        ArrayList<ContactPersonInfo> deptPersons = new ArrayList<>();
        ContactPersonInfo deptPerson = new ContactPersonInfo();
        deptPerson.setPic("");
        deptPerson.setDeptID(dept.getId());
        deptPerson.setName(dept.getName());
        if (selected) {
            deptPersons.add(deptPerson);
            selPersonInfo.addPersonList(deptPersons, 11);
        } else {
            // Deselecting removes every type-11 placeholder with the same department id.
            List selectedItems = selPersonInfo.getPersonList(new int[]{11});
            for (int i = 0; i < selectedItems.size(); i++) {
                if (TextUtils.equals(deptPerson.getDeptID(), ((ContactPersonInfo) selectedItems.get(i)).getDeptID())) {
                    selPersonInfo.removeItem((ContactPersonInfo) selectedItems.get(i));
                }
            }
            deptPersons.remove(deptPerson);
        }
    }

    private void appendJoined(StringBuilder builder, List<String> items) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                builder.append(items.get(i)).append(",");
            }
        }
        // The trailing comma is dropped; "3" and "8" give "3,8".
        if (!TextUtils.isEmpty(builder.toString()) && builder.substring(builder.length() - 1, builder.length()).equals(",")) {
            builder.deleteCharAt(builder.length() - 1);
        }
    }

    /**
     * Uses equals to find the person: an existing entry with a puid is kept as it is, one without
     * is replaced in place by the new person carrying its read time and type. Returns false when
     * absent.
     */
    private boolean replaceExistingPerson(List<ContactPersonInfo> list, ContactPersonInfo person) {
        int index = list.indexOf(person);
        if (index > -1) {
            ContactPersonInfo existing = list.get(index);
            if (!TextUtils.isEmpty(existing.getPuid())) {
                return true;
            }
            list.remove(index);
            person.setLastReadTime(existing.getLastReadTime());
            person.setType(existing.getType());
            list.add(index, person);
            return true;
        }
        return false;
    }

    /**
     * Name and both pinyin forms are always checked, so "zhang" can match by pinyin; a keyword of
     * three characters like "138" skips phone and e-mail, while "1380" checks them.
     */
    public boolean matchesKeyword(ContactPersonInfo person, String keyword) {
        if (containsIgnoreSpace(person.getName(), keyword)) {
            return true;
        }
        if (containsIgnoreSpace(person.getFullpinyin(), keyword)) {
            return true;
        }
        if (containsIgnoreSpace(person.getSimplepinyin(), keyword)) {
            return true;
        }
        // phone and e-mail are only searched for longer keywords
        if (keyword.length() > 3) {
            if (containsIgnoreSpace(person.getPhone(), keyword)) {
                return true;
            }
            if (containsIgnoreSpace(person.getEmail(), keyword)) {
                return true;
            }
        }
        return false;
    }

    private void filterPersons(List<ContactPersonInfo> persons) {}

    public void showDepts(List<ContactsDepartmentInfo> depts) {}

    /**
     * Outside the team list currentPage becomes the sum of the departments' user counts;
     * departments of 4 and 6 give 10.
     */
    public void showDeptContent(List<ContactPersonGroup> groups, List<ContactPersonInfo> persons) {
        if (deptList != null) {
            if (contactType != ListRequestCodes.requestCode20) {
                if (this.currentPage > 0) {
                    this.currentPage = 0;
                }
                for (ContactsDepartmentInfo dept : deptList) {
                    this.currentPage += dept.getUsercount();
                }
            }
            List<ContactsDepartmentInfo> depts = deptList;
            // When fromNote is 5 or offset is 20 each department index is marked 1 if it has no
            // children in the local table and 3 otherwise; the map goes to the adapter only for
            // fromNote 5.
            if (depts != null && depts.size() > 0 && (fromNote == 5 || offset == 20)) {
                hasChildDept = true;
                for (int i = 0; i < deptList.size(); i++) {
                    this.cachedDepts = deptRepository.findByPid(deptList.get(i).getId());
                    List<ContactsDepartmentInfo> children = this.cachedDepts;
                    if (children != null && children.size() == 0) {
                        this.deptStateMap.put(i, 1);
                    } else {
                        this.deptStateMap.put(i, 3);
                    }
                }

                Map<Integer, Integer> stateMap = this.deptStateMap;
                if (stateMap != null && fromNote == 5) {
                    adapter.setChildCounts(stateMap);
                }
            }
        }

        adapter.setDepartments(deptList);

        // The default mode always draws the groups it gets. Sorted modes ignore null groups and
        // show load-more unless newTeamDept is 2.
        if (displayMode == 0) {
            refreshSelectAllVisibility(true);
            if (groups != null) {
                markSelectedPersons(persons);
                personList.setList_group(groups);
                personList.refresh();
            }
            return;
        }
        if (groups == null) {
            return;
        }
        refreshSelectAllVisibility(false);
        markSelectedPersons(persons);
        personList.setList_group(groups);
        personList.refresh();
        if (checkedCount == 2) {
            personList.hideLoadMore();
        } else {
            personList.showLoadMore(true, null);
        }
    }

    /**
     * Rebinds persons into groups; the passed list is changed in place.
     */
    public void bindPersonList(List<ContactPersonInfo> persons) {
        // In sorted team mode the header person is appended once, guarded by addedSelfCount, and
        // the header cleared; in default team mode it is removed from the list and shown as the
        // header with deptName. Its puid must be non-null.
        if (displayMode != 0 && currentPerson != null && contactType == ListRequestCodes.requestCode20) {
            boolean found = false;
            for (int i = 0; i < persons.size(); i++) {
                if (currentPerson.getPuid().equals(persons.get(i).getPuid())) {
                    found = true;
                }
            }
            if (!found && addedSelfCount <= 0) {
                persons.add(currentPerson);
                addedSelfCount++;
            }

            adapter.setSinglePerson((ContactPersonInfo) null);
        } else if (currentPerson != null && contactType == ListRequestCodes.requestCode20) {
            addedSelfCount = 0;
            boolean found = false;

            for (int i = 0; i < persons.size(); i++) {
                if (currentPerson.getPuid().equals(persons.get(i).getPuid())) {
                    found = true;
                }
            }
            if (found && currentPerson != null) {
                persons.remove(currentPerson);
            }

            currentPerson.setDept(deptName);
            currentPerson.setShowDesc("");
            adapter.setSinglePerson(currentPerson);
        }

        if (displayMode != 0) {
            Collections.sort(persons, comparator);
        }

        // State 4 with a query groups without letter headers and no header person.
        if (!TextUtils.isEmpty(deptId) && pageIndex3 == 4) {
            adapter.setSinglePerson((ContactPersonInfo) null);
            showDeptContent(ContactGroupBuilder.getInstance().buildGroups(persons, false), persons);
        } else {
            showDeptContent(ContactGroupBuilder.getInstance().buildGroups(persons, displayMode == 0), persons);
        }
    }

    private void updateRankDesc(int rank, ContactPersonInfo person) {
        if (displayMode == 0) {
            person.setShowDesc(null);
            return;
        }
        // Rank text differs for ranks 1, 2 and 3 and is shared from 4 on; the mode's label and
        // value are appended, with the reading time formatted and 0 when no flower data exists.
        String format = rank == 1 ? getString(R.string.message_contacts_pm)
                : rank == 2 ? getString(R.string.message_contacts_pm1)
                : rank == 3 ? getString(R.string.message_contacts_pm2) : getString(R.string.message_contacts_pm3);
        String desc = String.format(format, rank);
        UserFlowerData flowerData = person.getUserFlowerData();
        if (displayMode == 1) {
            desc = desc + getString(R.string.message_contacts_bscl)
                    + (flowerData == null ? 0L : flowerData.getMySpecialsSubCount());
        } else if (displayMode == 2) {
            desc = desc + getString(R.string.message_contacts)
                    + (flowerData != null ? flowerData.getPv() : 0);
        } else if (displayMode == 3) {
            desc = desc + getString(R.string.message_contacts_bjs)
                    + (flowerData != null ? flowerData.getNote_topic_count() : 0);
        } else if (displayMode == 4) {
            desc = desc + getString(R.string.message_contacts_scs)
                    + (flowerData != null ? flowerData.getSubCount() : 0);
        } else if (displayMode == 5) {
            desc = desc + getString(R.string.message_contacts_ydsc)
                    + (flowerData == null ? (Object) Integer.valueOf(0)
                    : (Object) formatDuration(flowerData.getReadDuration()));
        }
        person.setShowDesc(desc);
    }

    /**
     * Counts what the confirm button shows. Contrast mode shows the number of departments;
     * otherwise selected departments are added to the persons, minus locked ones when present. Two
     * persons, three departments and one locked department give 4.
     */
    public void updateCountBadge(ArrayList<ContactsDepartmentInfo> selectedDepts, int personCount, Button actionButton) {
        int badgeCount = personCount;
        // Request codes 7 and 10, and hasMore3, show persons only.
        if (choiceMode && !hasMore3 && fragmentType != ListRequestCodes.requestCode7 && fragmentType != ListRequestCodes.requestCode10) {
            if ("contrast".equals(searchKeyword2)) {
                if (selectedDepts.size() > 0) {
                    badgeCount = selectedDepts.size();
                }
            } else if (selectedDepts.size() > 0 || personCount > 0) {
                if (isInSearchMode()) {
                    if (deptState != 1) {
                        badgeCount += selectedDepts.size();
                    } else if (contrastDepts != null && contrastDepts.size() > 0) {
                        badgeCount = (badgeCount + selectedDepts.size()) - contrastDepts.size();
                    } else {
                        badgeCount += selectedDepts.size();
                    }
                } else if (contrastDepts != null && contrastDepts.size() > 0) {
                    badgeCount = (badgeCount + selectedDepts.size()) - contrastDepts.size();
                } else {
                    badgeCount += selectedDepts.size();
                }
            }
        }
        // A hosted screen reports the count to its container instead of the button.
        if (contactsCallback != null) {
            contactsCallback.onSearchTypeChanged(badgeCount);
        } else {
            ActionViewUtils.setCountText(activity, actionButton, badgeCount);
        }
    }

    public void clearSelection() {}

    public void setPageIndex(int pageIndex) {}

    @Override
    public void onPersonChecked(ContactPersonInfo person, boolean checked) {
        String uid = TextUtils.isEmpty(person.getUid()) ? "" : person.getUid();
        String puid = TextUtils.isEmpty(person.getPuid()) ? "" : person.getPuid();
        // Null ids are sent as empty strings, and the check state is inverted.
        ValidateFriendActivity.start(activity, 3, uid, puid, !checked);
    }

    @Override
    public void onPersonAction(ContactPersonInfo person, boolean startActivity) {}

    @Override
    public void onPersonEdit(ContactPersonInfo person) {}

    @Override
    public void onDeptMore(DeptItemView deptItemView) {
        onDeptClick(deptItemView.getDepartmentInfo(), deptItemView);
    }

    @Override
    public void onDeptInfo(ContactsDepartmentInfo info) {
        // The quit button of a department row goes through the same confirm as delete, which
        // offers quitting when the department cannot be deleted.
        onDeptDelete(info);
    }

    @Override
    public void onDeptEdit(ContactsDepartmentInfo info) {
        // The "dept" extra opens the build screen in rename mode.
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        intent.putExtra("dept", info);
        if (currentDept != null) {
            intent.putExtra("pid", currentDept.getId());
        }
        startActivity(intent);
    }

    @Override
    public void onDeptRemove(ContactsDepartmentInfo info) {
        onDeptDelete(info);
    }

    /**
     * Hands deptList to the adapter and refreshes the list.
     */
    public static void refreshDeptList(ContactPersonFragment frag) {
        if (frag.adapter != null) {
            frag.adapter.setDepartments(frag.deptList);
        }
        frag.refreshPersonList();
    }

    /**
     * The department key is sent as the name filter of the page request; a missing key sends "".
     */
    public static String formatDeptKey(ContactPersonFragment frag, String key) {
        return key == null ? "" : key;
    }

    private void refreshDeptView() {
        updateTitle();
        loadDeptDataAsync();
    }

    public static void loadPersonsByDept(ContactPersonFragment frag, String key) {
        frag.loadDeptPersonsBy(key);
    }

    /**
     * Shows groups with no persons.
     */
    public static void setDeptContent(ContactPersonFragment frag, List<ContactPersonGroup> groups) {
        frag.showDeptContent(groups, new ArrayList<ContactPersonInfo>());
    }

    /**
     * Shows the departments with the root persons; null groups are built from those persons.
     */
    public static void applyDeptList(ContactPersonFragment frag, List<ContactPersonGroup> groups) {
        List<ContactPersonInfo> persons = frag.rootPersons != null ? frag.rootPersons : new ArrayList<ContactPersonInfo>();
        if (groups == null) {
            groups = ContactGroupBuilder.getInstance().buildGroups(persons, frag.displayMode == 0);
        }
        frag.showDeptContent(groups, persons);
    }

    public static void assignDepts(ContactPersonFragment frag, List<ContactsDepartmentInfo> depts) {
        frag.deptListCache = depts;
    }

    public static void loadPersonList(ContactPersonFragment frag, List<ContactPersonInfo> persons) {
        frag.deptPersons = persons;
    }

    public static boolean isPersonPicked(ContactPersonFragment frag, ContactPersonInfo info) {
        return frag.isPersonSelected(info);
    }

    public static void showOptionsMenu(ContactPersonFragment frag, View view) {
        frag.showMenu(view);
    }

    private void setBottomVisible(boolean visible) {
        if (bottomView != null) {
            bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void onDataUpdated() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateSelectedCount();
    }

    /**
     * Returns contentContainer, the empty-tip container.
     */
    public static View getContentView(ContactPersonFragment frag) {
        return frag.contentContainer;
    }

    /**
     * Returns emptyText.
     */
    public static View getHintView(ContactPersonFragment frag) {
        return frag.emptyText;
    }

    /**
     * After a sync a list already shown is redrawn; otherwise the root list is loaded from the
     * local tables.
     */
    private void updateLoadState(boolean loaded) {
        if (loaded) {
            refreshPersonList();
        } else {
            resetAndLoad();
        }
    }

    private void setGroupVisible(boolean visible) {
        if (adapter != null) {
            adapter.setShowPersonGroup(visible);
            adapter.notifyDataSetChanged();
        }
    }

    private void clearDeptSelection() {
        selectedDepts.clear();
        if (adapter != null) {
            adapter.setSelectedDepts(selectedDepts);
        }
    }

    /**
     * Only rewrites the title.
     */
    private void updateContactBox() {
        updateTitle();
    }

    /**
     * Only recounts the selection.
     */
    private void updatePersonList() {
        updateSelectedCount();
    }

    /**
     * Checks the select-all box when every listed person is already selected.
     */
    private void markSelectedPersons(List<ContactPersonInfo> persons) {
        if (adapter == null) {
            return;
        }
        adapter.setSelectedPersons(selectedPersonList);
        setSelectAllChecked(persons != null && !persons.isEmpty() && adapter.isAllSelected());
    }

    /**
     * Clears the department list and redraws.
     */
    private void resetDeptView() {
        deptList = new ArrayList<>();
        if (adapter != null) {
            adapter.setDepartments(deptList);
        }
        personList.refresh();
    }

    /**
     * Keeps the persons matching the query text; with no query every person is kept.
     */
    public static List<ContactPersonInfo> filterPersonsOf(ContactPersonFragment frag, List<ContactPersonInfo> persons) {
        String query = getQueryText(frag);
        if (persons == null || TextUtils.isEmpty(query)) {
            return persons;
        }
        List<ContactPersonInfo> result = new ArrayList<>();
        for (ContactPersonInfo person : persons) {
            if (frag.matchesKeyword(person, query)) {
                result.add(person);
            }
        }
        return result;
    }

    private void showEmptyView() {
        contentContainer.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void loadFlowers(List<ContactPersonInfo> persons) {
        for (ContactPersonInfo info : persons) {
            applyFlowerData(info);
        }
    }

    private void setDepts(List<ContactsDepartmentInfo> depts) {
        deptList = depts;
        if (adapter != null) {
            adapter.setDepartments(depts);
            adapter.notifyDataSetChanged();
        }
    }

    private boolean isNoticeMode() {
        return fromNoticeReceiver == 1;
    }

    /**
     * Opens the sort popup under the title.
     */
    private void showDefaultMenu(View view) {
        showSortPopup(titleView);
    }

    public static void reloadAfterRemoval(ContactPersonFragment frag) {
        frag.resetAndLoad();
    }

    /**
     * The selected state styles the title while the popup is open.
     */
    private void setSortMenuOpen(boolean open) {
        titleView.setSelected(open);
    }

    public static void showDefaultContacts(ContactPersonFragment frag, boolean reload) {
        if (reload) {
            frag.resetAndLoad();
        } else {
            frag.refreshPersonList();
        }
    }

    /**
     * Receives the result of creating a group for a department through loader 21.
     */
    public class DepartmentLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
        public ContactsDepartmentInfo department;

        public DepartmentLoaderCallbacks(ContactsDepartmentInfo info) {
            department = info;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<>(activity, args, String.class);
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            // The loader is destroyed so the same id can start fresh next time.
            getLoaderManager(ContactPersonFragment.this).destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            String json = data.getJson();
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // A result of 1 with a circle id sets both saved flags, so onResume reloads,
                    // and opens the circle; anything else shows a failure toast.
                    if (jsonObject.optInt("result", 0) == 1) {
                        String circleId = jsonObject.getJSONObject("msg").optString("circleid", "");
                        if (!TextUtils.isEmpty(circleId)) {
                            BuildNewDeptActivity.deptSaved = true;
                            BuildPersonActivity.personSaved = true;
                            Group group = new Group();
                            group.setId(circleId);
                            ServiceHub.getDialogHelper().openCircle(activity, circleId, "", "");
                        }
                    } else {
                        ToastUtils2.showToast(activity, "一键小组失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils2.showToast(activity, "一键小组失败");
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {}
    }
}
