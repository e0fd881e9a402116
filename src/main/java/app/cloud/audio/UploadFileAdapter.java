/*
 * Binds a list of upload entries to RecyclerView rows. Each row shows an icon or image thumbnail,
 * the file name, an upload line and an action button. The entry's upload state picks the button:
 * state 1 shows the size, states 0 and 3 offer delete (3 with a size-failure message), and every
 * other value offers retry. Live progress and speed come from an optional UploadInfoProvider and
 * appear only on the row matching selectedFile. Clicks go to an optional UploadActionListener.
 */
package app.cloud.audio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.UploadFile;
import com.gartetor.widget.CircleImageView;

import app.file.util.FileTypes;
import app.file.util.FileUtils2;
import app.swipeback.ResourceUtils;
import app.util2.CommonUtils2;

import java.util.List;
import java.util.Objects;

public class UploadFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Held by reference as passed in, so the owner's changes show after a notify call.
     */
    private List<UploadFile> uploadFiles;
    private UploadInfoProvider infoProvider;
    private UploadActionListener actionListener;
    /**
     * Compared by file Uri, not by object identity, when each row is bound.
     */
    private UploadFile selectedFile;

    public UploadFileAdapter(Context context, List<UploadFile> uploadFiles) {
        this.uploadFiles = uploadFiles;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return uploadFiles == null ? 0 : uploadFiles.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UploadFileAdapter.UploadViewHolder) {
            UploadFileAdapter.UploadViewHolder uploadViewHolder = (UploadFileAdapter.UploadViewHolder) holder;
            final UploadFile uploadFile = uploadFiles.get(position);
            // The listener is rebuilt on each bind so it captures this position's file, not the
            // file of a recycled row.
            uploadViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onItemClick(uploadFile);
                    }
                }
            });
            bindUploadItem(uploadViewHolder, uploadFile);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_cloud_file_upload, parent, false);
        return new UploadFileAdapter.UploadViewHolder(view);
    }

    private void bindUploadItem(UploadViewHolder holder, UploadFile uploadFile) {
        // When the type icon is the picture icon, the file's Uri is loaded at 100 by 100, with
        // that icon as placeholder and error image; other types just show the icon.
        int fileIcon = FileUtils2.getFileIconRes(FileTypes.getExtension(uploadFile.getFile().getName()));
        if (fileIcon == ResourceUtils.getDrawableId(context, "ic_picture_file")) {
            CommonUtils2.loadImage(context, uploadFile.getFile().getUri().toString(), holder.icon,
                    fileIcon, fileIcon, 100, 100);
        } else {
            holder.icon.setImageResource(fileIcon);
        }
        holder.nameText.setText(uploadFile.getFile().getName());
        // Without a provider, progress is 0 and both texts are empty.
        int progress = infoProvider == null ? 0 : infoProvider.getProgress(uploadFile);
        String progressText = infoProvider == null ? "" : infoProvider.getProgressText(uploadFile);
        String speedText = infoProvider == null ? "" : infoProvider.getSpeedText(uploadFile);

        // Objects.equals also counts two null Uris as a match.
        if (selectedFile != null && Objects.equals(uploadFile.getFile().getUri(), selectedFile.getFile().getUri())) {
            holder.progressBar.setProgress(progress);
            holder.uploadText.setText(progressText);
            holder.speedText.setText(speedText);
            holder.speedText.setVisibility(View.VISIBLE);
        } else {
            // Rows other than the selected one show zero over the formatted total size and hide
            // the speed line.
            String detail = "0" + "/" + FileSizeFormatter.format(uploadFile.getFile().length());
            holder.uploadText.setText(detail);
            holder.speedText.setVisibility(View.GONE);
        }
        // The finished state hides the detail area and turns the button into a plain gray size
        // label.
        if (uploadFile.getUpload() == 1) {
            holder.detailView.setVisibility(View.GONE);
            // The done state clears the click listener, so a recycled view drops any delete or retry
            // listener from an earlier row.
            holder.actionButton.setOnClickListener(null);
            // Removes the blue border that the other states set on a view this row may have
            // reused.
            holder.actionButton.setBackgroundDrawable(null);
            String size = FileSizeFormatter.format(uploadFile.getFile().length());
            holder.actionButton.setText(size);
            holder.actionButton.setTextColor(context.getResources().getColor(com.gartetor.R.color.gray_999999));

        } else if (uploadFile.getUpload() == 0) {
            // State 0 shows the detail area and a delete button.
            holder.detailView.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(R.drawable.border_radius_blue);
            holder.actionButton.setText("删除");
            holder.actionButton.setTextColor(context.getResources().getColor(com.gartetor.R.color.blue_0099ff));
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDelete(uploadFile);
                    }
                }
            });
        } else if (uploadFile.getUpload() == 3) {
            // State 3 keeps the delete button and replaces the speed line with the over-2G failure
            // text in the delete color.
            holder.detailView.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(R.drawable.border_radius_blue);
            holder.actionButton.setText("删除");
            holder.actionButton.setTextColor(context.getResources().getColor(com.gartetor.R.color.blue_0099ff));
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onDelete(uploadFile);
                    }
                }
            });
            String detail = "0K" + "/" + FileSizeFormatter.format(uploadFile.getFile().length());
            holder.uploadText.setText(detail);
            holder.speedText.setVisibility(View.VISIBLE);
            holder.speedText.setText("文件大小超过2G，上传失败");
            holder.speedText.setTextColor(context.getResources().getColor(com.gartetor.R.color.color_commen_del));
        } else {
            // Any other state value offers retry instead of delete.
            holder.detailView.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(R.drawable.border_radius_blue);
            holder.actionButton.setText("重试");
            holder.actionButton.setTextColor(context.getResources().getColor(com.gartetor.R.color.blue_0099ff));
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onRetry(uploadFile);
                    }
                }
            });
        }

    }

    /**
     * Does not rebind anything by itself; rows show the new selection only after a notify call.
     */
    public void setSelectedFile(UploadFile uploadFile) {
        selectedFile = uploadFile;
    }

    public void setActionListener(UploadActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setInfoProvider(UploadInfoProvider infoProvider) {
        this.infoProvider = infoProvider;
    }

    public static class UploadViewHolder extends RecyclerView.ViewHolder {
        /**
         * Shadows RecyclerView.ViewHolder.itemView with the same view passed to super.
         */
        public final View itemView;
        public CircleImageView icon;
        public TextView nameText;
        public ProgressBar progressBar;
        public TextView uploadText;
        public TextView actionButton;
        public TextView speedText;
        public View detailView;

        public UploadViewHolder(View view) {
            super(view);
            itemView = view;
            icon = (CircleImageView) view.findViewById(R.id.iv_icon);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            detailView = view.findViewById(R.id.up_detail);
            progressBar = (ProgressBar) view.findViewById(com.gartetor.R.id.process_bar);
            uploadText = (TextView) view.findViewById(R.id.tv_upload);
            speedText = (TextView) view.findViewById(com.gartetor.R.id.tv_speed);
            actionButton = (TextView) view.findViewById(R.id.tvOptioin);
        }
    }


    /**
     * Each callback gets the UploadFile that the tapped row was bound to.
     */
    public interface UploadActionListener {

        void onDelete(UploadFile uploadFile);

        void onRetry(UploadFile uploadFile);

        void onItemClick(UploadFile uploadFile);

    }


    /**
     * Asked on each bind, so values change on screen only when rows are rebound.
     */
    public interface UploadInfoProvider {

        int getProgress(UploadFile uploadFile);

        String getProgressText(UploadFile uploadFile);

        String getSpeedText(UploadFile uploadFile);
    }
}
