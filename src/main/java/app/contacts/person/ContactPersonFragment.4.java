package app.contacts.person;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonsDeptsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import app.async.AsyncCallback;
import app.async.AsyncCallbackTask;
import app.base.BackHandler;
import app.base.BaseFragment;
import app.base.data.DataResult;
import app.base.lifecycle.ActivityLauncher;
import app.base.task.BackgroundTask;
import app.base.task.TaskCallback;
import app.base.task.TaskExecutor;
import app.base.task.TaskHandle;
import app.cache.store.Logger2;
import app.contacts.callback.ItemCallback;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.dao.PersonsDeptsDao;
import app.contacts.load.ContactActionListener;
import app.contacts.select.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import app.search.history.SearchBaseView;
import app.search.history.SearchPanel;
import app.image3.PreferenceUtils;
import app.attention.ui.TitleButtons;
import app.util2.ToastUtils2;
import net.Resource2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements
        BackHandler, View.OnClickListener,
        ContactsListAdapter.ContactsActionListener,
        SearchBaseView, ContactActionListener {

    public static final int REQUEST_CODE = 65281;
    public static ArrayList<ContactPersonInfo> cachedPersons = new ArrayList<>();
    public static boolean addDeptPending = false;
    public int selectPosition;
    public ViewGroup contentContainer;
    public View emptyView;
    public int totalCount;
    public Button confirmButton;
    public int offset;
    public Button cancelButton;
    public TextView titleView;
    public int level;
    public Button actionButton;
    public View bottomView;
    public TextView emptyText;
    public ContactsListAdapter adapter;
    public List<ContactsDepartmentInfo> deptList;
    public FragmentActivity activity;
    public SearchPanel footerPanel;
    public PersonsDeptsDao contactDao;
    public ContactsPersonList personList;
    public CheckBox checkBox;
    public BuildDeptViewModel buildDeptViewModel;
    public View loading;
    public LiveData<TMsgList<MultipleUnitsInfo>> unitsLiveData;
    public ProgressBar progressBar;
    public LiveData<TDataList<String>> dataListLiveData;
    public ImageView avatarView;
    public LiveData<DataResult<String>> resultLiveData;
    public ContactsDepartmentInfo currentDept;
    public ItemCallback<ContactsDepartmentInfo> deptCallback;
    public String name;
    public boolean choiceMode;
    public int position;
    public String label;
    public ContactAllViewModel contactViewModel;
    public View footerView;
    public ContactsDepartmentDao deptDao;
    public TaskHandle taskHandle;
    public ContactPersonInfoDao api;
    public int fragmentType;
    public int contactType;
    public int status;
    public int mode;
    public ArrayList<ContactsDepartmentInfo> deptItems = new ArrayList<>();
    public boolean editMode = false;
    public boolean refreshing = false;
    public int index = 0;
    public boolean hasLoaded = false;
    public int pageIndex3 = 1;
    public boolean needTitleUpdate = false;
    public int checkedCount = 0;
    public boolean isOnlyPerson = false;
    public List<FriendFlowerData> flowerDataList = new ArrayList<>();
    public boolean loadingPersons = false;
    public boolean isInitialized = false;
    public boolean actionButtonVisible = false;
    public String searchKeyword = "";
    public String addressBookFid = "";
    public int addGroupNewMember = 0;
    public String deptKey = "";
    public boolean changed = false;
    public String searchKeyword2 = "";
    public int state = 0;
    public String serviceId = "";
    public List<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public Map<Integer, Integer> countMap = new HashMap<>();
    public String keyword = "";
    public String sortKey = "";
    public List<ContactPersonInfo> selectedPersons = new ArrayList<>();

    private void loadDeptPersons() {
        if (!hasLoaded) {
            loading.setVisibility(View.VISIBLE);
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
                // The callback treats false as a partial or failed load and skips every list,
                // count and cache update.
                boolean loadedAll = false;
                String deptID = "";
                if (currentDept != null) {
                    deptID = currentDept.getId();
                }
                int page_index = 1;
                int page_count = 0;
                // Keeps fetching pages until the last one arrives. A null resource or a result
                // other than 1 ends the loop early with loadedAll still false; a server error
                // message, if any, is kept in desc[0].
                while (true) {
                    Resource2<TMsgList<ContactPersonInfo>> resource2 = contactViewModel.fetchPersonPage("-1",
                            deptID, buildSearchParam(ContactPersonFragment.this, getDeptKey(ContactPersonFragment.this)), page_index);
                    if (resource2 == null) {
                        break;
                    }
                    TMsgList<ContactPersonInfo> respData = resource2.getData();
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
                    // Dereferences currentDept with no null check, so this branch assumes a
                    // department is set whenever any person was loaded. The later null checks on
                    // currentDept do not guard this line.
                    String currentFuid = "" + currentDept.getCreatorid();
                    String currentPuid = AccountManager.getInstance().getCurrentAccount().getDxfid();
                    if (TextUtils.isEmpty(currentPuid)) {
                        // Uses "-2" as the fallback for an empty account id so the comparison
                        // below still runs on a non-empty value instead of matching persons whose
                        // id is empty.
                        currentPuid = "-2";
                    }
                    for (Object obj : allPersonInfo) {
                        if (obj instanceof ContactPersonInfo) {
                            ContactPersonInfo personInfo = (ContactPersonInfo) obj;

                            listsFriends.add(personInfo);
                            // The person whose uid equals the department creator id gets show type
                            // 3 and is kept out of friends. Every other person goes into friends
                            // and may be marked deletable.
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

                    // Cached rows for this department are removed before the fresh list is
                    // inserted, so a reload replaces the stored members rather than appending
                    // duplicates. Nothing is removed when the fetched list is empty.
                    if (listsFriends != null && !listsFriends.isEmpty()) {
                        api.removeByUidsUnit("2", getDisplayName(ContactPersonFragment.this), "-1");
                        if (getPresenter(ContactPersonFragment.this) != null) {
                            getPresenter(ContactPersonFragment.this).removeByDept(deptID);
                        }
                        // Every fetched person is stamped with category 2 and the current
                        // department id before being stored.
                        for (ContactPersonInfo info : listsFriends) {
                            info.setCata(2);
                            if (currentDept != null) {
                                info.setDeptID(currentDept.getId());
                            }
                        }
                        api.insertFriendsByDept(listsFriends, "2", deptID, "-1");

                        if (getPresenter(ContactPersonFragment.this) != null) {
                            getPresenter(ContactPersonFragment.this).insertByDept(currentDept, listsFriends, "-1");
                        }
                    }
                }
                return loadedAll;
            }
        }).setCallback(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean data) {
                if (loading != null) {
                    loading.setVisibility(View.GONE);
                }
                personList.onLoadComplete();
                if (data) {
                    if (allPersonInfo != null && !allPersonInfo.isEmpty()) {
                        if (ContactPersonFragment.this.contactType != ListRequestCodes.requestCode20) {
                            setLoading(ContactPersonFragment.this, true);
                        }
                    }
                    if (listsFriends != null && listsFriends.size() > 0) {
                        showPersons(ContactPersonFragment.this, listsFriends);
                        // The cast works only because listsFriends is created as an ArrayList
                        // above. The static field is later handed to the member picker as the
                        // preselected set.
                        cachedPersons = (ArrayList<ContactPersonInfo>) listsFriends;
                    }
                    bindPersonList(friends);
                    if (listsFriends != null && listsFriends.size() > 0) {
                        // The shown count is the number of persons plus the summed user count of
                        // sub-departments. For example, 5 persons plus departments totalling 12
                        // gives 17, which is also saved as the department's user count.
                        int count = listsFriends.size();
                        if (getDeptCount(ContactPersonFragment.this) > 0) {
                            count += ContactPersonFragment.this.getDeptCount(ContactPersonFragment.this);
                        }
                        setPersonCount(ContactPersonFragment.this, count);
                        if (currentDept != null) {
                            currentDept.setUsercount(count);
                            deptDao.save(currentDept);
                            // Raises static flags so other screens reload after the department's
                            // stored count changed.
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
                    // An empty adapter after loading switches to the empty text. Both branches
                    // hide emptyView, so only the text is shown.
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

    private String buildSelectedUids() {
        StringBuilder builder = new StringBuilder();
        // Returns an empty string unless both the department key and the address book fid are set.
        if (!TextUtils.isEmpty(deptKey) && !TextUtils.isEmpty(addressBookFid)) {
            List<PersonsDeptsInfo> members = contactDao.getPersonsByPpathAndUnit(deptKey, addressBookFid);
            if (members != null && members.size() > 0) {
                for (int i = 0; i < members.size(); i++) {
                    builder.append(members.get(i).getUid() + ",");
                }
            }
            // Removes the trailing comma, so three members give "a,b,c". No members gives an empty
            // string.
            if (!TextUtils.isEmpty(builder.toString()) && builder.substring(builder.length() - 1, builder.length()).equals(",")) {
                builder.deleteCharAt(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    @Override
    public void refreshAdapter() {
        // Posts to the UI thread because this may be called from background loading code.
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

        // Hands the last loaded department members to the selection holder, so the picker opens
        // with them already selected even though the bundle's own selected list is empty.
        ContactSelectionHolder.setSelected(cachedPersons);
        ActivityLauncher.start(getContext(), AllContactNewFragment2.class, bundle);
    }


    public void openBuildDept() {
        //跳转到新建界面
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        if (currentDept != null) {
            intent.putExtra("pid", currentDept.getId());
        }
        // The newTeamDept extra is only passed when exactly two items are checked.
        if (checkedCount == 2) {
            intent.putExtra("newTeamDept", checkedCount);
        }
        startActivity(intent);
    }

    public void onTitleClick() {
        showSortPopup(titleView);
    }


    public AsyncCallback createLoadCallback() {
        return new AsyncCallbackTask() {

            @Override
            public void onPreExecute() {
                if (!isSelectAll(ContactPersonFragment.this)) {
                    ContactPersonFragment.this.loading.setVisibility(View.VISIBLE);
                    getContentView(ContactPersonFragment.this).setVisibility(View.GONE);
                    getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onUpdateProgress(Object schedule) {

            }

            @Override
            public void onPostExecute(Object result) {
                ContactPersonFragment.this.loading.setVisibility(View.GONE);
                getHintView(ContactPersonFragment.this).setVisibility(View.GONE);
                ContactPersonFragment.this.setRefreshed(ContactPersonFragment.this, true);
                personList.onLoadComplete();

                if (result != null) {
                    // When pageIndex3 is 4, another load is started and the result of this one is
                    // not examined.
                    if (pageIndex3 == 4) {
                        loadData(pageIndex3);
                        return;
                    }
                    TMsg tMsg = (TMsg) result;
                    ContactPersonFragment.this.setPageIndex(1);
                    // Results 1 and 2 are both treated as success and save the sync flag. Any
                    // other result shows the server message unless select-all is active.
                    if (tMsg.getResult() == 1) {
                        updateLoadState(isLoadComplete(ContactPersonFragment.this));
                        //保存flag
                        if (ContactPersonFragment.this.contactType != ListRequestCodes.requestCode20 && !TextUtils.isEmpty(getFlagValue(ContactPersonFragment.this))) {
                            // The preference key is the flag prefix plus the address book fid plus
                            // "_flag". It is skipped for requestCode20 and when the flag value is
                            // empty.
                            PreferenceUtils.putString(ContactPersonFragment.this.activity, getFlagPrefix(ContactPersonFragment.this) + addressBookFid + "_flag", getFlagValue(ContactPersonFragment.this));
                        }
                    } else if (tMsg.getResult() == 2) {
                        updateLoadState(isLoadComplete(ContactPersonFragment.this));
                        //保存flag
                        if (ContactPersonFragment.this.contactType != ListRequestCodes.requestCode20 && !TextUtils.isEmpty(getFlagValue(ContactPersonFragment.this))) {
                            PreferenceUtils.putString(ContactPersonFragment.this.activity, getFlagPrefix(ContactPersonFragment.this) + addressBookFid + "_flag", getFlagValue(ContactPersonFragment.this));
                        }
                    } else if (!isSelectAll(ContactPersonFragment.this)) {
                        ToastUtils2.showShort(ContactPersonFragment.this.activity, tMsg.getErrorMsg());
                        getAvatarView(ContactPersonFragment.this).setVisibility(View.GONE);
                    }
                } else {
                    setPageIndex(1);
                }
            }
        };
    }


    public void loadDeptByUnit() {
        Logger2.getLogger().getDefault().i("ContactPersonFragment", "getDepartmentByUnitList...");
        // Does nothing while the search footer panel exists.
        if (footerPanel != null) {
            return;
        }
        String deptId = "";
        if (!hasLoaded) {
            loading.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.GONE);
        }
        if (currentDept != null) {
            deptId = currentDept.getId();
            cancelPendingRequest();
        }
        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(sortKey)) {
            // A new list is made only when both keyword and sort key are empty. Otherwise results
            // append to the existing list across pages, so a keyword search needs deptList to be
            // non-null already.
            deptList = new ArrayList<ContactsDepartmentInfo>();
            if (deptList != null) {
                deptList.clear();
            }
            loading.setVisibility(View.VISIBLE);
        }

        // Requests department pages of 20. The observer is tied to this fragment's lifecycle, so a
        // response after destruction is not delivered.
        contactViewModel.fetchDepartmentPageByKeyword(addressBookFid, deptId, keyword, sortKey, 20, serviceId).observe(this, new Observer<TMsgList2<TList<ContactsDepartmentInfo>>>() {
            @Override
            public void onChanged(@Nullable TMsgList2<TList<ContactsDepartmentInfo>> response) {
                if (response != null) {
                    loading.setVisibility(View.GONE);
                    TaskExecutor service = TaskExecutor.getInstance();
                    service.submit(new BackgroundTask<Boolean>() {
                        @Override
                        public Boolean doInBackground() {
                            boolean stopFurther = false;
                            if (response.getResult() == 1) {
                                if (response.getData() != null) {
                                    // The server marks the final page with lastPage == 1. A
                                    // success response with no data also counts as final. A non-1
                                    // result returns false, which resets the page start and keeps
                                    // more data available.
                                    int lastPage = response.getData().getLastPage();
                                    setPageStart(ContactPersonFragment.this, response.getData().getLastValue());
                                    setAuxPage(ContactPersonFragment.this, response.getData().getLastAuxValue());
                                    for (Object obj : response.getData().getList()) {
                                        if (obj instanceof ContactsDepartmentInfo) {
                                            ContactsDepartmentInfo deptInfo = (ContactsDepartmentInfo) obj;
                                            deptInfo.setType(2);
                                            deptList.add(deptInfo);
                                            // Accumulates sub-department user counts into the
                                            // department count that is later added to the person
                                            // count.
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
                                personList.setHasMoreData(false);
                                // Delays resetting the load state by 20 ms, after the list change
                                // above has been posted.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        personList.setLoadState(true, null);
                                    }
                                }, 20);

                            } else {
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

    public void initAndLoad() {
        Logger2.getLogger().getDefault().i("ContactPersonFragment", "initFieldAndLoadData..");
        if (currentDept == null && footerPanel == null) {
            // Accounts whose type is not 1 are limited to person-only mode.
            if (AccountManager.getInstance().getCurrentAccount().getType() != 1) {
                isOnlyPerson = true;
            }

            if (isInitialized) {
                emptyText.setVisibility(View.GONE);
                loadData(1);
            } else {
                // In search mode, departments load only when both the address book fid and the
                // service id are known.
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

    public void updateViews() {
        Fragment parent = getParentFragment();
        if (footerPanel == null) {
            personList.addHeaderView(footerView);
            footerView.setOnClickListener(this);
        }
        cancelButton.setVisibility(View.VISIBLE);
        if (footerPanel != null) {
            bottomView.setVisibility(View.GONE);
        } else if (currentDept != null) {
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
            // The action button is forced visible when the parent fragment does not provide title
            // buttons. The block at the end still hides it outside choice mode unless contactType
            // is requestCode20.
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
        // Outside choice mode this overrides every earlier visibility decision: the button shows
        // only for requestCode20.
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
     * Despite its name, this only fills an empty serviceId from the current department and cancels
     * nothing. It needs currentDept to be non-null, and a null department service id becomes an
     * empty string.
     */
    public void cancelPendingRequest() {
        // serviceId为空时取当前部门的serviceId
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = TextUtils.isEmpty(currentDept.getServiceId()) ? "" : currentDept.getServiceId();
        }
    }
}
