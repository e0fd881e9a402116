package app.main.feature.cloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;

import app.cloud.audio.DalneTiaFileHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Cloud files with a check box each, for batch editing. A check box's change (the screen flips it
 * when its row is tapped) goes to the SelectionCallback; in folder mode each row also shows a drag
 * handle that starts re-ordering the files of the folder.
 */
public class CloudFileAdapter extends RecyclerView.Adapter<CloudFileAdapter.FileViewHolder> {

    public interface SelectionCallback {

        /**
         * Whether the file is selected now.
         */
        boolean canSelect(DalneTiaFile1 file);

        void onSelectionChanged(boolean selection, DalneTiaFile1 file);

        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    private final Context context;
    private List<DalneTiaFile1> files = new ArrayList<>();
    private boolean folderMode;
    private SelectionCallback selectionCallback;

    public CloudFileAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows the given list itself (not a copy), so moves made in it show after a notify.
     */
    public void setFiles(List<DalneTiaFile1> files) {
        this.files = files == null ? new ArrayList<DalneTiaFile1>() : files;
    }

    public void setFolderMode(boolean folderMode) {
        this.folderMode = folderMode;
        notifyDataSetChanged();
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FileViewHolder(LayoutInflater.from(context).inflate(R.layout.item_cloud9_batch_file, parent, false));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final FileViewHolder holder, int position) {
        final DalneTiaFile1 file = files.get(position);
        holder.nameView.setText(file.getName());
        holder.iconView.setImageResource(file.isIsfile()
                ? DalneTiaFileHelper.getCloudFileIconRes(context, file) : R.drawable.ic_cloud9_folder);
        final boolean selected = selectionCallback != null && selectionCallback.canSelect(file);
        // The row's tap (the screen's item click) flips the check box; its change is the selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selected);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (selectionCallback != null) {
                    selectionCallback.onSelectionChanged(isChecked, file);
                }
            }
        });
        holder.dragView.setVisibility(folderMode ? View.VISIBLE : View.GONE);
        holder.dragView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && selectionCallback != null) {
                    selectionCallback.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    public static class FileViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final ImageView iconView;
        final TextView nameView;
        final View dragView;

        FileViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_selector);
            iconView = itemView.findViewById(R.id.iv_cloud9_batch_icon);
            nameView = itemView.findViewById(R.id.tv_cloud9_batch_name);
            dragView = itemView.findViewById(R.id.iv_cloud9_batch_drag);
        }
    }
}
