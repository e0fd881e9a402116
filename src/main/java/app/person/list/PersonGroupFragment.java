/*
 * Lists the groups an account manages, page by page, using the list, footer and join/quit handling
 * of PersonListBaseFragment. onViewCreated reads the account and title from the arguments and
 * starts loading. Each loadData call fetches the current page through the view model, and
 * handleResult appends the results, then advances the page or ends the list. The join and quit
 * hooks from the base class update the shared groups list in place and redraw the adapter.
 */
package app.person.list;

import android.arch.lifecycle.Observer;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.ListData;

import app.group.listing.GroupUtils;
import errors.ErrorMessages;
import app.net.Resource2;
import app.util2.ToastUtils2;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

public class PersonGroupFragment extends PersonListBaseFragment {
    private Account account;
    /**
     * Next page to request; starts at 1 and is overwritten from each server response.
     */
    private int page = 1;
    private int pageCount = 0;
    private List<Group> groups = new ArrayList<>();

    private PersonGroupAdapter.ItemListener itemListener = new PersonGroupAdapter.ItemListener() {
        @Override
        public void onItemClick(Group group) {
            // Taps are dropped while CommonUtils.isFastClick(1000L) returns true.
            if (CommonUtils.isFastClick(1000L)) {
                return;
            }
            // A group the user has not joined and that requires approval opens the apply dialog;
            // anything else opens the group's topics.
            if (group.getStatus_join() != 1 && group.getIsCheck() == 1) {
                showApplyDialog(group);
            } else {
                GroupUtils.openGroupTopics(getActivity(), group);
            }
        }

        @Override
        public void onJoin(Group group) {
            joinGroup(group);
        }

        @Override
        public void onQuit(Group group) {
            quitGroup(group);
        }
    };

    private String getPronoun() {
        // Maps the account's sex code (0, 1 or any other value) to one of three pronouns for the
        // empty-list message.
        if (account.getSex() == 0) {
            return "她";
        }else if (account.getSex() == 1) {
            return "他";
        } else {
            return "ta";
        }
    }

    @Override
    public void initAdapter() {
        PersonGroupAdapter personGroupAdapter = new PersonGroupAdapter(activity, groups);
        personGroupAdapter.setItemListener(itemListener);
        // The group adapter is wrapped so the base class can attach the list footer to it.
        adapter = new HeaderWrapperAdapter(personGroupAdapter);
    }

    @Override
    public void loadData() {
        viewModel.loadManagedGroups(account.getPuid(), page)
                .observe(this, new Observer<Resource2<ResponseResult<ListData<Group>>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<ResponseResult<ListData<Group>>> resource) {
                        if (resource.isLoading()) {
                            // Only the first page gets the opaque white loading overlay; later
                            // pages show no overlay while loading.
                            if (page == 1) {
                                loadingView.setBackgroundColor(Color.WHITE);
                                loadingView.setVisibility(View.VISIBLE);
                            }
                        } else if (resource.isSuccess()) {
                            handleResult(resource.data);
                        } else if (resource.isError()) {
                            loadingView.setVisibility(View.GONE);
                            listFooter.finishLoading();
                            String errorMsg = ErrorMessages.toUserMessage(resource.error);
                            if (StringUtils3.isEmpty(errorMsg)) {
                                errorMsg = "小组数据加载失败了";
                            }
                            ToastUtils2.showToast(activity, errorMsg);
                        }

                    }
                });
    }

    @Override
    public void onGroupJoined(Group group) {
        // If this exact object is not in the list (by equals), the first entry with the same id is
        // marked as joined instead.
        if (!groups.contains(group)) {
            for (Group g : groups) {
                if (group.getId().equals(g.getId())) {
                    g.setStatus_join(1);
                    break;
                }
            }
        } else {
            group.setStatus_join(1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onGroupRemoved(Group group) {
        if (!groups.contains(group)) {
            for (Group g : groups) {
                if (group.getId().equals(g.getId())) {
                    // The loop must break right after the removal, because continuing a for-each
                    // loop over a modified list throws ConcurrentModificationException.
                    groups.remove(g);
                    break;
                }
            }
        } else {
            groups.remove(group);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            account = args.getParcelable("userInfo");
            String title = args.getString("title");
            titleView.setText(title);

            startLoading();
        }
    }

    private void handleResult(com.elnoren.mobile.main.branch.model.ResponseResult result) {
        loadingView.setVisibility(View.GONE);
        // A result code of 1 means success; any other code shows the server's error text or a
        // default message.
        if (result.getResult() == 1) {
            ListData<Group> listData = (ListData<Group>) result.getData();
            if (listData != null) {
                List<Group> gs = listData.getList();
                if (gs != null && !gs.isEmpty()) {
                    groups.addAll(gs);
                    adapter.notifyDataSetChanged();
                }
                // Page state comes from the server. For example, page 1 of 3 is below pageCount,
                // so page becomes 2 for the next load; at page 3 of 3 the list ends.
                page = listData.getPage();
                pageCount = listData.getPageCount();
                if (page >= pageCount) {
                    // A final page with nothing loaded at all disables paging and shows the empty
                    // tip, worded for the current user or, through getPronoun, for someone else.
                    if (groups.isEmpty()) {
                        listFooter.setLoadEnable(false);
                        if (StringUtils3.isEqual(AccountManager.getInstance().getCurrentAccount().getPuid(), account.getPuid())) {
                            emptyTipView.setText(R.string.my_managed_group_no);
                        }else {
                            emptyTipView.setText(String.format(getString(R.string.ta_managed_group_no), getPronoun()));
                        }
                        emptyTipView.setVisibility(View.VISIBLE);
                    } else {
                        listFooter.showEnd(getString(R.string.list_end));
                    }
                } else {
                    listFooter.finishLoading();
                    page++;
                }
            }
        } else {
            listFooter.finishLoading();
            String errorMsg = result.getErrorMsg();
            if (StringUtils3.isEmpty(errorMsg)) {
                errorMsg = "小组数据加载失败了";
            }
            ToastUtils2.showToast(activity, errorMsg);
        }
    }
}
