package app.mobile.feature.download;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;

import app.download.chapter.AdapterCallback;
import app.storage2.FileUtil;

import java.util.List;

/**
 * Rows of the download center: a single resource shows its size and download state, a special
 * package (cateId 1) shows how many of its chapters are downloaded. A long press asks for the
 * editor, the delete button for deletion.
 */
public class ChapterAdapter extends BaseAdapter {

    public final Activity activity;
    public final List<DownloadTask> tasks;
    public final LayoutInflater inflater;
    public AdapterCallback callback;
    public boolean actionsEnabled = true;

    public ChapterAdapter(Activity activity, List<DownloadTask> tasks) {
        this.activity = activity;
        this.tasks = tasks;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    public void setActionsEnabled(boolean actionsEnabled) {
        this.actionsEnabled = actionsEnabled;
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public DownloadTask getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_downloadcenter_task, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final DownloadTask task = getItem(position);
        holder.titleView.setText(task.getTitle());
        if (task.getCateId() == 1) {
            holder.infoView.setText(activity.getString(R.string.downloadcenter_chapter_count, task.getCount(), task.getSum()));
            holder.stateView.setVisibility(View.GONE);
        } else {
            holder.infoView.setText(FileUtil.formatSize(task.getTotalSize()));
            holder.stateView.setText(getStateText(task.getDownloadState()));
            holder.stateView.setVisibility(task.getDownloadState() == DownloadState.FINISHED ? View.GONE : View.VISIBLE);
        }
        holder.deleteView.setVisibility(actionsEnabled ? View.VISIBLE : View.GONE);
        holder.stateView.setEnabled(actionsEnabled);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onItemClick(v, task);
                }
            }
        });
        convertView.setOnLongClickListener(actionsEnabled ? new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (callback != null) {
                    callback.onEditClick(v, task);
                }
                return true;
            }
        } : null);
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onDeleteClick(v, task);
                }
            }
        });
        holder.stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onStateClick(v, task);
                }
            }
        });
        return convertView;
    }

    private String getStateText(DownloadState state) {
        if (state == null) {
            return activity.getString(R.string.downloadres_chapterDownload_waitdownload);
        }
        switch (state) {
            case DOWNLOADING:
                return activity.getString(R.string.downloadres_chapterDownload_downloadding);
            case PAUSE:
                return activity.getString(R.string.downloadres_chapterDownload_continue);
            case FAILED:
                return activity.getString(R.string.downloadcenter_retry);
            case FINISHED:
                return activity.getString(R.string.downloadcenter_finished);
            default:
                return activity.getString(R.string.downloadres_chapterDownload_waitdownload);
        }
    }

    static class ViewHolder {
        final TextView titleView;
        final TextView infoView;
        final TextView stateView;
        final TextView deleteView;

        ViewHolder(View itemView) {
            titleView = itemView.findViewById(R.id.tvTitle);
            infoView = itemView.findViewById(R.id.tvSize);
            stateView = itemView.findViewById(R.id.tvState);
            deleteView = itemView.findViewById(R.id.tvDel);
        }
    }
}
