/*
 * Adapts a department list, one optional standalone person and letter-grouped person lists into an
 * ExpandableListView, with up to two header groups placed before the person groups. rebuildHeaders
 * fills headers with the department list and then the single person, and headerCount shifts every
 * later group position into personGroups. Row views report taps through ContactsActionListener,
 * while person check boxes edit selectedPersons in place and report through
 * PersonSelectionListener. Selection state lives in four externally supplied lists, and selectAll
 * and deselectAll mutate two of them before refreshing. personGroups must be non-null before the
 * list asks for counts, and setPersonGroups does not rebuild headers, so notifyDataSetChanged must
 * follow it.
 */
package app.contacts.person;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.ChooseContactsPersonnelActivity;
import com.elnoren.study.contacts.widget.DeptItemChatGroupView;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.PersonItemView;

import app.book.util.ClickUtils;
import app.contacts.ContactGrouper;
import app.contacts.ContactManager2;
import app.contacts.load.ChatCallback;
import app.datalist.ListRequestCodes;
import app.swipeback.view.ViewUtils;
import app.util2.StringUtils3;

import app.util2.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录列表适配器（ExpandableListView）
 */
public class ContactsListAdapter extends BaseExpandableListAdapter {

    // ==================== 成员变量 ====================

    private Context context;
    private ContactManager2 dataManager;
    /**
     * Uid of the current account, or null if reading it threw NumberFormatException in the
     * constructor; compared with selfId to decide canRemove for person rows.
     */
    private String accountUid;

    // 数据字段
    private List<ContactsDepartmentInfo> departments;
    /**
     * Shown as its own header group with exactly one child; a non-null value adds one to
     * headerCount.
     */
    private ContactPersonInfo singlePerson;
    /**
     * Each group's person list supplies the children of one list group; group positions for these
     * start at headerCount.
     */
    private ArrayList<ContactPersonGroup> personGroups;
    /**
     * Read only when displayMode is 5, looked up by the child position of a department row.
     */
    private Map<Integer, Integer> childCounts;

    // 选中状态
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Checked by isDeptSelected mode 0, and by isSelectionComplete in person-picker mode.
     */
    private ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    /**
     * Checked by isDeptSelected mode 1 to draw a fixed checked box, and used by selectAll,
     * deselectAll and isSelectionComplete (outside picker mode) as the set of chosen departments.
     */
    private ArrayList<ContactsDepartmentInfo> disabledDepts = new ArrayList<>();
    /**
     * Persons here are left out by hasSelectablePersons and selectAll, and drawn with the fixed
     * checked box through isPersonSelected mode 1.
     */
    private ArrayList<ContactPersonInfo> disabledPersons = new ArrayList<>();

    // UI 配置
    private boolean hasGroups = false;
    private boolean showDeptGroup = true;
    private boolean showPersonGroup = true;
    private boolean multiSelect = false;
    private boolean allDeletable = false;
    /**
     * Whether person rows show their flower statistics.
     */
    private boolean showExtra = false;
    /**
     * When true, department rows hide their check box even in multi-select.
     */
    private boolean checkedHidden = false;
    /**
     * Set true once any department row is bound and not reset anywhere in this class; passed to
     * every later person row's bindData.
     */
    private boolean deptShown = false;
    private boolean searchMode = false;
    /**
     * When false, search mode in listMode requestCode20 uses canRemove for person rows instead of
     * the row's own delete flag.
     */
    private boolean limitSelect = false;
    /**
     * Recomputed per person row only when selfId equals accountUid; otherwise it keeps whatever
     * the previous row left, starting from false.
     */
    private boolean canRemove = false;

    // 模式相关
    private int viewType;
    private int contactType = 0;
    /**
     * requestCode20 enables the group tag and group operations on department rows.
     */
    private int listMode;
    private int pickerType = 0;
    /**
     * Value 1 draws the current account's own person row with the fixed checked box.
     */
    private int pickMode;
    private int sortType = 0;
    private int contactMark;
    /**
     * Compared as a string both with accountUid and with each row's uid, and passed to person
     * bindData.
     */
    private int selfId = 0;
    /**
     * Value 11 makes the department more view visible.
     */
    private int accessLevel = 0;
    /**
     * Value 5 hides person check boxes and lets childCounts decide the department more view.
     */
    private int displayMode = 0;

    /**
     * Background of each letter label in person group headers; replaced through setHeaderColor.
     */
    private int headerColor = 16119544;

    /**
     * Last bound DeptItemView per department name; two departments sharing a name share one entry
     * and the later bind wins.
     */
    private Map<String, DeptItemView> deptViews = new HashMap<>();

    // 外部接口
    private ChatCallback contactsProvider;
    private ContactsActionListener actionListener;
    private PersonSelectionListener personSelectListener;

    /**
     * The value "contrast" turns the person check box off regardless of multiSelect.
     */
    private String viewMode = "";
    private int scopeType = 0;

    // ==================== 扩展接口 ====================

    /**
     * 联系人操作扩展接口
     */
    public interface ContactsActionListener {

        // 部门操作
        void onDeptInfo(ContactsDepartmentInfo d);

        /**
         * Fired by a department row's delete view.
         */
        void onDeptDelete(ContactsDepartmentInfo d);

        /**
         * Fired by a department row's edit view.
         */
        void onDeptEdit(ContactsDepartmentInfo d);

        void onDeptRemove(ContactsDepartmentInfo d);

        /**
         * Receives the row view rather than the department; fired by the check box and, in
         * multi-select, by the row body.
         */
        void onDeptMore(DeptItemView n);

        /**
         * Fired by the department tag view.
         */
        void onDeptDetail(ContactsDepartmentInfo d);

        // 人员操作
        void onPersonInfo(ContactPersonInfo p);

        /**
         * Fired by a person row's delete view.
         */
        void onPersonDelete(ContactPersonInfo p);

        void onPersonEdit(ContactPersonInfo p);

        /**
         * Fired by the attention buttons set up in bindPersonButtons: false for stateFlag 2 or 3,
         * true otherwise.
         */
        void onPersonChecked(ContactPersonInfo postion, boolean isChecked);

        void onPersonAction(ContactPersonInfo cp, boolean isFollowed);

        // 群聊
        void onOpenChatGroup();
    }

    /**
     * Receives the live selectedPersons list after each check box add or remove, not a copy.
     */
    public interface PersonSelectionListener {
        void onSelectionChanged(List<ContactPersonInfo> persons);
    }

    public ContactsListAdapter(Context context) {
        this.context = context;
        dataManager = ContactManager2.getInstance(context);
        // If the uid lookup throws NumberFormatException it is swallowed, accountUid stays null
        // and the canRemove check in getPersonView never matches.
        try {
            accountUid = AccountManager.getInstance().getCurrentAccount().getUid();
        } catch (NumberFormatException e) {
            // ignore
        }
    }

    public void setContactMark(int mark) {
        // Handed to each PersonItemView when it is bound.
        this.contactMark = mark;
    }

    public String getViewMode() {
        return viewMode;
    }

    public void setScopeType(int type) {
        this.scopeType = type;
    }

    /**
     * Number of header groups, 0 to 2, ahead of the person groups; valid after the latest
     * rebuildHeaders.
     */
    public int getHeaderCount() {
        return headerCount;
    }

    public List<ContactsDepartmentInfo> getDepartments() {
        return departments;
    }

    public void setDisplayMode(int displayMode) {
        // Value 5 changes both person check boxes and the department more view.
        this.displayMode = displayMode;
    }

    // ==================== 数据源设置 ====================

    public void setViewMode(String viewMode) {
        // Read by getPersonView; "contrast" hides the person check box.
        this.viewMode = viewMode;
    }

    public void setSearchMode(boolean searchMode) {
        // Also hides delete options and group editing on rows while searching.
        this.searchMode = searchMode;
    }

    public Map<String, DeptItemView> getDeptViews() {
        // Live map filled during getChildView, keyed by department name.
        return deptViews;
    }

    public void setCheckedHidden(boolean show) {
        // Passing true hides department check boxes in multi-select, despite the parameter name.
        this.checkedHidden = show;
    }

    public void setMultiSelect(boolean multiSelect) {
        // Turns on check boxes for both row types and row-body taps on departments.
        this.multiSelect = multiSelect;
    }

    public void setShowDeptGroup(boolean showDeptGroup) {
        this.showDeptGroup = showDeptGroup;
    }

    public void setShowPersonGroup(boolean showPersonGroup) {
        this.showPersonGroup = showPersonGroup;
    }

    public void setShowExtra(boolean showExtra) {
        // Passed to each person row after bindData.
        this.showExtra = showExtra;
    }

    public void setAllDeletable(boolean deletable) {
        // Applied last among the department operation rules, so it overrides deletable, custom and
        // viewType 5.
        this.allDeletable = deletable;
    }

    public boolean isAllSelected() {
        // Passes false so disabled persons stay in the set that must be selected; departments are
        // checked first.
        return isSelectionComplete(false);
    }

    public void setSinglePerson(ContactPersonInfo person) {
        this.singlePerson = person;
        // Headers are rebuilt at once, so group positions shift even before the list redraws.
        rebuildHeaders();
    }

    public void setSelfId(int selfId) {
        // Also decides canRemove by comparison with accountUid.
        this.selfId = selfId;
    }

    public void setLimitSelect(boolean limitSelect) {
        // Only affects the delete option of person rows in search mode.
        this.limitSelect = limitSelect;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setListMode(int listMode) {
        this.listMode = listMode;
    }

    public void setSelectedDepts(ArrayList<ContactsDepartmentInfo> selDepts) {
        // Stored by reference; only read here, never modified.
        this.selectedDepts = selDepts;
    }

    public ArrayList<ContactPersonGroup> getPersonGroups() {
        return personGroups;
    }

    public Map<Integer, Integer> getChildCounts() {
        // Same map set by setChildCounts, not a copy.
        return childCounts;
    }

    // ==================== 选中状态查询 ====================

    public boolean hasSelectablePersons() {
        // Collects every person from all groups plus singlePerson; removeAll then drops entries
        // equal to any disabled person by ContactPersonInfo.equals, so e.g. three persons all
        // disabled give false.
        List<ContactPersonInfo> persons = ContactGrouper.flattenPersons(personGroups);

        if (singlePerson != null) {
            persons.add(singlePerson);
        }

        if (!persons.isEmpty()) {
            List<ContactPersonInfo> filter = new ArrayList<>();
            filter.addAll(persons);
            filter.removeAll(disabledPersons);
            if (filter.size() > 0)
                return true;
        }
        return false;
    }

    public boolean isPersonSelected(String puid, int mode) {
        // Mode 0 searches selectedPersons and any other mode searches disabledPersons, both
        // matching by puid only; an empty puid or a null list gives false.
        if (mode == 0) {
            if (TextUtils.isEmpty(puid) || selectedPersons == null)
                return false;
            for (ContactPersonInfo cp : selectedPersons) {
                if (puid.equals(cp.getPuid())) {
                    return true;
                }
            }
        } else {
            if (TextUtils.isEmpty(puid) || disabledPersons == null)
                return false;
            for (ContactPersonInfo cp : disabledPersons) {
                if (puid.equals(cp.getPuid())) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setDisabledDepts(ArrayList<ContactsDepartmentInfo> depts) {
        // Stored by reference; selectAll and deselectAll add to and remove from this
        // caller-supplied list.
        disabledDepts = depts;
    }

    public void setDisabledPersons(ArrayList<ContactPersonInfo> persons) {
        // Stored by reference; never modified here, only read.
        disabledPersons = persons;
    }

    public void setSelectedPersons(ArrayList<ContactPersonInfo> list) {
        // Stored by reference, so check box changes, selectAll and deselectAll mutate the caller's
        // list; it must be non-null for selectAll and deselectAll.
        selectedPersons = list;
    }

    public void setContactsProvider(ChatCallback provider) {
        this.contactsProvider = provider;
    }

    public void setDepartments(List<ContactsDepartmentInfo> depts) {
        // Rebuilds headers at once; hasGroups reflects personGroups only if they were set before
        // this call.
        this.departments = depts;
        rebuildHeaders();
    }

    public void setChildCounts(Map<Integer, Integer> counts) {
        this.childCounts = counts;
    }

    public void setPersonGroups(ArrayList<ContactPersonGroup> groups) {
        // No header rebuild here, so hasGroups stays as computed before until
        // notifyDataSetChanged.
        this.personGroups = groups;
    }

    public void setPersonSelectionListener(PersonSelectionListener listener) {
        this.personSelectListener = listener;
    }

    public void setActionListener(ContactsActionListener listener) {
        this.actionListener = listener;
    }

    // ==================== ExpandableListAdapter 实现 ====================

    @Override
    public Object getGroup(int groupPosition) {
        // Header positions return the header object itself: the departments list or singlePerson.
        if (groupPosition < headerCount) {
            return headers[groupPosition];
        }
        int index = 0;
        if (personGroups != null && personGroups.size() > 0) {
            // Subtracting headerCount maps the position into personGroups: with headerCount 2,
            // group position 4 gives index 2; getGroupCount keeps positions below the sum, so the
            // modulo leaves in-range values unchanged.
            index = (groupPosition - headerCount) % personGroups.size();
        }
        return personGroups.get(index);
    }

    @Override
    public int getGroupCount() {
        // Requires personGroups to be non-null; the total is person groups plus 0 to 2 headers.
        return personGroups.size() + headerCount;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Packs both positions into one id: group 2, child 5 gives 2005.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from positions, which change whenever headers are rebuilt, so they are not
        // stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Object group = getGroup(groupPosition);
        if (group instanceof ContactPersonGroup) {
            ContactPersonGroup contactPersonGroup = (ContactPersonGroup) group;
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_group, null);
            View llLabel = convertView.findViewById(R.id.itemContainer);
            // In person-picker mode the letter label container is hidden for every person group.
            if (isPersonPicker()) {
                llLabel.setVisibility(View.GONE);
            } else {
                llLabel.setVisibility(View.VISIBLE);
                TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
                View vLine = convertView.findViewById(R.id.v_line);
                // An empty but non-null list hides the label; a null list leaves it visible.
                if (contactPersonGroup.getPersonList() != null && contactPersonGroup.getPersonList().size() == 0) {
                    llLabel.setVisibility(View.GONE);
                } else {
                    llLabel.setVisibility(View.VISIBLE);
                }
                tvLabel.setText(contactPersonGroup.getHeadPinyin());

                tvLabel.setBackgroundColor(headerColor);

                View ll_label0 = convertView.findViewById(R.id.ll_label0);
                // Only the first person group right after the headers, with departments and groups
                // both present, may show the ll_label0 heading, and only when its head pinyin is
                // empty.
                if (hasGroups && showPersonGroup && groupPosition == headerCount) {
                    if (StringUtils3.isEmpty(contactPersonGroup.getHeadPinyin())) {
                        tvLabel.setVisibility(View.GONE);
                        vLine.setVisibility(View.GONE);
                        ll_label0.setVisibility(View.VISIBLE);
                    } else {
                        ll_label0.setVisibility(View.GONE);
                    }
                } else {
                    // For later groups an empty head pinyin hides the whole label instead.
                    if (StringUtils3.isEmpty(contactPersonGroup.getHeadPinyin())) {
                        llLabel.setVisibility(View.GONE);
                    } else {
                        ll_label0.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // Header groups use the department group layout with its container hidden unless a
            // condition below applies.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dept_group, null);
            View itemContainer = convertView.findViewById(R.id.itemContainer);
            itemContainer.setVisibility(View.GONE);
            if (listMode == ListRequestCodes.requestCode20) {
                TextView tvLabel = (TextView) ViewUtils.findView(convertView, R.id.tv_label);
            }
            // Identity comparison against the departments list itself, which rebuildHeaders stored
            // in headers.
            if (showDeptGroup && hasGroups && headers[groupPosition] == departments) {
                itemContainer.setVisibility(View.VISIBLE);
            } else if (showPersonGroup && hasGroups && headers[groupPosition] == personGroups) {
                itemContainer.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The departments header has one child per department; the single-person header always has
        // one.
        if (groupPosition < headerCount) {
            Object hObj = headers[groupPosition];
            if (hObj == departments) {
                return departments.size();
            } else {
                return 1;
            }
        }
        // Same position mapping as getGroup, here without the empty check.
        int index = (groupPosition - headerCount) % personGroups.size();
        return personGroups.get(index).getPersonList().size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition < headerCount) {
            Object hObj = headers[groupPosition];
            if (hObj == departments) {
                if (departments != null && departments.size() > 0) {
                    // The modulo keeps a child position inside the department list.
                    return departments.get(childPosition % departments.size());
                } else {
                    return departments.get(childPosition);
                }
            } else {
                // The only other header is singlePerson, so its one child is that person.
                return singlePerson;
            }
        } else {
            ArrayList<ContactPersonInfo> persons = null;
            if (personGroups != null && personGroups.size() > 0) {
                int index1 = (groupPosition - headerCount) % personGroups.size();
                persons = personGroups.get(index1).getPersonList();
            }
            if (persons != null && persons.size() > 0) {
                // Same wrapping as for departments, applied to the chosen group's persons.
                return persons.get(childPosition % persons.size());
            } else {
                return persons.get(childPosition);
            }
        }
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Departments become DeptItemChatGroupView or DeptItemView rows; anything else, including
        // singlePerson, goes to getPersonView.
        Object child = getChild(groupPosition, childPosition);
        if (child instanceof ContactsDepartmentInfo) {
            final ContactsDepartmentInfo dept = (ContactsDepartmentInfo) child;
            // A department whose fid equals "-1000" is drawn as a chat-group row that only
            // forwards to onOpenChatGroup; it skips every rule below and returns through the final
            // return.
            if (StringUtils3.isEqual(dept.getFid(), "-1000")) {
                // A recycled view is reused only if it is of the needed class, since both
                // department layouts can arrive as convertView.
                if (convertView == null || !(convertView instanceof DeptItemChatGroupView)) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dept_chat_group, null);
                }
                DeptItemChatGroupView view = (DeptItemChatGroupView) convertView;
                view.setDepartmentInfo(dept);
                view.setOnOpenChatGroupListener(new DeptItemChatGroupView.OnOpenChatGroupListener() {
                    @Override
                    public void onOpenChatGroup() {
                        if (actionListener != null) {
                            actionListener.onOpenChatGroup();
                        }
                    }
                });
            } else {
                if (convertView == null || !(convertView instanceof DeptItemView)) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contacts_dept, null);
                }
                final DeptItemView view = (DeptItemView) convertView;
                view.bindData(dept, multiSelect);
                if (dept != null) {
                    // Sticky flag: once any department row is bound, later person rows receive
                    // true.
                    deptShown = true;
                }
                if (isLastChild) {
                    view.dividerView.setVisibility(View.VISIBLE);
                } else {
                    view.dividerView.setVisibility(View.VISIBLE);
                }

                // In each branch the more view becomes visible when multi-select is on,
                // accessLevel is 11 or AppConfig.showDeptMore is set; non-level-1 departments in
                // listMode requestCode20 always get it.
                if (dept.getLevel() == 1) {
                    if (contactType == 2 && listMode == ListRequestCodes.requestCode20) {
                        if (multiSelect || accessLevel == 11) {
                            view.moreView.setVisibility(View.VISIBLE);
                        } else if (AppConfig.showDeptMore) {
                            view.moreView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (multiSelect || accessLevel == 11) {
                            view.moreView.setVisibility(View.VISIBLE);
                        } else if (AppConfig.showDeptMore) {
                            view.moreView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (listMode != ListRequestCodes.requestCode20) {
                        if (multiSelect || accessLevel == 11) {
                            view.moreView.setVisibility(View.VISIBLE);
                        } else if (AppConfig.showDeptMore) {
                            view.moreView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        view.moreView.setVisibility(View.VISIBLE);
                    }
                }

                // With displayMode 5 the more view is emptied and hidden when childCounts maps
                // this child position to 1: with {0:1, 1:3}, child 0 hides it and child 1 shows
                // it.
                if (displayMode == 5) {
                    if (getChildCounts() != null && getChildCounts().get(childPosition) == 1) {
                        view.moreView.setText("");
                        view.moreView.setVisibility(View.GONE);
                    } else {
                        view.moreView.setText("");
                        view.moreView.setVisibility(View.VISIBLE);
                    }
                }

                // Listeners are rebound on every bind because recycled views would otherwise
                // report the previous department.
                bindDeptClicks(view, dept);

                // In multi-select outside viewType 7 and 10, tapping the row body reports
                // onDeptMore with the view.
                if (multiSelect && viewType != ListRequestCodes.requestCode7 && viewType != ListRequestCodes.requestCode10) {
                    view.contentView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (actionListener != null) {
                                actionListener.onDeptMore(view);
                            }
                        }
                    });
                }

                // Applied after the rules above, so viewType 8 always hides the more view.
                if (viewType == ListRequestCodes.requestCode8)
                    view.moreView.setVisibility(View.GONE);

                // Order matters: deletable, then custom, then the default set the flags; viewType
                // 5 and allDeletable then overwrite them, and allDeletable, applied last, wins.
                if (dept.isCanDel()) {
                    view.setOperations(true, true, true);
                    view.quitView.setText(R.string.common_delete);
                } else if (dept.getCustom() == 1) {
                    view.setOperations(false, true, true);
                    view.quitView.setText(R.string.grouplist_Quit);
                } else {
                    view.setOperations(false, false, true);
                }
                if (viewType == ListRequestCodes.requestCode5)
                    view.setOperations(false, false, true);

                if (allDeletable) {
                    view.setOperations(true, true, false);
                    view.quitView.setText(R.string.common_delete);
                }

                // contactType 2 with requestCode20 enables the group tag and creator-dependent
                // operations, with search mode turning the second flag off; when contactType is
                // not 2 but listMode is requestCode20, neither branch runs and setGroupOperations
                // is not called for the row.
                if (contactType == 2 && listMode == ListRequestCodes.requestCode20) {
                    // 小组
                    if (dept.getDeptConfig() != null && !TextUtils.isEmpty(dept.getDeptConfig().getCircleid())) {
                        view.tagView.setText("小组");
                    }
                    // The creator id is compared with the view's currentUid.
                    if (dept.getCustom() == 1 && dept.getCreatorid() == view.currentUid) {
                        view.setGroupOperations(true, !searchMode, false, 1);
                    } else if (isPersonPicker()) {
                        view.setGroupOperations(false, false, false, 1);
                    } else {
                        view.setGroupOperations(false, !searchMode, false, 1);
                    }
                } else if (listMode != ListRequestCodes.requestCode20) {
                    view.setGroupOperations(false, false, false, 1);
                }
                // The check box shows in multi-select unless checkedHidden is set or viewType is 7
                // or 10.
                if (multiSelect && !checkedHidden && viewType != ListRequestCodes.requestCode7 && viewType != ListRequestCodes.requestCode10) {
                    view.setSelect(true);
                    // Picker with selectType 0 shows disabled departments as checked; otherwise a
                    // disabled department gets the fixed checked drawable without setChecked, and
                    // a selected one is checked.
                    if (isPersonPicker() && selectType == 0) {
                        if (isDeptSelected(dept.getId(), 1)) {
                            view.setChecked(true);
                            view.checkBox.setButtonDrawable(R.drawable.group_member_checked);
                        } else {
                            view.setChecked(false);
                            view.checkBox.setButtonDrawable(R.drawable.state_unchecked);
                        }
                    } else {
                        if (isDeptSelected(dept.getId(), 1)) {
                            view.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
                        } else if (isDeptSelected(dept.getId(), 0)) {
                            view.setChecked(true);
                            view.checkBox.setButtonDrawable(R.drawable.group_member_checked);
                        } else {
                            view.setChecked(false);
                            view.checkBox.setButtonDrawable(R.drawable.state_unchecked);
                        }
                    }
                } else {
                    view.setSelect(false);
                }

                // Recorded after binding so getDeptViews finds the view currently showing this
                // name.
                deptViews.put(dept.getName(), view);
                return view;
            }
        } else {
            // The child is cast without a check; person rows come from groups or the single-person
            // header.
            return getPersonView((ContactPersonInfo) child, convertView);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // ==================== 数据处理方法 ====================

    private Object[] headers = new Object[2];
    /**
     * Count of filled slots in headers; every group position below it is a header.
     */
    private int headerCount = 0;

    /**
     * True when pickerType equals the activity's person-choosing type; changes labels, department
     * check boxes and isSelectionComplete.
     */
    private boolean isPersonPicker() {
        return pickerType == ChooseContactsPersonnelActivity.TYPE_CHOOSE_PERSON;
    }

    @Override
    public void notifyDataSetChanged() {
        // Headers are rebuilt before the base notify so counts are current when the list queries
        // them again.
        rebuildHeaders();
        super.notifyDataSetChanged();
    }

    private void rebuildHeaders() {
        headerCount = 0;
        // Stale entries are cleared so a removed header is not read through an old slot.
        for (int i = 0; i < headers.length; i++)
            headers[i] = null;
        if (departments != null && !departments.isEmpty()) {
            headers[headerCount++] = departments;
            // Only updated in this branch; with no departments hasGroups keeps its previous value.
            hasGroups = personGroups != null && !personGroups.isEmpty();
        }
        if (singlePerson != null) {
            headers[headerCount++] = singlePerson;
        }
    }

    public void setPickMode(int pickMode) {
        this.pickMode = pickMode;
    }

    public void setPickerType(int pickerType) {
        this.pickerType = pickerType;
    }

    public void setAccessLevel(int accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setSelectType(int selectType) {
        // Value 0 in person-picker mode shows disabled departments as checked rather than with the
        // fixed drawable.
        this.selectType = selectType;
    }

    public void setContactType(int contactType) {
        // Value 2 with listMode requestCode20 enables group tags and operations on department
        // rows.
        this.contactType = contactType;
    }

    public void setHeaderColor(int headerColor) {
        // Applied to each letter label in getGroupView.
        this.headerColor = headerColor;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    // ==================== 人员条目 ====================

    public View getPersonView(final ContactPersonInfo cp, View convertView) {
        final PersonItemView view;
        if (convertView == null || !(convertView instanceof PersonItemView)) {
            view = (PersonItemView) LayoutInflater.from(context).inflate(R.layout.item_person, null);
        } else {
            view = (PersonItemView) convertView;
        }

        // 设置ContactMark到PersonItemView
        view.setContactMark(contactMark);

        // When selfId equals the account uid, every row is removable except the one whose uid is
        // selfId: with selfId 42 and accountUid "42", uid "42" gives false and uid "7" gives true.
        if ((selfId + "").equals(accountUid)) {
            canRemove = true;
            if (TextUtils.equals(selfId + "", cp.getUid())) {
                canRemove = false;
            }
        }

        // Search mode in listMode requestCode20 without limitSelect uses canRemove; otherwise the
        // row's own delete flag, forced false while searching.
        if (!limitSelect && searchMode && listMode == ListRequestCodes.requestCode20) {
            view.setOperations(false, canRemove);
        } else {
            view.setOperations(false, searchMode ? false : cp.isCanDel());
        }

        bindPersonClicks(view, cp);

        // Attention views start hidden on every bind; bindPersonButtons only sets their text,
        // colors and listeners.
        view.attentionView.setVisibility(View.GONE);
        view.attentionLayout.setVisibility(View.GONE);

        // viewType 5 clears both operations after the rules above.
        if (viewType == ListRequestCodes.requestCode5) {
            view.setOperations(false, false);
            view.attentionView.setVisibility(View.GONE);
            view.attentionLayout.setVisibility(View.GONE);
        }

        view.setPersonItemListener(new PersonItemView.PersonItemListener() {
            @Override
            public void onSelectChanged(ContactPersonInfo cp, boolean isChecked) {
                // Rows with a null person, empty puid or null list fall back to uid matching,
                // returning early if the person or uid is empty or the list is null; others match
                // by puid.
                if (cp == null || StringUtils3.isEmpty(cp.getPuid()) || selectedPersons == null) {
                    if (cp == null || StringUtils3.isEmpty(cp.getUid()))
                        return;
                    if (selectedPersons == null)
                        return;
                    if (isChecked) {
                        // 添加联系人
                        selectedPersons.add(0, cp);
                    } else {
                        // 删除联系人
                        for (int i = 0; i < selectedPersons.size(); i++) {
                            String uid = selectedPersons.get(i).getUid();
                            if (cp.getUid().equals(uid)) {
                                // Removes only the first entry with the same uid, then stops.
                                selectedPersons.remove(i);
                                break;
                            }
                        }
                    }
                } else {
                    if (!isChecked) {
                        // 删除联系人
                        for (int i = 0; i < selectedPersons.size(); i++) {
                            String puid = selectedPersons.get(i).getPuid();
                            if (TextUtils.equals(cp.getPuid(), puid)) {
                                // Removes only the first entry with the same puid, then stops.
                                selectedPersons.remove(i);
                                break;
                            }
                        }
                    } else {
                        // 添加联系人
                        selectedPersons.add(0, cp);
                    }
                }
                // Fires after both add and remove, with the live list.
                if (personSelectListener != null)
                    personSelectListener.onSelectionChanged(selectedPersons);
            }
        });

        // "contrast" hides the check box even when multi-select is on.
        if ("contrast".equals(viewMode)) {
            view.setSelect(false);
        } else
            view.setSelect(multiSelect);

        if (displayMode == 5) {
            // Applied after setSelect, so displayMode 5 always hides the person check box.
            view.selectBox.setVisibility(View.GONE);
        }

        view.setHasSearch(searchMode);

        // Always 0 for every row.
        int showPosition = 0;

        view.bindData(cp, showPosition, selfId, deptShown);
        view.setShowExtra(showExtra);

        if (multiSelect) {
            view.searchLine.setVisibility(View.VISIBLE);
            view.line.setVisibility(View.GONE);
            // With pickMode 1 the current account's own row gets the fixed checked drawable;
            // otherwise disabled persons get it and selected persons are checked.
            if (pickMode == 1 && TextUtils.equals(AccountManager.getInstance().getCurrentAccount().getPuid(), cp.getPuid())) {
                view.selectBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else {
                if (isPersonSelected(cp.getPuid(), 1)) {
                    view.selectBox.setButtonDrawable(R.drawable.group_member_mr_checked);
                } else if (isPersonSelected(cp.getPuid(), 0)) {
                    // 选中
                    view.selectBox.setChecked(true);
                    view.selectBox.setButtonDrawable(R.drawable.group_member_checked);
                } else {
                    // 未选中
                    view.selectBox.setChecked(false);
                    view.selectBox.setButtonDrawable(R.drawable.state_unchecked);
                }
            }
        } else {
            view.searchLine.setVisibility(View.GONE);
            view.line.setVisibility(View.VISIBLE);
        }

        return view;
    }

    // ==================== PersonItemView 相关 ====================

    public void bindPersonButtons(PersonItemView view, final ContactPersonInfo cp, int stateFlag) {
        // Values 2 and 3 are the added state with different texts and gray styling; any other
        // value shows the add text in blue. Only value 1 shows attentionMeView.
        if (stateFlag == 2 || stateFlag == 3) {
            // 已添加
            if (stateFlag == 2) {
                view.attentionView.setText(context.getString(R.string.pcenter_message_addfirend_Added));
            } else {
                view.attentionView.setText(R.string.persioninfo_added_friend);
            }
            view.attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A true result from isFastClick(500L) drops the tap; the added state applies
                    // this guard, the add-friend state does not.
                    if (ClickUtils.isFastClick(500L)) {
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onPersonChecked(cp, false);
                    }
                }
            });
            view.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickUtils.isFastClick(500L)) {
                        return;
                    }
                    if (actionListener != null) {
                        actionListener.onPersonChecked(cp, false);
                    }
                }
            });
            view.attentionView.setBackgroundResource(R.drawable.gray_btn_border_5);
            // getColor(int) on Resources is the older call without a theme.
            view.attentionView.setTextColor(context.getResources().getColor(R.color.account_gray));
        } else {
            // 未添加
            view.attentionView.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
            view.attentionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onPersonChecked(cp, true);
                    }
                }
            });
            view.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onPersonChecked(cp, true);
                    }
                }
            });
            view.attentionView.setBackgroundResource(R.drawable.blue_btn_border_5);
            view.attentionView.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }

        if (stateFlag == 1) {
            view.attentionMeView.setVisibility(View.VISIBLE);
        } else {
            view.attentionMeView.setVisibility(View.GONE);
        }
    }

    private void bindPersonClicks(final PersonItemView view, final ContactPersonInfo cp) {
        // The invite view reports onPersonInfo, not a separate invite callback.
        view.inviteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onPersonInfo(cp);
            }
        });
        view.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onPersonDelete(cp);
            }
        });
    }

    // ==================== DeptItemView 相关 ====================

    private void bindDeptClicks(final DeptItemView view, final ContactsDepartmentInfo dept) {
        // The quit view reports onDeptInfo, and the check box reports onDeptMore with the row
        // view.
        view.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onDeptDelete(dept);
            }
        });
        view.quitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onDeptInfo(dept);
            }
        });
        view.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onDeptMore(view);
            }
        });
        view.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onDeptEdit(dept);
            }
        });
        view.tagView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null)
                    actionListener.onDeptDetail(dept);
            }
        });
    }

    public boolean isDeptSelected(String deptId, int checkType) {
        // checkType 0 searches selectedDepts and any other value searches disabledDepts, matching
        // by id; an empty id or null list gives false.
        if (checkType == 0) {
            if (TextUtils.isEmpty(deptId) || selectedDepts == null)
                return false;
            for (ContactsDepartmentInfo dept : selectedDepts) {// 若id相同，说明该dept已经被选过
                if (deptId.equals(dept.getId())) {
                    return true;
                }
            }
        } else {
            if (TextUtils.isEmpty(deptId) || disabledDepts == null)
                return false;
            for (ContactsDepartmentInfo dept : disabledDepts) {
                if (deptId.equals(dept.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    // ==================== 选择状态管理 ====================

    public boolean isSelectionComplete(boolean includeDisabled) {
        // 判断是否有部门
        if (departments != null && !departments.isEmpty()) {
            // Stays true only if every department id appears in selectedDepts (picker mode) or
            // disabledDepts (otherwise); with departments A and B and the list [A], it becomes
            // false. No departments skips this stage.
            boolean isFirstFlag = true;
            if (isPersonPicker()) {
                if (selectedDepts == null || selectedDepts.isEmpty()) {
                    isFirstFlag = false;
                } else {
                    for (ContactsDepartmentInfo dept : departments) {
                        boolean findFlag = false;
                        for (ContactsDepartmentInfo disabledDept : selectedDepts) {
                            // Concatenating with "" compares the string form of each id, so a null
                            // id becomes "null".
                            if (("" + disabledDept.getId()).equals(dept.getId())) {
                                findFlag = true;
                                break;
                            }
                        }
                        if (!findFlag) {
                            isFirstFlag = false;
                            break;
                        }
                    }
                }
            } else {
                if (disabledDepts == null || disabledDepts.isEmpty()) {
                    isFirstFlag = false;
                } else {
                    for (ContactsDepartmentInfo dept : departments) {
                        boolean findFlag = false;
                        for (ContactsDepartmentInfo disabledDept : disabledDepts) {
                            if (("" + disabledDept.getId()).equals(dept.getId())) {
                                findFlag = true;
                                break;
                            }
                        }
                        if (!findFlag) {
                            isFirstFlag = false;
                            break;
                        }
                    }
                }
            }
            if (isFirstFlag == false)
                return false;

        }

        // 判断是否有联系人（通过 personGroups）
        boolean isSecondFlag = true;
        // Persons are all grouped persons plus singlePerson; with none, the person stage passes
        // and the result is true.
        List<ContactPersonInfo> allPersons = ContactGrouper.flattenPersons(personGroups);
        if (singlePerson != null) {
            allPersons.add(singlePerson);
        }

        if (!allPersons.isEmpty()) {
            // Persons exist but nothing is selected, so selection cannot be complete.
            if (selectedPersons == null || selectedPersons.isEmpty()) {
                isSecondFlag = false;
            } else {
                List<ContactPersonInfo> filtered = new ArrayList<>();
                filtered.addAll(allPersons);
                // Only a true argument removes disabled persons from what must be selected;
                // isAllSelected passes false.
                if (includeDisabled && disabledPersons != null) {
                    filtered.removeAll(disabledPersons);
                }
                for (ContactPersonInfo cp : filtered) {
                    boolean findFlag = false;
                    for (ContactPersonInfo p : selectedPersons) {
                        // If either puid is empty the pair is matched by uid, otherwise by puid.
                        if ((StringUtils3.isEmpty(p.getPuid()) || StringUtils3.isEmpty(cp.getPuid()))) {
                            // 若puid为空，使用uid匹配
                            if (TextUtils.equals(p.getUid(), cp.getUid())) {
                                findFlag = true;
                                break;
                            }
                        } else {
                            // 使用puid匹配
                            if (TextUtils.equals(p.getPuid(), cp.getPuid())) {
                                findFlag = true;
                                break;
                            }
                        }
                    }
                    if (!findFlag) {
                        isSecondFlag = false;
                        break;
                    }
                }
            }
        }

        return isSecondFlag;
    }

    public void deselectAll() {
        // 判断是否有部门
        if (departments != null && !departments.isEmpty()) {
            // Removes from disabledDepts the entry whose id matches each department; breaking
            // right after the removal keeps the for-each from continuing over the list it just
            // changed. disabledDepts must be non-null.
            for (ContactsDepartmentInfo dept : departments) {
                for (ContactsDepartmentInfo disabledDept : disabledDepts) {
                    if (("" + disabledDept.getId()).equals(dept.getId())) {
                        disabledDepts.remove(disabledDept);
                        break;
                    }
                }
            }
        }

        // 判断是否有联系人
        List<ContactPersonInfo> allPersons = ContactGrouper.flattenPersons(personGroups);
        if (singlePerson != null) {
            allPersons.add(singlePerson);
        }

        if (!allPersons.isEmpty()) {
            for (ContactPersonInfo cp : allPersons) {
                // Matches by uid only, unlike selectAll; at most one entry is removed per person,
                // with the same break reason as above. selectedPersons must be non-null.
                for (ContactPersonInfo p : selectedPersons) {
                    if (TextUtils.equals(p.getUid(), cp.getUid())) {
                        selectedPersons.remove(p);
                        break;
                    }
                }
            }
        }

        // Rebuilds headers and redraws so check boxes show the cleared state.
        notifyDataSetChanged();
    }

    public void selectAll() {
        // 判断是否有部门
        if (departments != null && !departments.isEmpty()) {
            // Adds each department whose id is not yet in disabledDepts, which lets
            // isSelectionComplete's non-picker department stage pass.
            for (ContactsDepartmentInfo dept : departments) {
                boolean findFlag = false;
                for (ContactsDepartmentInfo disabledDept : disabledDepts) {
                    if (("" + disabledDept.getId()).equals(dept.getId())) {
                        findFlag = true;
                        break;
                    }
                }
                if (!findFlag) {
                    disabledDepts.add(dept);
                }
            }
        }

        // 判断是否有联系人
        List<ContactPersonInfo> allPersons = ContactGrouper.flattenPersons(personGroups);
        if (singlePerson != null) {
            allPersons.add(singlePerson);
        }

        if (!allPersons.isEmpty()) {
            List<ContactPersonInfo> filtered = new ArrayList<ContactPersonInfo>();
            // Disabled persons are left out so they are not added to the selection.
            filtered.addAll(allPersons);
            if (disabledPersons != null) {
                filtered.removeAll(disabledPersons);
            }
            for (ContactPersonInfo cp : filtered) {
                boolean findFlag = false;
                for (ContactPersonInfo p : selectedPersons) {
                    // Matches by puid when both are non-empty, otherwise by uid; unmatched persons
                    // are appended at the end, unlike check box selections which go to the front.
                    if (!TextUtils.isEmpty(p.getPuid()) && !TextUtils.isEmpty(cp.getPuid())) {
                        // 使用puid匹配
                        if (p.getPuid().equals(cp.getPuid())) {
                            findFlag = true;
                            break;
                        }
                    } else {
                        // 若puid为空，使用uid匹配
                        if (TextUtils.equals(p.getUid(), cp.getUid())) {
                            findFlag = true;
                            break;
                        }
                    }
                }
                if (!findFlag) {
                    selectedPersons.add(cp);
                }
            }
        }

        // Rebuilds headers and redraws so every row shows its new checked state.
        notifyDataSetChanged();
    }

    // ==================== 内部字段（从外部设置） ====================

    private int selectType;

}
