/*
 * Adapts a list of matched conversations to list rows for a search result view. getView reuses
 * recycled rows by keeping a ViewHolder in each row's tag, and the holder fills in the avatar, the
 * formatted last-message time, the title and the highlighted content.
 */
package chat.conversation.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.group.ui.GroupAvatar;

import app.image3.TimeFormatter2;
import app.image3.TextHighlighter;

import java.util.List;

public class ConversationSearchAdapter extends BaseAdapter {

    /**
     * May be null, and getCount then reports 0, so the list never asks getView or getItem for a
     * position.
     */
    public List<ConversationInfo> items;

    public ConversationSearchAdapter(List<ConversationInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the ID, so IDs are not stable when the list contents change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_record_search_result, null);
            vh = new ViewHolder(convertView);
        } else {
            // A recycled row already carries the holder that its constructor stored with setTag.
            vh = (ViewHolder) convertView.getTag();
        }
        ConversationInfo info = items.get(position);
        vh.bind(info);
        return convertView;
    }


    public class ViewHolder {
        public View root;
        public GroupAvatar avatar;
        public TextView timeView;
        public TextView titleView;
        public TextView contentView;

        public ViewHolder(View rootView) {
            root = rootView;
            avatar = (GroupAvatar) rootView.findViewById(R.id.iv_icon);
            timeView = (TextView) rootView.findViewById(com.gartetor.R.id.tvTime);
            titleView = (TextView) rootView.findViewById(com.elnoren.ocr.R.id.tvTitle);
            contentView = (TextView) rootView.findViewById(com.gartetor.R.id.tvContent);
            // Stores the holder on the row so that getView can retrieve it when this row is
            // recycled.
            rootView.setTag(this);
        }

        public void bind(ConversationInfo info) {
            avatar.setImage(info.getPic());
            String timeText = TimeFormatter2.formatRecentTime(info.getLastMsgTime(), root.getContext());
            // An empty formatted time hides the view. Otherwise VISIBLE must be set again, because
            // a recycled row may have been hidden for an earlier item.
            if (TextUtils.isEmpty(timeText)) {
                timeView.setVisibility(View.GONE);
            } else {
                timeView.setText(timeText);
                timeView.setVisibility(View.VISIBLE);
            }
            titleView.setText(info.getTitle());
            // The content goes through the highlighter rather than a plain setText.
            TextHighlighter.highlight(contentView, info.getContent());
        }
    }
}
