package app.mobile.main.group.detail;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicFolder;

import java.util.List;

/**
 * The topic folders of a group in its folder settings: a batch-edit row, then each folder with
 * its topic count and its move, delete and more actions.
 */
public class TopicFolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface FolderActionListener {
        void onFolderClick(TopicFolder folder);

        void onMoveClick(TopicFolder folder);

        void onDeleteClick(TopicFolder folder);

        void onOperateClick(TopicFolder folder);
    }

    public interface BatchEditListener {
        void onBatchEditClick(TopicFolder rootTopicFolder);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOLDER = 1;

    public final Context context;
    public final List<TopicFolder> folders;
    public FolderActionListener folderListener;
    public BatchEditListener batchEditListener;

    public TopicFolderAdapter(Context context, List<TopicFolder> folders) {
        this.context = context;
        this.folders = folders;
    }

    public void setFolderListener(FolderActionListener folderListener) {
        this.folderListener = folderListener;
    }

    public void setBatchEditListener(BatchEditListener batchEditListener) {
        this.batchEditListener = batchEditListener;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_HEADER : TYPE_FOLDER;
    }

    @Override
    public int getItemCount() {
        // The batch-edit row shows only when there are folders to edit.
        return folders == null || folders.isEmpty() ? 0 : folders.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(inflater.inflate(R.layout.header_topic_folder_setting, parent, false));
        }
        return new FolderViewHolder(inflater.inflate(R.layout.item_topic_folder_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (batchEditListener != null) {
                        batchEditListener.onBatchEditClick(folders.get(0).getParentFolder());
                    }
                }
            });
            return;
        }
        final TopicFolder folder = folders.get(position - 1);
        FolderViewHolder folderHolder = (FolderViewHolder) holder;
        folderHolder.nameView.setText(folder.getName());
        folderHolder.countView.setText(String.valueOf(folder.getCount()));
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (folderListener == null) {
                    return;
                }
                if (v.getId() == R.id.tv_folder_move) {
                    folderListener.onMoveClick(folder);
                } else if (v.getId() == R.id.tv_folder_delete) {
                    folderListener.onDeleteClick(folder);
                } else if (v.getId() == R.id.iv_folder_operate) {
                    folderListener.onOperateClick(folder);
                } else {
                    folderListener.onFolderClick(folder);
                }
            }
        };
        folderHolder.itemView.setOnClickListener(clickListener);
        folderHolder.moveView.setOnClickListener(clickListener);
        folderHolder.deleteView.setOnClickListener(clickListener);
        folderHolder.operateView.setOnClickListener(clickListener);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FolderViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView countView;
        public TextView moveView;
        public TextView deleteView;
        public ImageView operateView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_folder_name);
            countView = itemView.findViewById(R.id.tv_folder_count);
            moveView = itemView.findViewById(R.id.tv_folder_move);
            deleteView = itemView.findViewById(R.id.tv_folder_delete);
            operateView = itemView.findViewById(R.id.iv_folder_operate);
        }
    }
}
