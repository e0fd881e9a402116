/*
 * Renders a list of TopicFolder rows and leaves every per-row decision to a FolderActionListener:
 * whether the enter control shows, whether the row is clickable or grayed, and whether the tag
 * icon shows. The list is held by reference, so the owner can change it in place and then call
 * notifyDataSetChanged. Several listener methods have defaults that forward to a second hook
 * (enterFolder to openFolder, onFolderClick to selectFolder, isMovingFolder to isParentFolder), so
 * an implementer may override either method of each pair.
 */
package app.group.recyclebin;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicFolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

/**
 * 话题文件夹适配器
 */

public class TopicFolderAdapter extends RecyclerView.Adapter<TopicFolderAdapter.FolderViewHolder> {
    private final List<TopicFolder> folders;
    private FolderActionListener listener;

    public TopicFolderAdapter(List<TopicFolder> folderList) {
        this.folders = folderList;
    }

    @Override
    public int getItemCount() {
        // A null list is shown as zero rows instead of throwing.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        TopicFolder folder = folders.get(position);
        // Holders are recycled, so the enter listener left from a previously bound folder is
        // cleared before this row decides whether it gets a new one.
        holder.enterView.setOnClickListener(null);
        final FolderActionListener listener = this.listener;
        if (listener != null) {
            // Computed once because both the enter control and the tag icon depend on it.
            boolean isCurrentFolder =  listener.isCurrentFolder(folder);
            // The enter control appears only for a selectable folder that has children and is not
            // the folder being shown, so the current folder's own row never offers to enter
            // itself.
            if (!listener.isDisabled(folder) && listener.hasSubFolders(folder) && !isCurrentFolder) {
                holder.enterView.setVisibility(View.VISIBLE);
                holder.enterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        // The click reads the listener field at click time, not the local copy
                        // taken during binding.
                        TopicFolderAdapter.this.listener.enterFolder(folder);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                holder.enterView.setVisibility(View.GONE);
            }
            // Rows for the moving folder or a disabled folder are drawn gray with no click
            // handler; all others are opaque black and report the click.
            if (!listener.isMovingFolder(folder) && !listener.isDisabled(folder)) {
                holder.nameView.setTextColor(0xff000000);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        TopicFolderAdapter.this.listener.onFolderClick(folder);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            } else {
                holder.nameView.setTextColor(0xff888888);
                holder.itemView.setOnClickListener(null);
            }

            // The tag icon is hidden for a folder with id 0 and for the current folder's row.
            if (folder.getId() != 0 && !isCurrentFolder) {
                holder.tagView.setVisibility(View.VISIBLE);
            } else {
                holder.tagView.setVisibility(View.GONE);
            }

        } else {
            // Without a listener only the enter control is hidden; the name is still set below.
            holder.enterView.setVisibility(View.GONE);
        }
        holder.nameView.setText(folder.getName());

    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topicfolder, null);
        return new FolderViewHolder(view);
    }

    public void setListener(FolderActionListener listener) {
        this.listener = listener;
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public View itemView;
        public View tagView;
        private final TextView enterView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            enterView = (TextView) itemView.findViewById(R.id.tvEnter);
            tagView  = itemView.findViewById(com.gartetor.R.id.ivTag);
            this.itemView = itemView;
        }
    }

    /**
     * Callbacks through which the adapter asks about each folder and reports clicks; only
     * isCurrentFolder and hasSubFolders must be implemented.
     */
    public interface FolderActionListener {
        /**
         * 是否是当前所在文件夹
         */
        public boolean isCurrentFolder(TopicFolder folder);

        /**
         * 是否存在子目录
         */
        public boolean hasSubFolders(TopicFolder topicFolder);

        /**
         * 进入目录
         */
        public default void enterFolder(TopicFolder topicFolder) {
            openFolder(topicFolder);
        }

        /**
         * 进入目录（由 enterFolder 转来）
         */
        public default void openFolder(TopicFolder topicFolder) {
        }

        /**
         * 是否不可选
         */
        public default boolean isDisabled(TopicFolder topicFolder) {
            // By default every folder is selectable.
            return false;
        }

        /**
         * 是否是当前显示的上级目录（由 isMovingFolder 转来）
         */
        public default boolean isParentFolder(TopicFolder topicFolder) {
            return false;
        }

        /**
         * 是否是正在移动的目录
         */
        public default boolean isMovingFolder(TopicFolder topicFolder) {
            // By default a folder counts as moving only when isParentFolder says so, and that also
            // defaults to false.
            return isParentFolder(topicFolder);
        }

        /**
         * 点击响应
         */
        public default void onFolderClick(TopicFolder topicFolder) {
            selectFolder(topicFolder);
        }

        /**
         * 选中目录（由 onFolderClick 转来）
         */
        public default void selectFolder(TopicFolder topicFolder) {
        }
    }
}
