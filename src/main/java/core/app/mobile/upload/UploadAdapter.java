package core.app.mobile.upload;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

import app.lib.upload.UploadManager;
import app.reader.download.DownloadListener;

/**
 * Rows of the uploads in progress: title, progress and a delete button. Each row follows its
 * upload through UploadManager while the screen is resumed.
 */
public class UploadAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public List<UploadFileInfo> uploadFiles = new ArrayList<>();
    public UploadItemCallbacks.Listener listener;

    public UploadAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(UploadItemCallbacks.Listener listener) {
        this.listener = listener;
    }

    public void setUploadFiles(List<UploadFileInfo> uploadFiles) {
        this.uploadFiles = uploadFiles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return uploadFiles.size();
    }

    @Override
    public UploadFileInfo getItem(int position) {
        return uploadFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.upload_file_item, parent, false);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
            if (listener != null) {
                listener.addLifecycle(holder);
            }
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.bind(getItem(position));
        return convertView;
    }

    /**
     * One row; listens to its current upload and moves to the new one when the row is reused.
     */
    public class ItemHolder implements UploadItemCallbacks.Lifecycle, DownloadListener {
        public TextView titleView;
        public ProgressBar progressBar;
        public TextView statusView;
        public Button deleteButton;
        public UploadFileInfo item;

        public ItemHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.tvUploadTitle);
            progressBar = (ProgressBar) view.findViewById(R.id.pbUpload);
            statusView = (TextView) view.findViewById(R.id.tvUploadStatus);
            deleteButton = (Button) view.findViewById(R.id.btnUploadDelete);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item != null && listener != null) {
                        UploadFileInfo deleted = item;
                        UploadManager.removeListener(deleted.getUpid(), ItemHolder.this);
                        item = null;
                        uploadFiles.remove(deleted);
                        notifyDataSetChanged();
                        listener.onItemDeleted(deleted);
                    }
                }
            });
        }

        public void bind(UploadFileInfo newItem) {
            if (item != null) {
                UploadManager.removeListener(item.getUpid(), this);
            }
            item = newItem;
            titleView.setText(item.getTitle());
            progressBar.setProgress(0);
            statusView.setText(UploadManager.isUploading(item.getUpid()) ? "" : context.getString(R.string.upload_waiting));
            UploadManager.addListener(item.getUpid(), this);
        }

        @Override
        public void onPause() {
            if (item != null) {
                UploadManager.removeListener(item.getUpid(), this);
            }
        }

        @Override
        public void onResume() {
            if (item != null) {
                UploadManager.addListener(item.getUpid(), this);
            }
        }

        @Override
        public void onComplete(String task) {
            if (item != null && task.equals(item.getUpid()) && listener != null) {
                listener.onItemUploaded(item);
            }
        }

        @Override
        public void onQueued(String task) {
            statusView.setText(R.string.upload_waiting);
        }

        @Override
        public void onProgress(String task, long percent, long total, long bandWidth) {
            if (total > 0) {
                progressBar.setProgress((int) (percent * 100 / total));
            }
        }

        @Override
        public boolean onCheck(String task, Context context, long partialOffset, long partialContentLen) {
            // Uploads are not resumed from a partial offset, so every start goes ahead.
            return true;
        }

        @Override
        public void onError3(String task, Throwable e) {
            statusView.setText(R.string.upload_failed);
        }

        @Override
        public void onStart2() {
            statusView.setText("");
        }

        @Override
        public void onPause2(String url) {
            statusView.setText(R.string.upload_paused);
        }

        @Override
        public void onCancel(String url) {
            if (item != null && url.equals(item.getUpid()) && listener != null) {
                listener.onItemRemoved(item);
            }
        }
    }
}
