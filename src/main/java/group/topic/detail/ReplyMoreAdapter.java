/*
 * Binds the "reply more" row, item view type 3, in a multi-type list of Parcelable items. Tapping
 * its text forwards the row's topic reply to replyListener, and the bottom divider appears only on
 * the last item of the list.
 */
package group.topic.detail;

import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.note.bean.NoteReplyMoreBean;

import com.chad.library.adapter.base.BaseViewHolder;
import app.attachment.convert.NoteContentItem;
import com.chad.library.adapter.base.provider.BaseItemProvider;

public class ReplyMoreAdapter extends BaseItemProvider<Parcelable, BaseViewHolder> {

    public NoteContentItem replyListener;

    @Override
    public int viewType() {
        return 3;
    }

    @Override
    public int layout() {
        return R.layout.item_note_reply_more;
    }

    @Override
    public void convert(BaseViewHolder helper, Parcelable note, int position) {
        // Every item routed to this provider must be a NoteReplyMoreBean, or the cast throws
        // ClassCastException.
        bindReplyMore((NoteReplyMoreBean) note, helper, position);
    }

    public void bindReplyMore(NoteReplyMoreBean item, BaseViewHolder helper, int position) {
        ((TextView) helper.getView(R.id.tvReplyMore)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (replyListener != null) {
                    replyListener.onReplyMoreClick(item.getTopicReply());
                }
            }
        });

        // 话题增加底部分割线
        helper.setVisible(R.id.bottomline, false);

        if (mData == null) return;
        // Compared by reference, so the divider appears only when this exact object is the list's
        // last element.
        if (!mData.isEmpty() && mData.get(mData.size() - 1) == item) {
            helper.setVisible(R.id.bottomline, true);
        } else helper.setVisible(R.id.bottomline, false);
    }

    public void setReplyListener(NoteContentItem replyListener) {
        this.replyListener = replyListener;
    }
}
