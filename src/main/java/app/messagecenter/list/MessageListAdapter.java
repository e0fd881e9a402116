package app.messagecenter.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.messagecenter.MessageProfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows of a message center category: title, sender, send time and description; an unread
 * message shows its unread mark.
 */
public class MessageListAdapter extends BaseAdapter {

    public Context context;
    public List<MessageProfile> profiles;
    public LayoutInflater inflater;
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public MessageListAdapter(Context context, List<MessageProfile> profiles) {
        this.context = context;
        this.profiles = profiles;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return profiles == null ? 0 : profiles.size();
    }

    @Override
    public MessageProfile getItem(int position) {
        return profiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_message_center_profile, parent, false);
            holder = new ViewHolder();
            holder.unreadView = convertView.findViewById(R.id.vUnread);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvMessageTitle);
            holder.senderView = (TextView) convertView.findViewById(R.id.tvMessageSender);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvMessageTime);
            holder.descriptionView = (TextView) convertView.findViewById(R.id.tvMessageDescription);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageProfile profile = getItem(position);
        holder.unreadView.setVisibility(profile.getUnread() != 0 ? View.VISIBLE : View.INVISIBLE);
        holder.titleView.setText(profile.getTitle());
        holder.senderView.setText(profile.getSendername());
        // sendtime is in milliseconds; 0 means the server sent none.
        holder.timeView.setText(profile.getSendtime() > 0 ? dateFormat.format(new Date(profile.getSendtime())) : "");
        holder.descriptionView.setText(profile.getDescription());
        return convertView;
    }

    public static class ViewHolder {
        public View unreadView;
        public TextView titleView;
        public TextView senderView;
        public TextView timeView;
        public TextView descriptionView;
    }
}
