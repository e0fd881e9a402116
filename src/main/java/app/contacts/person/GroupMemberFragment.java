package app.contacts.person;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.contacts.selection.ContactSelectionHolder;
import app.list.BaseActionFragment;
import app.net.ApiClient;
import app.net.Resource2;
import app.window.controller.ServiceHub;
import group.circle.api.GroupTopicApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 小组成员列表: 打开小组查看成员, 选择模式下可勾选成员; 在搜索页中按关键字过滤成员.
 */
@NBSInstrumented
public class GroupMemberFragment extends BaseActionFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    public static final int PAGE_SIZE = 20;
    public static final int REQUEST_PERSON_DETAIL = 66;

    public View titleBar;
    public Button btnLeft;
    public Button btnRight;
    public TextView tvTitle;
    public ListView listView;
    public TextView emptyTipView;
    public View waitView;

    public ContactListAdapter adapter;
    public List<Parcelable> shownItems = Collections.synchronizedList(new ArrayList<Parcelable>());
    public List<ContactPersonInfo> members = new ArrayList<>(); // 已加载的全部成员

    public String groupId;
    public Group group;
    public String groupTitle;
    public String contrastFrom; // 从哪里开启的选人
    public String keyword2;

    /*多选*/
    public boolean choiceModel = false; // 选择模式(多选)
    public ArrayList<ContactPersonInfo> selectedItems = new ArrayList<>(); // 选中的人
    public ArrayList<Group> selectedGroupItems = new ArrayList<>(); // 选中的小组

    public int pageNum = 1;
    public String lastId = "";
    public String lastJoinTime = "";
    public boolean hasMore = true;
    public boolean loading = false;

    public NBSTraceUnit traceUnit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("groupId");
            group = args.getParcelable("group");
            groupTitle = args.getString("groupTitle");
            contrastFrom = args.getString("contrastFrom", "");
            choiceModel = args.getBoolean("choiceModel", false);
            ArrayList<ContactPersonInfo> persons = args.getParcelableArrayList("selectedItems");
            ArrayList<Group> groups = args.getParcelableArrayList("selectedGroupItems");
            if (persons != null) {
                selectedItems = persons;
            }
            if (groups != null) {
                selectedGroupItems = groups;
            }
        }
        // A passed group gives the id and title when the caller did not set them.
        if (group != null) {
            if (TextUtils.isEmpty(groupId)) {
                groupId = group.getId();
            }
            if (TextUtils.isEmpty(groupTitle)) {
                groupTitle = group.getName();
            }
        }

        adapter = new ContactListAdapter(activity, shownItems);
        if (choiceModel) {//多选
            // A "contrast" caller gets rows without checkboxes, as in SearchPersonFragment.
            adapter.setCheckable(!"contrast".equals(contrastFrom));
            adapter.setSelectedPersons(selectedItems);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(GroupMemberFragment.class.getName(), "app.contacts.person.GroupMemberFragment", container);
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_group_member_choose, container, false);
        bindViews(rootView);
        NBSFragmentSession.fragmentOnCreateViewEnd(GroupMemberFragment.class.getName(), "app.contacts.person.GroupMemberFragment");
        return rootView;
    }

    private void bindViews(View rootView) {
        titleBar = rootView.findViewById(R.id.viewTitleBar);
        btnLeft = (Button) rootView.findViewById(R.id.btnLeft);
        btnRight = (Button) rootView.findViewById(R.id.btnRight);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        listView = (ListView) rootView.findViewById(R.id.listView);
        emptyTipView = (TextView) rootView.findViewById(R.id.tvNoDataTip);
        waitView = rootView.findViewById(R.id.pbWait);

        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        tvTitle.setText(TextUtils.isEmpty(groupTitle) ? getString(R.string.group_member_title) : groupTitle);
        if (choiceModel) {
            btnRight.setVisibility(View.VISIBLE);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The next page loads when the last row comes into view, unless a keyword filters
                // the list.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && TextUtils.isEmpty(keyword2)) {
                    loadNextPage();
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inside the search page the search bar replaces the title bar.
        if (hasListener) {
            titleBar.setVisibility(View.GONE);
        }
        updateSelectedCount();
        loadNextPage();
    }

    /**
     * 加载下一页成员
     */
    private void loadNextPage() {
        if (loading || !hasMore || TextUtils.isEmpty(groupId)) {
            return;
        }
        loading = true;
        if (shownItems.isEmpty()) {
            waitView.setVisibility(View.VISIBLE);
        }
        String bbsid = group != null ? group.getBbsid() : "";
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        final int page = pageNum;
        ApiClient.getInstance().setBaseUrl(GroupTopicApi.groupBaseUrl).create(GroupTopicApi.class)
                .getCircleMembers(bbsid, groupId, puid, lastJoinTime, lastId, page, PAGE_SIZE)
                .observe(this, new Observer<Resource2<TData<MemberData<GroupMember>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<MemberData<GroupMember>>> resource) {
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        loading = false;
                        waitView.setVisibility(View.GONE);
                        TData<MemberData<GroupMember>> result = resource.getData();
                        if (!resource.isSuccess() || result == null || result.getResult() != 1 || result.getData() == null) {
                            hasMore = false;
                            showEmptyTip();
                            return;
                        }
                        MemberData<GroupMember> data = result.getData();
                        List<GroupMember> list = data.getList();
                        if (list != null) {
                            for (GroupMember member : list) {
                                members.add(toPerson(member));
                            }
                        }
                        // The server pages by the last member's join time and id.
                        lastId = data.getLastId();
                        lastJoinTime = data.getLastJoinTime();
                        pageNum = page + 1;
                        hasMore = list != null && list.size() >= PAGE_SIZE;
                        showMembers();
                    }
                });
    }

    /**
     * 小组成员转为联系人, 以便沿用联系人列表和选人结果
     */
    private ContactPersonInfo toPerson(GroupMember member) {
        ContactPersonInfo person = new ContactPersonInfo();
        // The circle service names its members by the account puid, returned as uid.
        person.setUid(member.getUid());
        person.setPuid(member.getUid());
        person.setName(TextUtils.isEmpty(member.getName()) ? member.getNick() : member.getName());
        person.setPic(member.getPic());
        return person;
    }

    /**
     * 按关键字显示成员, 关键字为空时显示全部
     */
    private void showMembers() {
        shownItems.clear();
        for (ContactPersonInfo person : members) {
            if (TextUtils.isEmpty(keyword2) || (person.getName() != null && person.getName().contains(keyword2))) {
                shownItems.add(person);
            }
        }
        adapter.setSearchKeyword(keyword2);
        adapter.notifyDataSetChanged();
        showEmptyTip();
    }

    private void showEmptyTip() {
        if (shownItems.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
            emptyTipView.setText(R.string.common_no_search_result);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void filterSuggestions(String keyword) {
        super.filterSuggestions(keyword);
        keyword2 = keyword;
        showMembers();
    }

    @Override
    public void showSearchHistory() {
        keyword2 = null;
        showMembers();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        Object item = parent.getItemAtPosition(position);
        if (item instanceof ContactPersonInfo) {
            ContactPersonInfo person = (ContactPersonInfo) item;
            if (choiceModel) {//多选
                toggleSelection(person);
            } else {
                ServiceHub.getActivityLauncher().showPersonDetail(getActivity(), this, person.getUid(), person.getPuid(), REQUEST_PERSON_DETAIL);
            }
            refreshSearch();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * 勾选或取消勾选一个成员, 按uid匹配, 与列表的勾选状态一致
     */
    private void toggleSelection(ContactPersonInfo person) {
        for (int i = 0; i < selectedItems.size(); i++) {
            if (TextUtils.equals(selectedItems.get(i).getUid(), person.getUid())) {
                selectedItems.remove(i);
                adapter.notifyDataSetChanged();
                updateSelectedCount();
                return;
            }
        }
        selectedItems.add(person);
        adapter.notifyDataSetChanged();
        updateSelectedCount();
    }

    private void updateSelectedCount() {
        if (btnRight != null) {
            btnRight.setText(getString(R.string.group_member_confirm, selectedItems.size()));
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == btnLeft) {
            getActivity().onBackPressed();
        } else if (v == btnRight) {
            finishWithSelection();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 返回选中的人和小组; 选中的人也放入ContactSelectionHolder, 供读取它的页面使用
     */
    private void finishWithSelection() {
        ContactSelectionHolder.setSelected(selectedItems);
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectedItems", selectedItems);
        data.putParcelableArrayListExtra("selectedGroupItems", selectedGroupItems);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(GroupMemberFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(GroupMemberFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(GroupMemberFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(GroupMemberFragment.class.getName(), "app.contacts.person.GroupMemberFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(GroupMemberFragment.class.getName(), "app.contacts.person.GroupMemberFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(GroupMemberFragment.class.getName(), "app.contacts.person.GroupMemberFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(GroupMemberFragment.class.getName(), "app.contacts.person.GroupMemberFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, GroupMemberFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
