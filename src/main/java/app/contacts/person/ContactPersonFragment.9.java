package app.contacts.person;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.contacts.CommonReceiver;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ListContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.contacts.viewmodel.BuildDeptViewModel;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.to.TMsgList2;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.contacts.ContactGroupBuilder;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.sort.DeptSortPopup;
import app.contacts.load.ContactActionListener;
import app.contacts.cache.DataCache;
import app.base2.task.TaskHandle;
import app.base2.resource.Resource2;
import app.datalist.ListRequestCodes;
import app.image3.ActionViewUtils;
import app.search.history.SearchBaseView;
import app.search.history.SearchCallback;
import app.swipeback.popup.PopupManager;
import app.util2.DensityUtils;
import app.util2.ToastUtils2;
import app.window.controller.ServiceHub;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ContactPersonFragment extends BaseFragment
        implements BackHandler, View.OnClickListener,
        ContactsListAdapter.ContactsActionListener, SearchBaseView, ContactActionListener {

    public int fragmentType;
    public int contactType;
    public List<ContactsDepartmentInfo> deptList;
    public List<ContactsDepartmentInfo> cachedDepts;

    public View contentView;
    public FragmentActivity activity;
    public ContactsPersonList personList;
    public ContactsListAdapter adapter;

    public LiveData<TMsgList2<ListContactsDepartmentInfo>> deptListLiveData;
    public ContactsDepartmentDao deptRepository;
    public View loadingView;
    public ProgressBar progressBar;
    public View footerView;
    public TextView titleView;

    public ContactsDepartmentInfo currentDept;
    public List<ContactPersonInfo> extraPersons = new ArrayList<>();
    public Map<Integer, Integer> deptStateMap = new HashMap<>();

    public BuildDeptViewModel deptViewModel;
    public TaskHandle asyncExecutor;
    public LiveData<Resource2<String>> circleResult;

    public ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    public static int deptCounter = 0;

    public ArrayList<CommonReceiver> receivers;

    public boolean choiceMode;
    public int maxCount;
    public String deptId;
    public String deptName = "";
    public DataCache<ContactsDepartmentInfo> contrastSelector;
    public ArrayList<ContactsDepartmentInfo> contrastDepts = new ArrayList<>();
    public SearchCallback contactsCallback;

    public boolean hasMore2=false;
    public boolean hasMore3=false;
    public boolean hasLoaded =false;

    public int pageIndex3 = 1;
    public boolean allSelected=false;
    public int checkedCount = 0;
    public int currentPage = 0;

    public int displayMode = 0;
    public int fromNote = 0;
    public int deptState = 0;
    public int offset = 0;
    public String lastQuery = "";
    public String searchKeyword2 = "";
    public ImageView avatarView;
    public ContactPersonInfo currentPerson = null;

    public SelPersonInfo selPersonInfo = new SelPersonInfo();

    public boolean hasChildDept = false;
    public int fromAddGroupMemberMode;
    public int addedSelfCount = 0;

    /**
     * Handles a department checkbox tap; keeps selectedDepts, the row's checked state and (for
     * requestCode20) the type-11 entries in selPersonInfo in step, then refreshes the selected
     * count.
     */
    private void toggleDeptSelection(DeptItemView deptView, boolean deptSelected) {
        // The shared static counter is reset on every toggle, so it is shared by all instances of
        // this fragment.
        deptCounter = 0;
        ContactsDepartmentInfo dept = deptView.getDepartmentInfo();

        // Outside search mode, a department that is also in contrastDepts cannot be toggled at
        // all; the method returns before touching the view or the count.
        if (!this.isInSearchMode() && this.contrastDepts != null && this.contrastDepts.size() > 0) {
            for (ContactsDepartmentInfo contrast : this.contrastDepts) {
                if (dept.getId().equals(contrast.getId())) {
                    return;
                }
            }
        }

        // With deptSelected true the row is forced checked but a matching entry is removed from
        // selectedDepts, so the list and the checkbox can disagree after this branch.
        if (deptSelected) {
            deptView.setChecked(true);
            for (int i = 0; i < selectedDepts.size(); i++) {
                String deptId = selectedDepts.get(i).getId();
                if (dept.getId().equals(deptId)) {
                    if (contactType == ListRequestCodes.requestCode20) {
                        updateDeptSelection(selectedDepts.get(i), false);
                    }
                    // Removing inside the index loop is only sound because of the break right
                    // after; without it the next element would be skipped.
                    selectedDepts.remove(i);
                    break;
                }
            }
        } else {
            // When fromNote is 5 the row follows deptSelected, which is always false here, so the
            // row is unchecked; otherwise the tap inverts the current state.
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
                // New selections go to the front, so the list runs from newest to oldest.
                selectedDepts.add(0, dept);
                if (contactType == ListRequestCodes.requestCode20) {
                    updateDeptSelection(dept, true);
                }
            }
        }
        updateSelectedCount();
    }

    /**
     * The NBS calls around the lifecycle methods record fragment timing; each start call comes
     * before super and each end call after it, so the measured span covers the super call.
     */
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

    /**
     * Despite the name, this opens BuildNewDeptActivity with the department as the "dept" extra
     * and then closes the swipe menu.
     */
    @Override
    public void onDeptDelete(ContactsDepartmentInfo dept) {
        Intent intent = new Intent(this.activity, BuildNewDeptActivity.class);
        intent.putExtra("dept", dept);
        startActivity(intent);
        personList.closeMenu();
    }

    /**
     * For requestCode20 a tap selects the department instead of opening it. Otherwise a department
     * whose config has a non-empty circleid opens that circle, and any other department, including
     * one with no config, opens the department page by id.
     */
    @Override
    public void onDeptDetail(ContactsDepartmentInfo dept) {
        personList.closeMenu();
        if (dept != null) {
            if (contactType == ListRequestCodes.requestCode20) {
                handleDeptClick(dept);
                return;
            }
            if (dept.getDeptConfig() != null) {
                String cid = dept.getDeptConfig().getCircleid();
                if (!TextUtils.isEmpty(cid)) {
                    // This Group is built but never passed on; only the circle id reaches
                    // openCircle.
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
     * Sizes the popup from just below the anchor down to the screen bottom. For example, an anchor
     * at window y 200 with height 48 on a 1920 px screen gives 1920 - 248 = 1672 px.
     */
    private void showSortPopup(View anchor) {
        DeptSortPopup sortPopup = new DeptSortPopup(displayMode);
        sortPopup.setOnSortSelectListener(new DeptSortPopup.SortSelectListener() {
            @Override
            public void onSortSelected(int position) {
                selectSortMode(ContactPersonFragment.this, position);
                setSortMenuOpen(false);
            }
        });

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int y = location[1] + anchor.getHeight();
        int height = DensityUtils.getScreenHeight(getContext()) - y;
        PopupWindow popupWindow = sortPopup.createPopup(activity, height);

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup with a ranking mode kept shows the down arrow. Mode 0 clears
                // the drawable and reloads the default contact list.
                if (displayMode != 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    showDefaultContacts(ContactPersonFragment.this, true);
                }
            }
        });

        int[] offset = sortPopup.calculateLocation(anchor, popupWindow.getContentView());
        // Moves the popup 20 px to the left of the position the popup computed.
        offset[0] = offset[0] - 20;
        popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, offset[0], offset[1]);
        setSortMenuOpen(true);
        // Registered with PopupManager, which holds the open popups.
        PopupManager.getInstance().add(popupWindow);
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    // Departments are kept in the selection as name-only entries of type 11
    private void updateDeptSelection(ContactsDepartmentInfo dept, boolean selected) {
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
            // Removal matches every type-11 entry with the same dept id, so duplicates are all
            // removed. The loop still advances after removeItem, so when the returned list is
            // live, the entry right after a removed one is not checked.
            List selectedItems = selPersonInfo.getPersonList(new int[]{11});
            for (int i = 0; i < selectedItems.size(); i++) {
                if (TextUtils.equals(deptPerson.getDeptID(), ((ContactPersonInfo) selectedItems.get(i)).getDeptID())) {
                    selPersonInfo.removeItem((ContactPersonInfo) selectedItems.get(i));
                }
            }
            // deptPersons is a local list that is never read after this, so this removal has no
            // effect.
            deptPersons.remove(deptPerson);
        }
    }

    /**
     * Appends the items separated by commas, then drops one trailing comma. For example, ["a","b"]
     * on an empty builder gives "a,b". A builder that already ends in a comma loses that comma
     * even when items is null or empty.
     */
    private void appendJoined(StringBuilder builder, List<String> items) {
        if (items != null && items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                builder.append(items.get(i)).append(",");
            }
        }
        if (!TextUtils.isEmpty(builder.toString()) && builder.substring(builder.length() - 1, builder.length()).equals(",")) {
            builder.deleteCharAt(builder.length() - 1);
        }
    }

    /**
     * Relies on ContactPersonInfo.equals for indexOf. An existing entry with a non-empty puid is
     * kept as is. Otherwise the new person takes its slot and inherits its last read time and
     * type. Returns true whenever a match was found.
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
     * Name, full pinyin and short pinyin are tried first. keyword must be non-null, since its
     * length is read.
     */
    public boolean matchesKeyword(ContactPersonInfo person, String keyword) {
        if (isMatch(person.getName(), keyword)) {
            return true;
        }
        if (isMatch(person.getFullpinyin(), keyword)) {
            return true;
        }
        if (isMatch(person.getSimplepinyin(), keyword)) {
            return true;
        }
        // phone and e-mail are only searched for longer keywords
        if (keyword.length() > 3) {
            if (isMatch(person.getPhone(), keyword)) {
                return true;
            }
            if (isMatch(person.getEmail(), keyword)) {
                return true;
            }
        }
        return false;
    }

    private void filterPersons(List<ContactPersonInfo> persons) {}

    public void showDepts(List<ContactsDepartmentInfo> depts) {}

    /**
     * Outside requestCode20, currentPage is reset and then set to the sum of user counts over
     * deptList. For example, departments with 3 and 5 users give 8.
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
            // Child-state flags are computed only when fromNote is 5 or offset is 20. A department
            // whose lookup returns an empty list gets state 1; any other result, including null,
            // gets 3. Keys are positions in deptList, not ids.
            if (depts != null && depts.size() > 0 && (fromNote == 5 || offset == 20)) {
                hasChildDept = true;
                for (int i = 0; i < deptList.size(); i++) {
                    // Each iteration overwrites cachedDepts, so afterwards it holds only the
                    // children of the last department.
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

        // In mode 0, null groups still show the select-all check but skip the list refresh. In
        // ranking modes, null groups leave the view untouched.
        if (displayMode == 0) {
            setSelectAllCheckVisible(true);
            if (groups != null) {
                applySelection(persons);
                personList.setList_group(groups);
                personList.refresh();
            }
            return;
        }
        if (groups == null) {
            return;
        }
        setSelectAllCheckVisible(false);
        applySelection(persons);
        personList.setList_group(groups);
        personList.refresh();
        // checkedCount 2 marks the end of paging, so load-more is hidden; any other value keeps it
        // visible.
        if (checkedCount == 2) {
            personList.hideLoadMore();
        } else {
            personList.showLoadMore(true, null);
        }
    }

    /**
     * For requestCode20, in ranking modes the current user is appended once if absent;
     * addedSelfCount stops repeat appends until mode 0 resets it. In mode 0 the user is pulled out
     * of the list and shown as the single pinned row. persons must be mutable and non-null, and
     * currentPerson must have a non-null puid.
     */
    public void bindPersonList(List<ContactPersonInfo> persons) {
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
                // remove uses equals on the same object, so when equals differs from the puid
                // check an entry with that puid can remain.
                persons.remove(currentPerson);
            }

            currentPerson.setDept(deptName);
            currentPerson.setShowDesc("");
            adapter.setSinglePerson(currentPerson);
        }

        if (displayMode != 0) {
            // comparator is declared outside this file.
            Collections.sort(persons, comparator);
        }

        // When a department id is set and pageIndex3 is 4, the pinned row is cleared and groups
        // are built with false instead of following the mode.
        if (!TextUtils.isEmpty(deptId) && pageIndex3 == 4) {
            adapter.setSinglePerson((ContactPersonInfo) null);
            showDeptContent(ContactGroupBuilder.getInstance().buildGroups(persons, false), persons);
        } else {
            showDeptContent(ContactGroupBuilder.getInstance().buildGroups(persons, displayMode == 0), persons);
        }
    }

    /**
     * Ranks 1 to 3 each have their own format and rank 4 and up share one; the format receives the
     * rank as its argument. Each mode from 1 to 5 then appends its own label and metric, using 0
     * when flower data is missing. Other non-zero modes get only the rank text.
     */
    private void updateRankDesc(int rank, ContactPersonInfo person) {
        if (displayMode == 0) {
            person.setShowDesc(null);
            return;
        }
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
     * Only counts in choice mode with no more pages and outside requestCode7 and 10 include
     * departments; otherwise the badge shows personCount alone. In "contrast" mode a non-empty
     * department selection replaces the person count. Contrast departments are taken off the
     * total, except in search mode when deptState is not 1. For example, 4 people, 3 departments
     * and 1 contrast department give 6.
     */
    public void updateCountBadge(ArrayList<ContactsDepartmentInfo> selectedDepts, int personCount, Button actionButton) {
        int badgeCount = personCount;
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
        // A registered search callback receives the count instead of the button.
        if (contactsCallback != null) {
            contactsCallback.onSearchTypeChanged(badgeCount);
        } else {
            ActionViewUtils.setCountText(activity, actionButton, badgeCount);
        }
    }

    public void clearSelection() {}

    public void updateViews() {}

    public void setPageIndex(int pageIndex) {}

    @Override
    public void onPersonChecked(ContactPersonInfo person, boolean checked) {
        // Null or empty ids are passed as empty strings; the flag sent is the inverse of checked.
        String uid = TextUtils.isEmpty(person.getUid()) ? "" : person.getUid();
        String puid = TextUtils.isEmpty(person.getPuid()) ? "" : person.getPuid();
        ValidateFriendActivity.start(activity, 3, uid, puid, !checked);
    }

    @Override
    public void onPersonAction(ContactPersonInfo person, boolean startActivity) {}

    @Override
    public void onPersonEdit(ContactPersonInfo person) {}

    @Override
    public void onDeptMore(DeptItemView deptItemView) {
        onDeptItemClick(deptItemView);
    }

    /**
     * Loader callbacks for the one-key group request; the department passed in is stored but not
     * read here.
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
            // The loader is destroyed first so a later request with the same id starts fresh
            // instead of returning this cached result.
            loaderManager(ContactPersonFragment.this).destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            String json = data.getJson();
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    // Only result 1 with a non-empty msg.circleid opens the circle and sets both
                    // saved flags. Result 1 with an empty circleid does nothing, and a missing msg
                    // object ends in the JSONException catch with no toast.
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
