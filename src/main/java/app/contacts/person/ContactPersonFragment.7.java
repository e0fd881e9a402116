package app.contacts.person;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.gartetor.to.TMsg;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.contacts.SortOptionIds;
import app.main.contacts.module.cache.DataCache;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.load.ChatCallback;
import app.main.contacts.module.load.ContactActionListener;
import app.contacts.load.UnitDeptCountManager;
import app.main.contacts.module.paging.ContactsPagingHelper;
import app.main.contacts.module.selection.ContactSelectionHolder;
import app.base.lifecycle.ActivityLauncher;
import app.main.framework.task.BackgroundTask;
import app.main.framework.task.TaskCallback;
import app.main.framework.task.TaskExecutor;
import app.main.framework.task.TaskHandle;
import app.api.ApiUrls;
import app.datalist.ListRequestCodes;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.window.controller.ServiceHub;
import app.attention.ui.TitleButtons;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackHandler, View.OnClickListener,
        ContactsListAdapter.ContactsActionListener, SearchBaseView, ContactActionListener {
    public ContactsPersonList personList;
    public ContactPersonInfoDao api;
    public ContactsDepartmentDao deptRepository;
    public LoaderManager loaderManager;
    public ProgressBar progressBar;
    public View loadingView;
    public ImageView avatarView;
    public TextView titleView;
    public View contentView;
    public Button actionButton;
    public ArrayList<ContactPersonInfo> selectedPersonList = new ArrayList<ContactPersonInfo>();
    /**
     * This field is static, so the list is shared by every instance of this fragment.
     */
    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    public View bottomView;
    public ContactsListAdapter adapter;

    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<ContactsDepartmentInfo>();
    public ViewGroup contentContainer;
    public boolean hasMore2 = false;
    public DataCache<ContactsDepartmentInfo> contrastSelector;

    public ChatCallback dataLoader;
    public boolean hasLoaded = false;
    public int pageIndex3 = 1;
    public boolean allSelected = false;
    public int checkedCount = 0;

    @Override
    public void setCallback(SearchCallback callback) {
        footerPanel = callback;
    }

    public boolean alreadyLoadFriend = false;
    public boolean choiceMode;
    public SearchCallback footerPanel;
    public boolean classChatEnabled;
    public int fragmentType;
    public TextView emptyText;
    public CheckBox selectAllBox;
    public View contentView2;
    public View emptyView;
    public FragmentActivity activity;
    public int chooseChatGroup;
    public int contactType;
    public int currentUid;
    public int fromAddGroupMemberMode;
    public int fromCircleCallType;
    public LetterBar letterBar;
    public Button cancelButton;
    public boolean isOnlyPerson = false;
    public List<ContactsDepartmentInfo> deptList;
    public int displayMode = 0;

    public String addressBookFid = "";
    public int fromNote = 0;
    public String fullName = "";
    public int userCount = 0;
    public boolean hasTitleSized = false;
    public String lastQuery = "";
    public boolean fromConference = false;
    public ContactPersonInfo currentPerson = null;
    public int fromCustomized = 0;
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    public ContactsDepartmentInfo currentDept;
    public List<ContactPersonInfo> deptPersons = null;
    public String currentTitle = "";
    public int unitCount = 0;
    public int emptyCount = 0, deptCount = 0;
    public int pageIndex;
    public ArrayList<ContactPersonInfo> addedPersons = new ArrayList<ContactPersonInfo>();
    public ArrayList<ContactPersonInfo> displayedPersons = new ArrayList<ContactPersonInfo>();
    public String deptName = "";
    public ContactsPagingHelper qrDialog;
    public ContactAllViewModel contactViewModel;
    public LiveData<TMsg<String>> actionLiveData;
    public TaskHandle asyncExecutor;
    public String keyword = "";
    public String sortKey = "";


    /**
     * 离开所选部门
     */
    public void exitDept(final ContactsDepartmentInfo department) {
        personList.closeMenu();
        loadingView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        JSONArray jsonArray = new JSONArray();
        // The server expects userids as a JSON array holding the current uid as a string, for
        // example ["123"].
        jsonArray.put("" + currentUid);
        Map<String, String> params = new HashMap<>();
        params.put("userids", NBSJSONArrayInstrumentation.toString(jsonArray));
        actionLiveData = contactViewModel.fetchWithParams(department.getId(), params);
        actionLiveData.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> tMsg) {
                loadingView.setVisibility(View.GONE);
                if (tMsg != null) {
                    // msg is never assigned a server text, so the fixed success or failure wording
                    // is always shown.
                    String msg = null;
                    if (tMsg.getResult() == 1) {
                        if (TextUtils.isEmpty(msg)) msg = "退出成功";
                        // Clearing hasLoaded makes the next visit reload instead of reusing the
                        // list that still held the department.
                        setHasLoaded(ContactPersonFragment.this, false);
                        List<ContactsDepartmentInfo> list = adapter.getDepartments();
                        if (list != null) {
                            // The department is removed from the adapter list and from the local
                            // store. This keeps it from reappearing from either source.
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

    @Override
    public void filterSuggestions(String query) {
        // An empty query is ignored, so the current list stays on screen.
        if (!TextUtils.isEmpty(query)) {
            if (adapter != null) {
                adapter.setSearchMode(true);
                currentPerson = null;
            }
            // The query text is kept in deptId. The keyword search in findCachedPersons reads it
            // from there.
            deptId = query;
            if (isInSearchMode()) {
                // A new search clears earlier results and restarts paging at 0. Without this,
                // pages from the previous query would mix in.
                if (displayedPersons != null)
                    displayedPersons.clear();
                loadingView.setVisibility(View.VISIBLE);
                pageIndex = 0;
                loadDeptPersonsBy(deptId);
            } else {
                // Outside search mode, a query always switches to state 4.
                pageIndex3 = 4;
                loadData(pageIndex3);
            }
        }
    }

    public String deptId;

    /**
     * State selects the source. 1 loads all persons. 2 loads by unit in search mode and loads
     * search results otherwise. 3 loads departments asynchronously. 4 loads my persons. Any other
     * value is stored in pageIndex3 but loads nothing.
     */
    public void loadData(int state) {
        Logger2.getLogger().getPrinter().i("ContactPersonFragment", "loadData type = " + state);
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
        // Loader 21 is destroyed first because initLoader with an existing id reuses that loader
        // and ignores the new arguments. The new department's URL would otherwise never be
        // requested.
        loaderManager.destroyLoader(21);
        loadingView.setVisibility(View.VISIBLE);
        Bundle arguments = new Bundle();
        arguments.putString("url",
                ApiUrls.createDeptCircleUrl(deptInfo.getId(), deptInfo.getName()));
        loaderManager.initLoader(21, arguments,
                new DepartmentLoaderCallbacks(deptInfo));
    }

    public void updateTitleText(boolean hasSub) {
        if (displayMode == 0) {
            if (currentDept != null) {
                hasTitleSized = false;
                if (contactType == ListRequestCodes.requestCode20) {
                    // For requestCode20 the count is persons + 1 + deptCount. For example, 10
                    // persons and 3 departments give 14. Other types add unitCount instead.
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
            // displayMode is used as an index into sortOptionsWithoutLetter, so it must stay
            // within that array's bounds.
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
     * Results follow the order of keys. A cached entry is added once for every key with a matching
     * puid, so repeated keys produce repeated results. A null or empty key list returns an empty
     * list without touching the store.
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

    private void loadPersonsAsync(List<ContactPersonInfo> data) {
        // A one-element array is used so the anonymous task and its callback can both reassign the
        // same result list. A local variable captured by an inner class cannot be reassigned.
        List<ContactPersonInfo> holder[] = new List[1];
        holder[0] = data;
        // Any earlier load still running is cancelled first. Otherwise its completion could arrive
        // late and overwrite the list for the newer request.
        if (asyncExecutor != null && !asyncExecutor.isCanceled()) {
            asyncExecutor.cancel();
        }
        asyncExecutor = TaskExecutor.getInstance().submit(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                if (contactType == ListRequestCodes.requestCode20) {
                    if (!TextUtils.isEmpty(getQueryText(ContactPersonFragment.this)))
                        holder[0] = api.searchDeptMembers(getDeptKey(ContactPersonFragment.this),
                                contactType != ListRequestCodes.requestCode20, 0, getQueryText(ContactPersonFragment.this));
                    // The unit-wide member search is a fallback. It runs when there was no keyword
                    // search, or when the keyword search returned null or nothing. For other
                    // contact types the holder keeps the list passed in.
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
                // The loaded list is shown only for requestCode20. Every other type just refreshes
                // the existing content and ignores the holder.
                if (contactType == ListRequestCodes.requestCode20) {
                    showPersonItems(ContactPersonFragment.this, filterPersonsOf(ContactPersonFragment.this, holder[0]));
                }else {
                    refreshContent2(ContactPersonFragment.this);
                }

            }

            // Errors are dropped, so the loading view and the list stay as they were.
            @Override
            public void onError(Throwable error) {
            }
        });
    }


    /**
     * The value is in minutes. 135 gives 2 hours and 15 minutes, 120 gives only the hour part, and
     * 45 or 0 gives only minutes. Negative input falls into the minutes branch.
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
     * Every incoming person is appended to addedPersons, including ones already displayed. Only
     * displayedPersons is de-duplicated.
     */
    private void addPersons(List<ContactPersonInfo> persons) {
        addedPersons.addAll(persons);
        for (ContactPersonInfo person : persons) {
            boolean contains = false;
            for (ContactPersonInfo p : displayedPersons) {
                // Duplicates are matched on uid when the displayed entry has one, and on puid
                // otherwise. The incoming person's id is compared with equals, so it must be
                // non-null on whichever field is used.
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
            // Type 11 is set on every incoming person, even one that is skipped as a duplicate.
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

            for (ContactPersonInfo cacheer : cacheeers) {
                int cata = cacheer.getCata();
                // Only entries with cata 2 or 6 can be deleted. Every other category has the flag
                // cleared.
                cacheer.setCanDel(cata == 2 || cata == 6);
            }

            if (alreadyLoadFriend) {
                filterPersons(cacheeers);
            }
            // In choice mode the persons are bound without the extra update pass. Otherwise the
            // adapter is redrawn once dataLoader reports completion.
            if (!choiceMode)
                dataLoader.updatePersons(cacheeers, new app.util.async.TaskCallback() {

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
     * The creator of currentDept is counted in persons but left out of the bound list
     * (realCachees). That creator gets show type 3. For a custom department they also become the
     * adapter's single person and set deptName.
     */
    private void onPersonsLoaded(List<ContactPersonInfo> cachees) {
        personList.resetList();
        List<ContactPersonInfo> realCachees = new ArrayList<ContactPersonInfo>();

        List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
        if (cachees != null && !cachees.isEmpty()) {

            String currentPuid = "" + currentDept.getCreatorid();
            String dxfid = AccountManager.getInstance().getCurrentAccount().getDxfid();
            // An empty account dxfid is replaced by a placeholder. This keeps an empty value from
            // ever matching a person whose dxfid is also empty.
            if (TextUtils.isEmpty(dxfid))
                dxfid = "-2";
            for (Object cacheee : cachees) {
                if (cacheee instanceof ContactPersonInfo) {
                    ContactPersonInfo person = (ContactPersonInfo) cacheee;
                    persons.add(person);

                    if (currentPuid.equals(person.getUid())) {

                        person.setShowType(3);
                        if (currentDept != null && currentDept.getCustom() == 1) {// 自定义部门
                            adapter.setSinglePerson(person);
                            currentPerson = person;
                            deptName = currentPerson.getDept();
                        }
                    } else {
                        // With allSelected, every non-creator can be deleted. Those from a
                        // different dxfid also get show type 2.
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
        // An empty adapter shows the empty text and hides select-all. Both branches of allSelected
        // hide emptyView.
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
            int personCount = persons.size();
            if (deptCount > 0) {
                personCount += deptCount;
            }
            setCountText(personCount);
            // When the count differs from userCount, the list count is refreshed 350 ms later
            // instead of immediately.
            if (userCount != personCount)
                handler.postDelayed(new Runnable() {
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
        // The title text size comes from emptyCount, in dip.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, emptyCount);
    }

    @Override
    public void onPersonInfo(final ContactPersonInfo personInfo) {
        new CustomerDialog(activity).setMessage(
                personInfo.getShowName() + "还没有使用蓝鲸客户端\n快邀请你的小伙伴吧").setCancelButton("取消", null)
                .setOkButton("发送", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        invitePerson(personInfo);
                    }
                }).show();

    }

    /**
     * The child screen inherits this fragment's arguments, minus "kw", so it does not open already
     * filtered. The selected persons are passed through ContactSelectionHolder, not through the
     * bundle.
     */
    private void openDeptChildren(ContactsDepartmentInfo layerDept, DeptItemView deptItemView) {
        Bundle args = new Bundle();
        Bundle fragmentArgs = getArguments();
        if (fragmentArgs != null) {
            args.putAll(fragmentArgs);
        }
        args.remove("kw");
        args.putParcelableArrayList("selectedItems", selectedPersonList);
        ContactSelectionHolder.setPersons(selectedPersons);
        args.putParcelable("dept", layerDept);
        args.putInt("usercount", layerDept.getUsercount());
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        // With fromNote 5, a department with no children toggles its selection instead of opening.
        // A null child list counts as not being a leaf.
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
        // The letter bar is attached only outside search mode. setGroupByLetter uses the same
        // rule.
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
        contentView2 = contentView.findViewById(R.id.dept_change_view);
        contentView2.setOnClickListener(this);
        // 父Fragment实现了TitleButtons时，改用它的右侧按钮并隐藏自身的标题栏
        Fragment parent = getParentFragment();
        // When the parent supplies title buttons, its right button replaces this fragment's own
        // button, and this fragment's bar is hidden. Later visibility changes therefore act on the
        // parent's button.
        if (parent != null && parent instanceof TitleButtons) {
            actionButton = ((TitleButtons) parent).getRightButton();
            bottomView.setVisibility(View.GONE);
        }
        titleView.setVisibility(View.VISIBLE);
        setupHeader();

    }

    private void startChatWithDept(ContactsDepartmentInfo deptInfo) {
        if (deptInfo != null) {
            personList.closeMenu();
            Bundle args = new Bundle();
            Bundle bArgs = getArguments();
            if (bArgs != null) {
                args.putAll(bArgs);
            }
            SelPersonInfo spInfo = new SelPersonInfo();
            // The chat is created from a selection that holds only this department, and it is
            // named after the department.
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

    private void updateSelectCount(int which) {
        displayMode = which;
        syncSelectedPersons();
        // With no departments the list scrolls to the top. Otherwise group 1 is selected.
        if ((deptList == null || deptList.isEmpty()))
            personList.smoothScrollToPosition(0);
        else {
            personList.setSelectedGroup(1);
        }
    }

    /**
     * The casts are unchecked. A wrong element type fails later, where an element is read as T,
     * not here. Null input returns null rather than an empty list.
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
}
