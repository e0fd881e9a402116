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

/**
 * Rows of the groups a person manages. A group the viewer has not joined offers join, a joined
 * one offers quit; a tap on the row opens the group.
 */
public class PersonGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public LayoutInflater inflater;
    public List<Group> groups;
    public ItemListener itemListener;

    public interface ItemListener {
        void onItemClick(Group group);

        void onJoin(Group group);

        void onQuit(Group group);
    }

    public PersonGroupAdapter(Context context, List<Group> data) {
        this.context = context;
        // The fragment's list is kept by reference, so its changes show after a notify.
        this.groups = data;
        inflater = LayoutInflater.from(context);
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_person_group_list, parent, false);
        return new GroupViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder viewHolder = (GroupViewHolder) holder;
        final Group group = groups.get(position);
        if (group.getLogo_img() != null) {
            CommonUtils2.loadImage(context, group.getLogo_img().getLitimg(),
                    viewHolder.logoView, R.drawable.ic_group_head_item);
        } else {
            viewHolder.logoView.setImageResource(R.drawable.ic_group_head_item);
        }
        viewHolder.nameView.setText(group.getName());
        viewHolder.contentView
                .setText(context.getString(R.string.grouplist_shared_with, group.getMem_count()));
        if (group.getStatus_join() == 1) {
            viewHolder.statusView.setText(context.getString(R.string.grouplist_Quit));
            viewHolder.statusView.setTextColor(Color.LTGRAY);
            viewHolder.statusView.setBackgroundResource(R.drawable.border_radius_gray);
        } else {
            viewHolder.statusView.setText(context.getString(R.string.grouplist_join));
            viewHolder.statusView.setTextColor(Color.rgb(0x00, 0x99, 0xff));
            viewHolder.statusView.setBackgroundResource(R.drawable.border_radius_blue);
        }
        viewHolder.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener == null) {
                    return;
                }
                if (group.getStatus_join() == 1) {
                    itemListener.onQuit(group);
                } else {
                    itemListener.onJoin(group);
                }
            }
        });
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(group);
                }
            }
        });
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoView;
        public TextView nameView;
        public TextView contentView;
        public TextView statusView;

        public GroupViewHolder(View itemView) {
            super(itemView);
            logoView = itemView.findViewById(R.id.ga_avatar);
            nameView = itemView.findViewById(R.id.tv_name);
            contentView = itemView.findViewById(R.id.tv_content);
            statusView = itemView.findViewById(R.id.tv_addedStatus);
        }
    }
}
