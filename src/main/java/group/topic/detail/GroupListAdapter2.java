package group.topic.detail;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

import app.util2.CommonUtils2;

import java.util.List;

/**
 * Rows of the groups found by FindGroupsFragment. A group not yet joined offers a join button,
 * which goes to the OnJoinClickListener; status_join -1 means the join request is running.
 */
public class GroupListAdapter2 extends BaseAdapter {

    public interface OnJoinClickListener {
        void onJoinClick(Group group);
    }

    public List<Group> groups;
    public Context context;
    public LayoutInflater inflater;
    public OnJoinClickListener onJoinClickListener;

    public GroupListAdapter2(List<Group> groups, Context context) {
        this.groups = groups;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnJoinClickListener(OnJoinClickListener onJoinClickListener) {
        this.onJoinClickListener = onJoinClickListener;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_person_group_list, parent, false);
            holder = new GroupViewHolder();
            holder.logoView = (ImageView) convertView.findViewById(R.id.ga_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_addedStatus);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        final Group group = groups.get(position);
        if (group.getLogo_img() != null) {
            CommonUtils2.loadImage(context, group.getLogo_img().getLitimg(),
                    holder.logoView, R.drawable.ic_group_head_item);
        } else {
            holder.logoView.setImageResource(R.drawable.ic_group_head_item);
        }
        holder.nameView.setText(group.getName());
        holder.contentView.setText(context.getString(R.string.grouplist_shared_with, group.getMem_count()));
        if (group.getStatus_join() == 1) { //已加入
            holder.statusView.setText(R.string.grouplist_joined);
            holder.statusView.setTextColor(Color.LTGRAY);
            holder.statusView.setBackgroundResource(R.drawable.border_radius_gray);
            holder.statusView.setOnClickListener(null);
        } else if (group.getStatus_join() == -1) { //加入中
            holder.statusView.setText(R.string.joining_group);
            holder.statusView.setTextColor(Color.LTGRAY);
            holder.statusView.setBackgroundResource(R.drawable.border_radius_gray);
            holder.statusView.setOnClickListener(null);
        } else {
            holder.statusView.setText(R.string.grouplist_join);
            holder.statusView.setTextColor(Color.rgb(0x00, 0x99, 0xff));
            holder.statusView.setBackgroundResource(R.drawable.border_radius_blue);
            holder.statusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onJoinClickListener != null) {
                        onJoinClickListener.onJoinClick(group);
                    }
                }
            });
        }
        return convertView;
    }

    public static class GroupViewHolder {
        public ImageView logoView;
        public TextView nameView;
        public TextView contentView;
        public TextView statusView;
    }
}
