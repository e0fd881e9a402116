/*
 * Shows the root contacts page on top of the inherited person and department list: it sets the
 * title, loads contact data, and adds header and footer views to the list. A background load of
 * team records fills a vertical container with one clickable row per team. Each load's callback
 * then removes and re-adds that container and the department header, so the header ends up after
 * the team rows. A home footer built once in onActivityCreated holds attention and group-chat
 * rows, and clicking one opens another screen using the fragment's arguments. A successful result
 * from the chat-group selector is passed back to the hosting activity, which then finishes.
 */
package app.contacts.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.AllPersonSearchActivity;
import com.elnoren.study.contacts.ui.BuildNewDeptActivity;
import com.elnoren.study.contacts.ui.BuildPersonActivity;
import com.elnoren.study.contacts.widget.DeptItemHomeView;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import account.ConfirmCallback;
import app.base.lifecycle.ActivityLauncher;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.book.util.ClickUtils;
import app.common.util.tools.DensityUtil;
import app.contacts.dao.MultipleUnitsDao;
import app.contacts.selection.ContactSelectionHolder;
import app.datalist.ListRequestCodes;
import app.event.report.EventReporter;
import app.util2.AppConfig;
import app.async.AsyncCallback;
import app.window.controller.ServiceHub;

import java.util.ArrayList;
import java.util.List;

/**
 * Relies on fields and views owned by ContactPersonFragment (personList, adapter, actionButton,
 * the empty views and the mode flags). The decorations added here assume super.onCreateView has
 * already created those views.
 */
@NBSInstrumented
public class AllContactNewFragment extends ContactPersonFragment {

    /**
     * Request code used only for the chat-group selector and checked in onActivityResult; every
     * other launch from this fragment uses request code 1.
     */
    public static final int REQUEST_CHOOSE_PERSON = 7;

    /**
     * Vertical container made in onCreateView and rebuilt by every loadTeams completion; it is
     * attached to and detached from personList as a header.
     */
    public ViewGroup teamContainer;
    /**
     * Hidden footer, added to the list only outside choice mode; clicking it calls openBuildDept.
     */
    public View footerView2;
    /**
     * Department header whose visibility is set by setHeaderViewVisible and the empty-list
     * branches; moveHeaderViewToEnd re-adds it after the team headers.
     */
    public View headerView;
    /**
     * Static, so it is shared by all instances; onResume reads it, forces a root reload when it is
     * true, and then clears it.
     */
    public static boolean needRefresh;
    /**
     * Built in createHeaderView; onHomeItemClick tells them apart by reference, so they must be
     * the same instances that were added to the footer.
     */
    public DeptItemHomeView myGroupChatItem, attentionItem, myAttentionItem;
    public View groupHeaderView;
    /**
     * Built in onActivityCreated and attached as a list footer only when deptLevel is 1.
     */
    public View homeFooterView;
    public TextView groupLabel;
    public NBSTraceUnit _nbs_trace;

    /**
     * Runs after the superclass update so this title replaces any title the superclass set. In
     * choice mode, a pageSize of 3 selects the join-team string and any other value selects the
     * add-member string.
     */
    @Override
    public void updateViews() {
        super.updateViews();
        if (choiceMode) {
            if (pageSize == 3) {
                titleView.setText(getStringSafe(R.string.pcenter_message_root_jointeam));
            } else {
                titleView.setText(getStringSafe(R.string.myfriend_addmember));
            }
        } else {
            titleView.setText(getStringSafe(R.string.pcenter_message_Contacts));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // super runs first so the inherited list, adapter and buttons exist before they are
        // changed here.
        super.onActivityCreated(savedInstanceState);
        // Passing false makes createHeaderView add the attention and group-chat rows; with true it
        // would return an empty layout.
        homeFooterView = createHeaderView(LayoutInflater.from(getContext()), false);
        if (deptLevel == 1) {
            groupLabel.setText(getStringSafe(R.string.pcenter_notes_group_addmember_organization));
        } else {
            groupLabel.setText(getStringSafe(R.string.pcenter_message_new_OrganizationContacts));
        }
        // Teams are skipped only when deptState and fromType are both 1; any other pair loads
        // them.
        if (deptState != 1 || fromType != 1) {
            // Runs after teamContainer has been refilled. The label header is added only when
            // teams exist. The container is removed before it is re-added so it is not attached
            // twice, and the department header is then moved after it.
            loadTeams(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (teamList != null&&teamList.size() > 0) {
                        personList.addHeaderView(groupHeaderView);
                    }
                    if (teamContainer != null) {
                        personList.removeHeaderView(teamContainer);
                    }
                    personList.addHeaderView(teamContainer);
                    moveHeaderViewToEnd();
                }
            });
        }

        // The root page is single-select, and the action button starts hidden until
        // setContentVisible decides whether to show it.
        adapter.setMultiSelect(false);
        actionButton.setVisibility(View.GONE);
        // onPreExecute shows the loading view and onPostExecute hides it. The completion then
        // calls setPageIndex(1), which starts a second team load through the override below, and
        // forces a root list rebuild.
        contactManager.loadContactData(new AsyncCallback() {

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                setPageIndex(1);
                updateRootListView(true);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }
        });
        // Routes clicks to onClick below, which opens the build-department screen for this view.
        footerView2.setOnClickListener(this);

        if (!choiceMode) {
            personList.addFooterView(footerView2);
        } else {
            actionButton.setVisibility(View.GONE);
        }

        // Attached after the headers are set up. setPageIndex re-attaches it after every team load
        // so it stays the last footer.
        attachHomeFooter();
        personList.refreshList();
    }

    /**
     * Removes before adding so repeated calls keep a single copy of the footer. Nothing happens
     * until onActivityCreated has built it, and nothing happens when deptLevel is not 1.
     */
    private void attachHomeFooter() {
        if (homeFooterView != null && deptLevel == 1) {
            personList.removeFooterView(homeFooterView);
            personList.addFooterView(homeFooterView);
        }

    }

    /**
     * Re-adds headerView after the team headers inserted just before this call. It is skipped when
     * pageSize is 3, where setHeaderViewVisible keeps the header hidden anyway.
     */
    private void moveHeaderViewToEnd() {
        if (headerView != null) {
            if (pageSize != 3) {
                personList.removeHeaderView(headerView);
                personList.addHeaderView(headerView);
            }
        }
    }

    /**
     * The button is hidden when fragmentType is requestCode6 or addGroupNewMember is 11. Otherwise
     * it is shown in choice mode, and outside choice mode it follows
     * AppConfig.actionButtonEnabled.
     */
    private void updateActionButton() {
        if (fragmentType != ListRequestCodes.requestCode6 && addGroupNewMember != 11) {
            if (choiceMode) {
                actionButton.setVisibility(View.VISIBLE);
            } else {
                if (AppConfig.actionButtonEnabled) {
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    actionButton.setVisibility(View.GONE);
                }
            }
        } else {
            actionButton.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the most recent loadTeams result; it is null until the first load completes.
     */
    public List<MultipleUnitsInfo> teamList;
    /**
     * Set to true once any load returns teams and never reset here. The empty-state branches read
     * it to hide the "no team and no person" text.
     */
    public boolean hasTeams = false;

    /**
     * Created in onCreateView before super runs, so it exists before any team-load callback uses
     * it.
     */
    private LinearLayout createTeamContainer() {
        LinearLayout teamLayout = new LinearLayout(activity);
        teamLayout.setOrientation(LinearLayout.VERTICAL);
        return teamLayout;
    }


    /**
     * 设置页脚
     */
    private void setHeaderViewVisible(boolean visible) {
        // On the join-team screen the header stays hidden whatever visible says.
        if (pageSize == 3) {
            headerView.setVisibility(View.GONE);
        } else {
            if (visible) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When a department or person was just saved (static flags on the build screens) and
     * pageIndex3 is 1, the page index is set again, which reloads teams. An empty or null list
     * shows the content container with the no-team text, but the text is hidden once teams exist.
     */
    @Override
    public void onDeptListLoaded(List<ContactsDepartmentInfo> list) {
        super.onDeptListLoaded(list);
        if (BuildNewDeptActivity.deptSaved || BuildPersonActivity.personSaved) {
            if (pageIndex3 == 1) {
                setPageIndex(pageIndex3);
            }
        }
        if ((list != null) && (list.size() > 0)) {
            setHeaderViewVisible(true);
        } else {
            // Clears the background and hides the generic empty view so only emptyText describes
            // the empty state.
            contentContainer.setBackground(null);
            contentContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            String noTeamTip = getString(R.string.no_team_and_notPerson);
            emptyText.setText(noTeamTip);
            if (hasTeams) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void refreshPersonList() {
        super.refreshPersonList();
    }


    /**
     * Resolves through the activity cached in onAttach, so it only works while the fragment is
     * attached.
     */
    @Override
    public String getStringSafe(int strId) {
        return activity.getString(strId);
    }

    /**
     * Wraps super.onCreate between the start and end tracing calls for this class.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(AllContactNewFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(AllContactNewFragment.class.getName());
    }

    /**
     * Builds the team container and the extra header and footer views before delegating; they stay
     * detached until onActivityCreated and later callbacks add them to personList.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(AllContactNewFragment.class.getName(),
                "com.elnoren.study.contacts.ui.AllContactNewFragment", container);
        teamContainer = createTeamContainer();
        // Empties contrastSelector so a newly created view starts with no entries in it.
        if (contrastSelector != null) {
            if (contrastSelector.size() > 0) {
                contrastSelector.clear();
            }
        }
        // Inflated with no parent because these views are later added to the list as a header or
        // footer.
        footerView2 = inflater.inflate(R.layout.item_deptfooter_view, null);
        footerView2.setVisibility(View.GONE);
        headerView = inflater.inflate(R.layout.item_deptfooter_2view, null);
        headerView.setVisibility(View.GONE);
        groupHeaderView = LayoutInflater.from(activity).inflate(R.layout.item_dept_group, null);
        groupLabel = (TextView) groupHeaderView.findViewById(R.id.tv_label);
        View view = super.onCreateView(inflater, container, savedInstanceState);
        NBSFragmentSession.fragmentOnCreateViewEnd(AllContactNewFragment.class.getName(),
                "com.elnoren.study.contacts.ui.AllContactNewFragment");
        return view;
    }

    /**
     * The inherited search footer launches AllPersonSearchActivity. The flags are written into the
     * fragment's own arguments bundle, or a new bundle when there are none, and selectedPersons is
     * saved to ContactSelectionHolder first. Both footerView2 and the right button reset
     * isInitialized before opening the build-department screen. Any other view falls through to
     * the superclass.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == footerView) {//搜索
            Intent searchIntent = new Intent(getActivity(), AllPersonSearchActivity.class);
            Bundle data = getArguments();
            if (data == null) {
                data = new Bundle();
            }
            ContactSelectionHolder.save(selectedPersons);
            data.putBoolean("showContacts", true);
            // Passes pageSize under this key, so the search screen receives the same page value.
            data.putInt("showJoinTeam", pageSize);
            searchIntent.putExtras(data);
            startActivityForResult(searchIntent, 1);
        } else if (view == footerView2) {
            isInitialized = false;
            openBuildDept();
        } else if (view.getId() == R.id.btnRight) {
            isInitialized = false;
            openBuildDept();
        } else {
            super.onClick(view);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The content container is always hidden, whatever is passed. When visible is true in choice
     * mode, hasMore3 hides the action button and otherwise the shared rule applies. Outside choice
     * mode the shared rule applies and the group-add icon is set as the button's right drawable.
     */
    @Override
    public void setContentVisible(boolean visible) {
        contentContainer.setVisibility(View.GONE);
        if (visible) {
            if (choiceMode) {// 选人的模式下

                if (hasMore3) {
                    actionButton.setVisibility(View.GONE);
                } else {
                    updateActionButton();
                }
            } else {
                updateActionButton();
                actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_add, 0);
            }
        }
    }

    /**
     * Every page change reloads the teams, with the same skip condition as onActivityCreated.
     * Unlike that callback, this one adds the container only when teams exist, then restores
     * header order and re-attaches the home footer.
     */
    @Override
    public void setPageIndex(int index) {
        super.setPageIndex(index);

        if (deptState != 1 || fromType != 1) {
            loadTeams(new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    if (teamContainer != null) {
                        personList.removeHeaderView(teamContainer);
                    }
                    if (teamList != null && teamList.size() > 0) {
                        personList.addHeaderView(teamContainer);
                    }
                    moveHeaderViewToEnd();
                    attachHomeFooter();
                }
            });
        }

    }

    /**
     * A displayMode of 0 attaches the team container, and any other mode detaches it. The
     * visibility check makes the change happen only on a switch, so repeated binds in the same
     * mode do not re-add it.
     */
    @Override
    public void bindPersonList(List<ContactPersonInfo> list) {
        super.bindPersonList(list);
        if (displayMode == 0) {
            if (teamContainer.getVisibility() == View.GONE) {
                teamContainer.setVisibility(View.VISIBLE);
                if (teamContainer != null) {
                    personList.removeHeaderView(teamContainer);
                }
                personList.addHeaderView(teamContainer);
            }
        } else {
            if (teamContainer.getVisibility() == View.VISIBLE) {
                teamContainer.setVisibility(View.GONE);
                personList.removeHeaderView(teamContainer);
            }
        }
    }

    /**
     * Reads every team record off the main thread, or returns an empty list when pageSize is 3 so
     * no team rows appear. The result is delivered through observe with this fragment as its
     * owner.
     */
    private void loadTeams(final ConfirmCallback callback) {
        BackgroundTask<List<MultipleUnitsInfo>> task = new BackgroundTask<List<MultipleUnitsInfo>>() {
            @Override
            public List<MultipleUnitsInfo> doInBackground() {
                if (pageSize == 3) {
                    return new ArrayList<>();
                } else {
                    return MultipleUnitsDao.getInstance(getContext()).getAll();
                }
            }
        };
        TaskExecutor.getInstance().submit(task).observe(this, new TaskCallback<List<MultipleUnitsInfo>>() {
            @Override
            public void onComplete(List<MultipleUnitsInfo> result) {
                teamList = result;
                // The container is cleared before the rows are added, so repeated loads replace
                // the rows instead of adding to them. For example, two loads that each return 2
                // teams leave 2 rows, not 4.
                teamContainer.removeAllViews();
                LinearLayout.LayoutParams teamLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (teamList != null && teamList.size() > 0) {
                    hasTeams = true;
                    for (int i = 0; i < teamList.size(); i++) {
                        DeptItemView deptItemView = createTeamItem((teamList.get(i)).getName(),
                                (teamList.get(i)).getFid());
                        teamContainer.addView(deptItemView, teamLayoutParams);
                    }
                }
                // Called only after the rows are in place, so callbacks see the new teamList and a
                // filled container. onError does nothing, so on failure the callback does not run
                // and the previous rows stay.
                if (callback != null) {
                    callback.onConfirm();
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Inflates a team row with indicators off and a user count of -1. The row label comes from the
     * DepartmentInfo name, and the click handler captures teamId.
     */
    private DeptItemView createTeamItem(String name, final String teamId) {
        DeptItemView departItem = (DeptItemView) LayoutInflater.from(getContext())
                .inflate(R.layout.item_contacts_dept_team, null);
        departItem.setIndicatorsVisible(false, false, false);
        departItem.setOnClickListener(view ->
                onTeamItemClick((DeptItemView) view, teamId));

        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
        departmentInfo.setUsercount(-1);
        departmentInfo.setName(name);
        departItem.setDepartmentInfo(departmentInfo);
        return departItem;
    }

    /**
     * Clicks within 500 ms of the previous one are ignored. The arguments are copied into a new
     * Bundle, so the removals below leave the fragment's own arguments unchanged. Both branches
     * open ContactPersonFragment with request code 1. A teamId of "-1" sends no topTitle or
     * fid_mu, while any other id passes the row's title and its id.
     */
    private void onTeamItemClick(DeptItemView itemView, String teamId) {
        if (ClickUtils.isFastClick(500L)) {
            return;
        }
        if (teamId.equals("-1")) {
            Bundle data = getArguments();
            Bundle extras;
            if (data == null) {
                extras = new Bundle();
            } else {
                extras = new Bundle(data);
            }
            extras.putBoolean("showDeptList", true);
            extras.putBoolean("showSearchHeader", true);
            extras.remove("dept");
            extras.remove(ListRequestCodes.extraFrom3);
            extras.remove("newTeamDept");
            ContactSelectionHolder.save(selectedPersons);
            ActivityLauncher.startFragmentForResult(this, ContactPersonFragment.class, extras, 1);
        } else {
            Bundle data = getArguments();
            Bundle extras;
            if (data == null) {
                extras = new Bundle();
            } else {
                extras = new Bundle(data);
            }
            extras.putBoolean("showDeptList", true);
            extras.putBoolean("showSearchHeader", true);
            extras.remove("dept");
            extras.remove(ListRequestCodes.extraFrom3);
            extras.remove("newTeamDept");
            extras.putString("topTitle", itemView.titleView.getText().toString());
            extras.putString("fid_mu", teamId);
            ContactSelectionHolder.save(selectedPersons);
            ActivityLauncher.startFragmentForResult(this, ContactPersonFragment.class, extras, 1);
        }
    }

    /**
     * Works like onDeptListLoaded for the empty case. When departments exist it also hides
     * emptyText, which onDeptListLoaded leaves as it was.
     */
    @Override
    public void showDepts(List<ContactsDepartmentInfo> list) {
        super.showDepts(list);
        if ((list != null) && (list.size() > 0)) {
            setHeaderViewVisible(true);
            emptyText.setVisibility(View.GONE);
        } else {
            contentContainer.setBackground(null);
            contentContainer.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            headerView.setVisibility(View.GONE);
            if (hasTeams) {
                emptyText.setVisibility(View.GONE);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            String noTeamTip = getString(R.string.no_team_and_notPerson);
            emptyText.setText(noTeamTip);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, AllContactNewFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The static flag is used once: the first resume that sees it forces a root reload and clears
     * it, and later resumes skip the reload.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(AllContactNewFragment.class.getName(),
                "com.elnoren.study.contacts.ui.AllContactNewFragment");
        super.onResume();
        if (needRefresh) {
            updateRootListView(true);
            needRefresh = false;
        }
        NBSFragmentSession.fragmentSessionResumeEnd(AllContactNewFragment.class.getName(),
                "com.elnoren.study.contacts.ui.AllContactNewFragment");
    }

    /**
     * This override only shows the loading view; it is hidden again in the loadContactData
     * callback set up in onActivityCreated.
     */
    @Override
    public void updateRootListView(boolean force) {
        loadingView.setVisibility(View.VISIBLE);
        super.updateRootListView(force);
    }

    /**
     * All three home rows are always created and stored in the fields, but they are added only
     * when needAttenion is false. The label appears when showSelfItem or showTagCount is 1. For
     * example, with showSelfItem 1, showTagCount 0 and constructGroup 1 the order is label,
     * attentionItem, chat-group label, myGroupChatItem.
     */
    private LinearLayout createHeaderView(LayoutInflater inflater, boolean needAttenion) {
        LinearLayout headerView = new LinearLayout(activity);
        headerView.setOrientation(LinearLayout.VERTICAL);
        myGroupChatItem = createHomeItem(getStringSafe(R.string.pcenter_notes_group_addmember_MyGrouChatme));
        attentionItem = createHomeItem(getStringSafe(R.string.pcenter_message_my_attention));
        myAttentionItem = createHomeItem(getStringSafe(R.string.pcenter_message_attention_my));
        View footerView = inflater.inflate(R.layout.item_dept_group, null);
        TextView label = (TextView) footerView.findViewById(R.id.tv_label);
        LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!needAttenion) {
            label.setText(getStringSafe(R.string.contacts_home_attention));
            if (showSelfItem == 1 || showTagCount == 1) {//判断是否和关注相关
                headerView.addView(footerView, itemParams);
            }
            if (showSelfItem == 1) {
                headerView.addView(attentionItem, itemParams);
            }
            if (showTagCount == 1) {
                headerView.addView(myAttentionItem, itemParams);
            }
            View chatgroupLabel = LayoutInflater.from(activity).inflate(R.layout.item_dept_chat_group, null);
            LinearLayout.LayoutParams itemParams2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The 20dp bottom margin applies only to myGroupChatItem; the chat-group label above
            // it uses itemParams with no margin.
            itemParams2.setMargins(0, 0, 0, DensityUtil.dp2px(activity, 20.0F));
            if (constructGroup == 1) {
                headerView.addView(chatgroupLabel, itemParams);
                headerView.addView(myGroupChatItem, itemParams2);
            }
        }
        return headerView;
    }

    /**
     * Builds a home row with indicators off and a user count of -1. Its click handler sends the
     * row itself to onHomeItemClick, which relies on that reference.
     */
    private DeptItemHomeView createHomeItem(String name) {
        DeptItemHomeView departItem = (DeptItemHomeView) LayoutInflater.from(getContext())
                .inflate(R.layout.item_contacts_new_allmode, null);
        departItem.setIndicatorsVisible(false, false, false);
        departItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                onHomeItemClick((DeptItemHomeView) v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
        departmentInfo.setUsercount(-1);
        departmentInfo.setName(name);
        departItem.setDepartmentInfo(departmentInfo);
        return departItem;
    }

    /**
     * Unlike onTeamItemClick, this writes straight into the fragment's arguments bundle. Keys set
     * for one row therefore stay for later launches; for example, forbidSwripe set by an
     * attentionItem click is still present when myAttentionItem is opened afterwards. Each row
     * reports its own event after launching.
     */
    private void onHomeItemClick(DeptItemHomeView itemView) {
        if (ClickUtils.isFastClick(500L)) {
            return;
        }
        Bundle data = getArguments();
        if (data == null) {
            data = new Bundle();
        }
        if (itemView == myGroupChatItem) {
            openChatGroupPicker();
        } else if (itemView == attentionItem) {
            data.putInt("isfollower", 1);
            data.putBoolean("forbidSwripe", true);
            if (choosePerson == 1) {//判断是否是选人
                data.putBoolean("choiceModel", true);
            } else {
                data.putBoolean("choiceModel", false);
            }
            // Only the attentionItem branch removes extraFrom3; the myAttentionItem branch keeps
            // whatever value the arguments carry.
            data.remove(ListRequestCodes.extraFrom3);
            ActivityLauncher.startFragmentForResult(this, MyAttentionMemberFragment2.class, data, 1);
            EventReporter.reportEvent2036();
        } else if (itemView == myAttentionItem) {
            data.putInt("isfollower", 0);
            if (choosePerson == 1) {//判断是否是选人
                data.putBoolean("choiceModel", true);
            } else {
                data.putBoolean("choiceModel", false);
            }
            ActivityLauncher.startFragmentForResult(this, AttentionMemberFragment.class, data, 1);
            EventReporter.reportEvent2038();
        }
    }

    /**
     * Converts each group in selPersonInfo.list_chat_group into a ConversationInfo of type 2 and
     * passes them as the preselected items. The Intent is only used to build the extras: its
     * bundle, not the Intent, goes to startSelector with REQUEST_CHOOSE_PERSON.
     */
    private void openChatGroupPicker() {
        Intent intent = new Intent();
        List<ConversationInfo> conversationInfoList = new ArrayList<>();
        for (AttChatGroup attChatGroup : selPersonInfo.list_chat_group) {
            ConversationInfo conversationInfo = new ConversationInfo();
            conversationInfo.setId(attChatGroup.getGroupId());
            conversationInfo.setTitle(attChatGroup.getGroupName());
            conversationInfo.setType(2);
            conversationInfoList.add(conversationInfo);
        }
        if (chooseChatGroup == 1) {//选择群聊
            intent.putExtra("choiceModel", true);
        } else {
            intent.putExtra("choiceModel", false);
        }
        if (choosePerson == 1) {//判断是否是选人
            intent.putExtra("choosePersonisShow", true);
        } else {
            intent.putExtra("choosePersonisShow", false);
        }
        // Only requestCode62 limits the selector to choosing persons; any other fragmentType
        // passes false.
        if (fragmentType == ListRequestCodes.requestCode62) {
            intent.putExtra("onlyChoicePerson", true);
        } else {
            intent.putExtra("onlyChoicePerson", false);
        }
        intent.putExtra("showSelectAll", true);
        intent.putExtra("selectedItems", ((ArrayList) conversationInfoList));
        intent.putParcelableArrayListExtra("selectedPersonItems", selPersonInfo.getPersonList(0));
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode28);
        ServiceHub.getContactsHelper().startSelector(activity, this, intent.getExtras(), REQUEST_CHOOSE_PERSON);
    }


    /**
     * Caches the host activity for getStringSafe and view creation. onAttach runs before
     * onCreateView, so it is set before those uses.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(AllContactNewFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(AllContactNewFragment.class.getName(),
                "com.elnoren.study.contacts.ui.AllContactNewFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(AllContactNewFragment.class.getName(),
                "com.elnoren.study.contacts.ui.AllContactNewFragment");
    }

    /**
     * Reacts only to a successful chat-group selection with data. It marks the data with
     * requestSign 1, sets it as the activity's result, turns off the transition animation and
     * finishes the activity. Other requests are handled only by the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHOOSE_PERSON && resultCode == Activity.RESULT_OK && data != null) {
            data.putExtra("requestSign", 1);
            activity.setResult(Activity.RESULT_OK, data);
            activity.overridePendingTransition(0, 0);
            activity.finish();
        }
    }

}
