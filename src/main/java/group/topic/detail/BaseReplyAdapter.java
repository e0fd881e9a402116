package group.topic.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A list of replies: each row shows the writer, the text and the time; a long press on the text
 * opens the reply's toolbar (copy, edit, pin, delete, report), whose choices go to the
 * {@link ReplyContentItem} of the screen.
 */
public abstract class BaseReplyAdapter extends BaseAdapter {

    /**
     * The screen's handling of a reply's toolbar choices.
     */
    public interface ReplyContentItem {
        void onEdit(TopicReply reply, int parentReplyId, int index);

        void onTop(TopicReply reply);

        void onReport(TopicReply reply);

        void onDelete(TopicReply reply);
    }

    public final Context context;
    public final LayoutInflater inflater;
    public final List<TopicReply> list;
    public OperationAuth operationAuth;
    public ReplyContentItem contentItem;

    public BaseReplyAdapter(Context context, List<TopicReply> list, OperationAuth operationAuth) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.operationAuth = operationAuth;
    }

    public void setContentItem(ReplyContentItem contentItem) {
        this.contentItem = contentItem;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public TopicReply getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReplyViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notice_reply, parent, false);
            holder = new ReplyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReplyViewHolder) convertView.getTag();
        }
        final TopicReply reply = getItem(position);
        holder.nameView.setText(reply.getCreater_name());
        holder.contentView.setText(reply.getContent());
        holder.timeView.setText(reply.getCreate_time() > 0
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(reply.getCreate_time())) : "");
        updateTopIcon(holder, reply);
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showToolbarPopup(reply, null, v, null, null, position);
                return true;
            }
        });
        return convertView;
    }

    /**
     * Shows or hides the pin of a pinned reply; plain lists show none.
     */
    public void updateTopIcon(ReplyViewHolder viewHolder, TopicReply reply) {
        viewHolder.topIcon.setVisibility(View.GONE);
    }

    /**
     * Shows the toolbar of topicReply (of parentReply when it is a reply to a reply) over anchorView.
     */
    public abstract void showToolbarPopup(TopicReply topicReply, TopicReply parentReply, View anchorView, TopicImage image, View tipView, int index);

    /**
     * Hands the reply to the screen to delete.
     */
    public void deleteReply(TopicReply reply) {
        if (contentItem != null) {
            contentItem.onDelete(reply);
        }
    }

    public static class ReplyViewHolder {
        public final TextView nameView;
        public final TextView contentView;
        public final TextView timeView;
        public final ImageView topIcon;

        public ReplyViewHolder(View itemView) {
            nameView = itemView.findViewById(R.id.tv_reply_name);
            contentView = itemView.findViewById(R.id.tv_reply_content);
            timeView = itemView.findViewById(R.id.tv_reply_time);
            topIcon = itemView.findViewById(R.id.iv_reply_top);
        }
    }
}
