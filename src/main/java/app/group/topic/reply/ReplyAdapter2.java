/*
 * Sets up a reply list whose rows are routed to four item providers by data type.
 * ReplyCountHeader, ReplyInfoBean and NoteReplyMoreBean items map to view types 0 to 3, and a
 * reply's parent id decides whether it is a top-level or a sub-reply row. The constructor must
 * call finishInitialize so that registerItemProvider runs and the provider fields are set. The
 * update and setter methods pass state such as the listener, user auth and source id on to the
 * header and sub-reply providers.
 */
package app.group.topic.reply;

import android.os.Parcelable;
import android.support.annotation.Nullable;

import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.zhi.bean.ReplyCountHeader;
import com.elnoren.mobile.group.zhi.bean.ReplyInfoBean;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.MultipleItemRvAdapter;

import group.topic.detail.ReplyMoreAdapter;

import java.util.List;

/**
 * Multi-type reply list: the count header, top-level replies, sub-reply rows and a "more" footer,
 * each drawn by its own delegate registered in registerItemProvider().
 */
public class ReplyAdapter2 extends MultipleItemRvAdapter<Parcelable, BaseViewHolder> {

    public static final int TYPE_COUNT_HEADER = 0;
    public static final int TYPE_REPLY = 1;
    public static final int TYPE_SUB_REPLY = 2;
    public static final int TYPE_MORE = 3;

    /**
     * Each field holds a provider built in registerItemProvider. The names differ from the classes
     * they hold, and all four fields are null until finishInitialize has run.
     */
    public TopicReplyAdapter headerAdapter;
    public ReplySubListAdapter subReplyAdapter;
    public ReplyCountHeaderAdapter bodyAdapter;
    public ReplyMoreAdapter footerAdapter;


    public ReplyAdapter2(@Nullable List<Parcelable> data) {
        super(data);
        // Runs after super(data) so the providers are registered before any row is bound.
        finishInitialize();
    }

    @Override public void registerItemProvider() {
        headerAdapter = new TopicReplyAdapter();
        mProviderDelegate.registerProvider(headerAdapter);

        subReplyAdapter = new ReplySubListAdapter();
        mProviderDelegate.registerProvider(subReplyAdapter);

        bodyAdapter = new ReplyCountHeaderAdapter();
        mProviderDelegate.registerProvider(bodyAdapter);

        footerAdapter = new ReplyMoreAdapter();
        mProviderDelegate.registerProvider(footerAdapter);

    }

    public int getHeaderCount() {
        return headerAdapter.getCheckedReplyId();
    }

    /**
     * A ReplyInfoBean with parent id 0 is a top-level reply (1). Any other parent id is a
     * sub-reply (2), which matches ReplySubListAdapter.viewType(). Unrecognised items fall back to
     * the reply type.
     */
    @Override
    public int getViewType(Parcelable data) {
        if (data instanceof ReplyCountHeader) {
            return TYPE_COUNT_HEADER;
        }
        if (data instanceof ReplyInfoBean) {
            if (((ReplyInfoBean) data).getParent_id() == 0) {
                return TYPE_REPLY;
            } else {
                return TYPE_SUB_REPLY;
            }
        }
        if (data instanceof NoteReplyMoreBean) {
            return TYPE_MORE;
        }
        return TYPE_REPLY;
    }

    @Override public long getItemId(int position) {
        return super.getItemId(position);
    }

    public void updateBodyItem(int selectedId) {
        bodyAdapter.setLayoutVariant(selectedId);
    }

    public void updateBodyStatus(int replyCount) {
        bodyAdapter.setReplyCount(replyCount);
    }

    public void updateSubReplyItem(int selectedId) {
        subReplyAdapter.setViewType(selectedId);
    }

    public void updateBodyFlag(int currentPosition) {
        bodyAdapter.setItemMargin(currentPosition);
    }

    public void setHeaderFlag(int currentPosition, boolean show) {
        headerAdapter.selectReply(currentPosition, show);
    }

    /**
     * Only the header and sub-reply providers receive the listener, user auth and source id. The
     * count header and more providers are not given them.
     */
    public void setReplyListener(ReplyActionListener replyListener) {
        headerAdapter.setListener(replyListener);
        subReplyAdapter.setReplyListener(replyListener);
    }

    public void setUserAuth(UserAuth userAuth) {
        headerAdapter.setUserAuth(userAuth);
        subReplyAdapter.setUserAuth(userAuth);
    }

    public void setSourceId(String sourceId) {
        headerAdapter.setKeyword(sourceId);
        subReplyAdapter.setSourceId(sourceId);
    }

}
