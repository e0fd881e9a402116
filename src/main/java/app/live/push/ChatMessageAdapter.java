/*
 * Feeds a list of chat messages to a list view. It inflates one item layout per row and reuses
 * recycled rows through a ViewHolder stored in the view's tag. Each row's chat item view gets
 * prepare and then bind with the message at its position.
 */
package app.live.push;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elnoren.mobile.R;
import com.elnoren.mobile.live.LiveChatItemView;
import com.elnoren.mobile.live.LiveChatMessage;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {

    public Context context;
    public List<LiveChatMessage> messages;

    public ChatMessageAdapter(Context context, List<LiveChatMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null list is shown as zero rows rather than failing.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages == null ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_cxim, null);
            holder = new ViewHolder();
            holder.chatView = convertView.findViewById(R.id.item_live_chat_view);
            convertView.setTag(holder);
        } else {
            // Recycled rows already carry their holder, so findViewById runs only when a row is
            // first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        LiveChatMessage message = (LiveChatMessage) getItem(position);
        holder.chatView.prepare(message);
        holder.chatView.bind(message);
        return convertView;
    }

    public class ViewHolder {
        public LiveChatItemView chatView;
    }
}
