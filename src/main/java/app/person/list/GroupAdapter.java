/*
 * Binds Group items to rows that show a logo, name, member count and a join status button, and
 * reports row and join-button clicks to a GroupActionListener. The group list is held by
 * reference, so the owner edits it and then calls a notify method to refresh. Click listeners are
 * set anew on every bind and capture the group at that position.
 */
package app.person.list;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;

import app.util2.CommonUtils2;

import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    /**
     * Same list object the caller passed in; null is allowed and counts as zero items.
     */
    public List<Group> groups;
    /**
     * Optional; while none is set, both click handlers do nothing.
     */
    public GroupActionListener listener;

    public interface GroupActionListener {
        void onGroupClick(Group group);

        void onJoinClick(Group group);

        void onGroupMenuClick(Group group);
    }

    public GroupAdapter(Context context, List<Group> data) {
        this.context = context;
        this.groups = data;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(GroupActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder viewHolder = (GroupViewHolder) holder;
        Group group = groups.get(position);
        // Groups without a logo object get the default drawable directly; otherwise its litimg is
        // loaded with the default drawable passed along.
        if (group.getLogo_img() != null) {
            CommonUtils2.loadImage(context, group.getLogo_img().getLitimg(),
                    viewHolder.logoView, R.drawable.ic_group_head_item);
        } else {
            viewHolder.logoView.setImageResource(R.drawable.ic_group_head_item);
        }
        viewHolder.nameView.setText(group.getName());
        viewHolder.contentView
                .setText(context.getString(R.string.grouplist_shared_with, group.getMem_count()));
        // Status 1 gets the gray joined style; 0 and any other value get the blue join style.
        if (group.getStatus_join() == 0) {
            viewHolder.statusView.setText(context.getString(R.string.grouplist_join));
            viewHolder.statusView.setTextColor(Color.rgb(0x00, 0x99, 0xff));
            viewHolder.statusView.setBackgroundResource(R.drawable.border_radius_blue);
        } else if (group.getStatus_join() == 1) {
            viewHolder.statusView.setTextColor(Color.LTGRAY);
            viewHolder.statusView.setText(context.getString(R.string.grouplist_joined));
            viewHolder.statusView.setBackgroundResource(R.drawable.border_radius_gray);
        } else {
            viewHolder.statusView.setText(context.getString(R.string.grouplist_join));
            viewHolder.statusView.setTextColor(Color.rgb(0x00, 0x99, 0xff));
            viewHolder.statusView.setBackgroundResource(R.drawable.border_radius_blue);
        }

        viewHolder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                // Only status 0 calls onJoinClick, so the button on a joined row or on a row with
                // any other status does nothing.
                if (group.getStatus_join() == 0) {
                    listener.onJoinClick(group);
                }
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.onGroupClick(group);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not checked.
        View itemView = inflater.inflate(R.layout.item_person_group_list, null);
        return new GroupViewHolder(itemView);
    }

    /**
     * Holds the four views looked up once from item_person_group_list.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView logoView;
        public TextView nameView;
        public TextView contentView;
        public TextView statusView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            logoView = itemView.findViewById(R.id.ga_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.tv_content);
            statusView = itemView.findViewById(R.id.tv_addedStatus);
        }
    }
}
