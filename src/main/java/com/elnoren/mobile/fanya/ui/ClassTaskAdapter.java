package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassPPT;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.elnoren.mobile.fanya.TaskGroup;

import java.util.List;

/**
 * The rows of a class's task list: section headers (not started, ongoing, ended), task groups
 * that fold, tasks and courseware. Not-started tasks have their own view type, so the list can
 * give them the sort action.
 */
public class ClassTaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Ids of the section headers the task list builds. */
    public static final long GROUP_UN_START = 30577L;
    public static final long GROUP_STARTED = 30578L;
    public static final long GROUP_ENDED = 30579L;

    public enum ItemType {
        ITEM_TYPE_TASK,
        ITEM_TYPE_TASK_UN_START,
        ITEM_TYPE_GROUP,
        ITEM_TYPE_TASK_GROUP,
        ITEM_TYPE_PPT
    }

    public Context context;
    public List<ClassTaskItem> items;
    public OnItemActionListener listener;
    public boolean endedOpen;

    public ClassTaskAdapter(Context context, List<ClassTaskItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public ClassTaskItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ClassTaskItem item = items.get(position);
        switch (item.getItemType()) {
            case ClassTaskItem.ITEM_TYPE_GROUP:
                return ItemType.ITEM_TYPE_GROUP.ordinal();
            case ClassTaskItem.ITEM_TYPE_TASK_GROUP:
                return ItemType.ITEM_TYPE_TASK_GROUP.ordinal();
            case ClassTaskItem.ITEM_TYPE_PPT:
                return ItemType.ITEM_TYPE_PPT.ordinal();
            default:
                if (item.getClassTask() != null && item.getClassTask().getStatus() == 0) {
                    return ItemType.ITEM_TYPE_TASK_UN_START.ordinal();
                }
                return ItemType.ITEM_TYPE_TASK.ordinal();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == ItemType.ITEM_TYPE_GROUP.ordinal() || viewType == ItemType.ITEM_TYPE_TASK_GROUP.ordinal()) {
            return new GroupHolder(inflater.inflate(R.layout.item_class_task_group, parent, false));
        }
        return new TaskHolder(inflater.inflate(R.layout.item_class_task, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClassTaskItem item = items.get(position);
        if (holder instanceof GroupHolder) {
            bindGroup((GroupHolder) holder, item, position);
        } else if (item.getItemType() == ClassTaskItem.ITEM_TYPE_PPT) {
            bindPpt((TaskHolder) holder, item.getClassPPT());
        } else {
            bindTask((TaskHolder) holder, item.getClassTask());
        }
    }

    private void bindGroup(GroupHolder holder, final ClassTaskItem item, final int position) {
        TaskGroup group = item.getTaskGroup();
        holder.tvFold.setVisibility(View.GONE);
        holder.itemView.setOnClickListener(null);
        if (group == null) {
            holder.tvName.setText("");
            return;
        }
        if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK_GROUP) {
            // 任务组：点击展开/折叠
            holder.tvName.setText(group.getName());
            holder.tvFold.setVisibility(View.VISIBLE);
            holder.tvFold.setText(item.isFold() ? R.string.class_task_unfold : R.string.class_task_fold);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupFold(item, position);
                    }
                }
            });
            return;
        }
        holder.tvName.setText(TextUtils.isEmpty(group.getName()) ? sectionName(group.getId()) : group.getName());
        if (group.getId() == GROUP_ENDED) {
            // 已结束：点击显示/隐藏
            holder.tvFold.setVisibility(View.VISIBLE);
            holder.tvFold.setText(endedOpen ? R.string.class_task_fold : R.string.class_task_unfold);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endedOpen = !endedOpen;
                    notifyItemChanged(position);
                    if (listener != null) {
                        listener.onEndedToggle(endedOpen);
                    }
                }
            });
        }
    }

    private String sectionName(long groupId) {
        if (groupId == GROUP_UN_START) {
            return context.getString(R.string.class_task_un_start);
        } else if (groupId == GROUP_STARTED) {
            return context.getString(R.string.class_task_started);
        } else if (groupId == GROUP_ENDED) {
            return context.getString(R.string.class_task_ended);
        }
        return "";
    }

    private void bindTask(TaskHolder holder, final ClassTask task) {
        holder.ivQrCode.setVisibility(View.GONE);
        if (task == null) {
            holder.tvTitle.setText("");
            holder.tvInfo.setText("");
            return;
        }
        holder.tvTitle.setText(task.getTitle());
        holder.tvInfo.setText(task.getTypeTitle());
        holder.tvInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTaskInfo(task);
                }
            }
        });
        if (!TextUtils.isEmpty(task.getQrCodeTransfer())) {
            holder.ivQrCode.setVisibility(View.VISIBLE);
            holder.ivQrCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onOpenQrCode(task);
                    }
                }
            });
        }
    }

    private void bindPpt(TaskHolder holder, ClassPPT ppt) {
        holder.ivQrCode.setVisibility(View.GONE);
        holder.tvInfo.setOnClickListener(null);
        holder.tvTitle.setText(ppt == null ? "" : ppt.getTitle());
        holder.tvInfo.setText(ppt == null ? "" : ppt.getExtraInfo());
    }

    public static class TaskHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public TextView tvInfo;
        public ImageView ivQrCode;

        public TaskHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_task_title);
            tvInfo = itemView.findViewById(R.id.tv_task_info);
            ivQrCode = itemView.findViewById(R.id.iv_task_qrcode);
        }
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvFold;

        public GroupHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_group_name);
            tvFold = itemView.findViewById(R.id.tv_group_fold);
        }
    }

    public interface OnItemActionListener {
        void onOpenQrCode(ClassTask classTask);

        void onGroupFold(ClassTaskItem group, int position);

        void onTaskInfo(ClassTask classTask);

        void onEndedToggle(boolean isOpen);
    }
}
