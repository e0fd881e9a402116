package app.contacts.person;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.viewmodel.ContactAllViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.to.TMsgList2;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.cache.store.Logger2;
import app.contacts.ContactManager;
import app.contacts.cache.DataCache;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.load.ContactActionListener;
import app.contacts.select.ContactSelectionHolder;
import app.contacts.track.ContactsTracker;
import app.core.data.Resource2;
import app.base.lifecycle.ActivityLauncher;
import app.core.menu.OptionMenu;
import app.core.task.TaskHandle;
import app.core.util.DensityUtils;
import app.main.config.ContactConstants;
import app.search.history.SearchBaseView;
import app.window.controller.ServiceHub;
import app.support.async.AsyncCallback;
import app.util2.ToastUtils2;
import app.book.util.ClickUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment implements BackHandler, View.OnClickListener, ContactsAdapter.AdapterListener, SearchBaseView, ContactActionListener {
    public static ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public static int deptCounter = 0;
    public static ArrayList<ContactPersonInfo> checkedPersons = new ArrayList<>();
    public static boolean addDeptPending = false;
    public ViewGroup emptyView;
    public int listMode;
    public TextView titleView;
    public Button menuButton;
    public View bottomView;
    public View headerView;
    public ContactManager contactManager;
    public ContactsAdapter adapter;
    public List<ContactsDepartmentInfo> deptList;
    public FragmentActivity activity;
    public boolean classChatEnabled;
    public ContactsPersonList personList;
    public CheckBox selectAllBox;
    public View loadingView;
    public LiveData<TMsgList<MultipleUnitsInfo>> unitsData;
    public ProgressBar progressBar;
    public ImageView avatarView;
    public LiveData<Resource2<String>> circleResult;
    public ContactsDepartmentInfo currentDept;
    public DataCache<ContactsDepartmentInfo> contrastCache;
    public String deptId;
    public boolean choiceMode;
    public int maxSelectCount;
    public String limitHint;
    public int deptType;
    public ContactAllViewModel viewModel;
    public LiveData<TMsg<String>> actionResult;
    public LiveData<TMsgList2<ListContactsDepartmentInfo>> deptListData;
    public View rootView;
    public ContactsDepartmentDao deptDao;
    public TaskHandle taskHandle;
    public ContactPersonInfoDao personDao;
    public int fromType;
    public int sourceType;
    public ArrayList<ContactPersonInfo> selectedPersonList = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public ArrayList<ContactsDepartmentInfo> excludedDepts = new ArrayList<>();
    public boolean hasMore = false;
    public int pageIndex = 0;
    public boolean allSelected = false;
    public boolean canManage = false;
    public int checkedCount = 0;
    public boolean alreadyLoadFriend = false;
    public List<FriendFlowerData> flowerDataList = new ArrayList<>();
    public String unitFid = "";
    public int selectType = 0;
    public int noticeType = 0;
    public String selectMode = "";
    public String parentFullName = "";
    public int loadState = 0;
    public List<ContactPersonInfo> cachedPersons = new ArrayList<>();

    public boolean onDeptClick(ContactsDepartmentInfo info, DeptItemView view) {
        // ignore repeated clicks within 500 ms
        if (ClickUtils.isFastClick(500L)) {
            return false;
        }
        // Departments whose fid is "-1000" cannot be opened or selected.
        if (TextUtils.equals(info.getFid(), "-1000")) {
            return false;
        }
        if (choiceMode) {
            // With notice type 1, a department on the excluded list cannot be checked or opened.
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
            // A department that is already checked is handled as a selection change rather than
            // opened as a new screen.
            if (view.isChecked()) {
                if ("contrast".equals(selectMode)) {
                    selectContrastDept(info, view);
                } else {
                    onDeptChecked(view, view.isChecked());
                }
            } else {
                Bundle bundle = new Bundle();
                if (getArguments() != null) {
                    bundle.putAll(getArguments());
                }
                // The search keyword is not passed on, so the child screen starts without it.
                bundle.remove("kw");
                bundle.putParcelableArrayList("selectedItems", selectedPersonList);
                // The shared selection is stored before the child screen starts, so that screen
                // sees the current picks.
                ContactSelectionHolder.save(selectedPersons);
                bundle.putParcelable("dept", info);
                bundle.putInt("usercount", info.getUsercount());
                bundle.putBoolean("classChat", classChatEnabled);
                bundle.putBoolean("showDeptList", true);
                bundle.putBoolean("showSearchHeader", true);
                if (selectType == 5) {
                    // a department without sub-departments is selected instead of opened
                    List<ContactsDepartmentInfo> children = deptDao.getChildDepts(info.getId());
                    // Opens the child screen whenever the lookup returned null or found at least
                    // one child; only a non-null, empty child list selects the department in
                    // place.
                    if (!(children != null && children.size() == 0)) {
                        ActivityLauncher.startFragmentForResult(activity, ContactPersonFragment.class, bundle, 2);
                    } else {
                        onDeptChecked(view, view.isChecked());
                    }
                } else {
                    ActivityLauncher.startFragmentForResult(activity, ContactPersonFragment.class, bundle, 2);
                    ContactsTracker.onDeptOpened();
                }
            }
        } else {
            // Outside choice mode, a click always opens the department as a child screen with
            // request code 2.
            Bundle bundle = new Bundle();
            if (getArguments() != null) {
                bundle.putAll(getArguments());
            }
            // Screens not opened from the contacts source get the department menu.
            if (sourceType != ContactConstants.FROM_CONTACTS) {
                bundle.putBoolean("deptMenu", true);
            }
            bundle.putParcelable("dept", info);
            bundle.putInt("usercount", info.getUsercount());
            // By this point info has already been dereferenced for the usercount, so a null info
            // has failed before this check.
            if (info != null) {
                bundle.putString("fid_mu", info.getFid());
                String fullName;
                if (!TextUtils.isEmpty(parentFullName)) {
                    // Builds a backslash-joined path of department names that always ends in a
                    // trailing backslash; for example, parent "A" and name "B" give "A\B\", and
                    // the trailing backslash is then cut off.
                    fullName = parentFullName + "\\" + info.getName() + "\\";
                } else {
                    fullName = info.getName() + "\\";
                }
                // Drops the last character, which is always the trailing backslash added above, so
                // "A\B\" becomes "A\B".
                bundle.putString("fullName", fullName.substring(0, fullName.length() - 1));
            }
            bundle.putBoolean("showDeptList", true);
            bundle.putBoolean("showSearchHeader", true);
            ActivityLauncher.startFragmentForResult(activity, ContactPersonFragment.class, bundle, 2);
        }
        return true;
    }

    /**
     * Positions passed to bindPerson start at 1, because the index is incremented before the call;
     * a list of three binds positions 1, 2 and 3.
     */
    private void indexPersons(List<ContactPersonInfo> list) {
        int index = 0;
        while (index < list.size()) {
            ContactPersonInfo info = list.get(index);
            index++;
            bindPerson(index, info);
        }
    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo c) {
        // Deletable departments are removed after confirmation; all others can only be exited.
        if (c.isCanDel()) {
            String hint = currentDept != null ? activity.getResources().getString(R.string.pcenter_contents_delete_hint)
                    : activity.getResources().getString(R.string.pcenter_contents_delete_hint1);
            new CustomerDialog(activity).setMessage(hint)
                    .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling only closes the open swipe item; the department stays unchanged.
                    SwipeExpandableListView listView = ContactPersonFragment.this.personList;
                    if (listView != null) {
                        listView.closeSwipeItem();
                    }
                }
            }).setPositiveButton(activity.getResources().getString(R.string.pcenter_contents_button_hint2),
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
                    .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SwipeExpandableListView listView = ContactPersonFragment.this.personList;
                    if (listView != null) {
                        listView.closeSwipeItem();
                    }
                }
            }).setPositiveButton(activity.getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ContactPersonFragment.this.exitDept(c);
                }
            }).show();
        }
    }

    private void applyFlowerData(ContactPersonInfo info) throws ConcurrentModificationException {
        // Iterates over a snapshot of the flower list so the loop does not walk the live list
        // directly; the first entry whose non-empty puid matches the person sets the count, and
        // later matches are ignored.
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
        actionResult = viewModel.deleteDept(c.getId());
        actionResult.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> msg) {
                // The result may arrive after the fragment is detached, so no UI or resources are
                // touched then.
                if (!ContactPersonFragment.this.isAdded()) {
                    return;
                }
                ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                if (msg != null) {
                    String message;
                    if (msg.getResult() == 1) {
                        message = ContactPersonFragment.this.getString(R.string.resource_delete_success);
                        // A successful delete clears the reload flag, because the local list and
                        // DAO are updated directly below.
                        ContactPersonFragment.setNeedReload(ContactPersonFragment.this, false);
                        List<ContactsDepartmentInfo> depts = ContactPersonFragment.this.adapter.getDeptList();
                        if (depts != null) {
                            // The removed department is matched by equals on the adapter's own
                            // list before the list is refreshed.
                            depts.remove(c);
                            ContactPersonFragment.this.personList.refreshList();
                            ContactPersonFragment.this.setDepts(depts);
                        }
                        ContactPersonFragment.this.deptDao.deleteDept(c.getId());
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
        // The empty view shows only when both persons and departments are null or empty; otherwise
        // list is iterated, so a null list with some departments would fail in the loop.
        if ((list == null || list.size() <= 0) && (depts == null || depts.size() <= 0)) {
            personList.setVisibility(View.GONE);
            showEmptyView();
        } else {
            personList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            for (ContactPersonInfo info : list) {
                int cata = info.getCata();
                // Only persons with cata 2 or 6 can be deleted.
                info.setCanDel(cata == 2 || cata == 6);
            }
            // Flower counts are applied only after friends have been loaded.
            if (alreadyLoadFriend) {
                loadFlowers(list);
            }
            setPersons(list);
        }
        ContactsAdapter contactsAdapter = adapter;
        if (contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }
    }

    public void sendInvite(ContactPersonInfo info) {
        personList.closeSwipeItem();
        loadingView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        actionResult = viewModel.sendInvite(info.getUid(), info.getPhone(), info.getEmail());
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
        // The department counter is reset on every toggle.
        deptCounter = 0;
        ContactsDepartmentInfo departmentInfo = view.getDepartmentInfo();
        // Outside notice mode, excluded departments cannot be toggled; in notice mode with notice
        // type 1, the receive type is set before toggling.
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
        // The check state flips first, and the branches below act on the new state.
        view.setChecked(!view.isChecked());
        if (!view.isChecked()) {
            // Removes only the first selected entry with the same id, and syncs it first when the
            // source is contacts.
            for (int index = 0; index < selectedDepts.size(); index++) {
                String id = selectedDepts.get(index).getId();
                if (departmentInfo.getId().equals(id)) {
                    if (sourceType == ContactConstants.FROM_CONTACTS) {
                        syncDeptSelection(selectedDepts.get(index), false);
                    }
                    selectedDepts.remove(index);
                    break;
                }
            }
        } else {
            // A negative maximum means no limit. Once the limit is reached, the check is undone
            // and the hint is shown; for example, a maximum of 2 with two selected rejects a
            // third.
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
                // Any earlier selection and cached contrast department are dropped before this one
                // is added.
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
            // Address-book data types always receive notice type 1.
            if (ContactManager.isAddressBookDataType(unitFid)) {
                Logger2.getInstance().getLogger().i("ContactPersonFragment", "setNoticeReceiveType isAddressBookDataType fid = " + unitFid);
                departmentInfo.setNoticeReceiveType(1);
            }
            // New selections go to the front of the list.
            selectedDepts.add(0, departmentInfo);
            if (sourceType == ContactConstants.FROM_CONTACTS) {
                syncDeptSelection(departmentInfo, true);
            }
        }
        // The count is refreshed on every path that reaches the end, but not on the early returns
        // for excluded departments or the limit.
        updateSelectedCount();
    }

    @Override
    public void onDeptAction(ContactsDepartmentInfo info) {
        openDept(info);
    }

    private void showManageMenu(View view) {
        // Without manage rights, only the invite-code item is offered.
        String[] items = canManage
                ? new String[]{getString(R.string.myfriend_addmember),
                getString(R.string.pcenter_notes_group_topic_groupchat), getString(R.string.inviteCode_title)}
                : new String[]{getString(R.string.inviteCode_title)};
        new OptionMenu().setItems(Arrays.asList(items)).setBackground(getResources().getDrawable(R.mipmap.cl_toolbar_menu_background_r20dp))
                .setOnItemClickListener(new OptionMenu.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                if (TextUtils.equals(item, ContactPersonFragment.this.getString(R.string.myfriend_addmember))) {
                    ContactPersonFragment.addMember(ContactPersonFragment.this);
                } else if (TextUtils.equals(item, ContactPersonFragment.this.getString(R.string.pcenter_contents_ApplicationRanks))) {
                    // Sorting needs at least one person; with none, a toast is shown and the
                    // loading view is hidden.
                    if (ContactPersonFragment.this.personList.getList_person().isEmpty()) {
                        ToastUtils2.showToast(ContactPersonFragment.this.activity, "\u6ca1\u6709\u53ef\u6392\u5e8f\u4eba\u5458");
                        View loading = ContactPersonFragment.this.loadingView;
                        if (loading != null) {
                            loading.setVisibility(View.GONE);
                        }
                        return;
                    }
                    ContactPersonFragment.this.openSortPage();
                } else if (TextUtils.equals(item, ContactPersonFragment.this.getString(R.string.inviteCode_title))) {
                    ContactPersonFragment.showDeptQrCode(ContactPersonFragment.this);
                } else if (TextUtils.equals(item, ContactPersonFragment.this.getString(R.string.pcenter_notes_group_topic_groupchat))) {
                    ContactPersonFragment fragment = ContactPersonFragment.this;
                    ContactsDepartmentInfo dept = fragment.currentDept;
                    // A group chat is created only when a current department exists.
                    if (dept != null) {
                        ContactPersonFragment.createGroupChat(fragment, dept);
                    }
                }
            }
        }).show(menuButton, -DensityUtils.dp2px(getContext(), 4.0F), -DensityUtils.dp2px(getContext(), -2.0F), Gravity.BOTTOM | Gravity.END);
    }

    private void showMenu(View view) {
        // The menu depends on whether the screen came from the contacts source.
        if (sourceType == ContactConstants.FROM_CONTACTS) {
            showManageMenu(view);
        } else {
            showDefaultMenu(view);
        }
    }

    /**
     * Spaces are removed from text but not from the keyword, so a keyword containing spaces never
     * matches text that has spaces. Empty or null text never matches.
     */
    private boolean containsIgnoreSpace(String text, String keyword) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        if (text.replaceAll(" ", "").contains(keyword)) {
            return true;
        }
        return false;
    }

    public void onDeptsLoaded(List<ContactsDepartmentInfo> list) {
        View loading = loadingView;
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPersonDelete(ContactPersonInfo c) {
        new CustomerDialog(activity).setMessage(activity.getResources().getString(R.string.pcenter_contents_delete_hint4))
                .setNegativeButton(activity.getResources().getString(R.string.cancel), null)
                .setPositiveButton(activity.getResources().getString(R.string.pcenter_contents_button_hint2),
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContactPersonFragment.this.removePerson(c);
            }
        }).show();
    }

    @Override
    public void onDeptGroupChat(ContactsDepartmentInfo info) {
        personList.closeSwipeItem();
        Bundle bundle = new Bundle();
        if (getArguments() != null) {
            bundle.putAll(getArguments());
        }
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        // The group chat is seeded with just this department and marked as created from source 2.
        selPersonInfo.list_dept.add(info);
        bundle.putParcelable("selPersonInfo", selPersonInfo);
        bundle.putString("groupName", info.getName());
        bundle.putInt("chatCreateFrom", 2);
        ServiceHub.getInstance().createGroupChat(getContext(), bundle);
    }

    public void removePerson(ContactPersonInfo c) {
        personList.closeSwipeItem();
        loadingView.setVisibility(View.VISIBLE);
        avatarView.setVisibility(View.GONE);
        // The uid is sent as a JSON array string under "userids".
        JSONArray array = new JSONArray();
        array.put(c.getUid());
        Map<String, String> params = new HashMap<>();
        params.put("userids", NBSJSONArrayInstrumentation.toString(array));
        ContactAllViewModel model = this.viewModel;
        ContactsDepartmentInfo current = currentDept;
        // With no current department, an empty id is sent.
        actionResult = model.removeMembers(current != null ? current.getId() : "", params);
        actionResult.observe(this, new Observer<TMsg<String>>() {
            @Override
            public void onChanged(@Nullable TMsg<String> msg) {
                ContactPersonFragment.this.loadingView.setVisibility(View.GONE);
                if (msg != null) {
                    String message;
                    if (msg.getResult() == 1) {
                        message = msg.getMsg();
                        ContactPersonFragment.setNeedsRefresh(true);
                        if (TextUtils.isEmpty(message)) {
                            message = "\u5220\u9664\u8054\u7cfb\u4eba\u6210\u529f";
                        }
                        List<ContactPersonInfo> persons = ContactPersonFragment.this.personList.getList_person();
                        ContactPersonFragment fragment = ContactPersonFragment.this;
                        ContactsDepartmentInfo dept = fragment.currentDept;
                        // With no current department, the whole view reloads instead of editing
                        // the list in place, and the toast is shown here because this path returns
                        // early.
                        if (dept == null) {
                            ContactPersonFragment.setNeedReload(fragment, false);
                            ToastUtils2.showToast(ContactPersonFragment.this.activity, message);
                            ContactPersonFragment.reloadAfterRemoval(ContactPersonFragment.this);
                            return;
                        }
                        if (persons != null) {
                            ContactPersonInfo info = c;
                            if (info != null && dept != null) {
                                // The person is removed from the DAO by puid within the current
                                // department, then from the shown list and the checked list.
                                fragment.personDao.deletePerson(info.getPuid(), ContactPersonFragment.this.currentDept.getId());
                                persons.remove(c);
                                ArrayList<ContactPersonInfo> checked = ContactPersonFragment.checkedPersons;
                                if (checked != null && checked.size() > 0) {
                                    ContactPersonFragment.checkedPersons.remove(c);
                                }
                                ContactManager manager = ContactPersonFragment.this.contactManager;
                                if (manager != null) {
                                    manager.refresh((AsyncCallback) null);
                                }
                            }
                            if (persons != null) {
                                // The count written to the title and stored on the department is
                                // the remaining list size plus one, and the same value is
                                // persisted through the DAO.
                                int count = persons.size() + 1;
                                ContactPersonFragment.this.titleView.setText(ContactPersonFragment.this.currentDept.getName() + "(" + count + ")");
                                ContactsDepartmentInfo updated = ContactPersonFragment.this.currentDept;
                                if (updated != null) {
                                    updated.setUsercount(count);
                                    ContactPersonFragment self = ContactPersonFragment.this;
                                    self.deptDao.updateDept(self.currentDept);
                                    // Flags other screens to refresh their department data.
                                    ContactDeptFragment.deptChanged = true;
                                    ContactPersonFragment.addDeptPending = true;
                                }
                            }
                            ContactPersonFragment.this.setPersons(persons);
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
}
