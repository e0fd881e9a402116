/*
 * Draws a sub-reply row as a nested list of the replies under one parent comment. For each bound
 * sub-reply item, it finds the parent by id among the adapter's shared data and stamps the
 * parent's id onto each child. It shows at most four children in a new ReplyAdapter and labels the
 * row with the total count. Tapping that label reports the bound reply and the full count through
 * ReplyActionListener. Listener, user auth and source id arrive through setters from
 * ReplyAdapter2.
 */
package app.group.topic.reply;

import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

import java.util.ArrayList;
import java.util.List;

public class ReplySubListAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    /**
     * Holds only the inner adapter built for the most recently bound row, because each bind
     * creates a new one.
     */
    public ReplyAdapter subAdapter;
    public LayoutInflater inflater;
    public UserAuth userAuth;
    public OperationAuth operationAuth;

    public String sourceId;
    public ReplyActionListener replyListener;

    public int viewType;

    public ReplySubListAdapter() {
    }

    @Override public void convert(BaseViewHolder helper, Parcelable item, int position) {

        inflater = LayoutInflater.from(this.mContext);
        bindReplies((ReplyInfoBean) item, helper, position);
    }

    /**
     * Clears the nested list, tip text and tip click handler first, because the row is recycled. A
     * row whose parent has no children therefore stays empty.
     */
    private void bindReplies(final ReplyInfoBean reply, BaseViewHolder helper, int position) {
        SwipeRecyclerView rvReply = helper.getView(R.id.rv_reply_view);
        rvReply.setLayoutManager(new LinearLayoutManager(mContext));
        rvReply.setAdapter(null);
        helper.setText(R.id.tvReplyEditTip, "");
        helper.getView(R.id.tvReplyEditTip).setOnClickListener(null);
        // A parent id below zero, or one that matches no loaded item, yields null and leaves the
        // row empty.
        ReplyInfoBean parentReply = findReplyById(reply.getParent_id());

        if (parentReply != null) {
            final List<ReplyInfoBean> commonReply = parentReply.getSecondComment();

            List<ReplyInfoBean> subList = new ArrayList<>();

            if (commonReply != null && !commonReply.isEmpty()) {
                // Each child's parent id is overwritten with the parent's own id before the
                // children reach the inner adapter.
                for (ReplyInfoBean commentChild : commonReply) {
                    commentChild.setParent_id(parentReply.getId());
                }

                // only the first four replies are shown inline
                if (commonReply.size() > 4) {
                    for (int i = 0; i < commonReply.size(); i++) {
                        if (i != 4) {
                            subList.add(commonReply.get(i));
                        } else {
                            break;
                        }
                    }
                    setupSubAdapter(rvReply, subList, parentReply, commonReply.size());
                } else {
                    setupSubAdapter(rvReply, commonReply, parentReply, commonReply.size());
                }

                TextView tvReplyEditTip = helper.getView(R.id.tvReplyEditTip);
                // The label uses the full child count, for example 7 for a parent with seven
                // children, and not the four shown.
                tvReplyEditTip.setText(String.format("共%s条回复", commonReply.size() + ""));
                tvReplyEditTip.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        if (replyListener != null) {
                            // Reports the bound sub-reply item, not the parent, together with the
                            // full child count.
                            replyListener.onViewAllReplies(reply, commonReply.size());
                        }
                    }
                });
            }
        }
    }

    /**
     * The totalSize argument lets the inner adapter know how many children exist beyond the
     * sublist it displays.
     */
    private void setupSubAdapter(SwipeRecyclerView rvReply, List<ReplyInfoBean> subList, ReplyInfoBean reply, int totalSize) {
        subAdapter = new ReplyAdapter(mContext, subList);
        subAdapter.setListener(replyListener);
        subAdapter.setParentReply(reply);
        subAdapter.setUserAuth(userAuth);
        subAdapter.setTotalCount(totalSize);
        rvReply.setAdapter(subAdapter);
    }


    /**
     * Value 2 ties this provider to ReplyAdapter2.TYPE_SUB_REPLY.
     */
    @Override
    public int viewType() {
        return 2;
    }

    @Override
    public int layout() {
        return R.layout.item_reply_sub_list;
    }

    public void setReplyListener(ReplyActionListener replyListener) {
        this.replyListener = replyListener;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setOperationAuth(OperationAuth operationAuth) {
        this.operationAuth = operationAuth;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Scans all data items in order, with no early exit. If ids repeat, the last match is
     * returned.
     */
    private ReplyInfoBean findReplyById(int id) {
        if (id < 0) {
            return null;
        }
        ReplyInfoBean reply = null;
        if (mData != null && !mData.isEmpty()) {
            for (Parcelable replyInfoBean : mData) {
                if (replyInfoBean instanceof ReplyInfoBean) {
                    ReplyInfoBean replyInfo = (ReplyInfoBean) replyInfoBean;
                    if (replyInfo.getId() == id) {
                        reply = replyInfo;
                    }
                }
            }
        }
        return reply;
    }
}
