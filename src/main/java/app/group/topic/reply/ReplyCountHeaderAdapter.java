/*
 * Provides the reply-count header row for a multi-type list: it inflates view_topic_reward_new,
 * registers for view type 0, and convert casts each item to ReplyCountHeader before bindHeader
 * fills it. The number shown comes from the replyCount field set through setReplyCount, not from
 * the header object.
 */
package app.group.topic.reply;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.zhi.bean.ReplyCountHeader;

import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public class ReplyCountHeaderAdapter extends BaseItemProvider<Parcelable,BaseViewHolder> {

    public LayoutInflater inflater;
    public int replyCount;
    public int layoutVariant;
    public int itemMargin;


    public ReplyCountHeaderAdapter() {
    }

    public void setLayoutVariant(int layoutVariant) {
        this.layoutVariant = layoutVariant;
    }

    public void setItemMargin(int itemMargin) {
        this.itemMargin = itemMargin;
    }


    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    @Override
    public int layout() {
        return R.layout.view_topic_reward_new;
    }

    @Override
    public int viewType() {
        return 0;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable parcelable, int position) {
        // Any other Parcelable sent to view type 0 would fail this cast.
        bindHeader((ReplyCountHeader) parcelable,helper);
    }

    public void bindHeader(final ReplyCountHeader header, BaseViewHolder holder){
        // A null header leaves the recycled view as it was.
        if(header==null) return;
        bindEmptyHolder(holder);
        TextView textView = (TextView) holder.getView(R.id.tvReplyDes_count);
        String count = header.getReplyCount();
        // Shows "回复 " followed by the count from setReplyCount.
        textView.setText("回复 "+replyCount);
    }


    public void bindEmptyHolder(BaseViewHolder holder){

    }

}
