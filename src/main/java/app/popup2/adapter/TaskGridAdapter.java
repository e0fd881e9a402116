package app.popup2.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.image.ImageLoader2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.TaskItem;

import java.util.List;

/**
 * Grid of the add-task popup: group labels span the row, tools fill one cell each. The first
 * label may carry the panel's menu button (confirm), the "more" row switches to the full list
 * (cancel).
 */
public class TaskGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<TaskItem> items;
    private TaskGridListener listener;

    public TaskGridAdapter(Context context, List<TaskItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(TaskGridListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TaskItem.ItemType.ITEM_TASK.ordinal() || viewType == TaskItem.ItemType.ITEM_COMMON_PANEL.ordinal()) {
            return new TaskHolder(inflater.inflate(R.layout.item_task_grid_task, parent, false));
        } else if (viewType == TaskItem.ItemType.ITEM_LABEL_MORE.ordinal()) {
            return new MoreHolder(inflater.inflate(R.layout.item_task_grid_more, parent, false));
        }
        return new LabelHolder(inflater.inflate(R.layout.item_task_grid_label, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TaskItem item = items.get(position);
        if (holder instanceof TaskHolder) {
            TaskHolder taskHolder = (TaskHolder) holder;
            taskHolder.tvTitle.setText(item.getTitle());
            if (item.getInfo() != null && !TextUtils.isEmpty(item.getInfo().logo)) {
                ImageLoader2.loadImage(context, item.getInfo().logo, taskHolder.ivIcon, item.getIcon());
            } else {
                taskHolder.ivIcon.setImageResource(item.getIcon());
            }
            final int index = position;
            taskHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onItemClick(index);
                }
            });
        } else if (holder instanceof MoreHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onCancelClick();
                }
            });
        } else if (holder instanceof LabelHolder) {
            LabelHolder labelHolder = (LabelHolder) holder;
            labelHolder.tvLabel.setText(item.getTitle());
            //首个分类带菜单按钮
            boolean showMenu = item.getType() == TaskItem.ItemType.ITEM_LABEL_1.ordinal() && item.getInfo() != null
                    && item.getInfo().show == 1;
            labelHolder.ivMenu.setVisibility(showMenu ? View.VISIBLE : View.GONE);
            if (showMenu) {
                if (!TextUtils.isEmpty(item.getInfo().logo)) {
                    ImageLoader2.loadImage(context, item.getInfo().logo, labelHolder.ivMenu);
                }
                labelHolder.ivMenu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onConfirmClick();
                    }
                });
            } else {
                labelHolder.ivMenu.setOnClickListener(null);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class TaskHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvTitle;

        TaskHolder(View itemView) {
            super(itemView);
            ivIcon = (ImageView) itemView.findViewById(R.id.iv_task_icon);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_task_title);
        }
    }

    static class LabelHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;
        ImageView ivMenu;

        LabelHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_task_label);
            ivMenu = (ImageView) itemView.findViewById(R.id.iv_task_menu);
        }
    }

    static class MoreHolder extends RecyclerView.ViewHolder {

        MoreHolder(View itemView) {
            super(itemView);
        }
    }

    public interface TaskGridListener {
        void onCancelClick();

        void onConfirmClick();

        void onItemClick(int position);
    }
}
