/*
 * Shows local files, addressed by Uri, in a RecyclerView. The category string given at
 * construction decides each row's icon: a fixed audio or video icon, an icon chosen by file
 * extension for documents, or a 100 by 100 thumbnail loaded from the file's Uri for images. Every
 * row shows a checkbox. When a FileSelectListener is set, it supplies each checked state and
 * receives each change, so selection state lives with the listener rather than with the adapter.
 */
package app.dalnetia.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.R;
import com.gartetor.widget.CircleImageView;

import app.file.util.FileTypes;
import app.file.util.FileUtils2;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.List;

public class UriFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * Held by reference; the caller must notify the adapter after changing it.
     */
    public List<UriFile> files;
    public FileSelectListener listener;
    /**
     * Matched against "music", "video", "document" and "image"; any other value leaves the name
     * and icon untouched, so a recycled row keeps its previous contents.
     */
    public String category;

    public UriFileAdapter(Context context, List<UriFile> files, String category) {
        this.context = context;
        this.files = files;
        this.category = category;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UriFile filed = files.get(position);
        if (holder instanceof UriFileViewHolder) {
            bindFile(filed, ((UriFileViewHolder) holder));
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.category_documents_item, parent, false);
        return new UriFileViewHolder(inflate);
    }

    private void bindFile(final UriFile file, UriFileViewHolder viewHolder) {
        // Cleared before setChecked below, so restoring a recycled row's state does not fire the
        // previous file's listener.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        //设置图标和名字
        if (StringUtils3.equals(category, "music")) {
            viewHolder.nameView.setText(file.getName());
            CommonUtils2.loadImage(context, "", viewHolder.iconView, R.drawable.ic_audio_file);
        } else if (StringUtils3.equals(category, "video")) {
            viewHolder.nameView.setText(file.getName());
            CommonUtils2.loadImage(context, "", viewHolder.iconView, com.gartetor.R.drawable.ic_video_file);
        } else if (StringUtils3.equals(category, "document")) {
            viewHolder.nameView.setText(file.getName());
            // Example: for a name like "report.pdf", FileTypes extracts the extension and
            // FileUtils2 maps it to an icon resource.
            int res = FileUtils2.getFileIconRes(FileTypes.getExtension(file.getName()));
            CommonUtils2.loadImage(context, "", viewHolder.iconView, res);
        } else if (StringUtils3.equals(category, "image")) {
            viewHolder.nameView.setText(file.getName());
            CommonUtils2.loadImage(
                    context,
                    file.getUri().toString(),
                    viewHolder.iconView,
                    com.gartetor.R.drawable.ic_resource_default,
                    com.gartetor.R.drawable.ic_resource_default, 100, 100);
        }

        //checkbox
        viewHolder.checkBox.setVisibility(View.VISIBLE);
        // Without a listener the checkbox is shown with no handler and keeps whatever state an
        // earlier bind left on it.
        if (listener != null) {
            boolean checked = listener.isFileChecked(file);
            viewHolder.checkBox.setEnabled(true);
            viewHolder.checkBox.setChecked(checked);
            viewHolder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reports the file captured at bind time together with the new state.
                    listener.onFileChecked(file, isChecked);
                }
            });
        }

    }

    public void setListener(FileSelectListener listener) {
        this.listener = listener;
    }

    public interface FileSelectListener {
        boolean isFileChecked(UriFile file);

        void onFileChecked(UriFile file, boolean checked);
    }

    public class UriFileViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public CircleImageView iconView;
        public TextView nameView;
        public CheckBox checkBox;

        public UriFileViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            iconView = itemView.findViewById(com.gartetor.R.id.iv_logo);
            nameView = itemView.findViewById(R.id.tv_name);
            checkBox = itemView.findViewById(R.id.cb_selector);
        }
    }
}
