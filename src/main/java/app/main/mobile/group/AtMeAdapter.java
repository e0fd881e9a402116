package app.main.mobile.group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.AtMe;
import com.elnoren.mobile.group.User4AtMe;

import java.util.List;

import app.media.image.ImageLoader2;
import app.util2.CommonUtils2;

/**
 * Rows of the "@我的" list: who named the user, when, the text with the named users, and where
 * (group, note or notice). Unread entries show a dot.
 */
public class AtMeAdapter extends BaseAdapter {

    public Context context;
    public List<AtMe> items;
    public LayoutInflater inflater;

    public AtMeAdapter(Context context, List<AtMe> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_at_me, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AtMe atMe = items.get(position);
        ImageLoader2.load(context, atMe.getPhoto(), holder.avatar, R.drawable.default_avatar);
        holder.name.setText(atMe.getCreater_name());
        holder.time.setText(CommonUtils2.formatTimeShort(atMe.getCreate_time()));
        holder.content.setText(buildContent(atMe));
        holder.from.setText(getSource(atMe));
        holder.unread.setVisibility(atMe.getIsRead() == 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    /**
     * The named users (their names already carry "@") before the text.
     */
    private String buildContent(AtMe atMe) {
        StringBuilder builder = new StringBuilder();
        if (atMe.getUsers() != null) {
            for (User4AtMe user : atMe.getUsers()) {
                builder.append(user.getName()).append(' ');
            }
        }
        if (atMe.getContent() != null) {
            builder.append(atMe.getContent());
        }
        return builder.toString();
    }

    private String getSource(AtMe atMe) {
        if (atMe.getAtType() == 2) {
            return atMe.getNote() == null ? "" : atMe.getNote().getTitle();
        }
        if (atMe.getAtType() == 3) {
            return atMe.getNotice() == null ? "" : atMe.getNotice().getTitle();
        }
        if (atMe.getCircle() == null) {
            return atMe.getTopic_title();
        }
        return atMe.getCircle().getName();
    }

    public static class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView time;
        public TextView content;
        public TextView from;
        public View unread;

        public ViewHolder(View view) {
            avatar = (ImageView) view.findViewById(R.id.ivAtMeAvatar);
            name = (TextView) view.findViewById(R.id.tvAtMeName);
            time = (TextView) view.findViewById(R.id.tvAtMeTime);
            content = (TextView) view.findViewById(R.id.tvAtMeContent);
            from = (TextView) view.findViewById(R.id.tvAtMeFrom);
            unread = view.findViewById(R.id.ivAtMeUnread);
        }
    }
}
