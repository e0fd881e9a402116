package app.download.chapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import app.storage2.FileUtil;

import java.util.List;

/**
 * Rows of the download center editor: a check box per task. A tap toggles the task through the
 * listener, which keeps the selection.
 */
public class DownloadTaskAdapter extends RecyclerView.Adapter<DownloadTaskAdapter.TaskViewHolder> {

    public interface TaskSelectionListener {
        void onTaskRemoved(DownloadTask task);

        void onTaskSelected(DownloadTask task);

        boolean isTaskSelected(DownloadTask task);
    }

    public final LayoutInflater inflater;
    public final List<DownloadTask> tasks;
    public TaskSelectionListener listener;

    public DownloadTaskAdapter(Activity activity, List<DownloadTask> tasks) {
        this.inflater = LayoutInflater.from(activity);
        this.tasks = tasks;
    }

    public void setTaskSelectionListener(TaskSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TaskViewHolder(inflater.inflate(R.layout.item_downloadcenter_editor, parent, false));
    }

    @Override
    public void onBindViewHolder(final TaskViewHolder holder, int position) {
        final DownloadTask task = tasks.get(position);
        holder.titleView.setText(task.getTitle());
        holder.sizeView.setText(FileUtil.formatSize(task.getTotalSize()));
        holder.checkBox.setChecked(listener != null && listener.isTaskSelected(task));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (listener.isTaskSelected(task)) {
                    listener.onTaskRemoved(task);
                } else {
                    listener.onTaskSelected(task);
                }
                holder.checkBox.setChecked(listener.isTaskSelected(task));
            }
        });
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    public static class TaskViewHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView titleView;
        public final TextView sizeView;

        public TaskViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_checked);
            titleView = itemView.findViewById(R.id.tvTitle);
            sizeView = itemView.findViewById(R.id.tvSize);
        }
    }
}
