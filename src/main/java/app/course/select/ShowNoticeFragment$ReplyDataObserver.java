package app.course.select;

import android.arch.lifecycle.Observer;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.TopicReply;
import com.gartetor.to.TDataList;

import app.datalist.ListRequestCodes;
import app.net.Resource2;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.List;

public class ShowNoticeFragment$ReplyDataObserver implements Observer<Resource2<TDataList<TopicReply>>> {

    public final ShowNoticeFragment fragment;

    public ShowNoticeFragment$ReplyDataObserver(ShowNoticeFragment showNoticeFragment) {
        this.fragment = showNoticeFragment;
    }

    @Override
    public void onChanged(@Nullable Resource2<TDataList<TopicReply>> resource2) {
        // A null resource throws here; the observer expects a non-null resource on every change.
        if (resource2.isSuccess()) {
            ShowNoticeFragment.getPullView(this.fragment).loadComplete();
            TDataList tDataList = resource2.data;
            if (tDataList == null) {
                return;
            }

            // Result code 1 is the only success value; any other result shows the server message
            // or a default toast.
            if (tDataList.getData() != null && tDataList.getResult() == 1) {
                ShowNoticeFragment.setLastValue(this.fragment, tDataList.getData().getLastValue());
                ShowNoticeFragment.setLastPage(this.fragment, tDataList.getData().getLastPage());
                ShowNoticeFragment.setAllCount(this.fragment, tDataList.getData().getAllCount());
                if (ShowNoticeFragment.getReplyMode(this.fragment) == ListRequestCodes.requestCode29 && ShowNoticeFragment.isReplyVisible(this.fragment)) {
                    if (ShowNoticeFragment.getTotalCount(this.fragment) == 0) {
                        this.fragment.noticeAdapter.setMoreVisibility(8);
                    } else {
                        this.fragment.noticeAdapter.setMoreVisibility(0);
                    }
                }

                ShowNoticeFragment.setLoadingFlag(this.fragment, false);
                List list = tDataList.getData().getList();
                // An empty page turns off load more but still runs the footer and count updates
                // below.
                if (list == null || list.isEmpty()) {
                    ShowNoticeFragment.setLoadMore(this.fragment, false);
                } else {
                    // On refresh the old replies are dropped before merging, so the duplicate
                    // check below sees only the new page.
                    if (ShowNoticeFragment.isRefreshing(this.fragment)) {
                        ShowNoticeFragment.setLastPage(this.fragment, false);
                        ShowNoticeFragment.getReplies(this.fragment).clear();
                    }

                    if (ShowNoticeFragment.getPageIndex(this.fragment) == 1) {
                        ShowNoticeFragment.setLoadMore(this.fragment, false);
                    } else {
                        ShowNoticeFragment.setLoadMore(this.fragment, true);
                    }

                    // drop incoming replies that are already in the list
                    for (int i = 0; i < ShowNoticeFragment.getReplies(this.fragment).size(); i++) {
                        TopicReply reply = (TopicReply) ShowNoticeFragment.getReplies(this.fragment).get(i);

                        for (int j = 0; j < list.size(); j++) {
                            TopicReply dest = (TopicReply) list.get(j);
                            if (reply.getId() == dest.getId()) {
                                list.remove(j);
                                break;
                            }
                        }
                    }

                    for (int i = 0; i < ShowNoticeFragment.getReplies(this.fragment).size(); i++) {
                        TopicReply reply = (TopicReply) ShowNoticeFragment.getReplies(this.fragment).get(i);
                        String content = reply.getContent();
                        if (!StringUtils3.isBlank(content)) {
                            reply.setContent(content.trim());
                        }
                    }

                    // Replaces the stored list with the new page before appending it, so earlier
                    // replies are dropped and the page is added twice onto itself.
                    ShowNoticeFragment.setReplies(this.fragment, list);
                    ShowNoticeFragment.getReplies(this.fragment).addAll(list);
                    ShowNoticeFragment.notifyReplyChanged(this.fragment);
                    ShowNoticeFragment.updateHeaderView(this.fragment);
                    // Auto scroll happens once per fragment: the flag is set before scheduling so
                    // later pages never scroll again.
                    if (ShowNoticeFragment.getReplyMode(this.fragment) == ListRequestCodes.requestCode29 && ShowNoticeFragment.getMarkPosition(this.fragment) != 0 && ShowNoticeFragment.getReplies(this.fragment).size() > 0 && !ShowNoticeFragment.isAutoScrolled(this.fragment)) {
                        ShowNoticeFragment.setAutoScroll(this.fragment, true);
                        ShowNoticeFragment current = this.fragment;
                        int i = ShowNoticeFragment.findIndex(current, ShowNoticeFragment.getReplies(current)) + 1;
                        current = this.fragment;
                        // Target row skips the notice's own inline replies plus one header; for
                        // example, index 4 and 2 inline replies give 5 + 2 + 1 = 8.
                        int i2 = i + (ShowNoticeFragment.getNotice(current).getReply() == null ? 0 : ShowNoticeFragment.getNotice(current).getReply().size()) + 1;
                        // Only scrolls when the target row exists in the adapter, avoiding an
                        // out-of-range selection.
                        if (i2 >= 0 && i2 < ShowNoticeFragment.getListView(this.fragment).getAdapter().getCount()) {
                            ShowNoticeFragment.setScrollIndex(this.fragment, i);
                            this.fragment.getHandler().postDelayed(new ShowNoticeFragment$ReplyDataObserver$ScrollRunnable(this, i2, i), 300);
                        }
                    }
                    this.fragment.noticeAdapter.notifyDataSetChanged();
                }

                if (!ShowNoticeFragment.hasMoreData(this.fragment)) {
                    ShowNoticeFragment.getFooterView(this.fragment).setVisibility(8);
                    // The more link is hidden only when a full page or more is shown; a shorter
                    // list keeps its current state.
                    if (ShowNoticeFragment.getReplies(this.fragment).size() >= ShowNoticeFragment.getPageSize(this.fragment)) {
                        this.fragment.noticeAdapter.setMoreVisibility(8);
                    }

                    ShowNoticeFragment.getPullView(this.fragment).setLoadMoreEnable(false);
                    if (ShowNoticeFragment.getReplies(this.fragment).size() == 0) {
                        this.fragment.noticeAdapter.setReplyTitleVisibility(8);
                        ShowNoticeFragment.getPullView(this.fragment).setFooterText("");
                        // The divider stays if praise users are shown, since it separates them
                        // from the reply area.
                        if (ShowNoticeFragment.getNotice(this.fragment).getPraise_users() == null || ShowNoticeFragment.getNotice(this.fragment).getPraise_users().isEmpty()) {
                            this.fragment.noticeAdapter.setDividerVisibility(8);
                        }
                    } else {
                        this.fragment.noticeAdapter.setDividerVisibility(0);
                        if (ShowNoticeFragment.getReplies(this.fragment).size() > 1) {
                            this.fragment.noticeAdapter.setReplyTitleVisibility(0);
                        } else {
                            this.fragment.noticeAdapter.setReplyTitleVisibility(8);
                        }
                        ShowNoticeFragment.updateEmptyView(this.fragment);
                    }
                } else {
                    ShowNoticeFragment.getPullView(this.fragment).setLoadMoreEnable(true);
                }

                // For source type 1000 in letter mode with no replies, the pull footer is removed
                // from the list altogether.
                if (ShowNoticeFragment.getNotice(this.fragment).getSourceType() == 1000 && "1".equals(ShowNoticeFragment.getNotice(this.fragment).getLetterMode()) && ShowNoticeFragment.getReplies(this.fragment).size() == 0) {
                    ShowNoticeFragment.getListView(this.fragment).removeFooterView(ShowNoticeFragment.getPullView(this.fragment));
                }
            } else {
                // tDataList is not null here, because a null data list returned earlier.
                String errorMsg = tDataList.getErrorMsg();
                ToastUtils2.showToast(ShowNoticeFragment.getHostActivity(this.fragment), StringUtils3.isEmpty(errorMsg) ? "评论加载失败" : errorMsg);
            }
        } else if (resource2.isError()) {
            ShowNoticeFragment.getPullView(this.fragment).loadComplete();
        }

        // After a full load finishes either way, a refresh is requested; with an empty parent,
        // editing and praise are turned off and the pending refresh is cancelled instead.
        if ((resource2.isSuccess() || resource2.isError()) && ShowNoticeFragment.isLoadingAll(this.fragment)) {
            ShowNoticeFragment.setNeedRefresh(this.fragment, true);
            if (ShowNoticeFragment.isParentEmpty(this.fragment)) {
                ShowNoticeFragment.setEditable(this.fragment, false);
                ShowNoticeFragment.setPraiseVisible(this.fragment, false);
                ShowNoticeFragment.setNeedRefresh(this.fragment, false);
                ShowNoticeFragment.getListView(this.fragment).completeRefresh();
            }
        }

    }
}
