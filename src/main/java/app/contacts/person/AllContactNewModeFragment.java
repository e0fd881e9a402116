/*
 * Shows the user's contacts as a list of mutual friends plus people from one-to-one chats, with a
 * header block of the user's units and a team row. onActivityCreated creates myGroupInfo, starts
 * loadMultipleUnits, which fills deptHeaderContainer and then attaches the header views, and calls
 * refreshList. reloadContent reads cached friends, fetches from the server once if the cache is
 * empty, keeps only mutual friends, then addPersons merges chat partners in the background. Both
 * steps publish to personList and mirror into personList2. onDeptListLoaded adds myGroupInfo to
 * the department list and either runs a full refresh (first time) or reshows personList2, while
 * onScroll moves letterBar with the first person row.
 */
package app.contacts.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.widget.DeptItemHomeView;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.AppConfig;
import app.base.lifecycle.ActivityLauncher;
import app.book.util.ClickUtils;
import app.cache.store.Logger2;
import app.contacts.ContactManager2;
import app.contacts.dao.ContactPersonInfoDao;
import app.contacts.dao.ContactsDepartmentDao;
import app.contacts.dao.MultipleUnitsDao;
import app.contacts.helper.ChatCallbackHelper;
import app.contacts.load.ChatCallback;
import app.contacts.selection.ContactSelectionHolder;
import app.event.report.EventReporter;
import app.datalist.ListRequestCodes;
import app.window.controller.ServiceHub;
import account.ConfirmCallback;
import app.util2.CommonUtils2;
import app.async.TaskCallback;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reuses the parent's list, adapter, letterBar and loading views, and listens to list scrolling so
 * letterBar can follow the rows.
 */
@NBSInstrumented
public class AllContactNewModeFragment extends ContactPersonFragment implements AbsListView.OnScrollListener {
    public View spareView;
    public View otherView;
    /**
     * Set true by loadMultipleUnits once a non-empty unit list arrives; otherwise changed only
     * through setHasMultipleUnits.
     */
    public boolean hasMultipleUnits = false;
    /**
     * Replaced wholesale each time loadMultipleUnits completes and may be null if the DAO returns
     * null; header building and hasUnitWithFid read it.
     */
    public List<MultipleUnitsInfo> multipleUnits ;

    /**
     * Label row inflated in onCreateView; loadMultipleUnits adds it as the first child of
     * deptHeaderContainer when units exist.
     */
    public View groupHeaderView;
    /**
     * Inflated GONE in onCreateView and attached to the list as a header view in
     * onActivityCreated; department lookups make it VISIBLE only when they return a non-empty
     * list.
     */
    public View teamFooterView;
    public View groupLabelView;
    public View groupLineView;
    /**
     * Vertical container rebuilt on every loadMultipleUnits completion: the group label, then one
     * row per unit. bindPersonList attaches or detaches it from the list.
     */
    public ViewGroup deptHeaderContainer;
    public NBSTraceUnit traceUnit;
    /**
     * Built by buildHeaderViews; onHeaderItemClick tells them apart by reference, so they must be
     * the same instances the clicks come from.
     */
    public DeptItemHomeView coursesItem,groupChatItem;
    /**
     * Pseudo-department added to deptList; its showContact flag is kept equal to "the current
     * person list is non-empty" by reloadContent, addPersons and addMyGroupInfoToDeptList.
     */
    public ContactsDepartmentInfo myGroupInfo ;
    /**
     * Stops reloadContent from fetching again when the cache is still empty after a fetch:
     * fetchFriends sets it before calling reloadContent, which would otherwise call fetchFriends
     * again in a loop.
     */
    public boolean loadCompleted = false;
    /**
     * False until the first onDeptListLoaded; that first call runs refreshList, later calls just
     * reshow personList2. clearSelection resets it to force a full refresh.
     */
    public boolean initialLoaded = false;
    /**
     * Copy of the persons last handed to personList, so onDeptListLoaded can reshow them without
     * querying again.
     */
    public List<ContactPersonInfo> personList2 = Collections.synchronizedList(new ArrayList<ContactPersonInfo>());
    /**
     * Captured from letterBar on scroll while it is still 0, so it stays 0 until the bar has been
     * laid out with a non-zero height.
     */
    public int cachedHeaderHeight = 0;


    /**
     * The bundle is attached as-is; later code such as openGroupSelector and onHeaderItemClick
     * writes into this same bundle.
     */
    public static AllContactNewModeFragment newInstance(Bundle args) {
        AllContactNewModeFragment fragment = new AllContactNewModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from onDeptListLoaded after personList2 is current. The contains check keeps repeated
     * department loads from adding the same myGroupInfo instance twice.
     */
    private void addMyGroupInfoToDeptList() {
        if (deptList == null) {
            deptList = new ArrayList<>();
        }
        if (personList2 != null && !personList2.isEmpty()) {
            myGroupInfo.setShowContact(true);
        } else {
            myGroupInfo.setShowContact(false);
        }
        if (! deptList.contains(myGroupInfo)) {
            deptList.add(myGroupInfo);
        }
    }

    /**
     * Writes into the fragment's own arguments bundle when one exists, so these keys stay there
     * for later launches; the selector result comes back with request code 1.
     */
    private void openGroupSelector() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        arguments.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        arguments.putString("title", this.getStringSafe(R.string.pcenter_message_SendWeChat_SelectGroupme));
        arguments.putBoolean("choiceModel", false);
        ServiceHub.getInstance().openGroupSelector(activity, this, arguments, 1);
    }

    /**
     * Three cases in priority order: hidden for requestCode6 fragments or when addGroupNewMember
     * is 11, shown in choice mode, otherwise shown only if AppConfig.actionButtonEnabled is set.
     */
    private void updateActionButton() {
        if (this.fragmentType == ListRequestCodes.requestCode6 || addGroupNewMember == 11) {
            this.actionButton.setVisibility(View.GONE);
        } else if (choiceMode) {
            actionButton.setVisibility(View.VISIBLE);
        } else {
            if (AppConfig.actionButtonEnabled) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                actionButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before any load callback, since reloadContent, addPersons and
     * addMyGroupInfoToDeptList all write to myGroupInfo without a null check.
     */
    private void createMyGroupInfo() {
        myGroupInfo = new ContactsDepartmentInfo();
        myGroupInfo.setFid("-1000");
        // Plain getString throws when the fragment is not attached; this is safe here only because
        // onActivityCreated is the caller.
        myGroupInfo.setName(getString(R.string.pcenter_notes_group_addmember_MyGrouChatme));
    }

    /**
     * Checks the first itemCount children, capped by the real child count, and returns the first
     * PersonItemView, so header rows are skipped. For example, with two unit header rows and then
     * a person, child 2 is returned; with no person row it returns null.
     */
    private View getFirstVisiblePersonView(int itemCount) {
        View personView = null;
        for (int i = 0; i < itemCount && i < personList.getChildCount(); i++) {
            personView = personList.getChildAt(i);
            if (personView != null && personView instanceof PersonItemView) {
                Logger2.getLogger().i("AllContactNew", "---------getFirstVisiblePersonView-----------i===" + i);
                return personView;
            }
        }
        return null;
    }

    /**
     * Rows for fixed entries (courses, group chat) rather than units; usercount -1 is passed to
     * the row as-is, and clicks go to onHeaderItemClick inside the click tracing hooks.
     */
    private DeptItemHomeView createHeaderItem(String name) {
        DeptItemHomeView itemView = (DeptItemHomeView)LayoutInflater.from(getContext()).inflate(R.layout.item_contacts_new_allmode, null);
        itemView.setDisplayOptions(false,false,false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                onHeaderItemClick((DeptItemHomeView)view);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
        departmentInfo.setUsercount(-1);
        departmentInfo.setName(name);
        itemView.setDepartmentInfo(departmentInfo);
        return itemView;
    }

    private LinearLayout createDeptHeaderContainer() {
        LinearLayout gridView = new LinearLayout(activity);
        gridView.setOrientation(LinearLayout.VERTICAL);
        return gridView;
    }

    /**
     * Queries top-level departments off the main thread and shows teamFooterView only for a
     * non-empty result; on error the visibility is left unchanged. The result is delivered through
     * observe with this fragment as owner.
     */
    private void updateTeamFooterVisibility() {
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ContactsDepartmentInfo>>() {
            @Override
            public List<ContactsDepartmentInfo> doInBackground() {
                return ContactsDepartmentDao.getInstance(getContext()).findTopLevel(false);
            }
        }).observe(AllContactNewModeFragment.this, new app.base2.task.TaskCallback<List<ContactsDepartmentInfo>>() {
            @Override
            public void onComplete (List<ContactsDepartmentInfo> departments) {
                if (departments != null && !departments.isEmpty()) {
                    teamFooterView.setVisibility(View.VISIBLE);
                } else {
                    teamFooterView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * Returns true only when some loaded unit has a fid equal to fid; null or empty units give
     * false.
     */
    private boolean hasUnitWithFid(String fid) {
        boolean hasThisDept = false;
        if (multipleUnits == null || multipleUnits.isEmpty()) {
            return hasThisDept;
        }
        // Stops at the first matching fid; TextUtils.equals treats two nulls as equal.
        for (MultipleUnitsInfo unit : multipleUnits) {
            if (TextUtils.equals(unit.getFid(), fid)) {
                hasThisDept = true;
                break;
            }
        }
        return hasThisDept;
    }

    /**
     * Merges one-to-one chat partners into persons, which is changed in place, then republishes
     * the list. Example: persons holds A (uid 1) and chats exist with uid 1 and uid 2; uid 1
     * matches A, uid 2 resolves to B and is appended, giving A, B.
     */
    private void addPersons(final List<ContactPersonInfo> persons) {
        TaskExecutor.getInstance().execute(new BackgroundTask<List<ContactPersonInfo>>() {
            @Override
            public List<ContactPersonInfo> doInBackground() {
                // Fetch all conversations
                Map<String, EMConversation> conversations = EMClient.getInstance().chatManager().getAllConversations();
                // A null conversation map yields null, so onComplete skips the merge but still
                // republishes persons unchanged.
                if (conversations != null) {
                    Set<String> keys = conversations.keySet();
                    List<String> ids = new ArrayList<>();
                    for (String key : keys) {
                        EMConversation conversation = conversations.get(key);
                        // Group conversations are skipped and each conversation id is kept once.
                        if (!conversation.isGroup() && !ids.contains(conversation.conversationId())) {
                            ids.add(conversation.conversationId());
                        }
                    }
                    List<ContactPersonInfo> chatList = new ArrayList<>();
                    for (String conversationId : ids) {
                        // Ids with no known person resolve to null and are dropped, so such chats
                        // never appear in the list.
                        ContactPersonInfo person = ContactPersonInfoDao.getInstance(activity).findByUidOrCache(conversationId);
                        if (person != null) {
                            chatList.add(person);
                        }
                    }
                    return chatList;
                }
                return null;
            }
        }).observe(this, new app.base2.task.TaskCallback<List<ContactPersonInfo>>() {
            @Override
            public void onComplete(List<ContactPersonInfo> chatPersons) {
                if (chatPersons != null && !chatPersons.isEmpty()) {
                    for (ContactPersonInfo chatPerson : chatPersons) {
                        boolean contains = false;
                        for (ContactPersonInfo person : persons) {
                            // A chat person counts as already present if either puid or uid
                            // matches, so a person is not listed twice when only one of the ids is
                            // set.
                            if (TextUtils.equals(chatPerson.getPuid(), person.getPuid()) || TextUtils.equals(chatPerson.getUid(), person.getUid())) {
                                contains = true;
                                break;
                            }
                        }
                        if (!contains) {
                            persons.add(chatPerson);
                        }
                    }
                }
                // Same publish steps as reloadContent, repeated so that the final list, flag and
                // personList2 include the merged chat partners.
                if (persons.isEmpty()) {
                    myGroupInfo.setShowContact(false);
                } else {
                    myGroupInfo.setShowContact(true);
                }
                personList.setListPerson(persons);
                personList2.clear();
                personList2.addAll(persons);
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Used by clearSelection. The result is ignored: completion only marks the load done and
     * rebuilds from the cache, and it is skipped if the activity is already gone.
     */
    private void loadFriends() {
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                if (!CommonUtils2.isActivityDestroyed(activity) && getActivity() != null ) {
                    loadCompleted = true;
                    reloadContent();
                }
            }
        };
        ContactManager2.getInstance(activity).loadFriends(callback);
    }

    @Override
    public void refreshPersonList() {
        super.refreshPersonList();
    }

    /**
     * The title depends only on choiceMode: the add-member text when choosing, the contacts text
     * otherwise.
     */
    @Override
    public void updateViews() {
        super.updateViews();
        if(choiceMode) {
            this.titleView.setText(this.getStringSafe(R.string.myfriend_addmember));
        } else {
            this.titleView.setText(this.getStringSafe(R.string.pcenter_message_Contacts));
        }
    }

    public void refreshList() {
        reloadContent();
    }

    /**
     * Resetting initialLoaded makes the next onDeptListLoaded run a full refreshList instead of
     * reusing personList2.
     */
    @Override
    public void clearSelection() {
        initialLoaded = false;
        loadFriends();
    }

    /**
     * Order matters: myGroupInfo must exist before refreshList, because reloadContent writes to
     * it. The unit and team header views are added only after loadMultipleUnits has filled
     * deptHeaderContainer.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (adapter != null) {
            adapter.setHeaderColor(getResources().getColor(R.color.white));
            adapter.setContactMark(1);
        }
        if (personList != null) {
            personList.setOnScrollListener(this);
        }
        createMyGroupInfo();
        Logger2.getLogger().log("onActivityCreated from = " + fragmentType);
        // Units are skipped only when deptState and fromType are both 1.
        if (deptState != 1 || fromType != 1) {
            loadMultipleUnits(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (getMultipleUnits(AllContactNewModeFragment.this) != null && getMultipleUnits(AllContactNewModeFragment.this).size() > 0) {
                        // The unit container becomes a list header only when at least one unit
                        // loaded; the team row is added after it, so it sits below the units.
                        personList.addHeaderView(getDeptHeaderContainer(AllContactNewModeFragment.this));
                    }
                    if (getTeamFooterView(AllContactNewModeFragment.this) != null) {
                        personList.addHeaderView(getTeamFooterView(AllContactNewModeFragment.this));
                    }
                }
            });
        }
        refreshList();
        adapter.setShowDeptGroup(false);
        actionButton.setVisibility(View.GONE);
        // After each parent load, setPageIndex(1) runs this class's override, which reloads units
        // and refreshes the team row again.
        setLoadCallback(new TaskCallback(){
            @Override
            public void onPostExecute(Object result) {
                super.onPostExecute(result);
                setPageIndex(1);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached for the activity-based calls and getStringSafe.
        activity = getActivity();
    }

    /**
     * Both exits call onClickEventExit, so every enter is paired with an exit, including the early
     * return.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == footerView) {
            // Without a current department, and outside choice mode, the helper handles the click
            // and no search screen opens.
            if (currentDept == null
                    && !choiceMode) {
                ChatCallbackHelper.getInstance().handleNoDept(activity);
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            Intent i = new Intent(getActivity(), AllPersonSearchActivity.class);
            Bundle extras = getArguments();
            if (extras == null) {
                extras = new Bundle();
            }
            // The selection travels through ContactSelectionHolder rather than the intent extras;
            // the extras reuse the fragment's own arguments bundle.
            ContactSelectionHolder.setSelected(selectedPersons);
            extras.putBoolean("showContacts", true);
            i.putExtras(extras);
            startActivityForResult(i, 1);
        } else if (view.getId() == R.id.btnRight) {
            // Clears the pending flag before opening the chat group, then records the event.
            hasUnuploadedRecord = false;
            onOpenChatGroup();
            EventReporter.reportEvent2109();
        } else {
            super.onClick(view);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AllContactNewModeFragment.class.getName(),"com.elnoren.study.contacts.ui.AllContactNewModeFragment",container);
        deptHeaderContainer = createDeptHeaderContainer();
        groupHeaderView = inflater.inflate(R.layout.item_dept_group, null);
        TextView label = (TextView) groupHeaderView.findViewById(R.id.tv_label);
        label.setText(getStringSafe(R.string.pcenter_notes_group_addmember_organization));
        teamFooterView = inflater.inflate(R.layout.item_deptfooter_teamview, null);
        teamFooterView.setVisibility(View.GONE);
        View view =  super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(AllContactNewModeFragment.class.getName(),"com.elnoren.study.contacts.ui.AllContactNewModeFragment");
        return view;
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AllContactNewModeFragment.class.getName(),"com.elnoren.study.contacts.ui.AllContactNewModeFragment");
        super.onResume();
        // A pending department add triggers reloadDepartments(true) after a 550 ms delay; the flag
        // is cleared only when the delayed reload runs.
        if (addDeptPending) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadDepartments(true);
                    addDeptPending = false;
                }
            },550);
        }
        NBSFragmentSession.fragmentSessionResumeEnd(AllContactNewModeFragment.class.getName(),"com.elnoren.study.contacts.ui.AllContactNewModeFragment");
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int itemCount, int totalItemCount) {
        if (letterBar.getVisibility() == View.VISIBLE) {
            // An unattached bar has no parent to measure against, so nothing is adjusted.
            if (letterBar.getParent() == null) {
                return;
            }
            View firstPersonView = getFirstVisiblePersonView(itemCount);
            View barParent = ((View) letterBar.getParent());
            if (cachedHeaderHeight <= 0) {
                cachedHeaderHeight = letterBar.getHeight();
            }
            if (firstPersonView == null) {
                letterBar.setPadding(0, barParent.getHeight(), 0, 0);
            } else {
                int top = firstPersonView.getTop();
                if (top >= 0 && top <= barParent.getHeight()) {
                    Logger2.getLogger().i("AllContactNew", "---------onScroll-----------top===" + top);
                    letterBar.setPadding(0, top, 0, 0);
                } else if (top < 0) {
                    letterBar.setPadding(0, 0, 0, 0);
                } else if (top > barParent.getHeight()) {
                    letterBar.setPadding(0, barParent.getHeight(), 0, 0);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(AllContactNewModeFragment.class.getName(),"com.elnoren.study.contacts.ui.AllContactNewModeFragment",this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AllContactNewModeFragment.class.getName(),"com.elnoren.study.contacts.ui.AllContactNewModeFragment");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(AllContactNewModeFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AllContactNewModeFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AllContactNewModeFragment.class.getName(), this);
        super.onPause();
    }

    /**
     * Called from refreshList, fetchFriends, loadFriends and onDeptListLoaded. It publishes the
     * cached mutual friends right away; addPersons later republishes them with chat partners
     * added.
     */
    public void reloadContent() {
        List<ContactPersonInfo> all = ContactManager2.getInstance(activity).getFriendsByType(1);
        // Empty cache and nothing fetched yet: fetch from the server and return, since the fetch
        // callback calls back here with loadCompleted set.
        if (all.isEmpty() && !loadCompleted) {
            fetchFriends();
            return;
        }
        if (all != null && ! all.isEmpty()) {
            // Walks backward so removals don't shift entries not yet visited. Example: A(1), B(0),
            // C(1): i=2 keeps C, i=1 removes B, i=0 keeps A, leaving A, C.
            for (int i=all.size() - 1; i>=0; i=i-1) {
                ContactPersonInfo person = all.get(i);
                if (person.getEachother() != 1) {
                    all.remove(person);
                }
            }
        }
        // Binding runs asynchronously; the adapter is refreshed when it finishes, after the list
        // below has already been set.
        ChatCallback.getInstance(activity).bindPersons(all, new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                adapter.notifyDataSetChanged();
            }
        });
        if (all.isEmpty()) {
            myGroupInfo.setShowContact(false);
        } else {
            myGroupInfo.setShowContact(true);
        }
        personList.setListPerson(all);
        personList2.clear();
        personList2.addAll(all);
        addPersons(all);
    }

    /**
     * Same as loadFriends except the loading view is left alone and the pull-to-refresh state is
     * ended before the list is rebuilt.
     */
    public void fetchFriends() {
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                if (!CommonUtils2.isActivityDestroyed(activity) && getActivity() != null ) {
                    loadCompleted = true;
                    personList.onRefreshComplete();
                    reloadContent();
                }
            }
        };
        ContactManager2.getInstance(activity).fetchFriends(callback);
    }

    @Override
    public void setContentVisible(boolean visible) {
        this.contentContainer.setVisibility(View.GONE);
        if (visible) {
            if (choiceMode) {
                // In choice mode with more pages pending (hasMore3) the button stays hidden;
                // otherwise updateActionButton decides.
                if (this.hasMore3) {
                    this.actionButton.setVisibility(View.GONE);
                } else {
                    this.updateActionButton();
                }
            } else {
                this.updateActionButton();
                this.actionButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                this.actionButton.setText(this.getStringSafe(R.string.pcenter_new_team));
                this.actionButton.setTextSize(15.0f);
                // getResources throws when the fragment is detached, so the colour is set only
                // while it is attached.
                if (isAdded()) {
                    this.actionButton.setTextColor(this.getResources().getColor(R.color.blue_0099ff));
                }
            }
        }
    }
    /**
     * Static accessors take the fragment explicitly and are how the callbacks in this class reach
     * its state; the setters return the value they stored.
     */
    public static List setMultipleUnits(AllContactNewModeFragment fragment, List list) {
        fragment.multipleUnits = list;
        return list;
    }
    public static List getMultipleUnits(AllContactNewModeFragment fragment) {
        return fragment.multipleUnits;
    }
    public static View getGroupHeaderView(AllContactNewModeFragment fragment) {
        return fragment.groupHeaderView;
    }
    public static ViewGroup getDeptHeaderContainer(AllContactNewModeFragment fragment) {
        return fragment.deptHeaderContainer;
    }
    public static boolean setHasMultipleUnits(AllContactNewModeFragment fragment, boolean hasMultipleUnits) {
        fragment.hasMultipleUnits = hasMultipleUnits;
        return hasMultipleUnits;
    }
    /**
     * Builds a unit row whose clicks pass fid, the unit's id, to onItemClick.
     */
    private DeptItemHomeView createUnitItem(String name, final String fid) {
        DeptItemHomeView itemView = (DeptItemHomeView)LayoutInflater.from(getContext()).inflate(R.layout.item_contacts_new_allmode, null);
        itemView.setDisplayOptions(false,false,false);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick((DeptItemHomeView)view,fid);
            }
        });
        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
        departmentInfo.setUsercount(-1);
        departmentInfo.setName(name);
        itemView.setDepartmentInfo(departmentInfo);
        return itemView;
    }

    /**
     * In displayMode 0 the unit container is made visible and attached as a list header; in any
     * other mode it is hidden and detached. Its visibility is checked first, so repeated calls in
     * the same mode don't add or remove it twice.
     */
    @Override
    public void bindPersonList(List<ContactPersonInfo> persons) {
        super.bindPersonList(persons);
        if (displayMode == 0) {
            if (deptHeaderContainer.getVisibility() == View.GONE) {
                deptHeaderContainer.setVisibility(View.VISIBLE);
                personList.addHeaderView(deptHeaderContainer);
            }
        } else {
            if (deptHeaderContainer.getVisibility() == View.VISIBLE) {
                deptHeaderContainer.setVisibility(View.GONE);
                personList.removeHeaderView(deptHeaderContainer);
            }
        }
    }
    public static DeptItemHomeView createUnitItemFor(AllContactNewModeFragment fragment, String name, String fid) {
        return fragment.createUnitItem(name, fid);
    }
    public static void refreshTeamFooter(AllContactNewModeFragment fragment) {
        fragment.updateTeamFooterVisibility();
    }
    public static View getTeamFooterView(AllContactNewModeFragment fragment) {
        return fragment.teamFooterView;
    }
    public static ContactsDepartmentInfo getMyGroupInfo(AllContactNewModeFragment fragment) {
        return fragment.myGroupInfo;
    }
    public static List getPersonList3(AllContactNewModeFragment fragment) {
        return fragment.personList2;
    }
    /**
     * Loads every unit off the main thread, then rebuilds deptHeaderContainer on completion: the
     * label, then one full-width row per unit carrying its name and fid. confirmCallback runs even
     * for a null or empty result so callers can set visibility; on error nothing changes and the
     * callback is not called.
     */
    private void loadMultipleUnits(ConfirmCallback confirmCallback) {
        TaskExecutor.getInstance().execute(new BackgroundTask<List<MultipleUnitsInfo>>() {
            @Override
            public List<MultipleUnitsInfo> doInBackground() {
                List<MultipleUnitsInfo> multipleUnitsInfos = MultipleUnitsDao.getInstance(getContext()).getAll();
                return multipleUnitsInfos;
            }
        }).observe(this, new app.base2.task.TaskCallback<List<MultipleUnitsInfo>>() {
            @Override
            public void onComplete(List<MultipleUnitsInfo> units) {
                multipleUnits = units;
                // Clearing first means each completion replaces the rows instead of appending a
                // second set.
                deptHeaderContainer.removeAllViews();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (getMultipleUnits(AllContactNewModeFragment.this) != null) {
                    if (getMultipleUnits(AllContactNewModeFragment.this).size() > 0) {
                        deptHeaderContainer.addView(groupHeaderView);
                        hasMultipleUnits = true;
                        for (int i = 0; i < getMultipleUnits(AllContactNewModeFragment.this).size(); i++) {
                            DeptItemHomeView deptHeaderItem = createUnitItemFor(
                                    AllContactNewModeFragment.this,
                                    ((MultipleUnitsInfo) getMultipleUnits(AllContactNewModeFragment.this).get(i)).getName(),
                                    ((MultipleUnitsInfo) getMultipleUnits(AllContactNewModeFragment.this).get(i)).getFid()
                            );
                            deptHeaderContainer.addView(deptHeaderItem, lp);
                        }
                    }
                }
                if (confirmCallback != null) {
                    confirmCallback.onConfirm();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Creates coursesItem and groupChatItem, which onHeaderItemClick matches by reference, plus
     * the group label and line views.
     */
    private LinearLayout buildHeaderViews(LayoutInflater inflater, boolean b) {
        LinearLayout headerViews = new LinearLayout(activity);
        headerViews.setOrientation(LinearLayout.VERTICAL);
        coursesItem = createHeaderItem(getStringSafe(R.string.pcenter_message_courses_metaken));
        groupChatItem = createHeaderItem(getStringSafe(R.string.pcenter_message_SendWeChat_SelectGroupme));
        groupLabelView = inflater.inflate(R.layout.item_dept_group,null);
        TextView label = (TextView) groupLabelView.findViewById(R.id.tv_label);
        groupLineView = inflater.inflate(R.layout.item_dept_group_line,null);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return headerViews;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint( isVisibleToUser, AllContactNewModeFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void setPageIndex(int pageIndex) {
        super.setPageIndex(pageIndex);
        if (deptState != 1 || fromType != 1) {
            loadMultipleUnits(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (getMultipleUnits(AllContactNewModeFragment.this) != null) {
                        if (getMultipleUnits(AllContactNewModeFragment.this).size() > 0) {
                            getDeptHeaderContainer(AllContactNewModeFragment.this).setVisibility(View.VISIBLE);

                        } else {
                            getDeptHeaderContainer(AllContactNewModeFragment.this).setVisibility(View.GONE);
                        }
                    } else {
                        getDeptHeaderContainer(AllContactNewModeFragment.this).setVisibility(View.GONE);
                    }
                    refreshTeamFooter(AllContactNewModeFragment.this);
                }
            });
        }
    }

    @Override
    public String getStringSafe(int resId) {
        if (isAdded()) {
            return activity.getString(resId);
        } else {
            return "";
        }
    }

    @Override
    public void loadData(int state) {
        super.loadData(state);
    }
    public static void onDeptItemClick(AllContactNewModeFragment fragment, DeptItemHomeView itemView) {
        fragment.onHeaderItemClick(itemView);
    }
    private void onItemClick(DeptItemHomeView view,String fid) {
        // A click within 500 ms of the previous one is ignored.
        if(ClickUtils.isFastClick(500L)){
            return;
        }
       // Both branches copy the arguments into a new bundle, so the fragment's own bundle is
       // unchanged, and open ContactPersonFragment with the department list and search header,
       // without the dept, extraFrom3 and newTeamDept keys. Only a fid other than "-1" also passes
       // the row's title and fid_mu.
       if(TextUtils.equals(fid,"-1")){
            Bundle args = getArguments();
            Bundle unitArgs = args == null ? new Bundle() : new Bundle(args);
           unitArgs.putBoolean("showDeptList", true);
           unitArgs.putBoolean("showSearchHeader", true);
           unitArgs.remove("dept");
           unitArgs.remove(ListRequestCodes.extraFrom3);
           unitArgs.remove("newTeamDept");
           ContactSelectionHolder.setSelected(selectedPersons);
           ActivityLauncher.startForResult(AllContactNewModeFragment.this, ContactPersonFragment.class, unitArgs, 1);
        }else {
           Bundle args = getArguments();
           Bundle unitArgs = args == null ? new Bundle() : new Bundle(args);
           unitArgs.putBoolean("showDeptList", true);
           unitArgs.putBoolean("showSearchHeader", true);
           unitArgs.remove("dept");
           unitArgs.remove(ListRequestCodes.extraFrom3);
           unitArgs.remove("newTeamDept");
           unitArgs.putString("topTitle", view.nameView.getText().toString());
           unitArgs.putString("fid_mu", fid);
           ContactSelectionHolder.setSelected(selectedPersons);
           ActivityLauncher.startForResult(AllContactNewModeFragment.this, ContactPersonFragment.class, unitArgs, 1);
        }
    }

    /**
     * Debounced like onItemClick. Clicks from rows other than groupChatItem and coursesItem do
     * nothing. The courses title is written into the fragment's own arguments bundle.
     */
    private void onHeaderItemClick(DeptItemHomeView view) {
        if (ClickUtils.isFastClick(500L)) {
            return;
        }
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
        }
        if (view == groupChatItem) {
            openGroupSelector();
        } else if (view == coursesItem) {
            arguments.putString("title", getStringSafe(R.string.pcenter_message_courses_metaken));
            ActivityLauncher.startForResult(this, CourseContactsFragment.class, arguments, 1);
        }
    }

    /**
     * Calls the parent's onDeptListLoaded directly, skipping this class's override, so myGroupInfo
     * is not added and the person list is not refreshed; only the empty text and team row change.
     */
    public void onDeptListUpdated(List<ContactsDepartmentInfo> departments) {
        super.onDeptListLoaded(departments);
        if (departments != null && departments.size() > 0) {
            emptyText.setVisibility(View.GONE);
            teamFooterView.setVisibility(View.VISIBLE);
        } else {
            contentContainer.setBackground(null);
            contentContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            String guideWord = this.getStringSafe(R.string.no_team_and_create);
            emptyText.setText(guideWord);
            emptyText.setVisibility(View.GONE);
            teamFooterView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides loading and shows the team row for a non-empty result, then adds myGroupInfo. The
     * first call runs a full refreshList; later calls set the departments and reshow personList2
     * without reloading. A null list is passed to the adapter as an empty one.
     */
    @Override
    public void onDeptListLoaded(List<ContactsDepartmentInfo> departments) {
        super.onDeptListLoaded(departments);
        if(this.loadingView != null) {
            this.loadingView.setVisibility(View.GONE);
        }
        if (departments != null && departments.size() > 0) {
            teamFooterView.setVisibility(View.VISIBLE);
        } else {
            teamFooterView.setVisibility(View.GONE);
        }
        List<ContactsDepartmentInfo> departmentList = departments;
        if (departmentList == null) {
            departmentList = new ArrayList<>();
        }
        addMyGroupInfoToDeptList();
        if(!initialLoaded) {
            adapter.setDepartments(departmentList);
            adapter.notifyDataSetChanged();
            initialLoaded = true;
            refreshList();
        } else {
            adapter.setDepartments(departmentList);
            personList.setListPerson(personList2);
            adapter.notifyDataSetChanged();

        }

        if (deptList == null || deptList.size() <= 0) {
            contentContainer.setBackground(null);
            contentContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            String guideWord = this.getStringSafe(R.string.no_team_and_create);
            emptyText.setText(guideWord);
            emptyText.setVisibility(View.GONE);
        }
    }
}
