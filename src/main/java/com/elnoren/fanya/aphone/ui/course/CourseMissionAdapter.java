package com.elnoren.fanya.aphone.ui.course;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.CourseMissionItem;
import com.elnoren.fanya.common.model.StudentMission;
import com.elnoren.mobile.R;

import app.media.image.ImageLoader2;

import java.util.List;

/**
 * 学生课程的任务列表：分组标题行（type 24720）和任务行（type 24721），未读任务带红点
 */
public class CourseMissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_GROUP = 24720;
    public static final int TYPE_MISSION = 24721;

    public Context context;
    public List<CourseMissionItem> items;
    public boolean showDivider = true;
    public ItemListener itemListener;

    public CourseMissionAdapter(Context context, List<CourseMissionItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType() == TYPE_MISSION ? TYPE_MISSION : TYPE_GROUP;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_MISSION) {
            return new MissionHolder(inflater.inflate(R.layout.item_course_mission, parent, false));
        }
        return new GroupHolder(inflater.inflate(R.layout.item_course_mission_group, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final CourseMissionItem item = items.get(position);
        if (holder instanceof MissionHolder) {
            MissionHolder missionHolder = (MissionHolder) holder;
            StudentMission mission = item.getMission();
            missionHolder.nameView.setText(mission.getNameOne());
            missionHolder.infoView.setText(mission.getNameTwo());
            ImageLoader2.load(context, mission.getPicUrl(), missionHolder.iconView, R.drawable.ic_course_task_resource);
            missionHolder.unreadView.setVisibility(mission.getIsLook() == 0 ? View.VISIBLE : View.GONE);
            missionHolder.dividerView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(item);
                    return true;
                }
                return false;
            }
        });
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        public GroupHolder(View itemView) {
            super(itemView);
        }
    }

    public static class MissionHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView infoView;
        public View unreadView;
        public View dividerView;

        public MissionHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_mission_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_mission_name);
            infoView = (TextView) itemView.findViewById(R.id.tv_mission_info);
            unreadView = itemView.findViewById(R.id.v_mission_unread);
            dividerView = itemView.findViewById(R.id.v_mission_divider);
        }
    }

    public interface ItemListener {
        void onItemClick(CourseMissionItem item);

        void onItemLongClick(CourseMissionItem item);
    }
}
