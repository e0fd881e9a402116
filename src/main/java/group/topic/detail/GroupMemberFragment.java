package group.topic.detail;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupMember;
import com.elnoren.mobile.group.module.MemberData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiUrls;
import app.base.BaseFragment;
import app.group.topic.GroupApi;
import app.net.Resource2;
import app.net.http.HttpHelper;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

/**
 * Members of a group, page by page. Arguments: "groupInfo" (the group), "intent_from" and
 * "searchContent" (only members whose name holds it are listed). A manager who may remove members
 * removes one with a long press; the removed members are kept for the caller in deletedMembers
 * (and adminChangedMembers for changed managers).
 */
public class GroupMemberFragment extends BaseFragment {

    public static final int PAGE_SIZE = 50;

    public Activity activity;
    public Group group;
    public int intentFrom;
    public String searchContent;
    public TextView titleView;
    public ListView listView;
    public View loadingView;
    public ArrayAdapter<String> adapter;
    public final List<GroupMember> members = new ArrayList<>();
    public final List<String> names = new ArrayList<>();
    public ArrayList<GroupMember> deletedMembers = new ArrayList<>();
    public ArrayList<GroupMember> adminChangedMembers = new ArrayList<>();
    public String lastJoinTime = "";
    public String lastId = "";
    public int page = 1;
    public boolean loading;
    public boolean hasMore = true;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static GroupMemberFragment newInstance(Bundle args) {
        GroupMemberFragment fragment = new GroupMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_members, container, false);
        titleView = view.findViewById(R.id.tvGroupMembersTitle);
        listView = view.findViewById(R.id.lvGroupMembers);
        loadingView = view.findViewById(R.id.pbGroupMembers);
        adapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(android.widget.AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(android.widget.AbsListView view, int first, int visible, int total) {
                if (total > 0 && first + visible >= total) {
                    loadMembers();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onMemberClick(members.get(position));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                return confirmDelete(members.get(position));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        readArguments(args);
        updateTitle();
        loadMembers();
    }

    public void readArguments(Bundle args) {
        group = args.getParcelable("groupInfo");
        intentFrom = args.getInt("intent_from");
        searchContent = args.getString("searchContent");
    }

    public void updateTitle() {
        titleView.setText(getString(R.string.group_members_title, group == null ? 0 : group.getMem_count()));
    }

    /**
     * A tap on a member; the plain list does nothing with it.
     */
    public void onMemberClick(GroupMember member) {
    }

    public void loadMembers() {
        if (loading || !hasMore || group == null) {
            return;
        }
        loading = true;
        loadingView.setVisibility(View.VISIBLE);
        GroupApi.getInstance().loadMemberPage(group.getId(), group.getBbsid(), lastJoinTime, lastId, page, PAGE_SIZE)
                .observe(this, new Observer<Resource2<TData<MemberData<GroupMember>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<MemberData<GroupMember>>> resource) {
                        if (resource == null || resource.isLoading()) {
                            return;
                        }
                        loading = false;
                        loadingView.setVisibility(View.GONE);
                        TData<MemberData<GroupMember>> data = resource.data;
                        if (!resource.isSuccess() || data == null || data.getResult() != 1 || data.getData() == null) {
                            hasMore = false;
                            return;
                        }
                        MemberData<GroupMember> memberData = data.getData();
                        List<GroupMember> list = memberData.getList();
                        if (list == null || list.isEmpty()) {
                            hasMore = false;
                        } else {
                            for (GroupMember member : list) {
                                if (StringUtils3.isEmpty(searchContent)
                                        || (member.getName() != null && member.getName().contains(searchContent))) {
                                    members.add(member);
                                    names.add(member.getName());
                                }
                            }
                            page++;
                            lastJoinTime = memberData.getLastJoinTime();
                            lastId = memberData.getLastId();
                        }
                        adapter.notifyDataSetChanged();
                        if (names.isEmpty() && hasMore) {
                            loadMembers();
                        }
                    }
                });
    }

    /**
     * Only a manager allowed to remove members may remove someone other than himself.
     */
    private boolean confirmDelete(final GroupMember member) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        if (group == null || group.getGroupAuth() == null || group.getGroupAuth().getDelMem() != 1
                || StringUtils3.isEqual(puid, member.getPuid())) {
            return false;
        }
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getString(R.string.group_members_delete, member.getName()));
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.group_members_delete_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                deleteMember(member);
            }
        });
        dialog.show();
        return true;
    }

    private void deleteMember(final GroupMember member) {
        final String url = ApiUrls.getDeleteMemberUrl(group.getId(),
                AccountManager.getInstance().getCurrentAccount().getUid(), member.getUid());
        loadingView.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String message = null;
                boolean success = false;
                try {
                    JSONObject object = new JSONObject(HttpHelper.getText(url));
                    success = object.optInt("result") == 1;
                    message = object.optString("errorMsg");
                } catch (Exception e) {
                    message = e.getMessage();
                }
                final boolean deleted = success;
                final String error = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (deleted) {
                            int index = members.indexOf(member);
                            if (index >= 0) {
                                members.remove(index);
                                names.remove(index);
                            }
                            deletedMembers.add(member);
                            group.setMem_count(Math.max(0, group.getMem_count() - 1));
                            updateTitle();
                            adapter.notifyDataSetChanged();
                        } else if (!StringUtils3.isEmpty(error)) {
                            ToastUtils2.show(activity, error);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Called by the host's back; the list keeps nothing open.
     */
    public boolean onBackPressed() {
        return true;
    }
}
