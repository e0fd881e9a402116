package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.branch.ResourceAdapter;
import com.elnoren.mobile.resource.Resource;

import java.util.List;

import app.util2.StringUtils3;

/**
 * Rows of a group's resource list in a SwipeListView. Each row is the swipe actions (forward,
 * save to cloud, move, edit folder, delete; each shown only when the listeners allow it) behind
 * the front, which is drawn by the group ResourceAdapter's folder and resource holders. The
 * subscribe button of a resource shows once setFavoriteMode(1) says the favorite states are
 * known.
 */
public class GroupResourceAdapter extends BaseAdapter {

    private static final int TYPE_FOLDER = 0;
    private static final int TYPE_RESOURCE = 1;

    public Context context;
    public LayoutInflater inflater;
    public List<Resource> resources;
    public ResourceAdapter rowBinder;
    public int showMode;
    public int favoriteMode;
    public ResourceActionListener resourceActionListener;
    public FolderActionListener folderActionListener;

    /**
     * Which swipe actions a row offers and what they do.
     */
    public interface ResourceActionListener {
        boolean canMove(Resource resource);

        boolean canDelete(Resource resource);

        boolean canEditFolder(Resource resource);

        void onMove(Resource resource);

        void onDelete(Resource resource);

        void onEditFolder(Resource resource);
    }

    /**
     * Saving, subscribing and forwarding of single resources.
     */
    public interface FolderActionListener {
        void onSaveToCloud(Resource resource);

        void onSubscribe(Resource resource);

        void onForward(Resource resource);

        boolean isForwardEnabled(Resource resource);

        boolean isSaveEnabled(Resource resource);
    }

    public GroupResourceAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resources = resources;
        this.rowBinder = new ResourceAdapter(context, resources);
        this.rowBinder.setListener(new ResourceAdapter.OnResourceActionListener() {
            @Override
            public void onItemClick(Resource res) {
            }

            @Override
            public void onAddFavorite(Resource resource) {
                if (folderActionListener != null) {
                    folderActionListener.onSubscribe(resource);
                }
            }

            @Override
            public void onRemoveFavorite(Resource resource) {
                if (folderActionListener != null) {
                    folderActionListener.onSubscribe(resource);
                }
            }
        });
    }

    public void setResourceActionListener(ResourceActionListener resourceActionListener) {
        this.resourceActionListener = resourceActionListener;
    }

    public void setFolderActionListener(FolderActionListener folderActionListener) {
        this.folderActionListener = folderActionListener;
    }

    public void setShowMode(int showMode) {
        this.showMode = showMode;
        rowBinder.setViewMode(showMode);
    }

    public void setFavoriteMode(int favoriteMode) {
        this.favoriteMode = favoriteMode;
    }

    @Override
    public int getCount() {
        return resources == null ? 0 : resources.size();
    }

    @Override
    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isFolder(getItem(position)) ? TYPE_FOLDER : TYPE_RESOURCE;
    }

    private boolean isFolder(Resource resource) {
        return StringUtils3.isEqual(resource.getCataid(), "100000017");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Resource resource = getItem(position);
        final boolean folder = isFolder(resource);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_resource_swipe, parent, false);
            holder = new ViewHolder();
            holder.actionsView = convertView.findViewById(R.id.ll_swipe_actions);
            holder.forwardView = convertView.findViewById(R.id.tv_action_forward);
            holder.saveView = convertView.findViewById(R.id.tv_action_save);
            holder.moveView = convertView.findViewById(R.id.tv_action_move);
            holder.editView = convertView.findViewById(R.id.tv_action_edit);
            holder.deleteView = convertView.findViewById(R.id.tv_action_delete);
            FrameLayout frontView = convertView.findViewById(R.id.fl_swipe_front);
            if (folder) {
                View itemView = inflater.inflate(R.layout.item_group_root_resource_folder, frontView, false);
                frontView.addView(itemView);
                holder.folderHolder = new ResourceAdapter.FolderViewHolder(itemView);
            } else {
                View itemView = inflater.inflate(R.layout.item_group_resource_2, frontView, false);
                frontView.addView(itemView);
                holder.resourceHolder = new ResourceAdapter.ResourceViewHolder(itemView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (folder) {
            rowBinder.onBindViewHolder(holder.folderHolder, position);
            releaseClick(holder.folderHolder.rootView);
        } else {
            rowBinder.onBindViewHolder(holder.resourceHolder, position);
            releaseClick(holder.resourceHolder.rootView);
            holder.resourceHolder.subscribeButton.setVisibility(favoriteMode == 1
                    ? holder.resourceHolder.subscribeButton.getVisibility() : View.GONE);
        }
        bindActions(holder, resource, folder);
        return convertView;
    }

    /**
     * Row taps go to the list's item click listener, so the front drops the click the row binder
     * set on it.
     */
    private void releaseClick(View rootView) {
        rootView.setOnClickListener(null);
        rootView.setClickable(false);
    }

    private void bindActions(ViewHolder holder, final Resource resource, boolean folder) {
        boolean forward = !folder && folderActionListener != null && folderActionListener.isForwardEnabled(resource);
        boolean save = !folder && folderActionListener != null && folderActionListener.isSaveEnabled(resource);
        boolean move = resourceActionListener != null && resourceActionListener.canMove(resource);
        boolean edit = resourceActionListener != null && resourceActionListener.canEditFolder(resource);
        boolean delete = resourceActionListener != null && resourceActionListener.canDelete(resource);
        holder.forwardView.setVisibility(forward ? View.VISIBLE : View.GONE);
        holder.saveView.setVisibility(save ? View.VISIBLE : View.GONE);
        holder.moveView.setVisibility(move ? View.VISIBLE : View.GONE);
        holder.editView.setVisibility(edit ? View.VISIBLE : View.GONE);
        holder.deleteView.setVisibility(delete ? View.VISIBLE : View.GONE);
        holder.actionsView.setVisibility(forward || save || move || edit || delete ? View.VISIBLE : View.GONE);

        holder.forwardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderActionListener.onForward(resource);
            }
        });
        holder.saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                folderActionListener.onSaveToCloud(resource);
            }
        });
        holder.moveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resourceActionListener.onMove(resource);
            }
        });
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resourceActionListener.onEditFolder(resource);
            }
        });
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resourceActionListener.onDelete(resource);
            }
        });
    }

    static class ViewHolder {
        View actionsView;
        View forwardView;
        View saveView;
        View moveView;
        View editView;
        View deleteView;
        ResourceAdapter.FolderViewHolder folderHolder;
        ResourceAdapter.ResourceViewHolder resourceHolder;
    }
}
