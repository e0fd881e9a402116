package app.contacts.person;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.gartetor.to.TData;
import com.gartetor.to.TList;
import com.gartetor.to.TMsgList;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.book.util.ClickUtils;
import app.cache.store.Logger2;
import app.contacts.ContactManager;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.PersonsDeptsDao;
import app.contacts.load.ContactActionListener;
import app.contacts.selection.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import app.search.history.SearchBaseView;
import app.util2.ToastUtils2;
import network.Response2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 联系人通用显示列表
 *
 */
@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackHandler,
        View.OnClickListener, ContactsAdapter.AdapterListener, SearchBaseView, ContactActionListener {

    /**
     * Bit mask with only bits 8–15 set (0xFF00 = 65280); it is not referenced in the methods
     * shown.
     */
    public static final int DEFAULT_FLAG = 0x0000FF00;
    /**
     * Static, so it outlives this fragment and is shared by every instance; refreshPersonList2
     * copies its entries into selectedPersonList when fromCourseAddMember is 1.
     */
    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Static counter that refreshPersonList2 resets to 0 on every call, even when the call is then
     * dropped as a fast click.
     */
    public static int deptCounter = 0;

    public View emptyView;
    public TextView emptyText;
    public ContactsAdapter adapter;
    public List<ContactsDepartmentInfo> deptList;
    public String action;
    public FragmentActivity activity;
    public boolean classChatEnabled;
    public int fromCustomized;
    public PersonsDeptsDao contactDao;
    public ContactsPersonList personList;
    public CheckBox selectAllBox;
    public BuildDeptViewModel deptViewModel;
    public View loadingView;
    public ProgressBar progressBar;
    public ImageView avatarView;
    public ContactsDepartmentInfo currentDept;
    public String deptId;
    public boolean choiceMode;
    public int maxCount;
    public ContactAllViewModel contactViewModel;
    public TaskHandle asyncExecutor;
    public ContactPersonInfoDao api;
    public int fragmentType;
    public ArrayList<CommonReceiver> receivers;
    public int contactType;
    public int showSelectAll;
    public ArrayList<ContactPersonInfo> selectedPersonList = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public boolean allSelected = false;
    public int checkedCount = 0;
    public boolean hasChildDept = false;
    public int pageNumber = 1;
    public boolean loadingMore = false;
    public int pageOffset = 0;
    public boolean hasMore = false;
    public boolean needTitleUpdate = false;
    public String addressBookFid = "";
    public int fromCourseAddMember = 0;
    public String queryText = "";
    public String deptPath = "";
    public String searchKeyword2 = "";
    public ContactPersonInfo currentPerson = null;
    public int deptState = 0;
    public String serviceId = "";
    public int extraState = 0;
    public boolean showCountInTitle = false;
    public Map<Integer, Integer> deptStateMap = new HashMap<>();
    public int currentPage = 0;
    public List<ContactPersonInfo> extraPersons = new ArrayList<>();

    @SuppressLint("StringFormatMatches")
    private void refreshPersonList2() {
        // The reset happens before the fast-click check, so a rejected double tap still clears the
        // counter.
        deptCounter = 0;

        // Drops a second confirm within 500 ms, so setResult and finish do not run twice for one
        // tap.
        if (ClickUtils.isFastClick(500L)) {
            return;
        }

        // In this mode the selection is returned even when both lists are empty; the
        // empty-selection branch below is skipped.
        if (fragmentType == ListRequestCodes.requestCode5) {
            Intent intent = new Intent();
            // Persons go through ContactSelectionHolder rather than the Intent; only departments
            // are put on the Intent as parcelables.
            ContactSelectionHolder.saveSelection(selectedPersonList);
            intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (selectedDepts.isEmpty() && selectedPersonList.isEmpty()) {
            if ("addGroupMember".equals(action)) {
                // deptId is used as the typed keyword here: 11 digits starting with 1 and a second
                // digit from the class [3|4|5|7|8]. The "|" inside the class is a literal bar, not
                // alternation.
                if (!Pattern.matches("^(1[3|4|5|7|8])[\\d]{9}$", deptId)) {
                    // Second accepted form: word characters or "-" before "@", and a domain with
                    // at least one dot-separated part.
                    if (!Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", deptId)) {
                        ToastUtils2.showToast(activity, "请输入正确的邮箱或者手机号!");
                        return;
                    }
                }
                Intent intent = new Intent();
                // Both lists are put on the Intent empty, so the caller always finds the keys and
                // only "kw" carries data.
                intent.putParcelableArrayListExtra("selectedItems", new ArrayList<>());
                intent.putParcelableArrayListExtra("selectedDeptItems", new ArrayList<>());
                intent.putExtra("kw", deptId);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return;
            }
            return;
        } else {
            // In "contrast" mode the user count of the first selected department is capped by
            // maxCount.
            if ("contrast".equals(searchKeyword2)) {
                // Only index 0 is checked; with no department selected the count is 0, and 0 never
                // exceeds a non-negative maxCount.
                if ((selectedDepts != null && selectedDepts.size() > 0 ? selectedDepts.get(0).getUsercount() : 0) > maxCount) {
                    String msg = "";
                    // getResources needs the fragment to be attached; when it is detached, an
                    // empty message is shown.
                    if (isAdded()) {
                        msg = getResources().getString(R.string.pcenter_contents_contrasthint, maxCount, "部门");
                    }
                    ToastUtils2.showToast(getActivity(), msg);
                    return;
                }
            }
            Intent intent = new Intent();
            // For the course add-member flow, the static selectedPersons are appended. No
            // duplicate check is made, so a person in both lists is returned twice.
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

    public static ContactPersonInfo getCurrentPerson(ContactPersonFragment fragment) {
        return fragment.currentPerson;
    }

    private boolean hasSelectableItems() {
        return fromCustomized == 1 || classChatEnabled;
    }

    public static String getDeptPath(ContactPersonFragment fragment) {
        return fragment.deptPath;
    }

    /**
     * Entry point for loading the current department's members. Address-book units use cursor
     * paging; all others use numbered pages. Both paths replace the cached rows only when at least
     * one person came back.
     */
    private void loadDeptPersonsByPage() {
        if (ContactManager.isAddressbookUnit(addressBookFid)) {
            loadDeptPersonsByCursor();
        } else {
            // Reset before the null check, so the callback's page-dependent title branches see 0
            // even when nothing loads.
            currentPage = 0;
            if (currentDept == null) {
                return;
            }
            // Departments with hidden users skip the network and mark an empty selection.
            if (currentDept.getHideUser() == 1) {
                markSelected(new ArrayList<ContactPersonInfo>());
                return;
            }
            Logger2.getLogger().isConfigured().info("ContactPersonFragment", "getDeptNetworkData...");

            loadingView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);
            // One-element array and a final list, so the anonymous task can write results that the
            // callback on the main thread reads.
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

                    // Pages are 1-based. Example: pageCount 3 fetches pages 1, 2 and 3, then page
                    // becomes 4 > 3 and the load completes.
                    int page = 1;
                    int pageCount = 0;
                    boolean completed = false;
                    while (true) {
                        // The request runs synchronously inside the loop, one page after another
                        // on the background thread.
                        Response2<TMsgList<ContactPersonInfo>> response = contactViewModel.fetchPersonPage(addressBookFid, parentDeptId,
                                formatDeptKey(ContactPersonFragment.this, getDeptKey(ContactPersonFragment.this)), page);
                        // A null response stops with completed false, and the pages already
                        // gathered are still written to the cache below.
                        if (response == null) {
                            break;
                        }
                        TMsgList<ContactPersonInfo> result = response.body();
                        if (result != null && result.getResult() == 1) {
                            List<ContactPersonInfo> infoList = result.getMsg();
                            // the page count is only read from the first page
                            if (page == 1) {
                                // If the first page reports pageCount 0, page becomes 2 > 0, so a
                                // single request completes.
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

                    // Cached rows are only cleared when new data arrived, so an empty or failed
                    // response keeps the old local list.
                    if (results != null && !results.isEmpty()) {

                        // Old rows are removed before the insert below, so the same person fetched
                        // again replaces the old row instead of duplicating it.
                        api.removeByCataAndDept("1", getDisplayName(ContactPersonFragment.this), addressBookFid);
                        if (getContactDao(ContactPersonFragment.this) != null && currentDept != null) {
                            getContactDao(ContactPersonFragment.this).deleteByDeptId(currentDept.getId());
                        }
                        for (ContactPersonInfo result : results) {
                            // Every fetched person is tagged with category 1 and the current
                            // department's id before the insert, matching the "1" passed to the
                            // DAO.
                            result.setCata(1);
                            if (currentDept != null) {
                                result.setDeptID(currentDept.getId());
                            }
                        }
                        api.insertFriendsByDept(results, "1", parentDeptId, addressBookFid);

                        if (getContactDao(ContactPersonFragment.this) != null) {
                            getContactDao(ContactPersonFragment.this).saveDeptPersons(currentDept, results, addressBookFid);
                        }
                    }
                    Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------doInBackground-------------" + completed);
                    return completed;
                }
            }).addCallback(new TaskCallback<Boolean>() {
                @Override
                public void onError(Throwable error) {
                }

                @Override
                public void onComplete(Boolean completed) {
                    // The list is refreshed and loading is hidden whatever the outcome. The
                    // visibility branches below depend on completed.
                    personList.notifyDataChanged();
                    loadingView.setVisibility(View.GONE);
                    if (completed) {
                        Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------onComplete-------------");
                        setLoaded(ContactPersonFragment.this, true);
                        hasMore = false;
                        Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------onComplete---0----------" + completed);
                        // The list is bound even when results is empty, which clears the shown
                        // persons.
                        bindPersonList(results);
                        if (results != null && !results.isEmpty()) {
                            Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------onComplete---2----------");
                            // requestCode20 leaves the loading state unchanged here. In "contrast"
                            // mode it is switched off only while currentPage is 0.
                            if (contactType != ListRequestCodes.requestCode20) {
                                if ("contrast".equals(getSearchKeyword2(ContactPersonFragment.this))) {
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
                            // Always true inside this branch, because results is non-empty here,
                            // so the else below is unreachable.
                            if (results != null && results.size() > 0) {
                                needTitleUpdate = false;
                                setTitle(ContactPersonFragment.this, currentDept.getName());
                                // The count adds the unit count to the people fetched. Example: 12
                                // people and 3 units shows 15.
                                setCount(ContactPersonFragment.this, results.size() + getUnitCount(ContactPersonFragment.this));
                                Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------onComplete---3----------");
                            } else {
                                if (getCurrentPage(ContactPersonFragment.this) > 0 && needTitleUpdate) {
                                    setTitle(ContactPersonFragment.this, currentDept.getName());
                                    setCount(ContactPersonFragment.this, getCurrentPage(ContactPersonFragment.this));
                                }
                                Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------onComplete---4---------");
                            }
                        } else {
                            Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------onComplete--1-----------");
                            // With no persons, the empty text is shown only when the adapter also
                            // has no departments; otherwise the sub-departments stay visible.
                            deptList = adapter.getDepartments();
                            if (deptList == null || deptList.isEmpty()) {
                                setContentVisible(true);
                                emptyView.setVisibility(View.GONE);
                                emptyText.setVisibility(View.VISIBLE);
                            }
                            if (getCurrentPage(ContactPersonFragment.this) > 0 && needTitleUpdate) {
                                // currentPage was reset to 0 at load start, so this runs only if
                                // it changed before the callback.
                                setTitle(ContactPersonFragment.this, currentDept.getName());
                                setCount(ContactPersonFragment.this, getCurrentPage(ContactPersonFragment.this));
                            }
                        }
                    } else {
                        getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                    }

                    // Outside choice mode the loading state is always cleared at the end,
                    // overriding the true set above.
                    if (!choiceMode) {
                        setLoading(ContactPersonFragment.this, false);
                    }
                }
            });
        }
    }

    public static void performRefreshPersonList(ContactPersonFragment fragment) {
        fragment.refreshPersonList2();
    }

    /**
     * Cursor-paged variant for address-book units. Each request sends the lastValue returned by
     * the previous one, starting from "".
     */
    private void loadDeptPersonsByCursor() {
        currentPage = 0;
        if (currentDept == null) {
            return;
        }
        if (currentDept.getHideUser() == 1) {
            markSelected(new ArrayList<ContactPersonInfo>());
            return;
        }
        Logger2.getLogger().isConfigured().info("ContactPersonFragment", "getDeptNetworkDataNew...");

        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
        String[] errorMsg = new String[1];
        List<ContactPersonInfo> results = new ArrayList<>();
        TaskExecutor.getInstance().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                String parentDeptId = "";
                String lastValue = "";
                if (currentDept != null) {
                    parentDeptId = currentDept.getId();
                }

                boolean completed = false;
                while (true) {
                    Logger2.getLogger().isConfigured().info("ContactPersonFragment", "getDeptNetworkDataNew do");
                    // Unlike the numbered variant, a non-null data object is required for a page
                    // to count as successful.
                    Response2<TData<TList<ContactPersonInfo>>> response = contactViewModel.fetchPersonList(addressBookFid, parentDeptId,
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

                if (results != null && !results.isEmpty()) {

                    api.removeByCataAndDept("1", getDisplayName(ContactPersonFragment.this), addressBookFid);
                    if (getContactDao(ContactPersonFragment.this) != null && currentDept != null) {
                        getContactDao(ContactPersonFragment.this).deleteByDeptId(currentDept.getId());
                    }
                    for (ContactPersonInfo result : results) {
                        result.setCata(1);
                        if (currentDept != null) {
                            result.setDeptID(currentDept.getId());
                        }
                    }
                    api.insertFriendsByDept(results, "1", parentDeptId, addressBookFid);

                    if (getContactDao(ContactPersonFragment.this) != null) {
                        getContactDao(ContactPersonFragment.this).saveDeptPersons(currentDept, results, addressBookFid);
                    }
                }
                Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------doInBackground-------------" + completed);
                return completed;
            }
        }).addCallback(this, new TaskCallback<Boolean>() {
            @Override
            public void onError(Throwable error) {
                Logger2.getLogger().isConfigured().info("ContactPersonFragment", "getDeptNetworkDataNew onError..." + error.toString());
                personList.notifyDataChanged();
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onComplete(Boolean completed) {
                personList.notifyDataChanged();
                loadingView.setVisibility(View.GONE);
                if (completed) {
                    Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------onComplete-------------");
                    setLoaded(ContactPersonFragment.this, true);
                    hasMore = false;
                    Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------onComplete---0----------" + completed);
                    bindPersonList(results);
                    if (results != null && !results.isEmpty()) {
                        Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------onComplete---2----------");
                        if (contactType != ListRequestCodes.requestCode20) {
                            if ("contrast".equals(getSearchKeyword2(ContactPersonFragment.this))) {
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
                            Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------onComplete---3----------");
                        } else {
                            if (getCurrentPage(ContactPersonFragment.this) > 0 && needTitleUpdate) {
                                setTitle(ContactPersonFragment.this, currentDept.getName());
                                setCount(ContactPersonFragment.this, getCurrentPage(ContactPersonFragment.this));
                            }
                            Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------onComplete---4---------");
                        }
                    } else {
                        Logger2.getLogger().isConfigured().info("ContactPersonFragment", "-----------------onComplete--1-----------");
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
     * Joins member uids for the current department, or for the whole unit when no department id is
     * set. Returns "" when neither id is present.
     */
    private String buildPersonIdsText() {
        List<String> uids;
        Logger2.getLogger().isConfigured().info("ContactPersonFragment", "start===================:" + System.currentTimeMillis());
        StringBuilder builder = new StringBuilder();
        if (currentDept != null && !TextUtils.isEmpty(currentDept.getId())) {
            Logger2.getLogger().isConfigured().info("ContactPersonFragment", "start=sql===================:" + System.currentTimeMillis());
            uids = contactDao.getUidsByDeptId(currentDept.getId());
            Logger2.getLogger().isConfigured().info("ContactPersonFragment", "end=sql====================:" + System.currentTimeMillis());
            appendJoined(builder, uids);
        } else if (!TextUtils.isEmpty(addressBookFid)) {
            uids = contactDao.getUidsByUnitFid(addressBookFid);
            appendJoined(builder, uids);
        }
        Logger2.getLogger().isConfigured().info("ContactPersonFragment", "end===================:" + System.currentTimeMillis());

        return builder.toString();
    }

    public static String getQueryText(ContactPersonFragment fragment) {
        return fragment.queryText;
    }
}
