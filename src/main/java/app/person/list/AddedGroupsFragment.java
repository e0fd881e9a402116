/*
 * Shows the groups a given user has joined as a paged list, with that user's account passed in the
 * fragment arguments. Loading starts in onViewCreated, and each loadData call fetches the page
 * held in page. onGroupsLoaded appends the results to the groups list, which GroupAdapter shares
 * by reference, and then either advances page or ends the list. Join and remove callbacks edit
 * that same list, and row clicks are routed through actionListener to open, apply to or join a
 * group.
 */
package app.person.list;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.ListData;

import errors.ErrorMessages;
import app.util2.ToastUtils2;
import app.group.listing.GroupUtils;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class AddedGroupsFragment extends PersonListBaseFragment {

    /**
     * Next page to request, starting at 1; onGroupsLoaded overwrites it with the server's page and
     * increments it while more pages remain.
     */
    public int page = 1;
    public int pageCount = 0;
    /**
     * Account whose groups are listed, taken from the arguments; it can differ from the signed-in
     * account.
     */
    public Account account;
    /**
     * Backing list handed to GroupAdapter, so every change here must be followed by
     * notifyDataSetChanged on the wrapper.
     */
    public List<Group> groups = new ArrayList<>();

    @Override
    public void initAdapter() {
        GroupAdapter groupAdapter = new GroupAdapter(activity, groups);
        groupAdapter.setListener(actionListener);
        // The wrapper lets header and footer views sit around the group rows and forwards the
        // inner adapter's change notifications.
        adapter = new HeaderWrapperAdapter(groupAdapter);
    }

    @Override
    public void loadData() {
        viewModel.loadGroups(account.getPuid(), page)
                .observe(this, res -> {
                    if (res.isLoading()) {
                        // The full-screen loading view is shown only for the first page; later
                        // pages rely on the list footer.
                        if (page == 1) {
                            // 显示加载中页面
                            loadingView.setBackgroundColor(Color.WHITE);
                            loadingView.setVisibility(View.VISIBLE);
                        }
                    } else if (res.isSuccess()) {
                        // 成功
                        onGroupsLoaded(res.data);
                    } else if (res.isError()) {
                        // An error hides the loader and stops the footer, then toasts the user
                        // message or a fixed fallback text.
                        loadingView.setVisibility(View.GONE);
                        listFooter.finishLoading();
                        String errorMsg = ErrorMessages.toUserMessage(res.error);
                        if (StringUtils3.isEmpty(errorMsg)) {
                            errorMsg = "小组数据加载失败了";
                        }
                        ToastUtils2.show(activity, errorMsg);
                    }
                });
    }

    /**
     * 小组数据加载完成
     */
    private void onGroupsLoaded(ResponseResult<ListData<Group>> result) {
        loadingView.setVisibility(View.GONE);
        // A result code of 1 counts as success; any other code is shown as an error toast, and the
        // groups already loaded are kept.
        if (result.getResult() == 1) {
            ListData<Group> data = result.getData();
            if (data == null) {
                return;
            }
            List<Group> newGroups = data.getList();
            if (!(newGroups == null || newGroups.isEmpty())) {
                groups.addAll(data.getList());
                adapter.notifyDataSetChanged();
            }
            // Paging comes from the response: page 1 of 3 makes page >= pageCount false, so page
            // becomes 2 for the next load, while page 3 of 3 ends the list.
            page = data.getPage();
            pageCount = data.getPageCount();
            if (page >= pageCount) {
                // An empty list on the last page disables further loading and shows the empty tip;
                // otherwise an end-of-list footer is shown.
                if (groups.isEmpty()) {
                    // 没有数据
                    listFooter.setLoadEnable(false);
                    Account currentAccount = AccountManager.getInstance().getCurrentAccount();
                    // The empty tip differs for the user's own profile and for someone else's,
                    // which gets a pronoun from getPronoun.
                    if (StringUtils3.isEqual(currentAccount.getPuid(), account.getPuid())) {
                        emptyTipView.setText(R.string.my_added_group_no);
                    } else {
                        emptyTipView.setText(String.format(
                                getString(R.string.ta_added_group_no), getPronoun()));
                    }
                    emptyTipView.setVisibility(View.VISIBLE);
                } else {
                    listFooter.showEnd(getString(R.string.list_end));
                }
            } else {
                listFooter.finishLoading();
                page++;
            }
        } else {
            listFooter.finishLoading();
            String errorMsg = result.getErrorMsg();
            if (StringUtils3.isEmpty(errorMsg)) {
                errorMsg = "小组数据加载失败了";
            }
            ToastUtils2.show(activity, errorMsg);
        }
    }

    /**
     * Returns the default "ta" unless sex is 0 or 1, each of which picks its own string.
     */
    private String getPronoun() {
        String hint = "ta";
        if (account.getSex() == 0) {
            hint = "她";
        }
        if (account.getSex() == 1) {
            hint = "他";
        }
        return hint;
    }

    /**
     * Marks a joined group; if the passed object is not found in the list by equals, the entry
     * with the same id is updated instead.
     */
    @Override
    public void onGroupJoined(Group group) {
        if (groups.contains(group)) {
            group.setStatus_join(1);
        } else {
            for (Group cur : groups) {
                if (group.getId().equals(cur.getId())) {
                    cur.setStatus_join(1);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the same lookup as onGroupJoined; breaking right after the removal keeps the for-each
     * loop from running on over the modified list.
     */
    @Override
    public void onGroupRemoved(Group group) {
        if (groups.contains(group)) {
            groups.remove(group);
        } else {
            for (Group cur : groups) {
                if (group.getId().equals(cur.getId())) {
                    groups.remove(cur);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without arguments no account is set and loading never starts.
        Bundle bundle = getArguments();
        if (bundle != null) {
            account = bundle.getParcelable("userInfo");
            String title = bundle.getString("title");
            titleView.setText(title);
            startLoading();
        }
    }

    public GroupAdapter.GroupActionListener actionListener = new GroupAdapter.GroupActionListener() {
        @Override
        public void onGroupClick(Group group) {
            // Returns early when isFastClick(1000) is true.
            if (CommonUtils.isFastClick(1000)) return;
            // The apply dialog opens only when status_join is not 1 and isCheck is 1; every other
            // case opens the group topics.
            if (group.getStatus_join() != 1
                    && group.getIsCheck() == 1) {
                showApplyDialog(group);
            } else {
                GroupUtils.openGroupTopics(getActivity(), group);
            }
        }

        @Override
        public void onJoinClick(Group group) {
            joinGroup(group);
        }

        @Override
        public void onGroupMenuClick(Group group) {
            quitGroup(group);
        }

    };
}
