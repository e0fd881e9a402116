package app.contacts.person;

import android.app.Activity;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemChatGroupView;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.gartetor.to.TData;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.contacts.ContactManager;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.dao.PersonsDeptsDao;
import app.contacts.dialog.ContactsPagingHelper;
import app.contacts.load.ChatCallback;
import app.contacts.load.ContactActionListener;
import app.contacts.cache.DataCache;
import app.api.event.ChatRefreshEvent;
import app.base2.data.Resource;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskHandle;
import app.base2.util.KeyboardUtils;
import app.datalist.ListRequestCodes;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.util2.ToastUtils2;
import app.window.controller.ServiceHub;
import app.window.controller.listener.FlowerDialogs;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackHandler, View.OnClickListener, ContactsListAdapter.ContactsActionListener, SearchBaseView, ContactActionListener {


    public static final int DEFAULT_FLAG = 0xff00;
    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public static ArrayList<ContactPersonInfo> cachedPersons = new ArrayList<>();

    public int unitIndex;
    public int deptIndex;
    public ViewGroup contentContainer;
    public View emptyView;
    public int fromAddGroupMemberMode;
    public TextView titleView;
    public View bottomView;
    public View contentView;
    public TextView emptyText;
    public ContactManager contactManager;
    public ContactsListAdapter adapter;
    public List<ContactsDepartmentInfo> deptList;
    public ChatCallback dataLoader;
    public FragmentActivity activity;
    public SearchCallback contactsCallback;
    public ContactsPagingHelper qrDialog;
    public ContactsPersonList personList;
    public CheckBox selectAllBox;
    public int pageIndex;
    public View loadingView;
    public ProgressBar progressBar;
    public ImageView avatarView;
    public ContactsDepartmentInfo currentDept;
    public String deptId;
    public boolean choiceMode;
    public ArrayList<ContactPersonInfo> selectedPersonList = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> contrastDepts = new ArrayList<>();
    public boolean hasMore2 = false;
    public boolean hasMore3 = false;
    public int pageIndex2 = 0;
    public boolean hasLoaded = false;
    public int pageIndex3 = 1;
    public boolean allSelected = false;
    public int checkedCount = 0;
    public boolean alreadyLoadFriend = false;
    public List<FriendFlowerData> flowerDataList = new ArrayList<>();
    public int displayMode = 0;
    public boolean hasMore = false;
    public String addressBookFid = "";
    public int fromNote = 0;
    public String fullName = "";
    public boolean hasTitleSized = false;
    public String searchKeyword2 = "";
    public String serviceId = "";
    public SelPersonInfo selPersonInfo = new SelPersonInfo();
    public List<ContactPersonInfo> deptPersons = null;
    public String currentTitle = "";
    public int unitCount = 0;
    public int emptyCount = 0;
    public int deptCount = 0;
    public List<ContactsDepartmentInfo> deptListCache = new ArrayList<>();
    public List<ContactPersonInfo> allPersons = null;
    public int offset = 0;
    public List<ContactPersonInfo> searchResults = null;
    public int currentPage = 0;
    public List<ContactPersonInfo> extraPersons = new ArrayList<>();
    public View footerView;
    public int fragmentType;
    public ArrayList<CommonReceiver> receivers;
    public int contactType;
    public int tempCount;
    public int limit;
    public LiveData<TMsgList<MultipleUnitsInfo>> unitsLiveData;
    public LiveData<Resource<String>> circleResult;
    public DataCache<ContactsDepartmentInfo> contrastSelector;
    public ContactAllViewModel contactViewModel;
    public LiveData<TMsgList2<ListContactsDepartmentInfo>> deptListLiveData;
    public TaskHandle deptTask;
    public TaskHandle asyncExecutor;
    public ContactsDepartmentDao deptRepository;
    public ContactPersonInfoDao api;
    public PersonsDeptsDao contactDao;

    /**
     * Loads the departments under deptId off the main thread and then fills the list. It does
     * nothing when deptId is empty.
     */
    private void loadMyPersons() {
        if (TextUtils.isEmpty(this.deptId)) {
            return;
        }
        // The loading indicator and pull-to-refresh are finished before the query runs, so the UI
        // is not left spinning if the task fails silently in onError.
        this.loadingView.setVisibility(View.GONE);
        if (personList != null) {
            personList.onRefreshComplete();
        }
        // The flag is copied into the arguments so it survives re-creation of the fragment. It is
        // only written once, when not already set.
        if (alreadyLoadFriend && !getArguments().getBoolean("alreadyLoadFriend", false)) {
            getArguments().putBoolean("alreadyLoadFriend", true);
        }
        final boolean fromRemote = contactType != ListRequestCodes.DEFAULT_CONTACTS;
        // A one-element array lets the background task hand its list to the completion callback;
        // the callback reads it only after doInBackground returns.
        final List holder[] = new List[]{null};
        // 取消上一次未完成的加载
        if (deptTask != null && !deptTask.isCanceled()) {
            deptTask.cancel();
        }
        deptTask = TaskExecutor.getDefault().execute(new BackgroundTask<Boolean>() {
            @Override
            public Boolean doInBackground() {
                // Exactly one branch fills holder[0]. If none match, holder[0] stays null and the
                // adapter and deptList are set to null on completion.
                if (fromRemote) {
                    holder[0] = deptRepository.searchByPath(getDeptKey(ContactPersonFragment.this), fromRemote, addressBookFid, getDeptKey2(ContactPersonFragment.this));
                } else if (choiceMode && fromNote == 5) {
                    holder[0] = deptRepository.searchByName(getDeptKey(ContactPersonFragment.this), fromRemote, getDeptKey2(ContactPersonFragment.this));
                } else if (getNeedsRefresh(ContactPersonFragment.this)) {
                    holder[0] = deptRepository.searchByName(getDeptKey(ContactPersonFragment.this), fromRemote, getDeptKey2(ContactPersonFragment.this));
                }
                return true;
            }
        });
        deptTask.attach(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean result) {
                adapter.setDepartments(holder[0]);
                deptList = holder[0];
                // In choice mode with fromNote 5 the department content is reset to an empty list
                // instead of being built from the loaded departments.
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

    public static void refreshContent(ContactPersonFragment frag) {
        frag.reloadContent();
    }

    /**
     * Skipped while a search callback is attached, so a search result is not replaced by
     * department data.
     */
    private void loadDeptDataAsync() {
        if (contactsCallback != null) {
            return;
        }
        // offset restarts at 20 for each fresh load, and deptListCache is emptied so paging does
        // not append to stale entries.
        offset = 20;
        if (null != deptListCache && deptListCache.size() > 0) {
            deptListCache.clear();
        }
        if (hasMore) {
            loadPersons();
        } else {
            // The DAO reads run on a plain thread. Results reach the UI only through handler
            // message 2, so views must not be touched inside run().
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (null != currentDept) {
                        assignDepts(ContactPersonFragment.this, deptRepository.findDepartmentsAssignByFid(currentDept.getId()));
                        assignPersons(ContactPersonFragment.this, api.listByDeptId(currentDept.getId()));
                        // This casts to ArrayList. It holds only if assignPersons leaves
                        // allPersons as an ArrayList or null, otherwise a ClassCastException is
                        // thrown on the worker thread.
                        cachedPersons = (ArrayList<ContactPersonInfo>) allPersons;
                    }
                    // Message 2 is sent even when currentDept is null, so the handler must cope
                    // with unchanged or empty data.
                    handler.sendEmptyMessage(2);
                }
            }).start();
        }
    }

    public static void showDeptQrCode(ContactPersonFragment frag) {
        frag.loadDeptQrCode();
    }

    /**
     * Like loadDeptDataAsync, this is skipped while a search callback is attached and finishes
     * through handler message 3.
     */
    private void loadSearchResult() {
        Logger2.getInstance().getLogger().i("ContactPersonFragment", "loadUnitsAllData...");
        if (contactsCallback != null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);

        if (hasMore2) {
            // This department query runs on the calling thread, unlike the person query below. It
            // also needs currentDept to be non-null when hasMore2 is set.
            deptList = deptRepository.findDepartmentsAssignByFid(currentDept.getId());
            unitCount = 0;
            if (null != deptList && deptList.size() > 0) {
                // unitCount is the sum of getUsercount over the sub-departments. For example,
                // departments with 3 and 5 users give 8. It is 0 when the list is empty or null.
                for (int i = 0; i < deptList.size(); i++) {
                    unitCount += deptList.get(i).getUsercount();
                }
            }
            adapter.setDepartments(deptList);
        }
        if (hasMore) {
            loadDeptPersonsByPage();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (null != currentDept) {
                        loadPersonList(ContactPersonFragment.this, api.listByDeptId(currentDept.getId()));
                        Logger2.getInstance().getLogger().i("ContactPersonFragment", "end=getUnitsDepartmentPersonInfoData = " + (deptPersons == null ? 0 : deptPersons.size()));
                    }
                    // Message 3 is sent whether or not currentDept was set.
                    handler.sendEmptyMessage(3);
                }
            }).start();
        }
    }

    public static ContactsPagingHelper getQrDialog(ContactPersonFragment frag) {
        return frag.qrDialog;
    }

    /**
     * Shows the department's invite QR code. The loading view stays visible until the observer
     * fires.
     */
    private void loadDeptQrCode() {
        if (currentDept == null)
            return;
        loadingView.setVisibility(View.VISIBLE);
        contactViewModel.fetchDeptConfig("" + currentDept.getId()).observe(this, new Observer<TData<CreateDeptData.Deptconfig>>() {
            @Override
            public void onChanged(@Nullable TData<CreateDeptData.Deptconfig> result) {
                loadingView.setVisibility(View.GONE);
                // A result of 1 means success; any other value shows the server's message, or a
                // default text when the message is empty.
                if (result.getResult() == 1) {
                    UserProfile profile = new UserProfile();
                    profile.setInviteCode(result.getData().getIncode());
                    profile.setInviteCodeUrl(result.getData().getConfig().getShortlink());
                    // One dialog is reused across calls, and only its profile is replaced each
                    // time.
                    if (qrDialog == null) {
                        setQrDialog(ContactPersonFragment.this, new ContactsPagingHelper(activity));
                    }
                    qrDialog.setProfile(profile);
                    if (!qrDialog.isShowing() && qrDialog != null) {
                        qrDialog.show();
                    }
                } else {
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
                    return onDeptItemClick((ContactsDepartmentInfo) object, (DeptItemView) v);
                } else if (v instanceof PersonItemView) {
                    PersonItemView personItemView = (PersonItemView) v;
                    ContactPersonInfo info = personItemView.getPersonInfo();
                    if (choiceMode) {
                        // People already in the shared static selection, or already picked, cannot
                        // be toggled. Returning false leaves their state unchanged.
                        if (selectedPersons != null && selectedPersons.size() > 0) {
                            for (int i = 0; i < selectedPersons.size(); i++) {
                                ContactPersonInfo temp = selectedPersons.get(i);
                                if (info.getPuid().equals(temp.getPuid())) {
                                    return false;
                                }
                            }
                        }
                        if (isPersonPicked(ContactPersonFragment.this, info)) {
                            return false;
                        }
                        personItemView.toggleSelect();
                    } else {
                        if (fragmentType != ListRequestCodes.SEND_PERSON_INFO) {
                            if (fragmentType == ListRequestCodes.CHOOSE_PERSON) {
                                choosePerson(ContactPersonFragment.this, info);
                            } else if (fragmentType != ListRequestCodes.SINGLE_SELECT) {
                                EventBus.getDefault().post(new ChatRefreshEvent(getContext()));
                                // 65283 is the request code for the user page result.
                                ServiceHub.getPlayerHelper2().startUserPage(activity, ContactPersonFragment.this, info.getUid(), info.getPuid(), 65283);

                            } else {
                                selectedPersonList.clear();
                                selectedPersonList.add(info);
                                Intent intent = new Intent();
                                intent.putParcelableArrayListExtra("selectedItems", selectedPersonList);
                                activity.setResult(Activity.RESULT_OK, intent);
                                activity.finish();
                            }
                        } else {
                            // The incoming arguments are passed on so the next screen receives the
                            // same context along with the chosen person.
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
                // The click has already flipped the box, so unchecked here means every item was
                // selected before this click; the adapter's selectAll runs in that case, and the
                // reverse state runs deselectAll.
                if (!selectAllBox.isChecked()) {
                    adapter.selectAll();
                    setAllSelected(ContactPersonFragment.this, false);
                    if (isInSearchMode()) {
                        if (deptList != null && !deptList.isEmpty()) {
                            for (ContactsDepartmentInfo data : deptList) {
                                boolean isContains = false;
                                Iterator<ContactsDepartmentInfo> it = selectedDepts.iterator();
                                while (it.hasNext()) {
                                    ContactsDepartmentInfo object = it.next();
                                    // Each id is turned into a string before comparing, so a
                                    // department already in selectedDepts is not added twice.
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
                    adapter.deselectAll();
                    setAllSelected(ContactPersonFragment.this, true);
                    if (isInSearchMode()) {
                        if (null != selectedDepts) {
                            selectedDepts.clear();
                        }
                    }
                }
                updateSelectedCount();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // In displayMode 0 the title is static and a tap does nothing.
                if (displayMode == 0) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                showOptionsMenu(ContactPersonFragment.this, v);
                setBottomVisible(true);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        personList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                if (object instanceof ContactPersonInfo) {
                    ContactPersonInfo personInfo = (ContactPersonInfo) object;
                    // A long press opens person info only for status 2 with a non-empty phone
                    // number. The event is always consumed.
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
                // While searching, scrolling hides the keyboard so the list can be seen.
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
     * The full name wins over the department name. Only the full name is stored in currentTitle.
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
     * Runs once after layout: a title that wraps to two or more lines is shrunk to 14dip,
     * otherwise it uses 18dip. The listener then removes itself so later layouts keep that size.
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
        return frag.handler;
    }

    public static List getDeptPersons(ContactPersonFragment frag) {
        return frag.deptPersons;
    }

    public static int getCurrentPage(ContactPersonFragment frag) {
        return frag.currentPage;
    }

    public static String getSearchKeyword(ContactPersonFragment frag) {
        return frag.searchKeyword2;
    }

    public static int getUnitCount(ContactPersonFragment frag) {
        return frag.unitCount;
    }

    public static ImageView getAvatarView(ContactPersonFragment frag) {
        return frag.avatarView;
    }

    public static String getDeptKey(ContactPersonFragment frag) {
        return frag.deptId;
    }

    public static String getDisplayName(ContactPersonFragment frag) {
        return frag.buildPersonIdsText();
    }

    public static PersonsDeptsDao getPresenter(ContactPersonFragment frag) {
        return frag.contactDao;
    }

    public static List getAllPersons(ContactPersonFragment frag) {
        return frag.allPersons;
    }

    public static List getDeptList(ContactPersonFragment frag) {
        return frag.deptListCache;
    }

    public static boolean isDeptMode(ContactPersonFragment frag) {
        return frag.hasMore2;
    }

    public static View getEmptyView(ContactPersonFragment frag) {
        return frag.contentView;
    }

    public static int getDeptCount(ContactPersonFragment frag) {
        return frag.deptCount;
    }

    public static void loadPersons(ContactPersonFragment frag) {
        frag.loadPersons();
    }

    public static void loadUnitsDirectly(ContactPersonFragment frag) {
        frag.loadDeptPersonsByPage();
    }

    public static void loadDeptsDirectly(ContactPersonFragment frag) {
        frag.loadDeptPersons();
    }

    private void reloadContent() {
        openMemberPicker();
    }

    public static boolean isSelectAll(ContactPersonFragment frag) {
        return frag.hasLoaded;
    }

    private void registerContactsReceiver() {
        ServiceHub.getFlowerDialogs().setActionCallback(activity, new FlowerDialogs.FlowerActionCallback() {
            @Override
            public void onResult(int code) {
                // Code 2 refreshes the list so flower data shown in rows is redrawn.
                if (code == 2) {
                    adapter.notifyDataSetChanged();
                }
            }
            @Override
            public void onDismiss() {

            }
        });
    }

    public static boolean isHasMore(ContactPersonFragment frag) {
        return frag.allSelected;
    }
}
