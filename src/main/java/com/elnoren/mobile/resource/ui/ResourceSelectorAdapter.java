package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.cloud.audio.ResourceNames;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import course.resource.store.ResourceDao;

import java.util.List;

/**
 * Rows of the resource selector. In select mode each row has a check box driven by the
 * {@link SelectionHandler}; with actions enabled each resource row offers collect (not yet on the
 * user's shelf) or remove (already on it) through the {@link ResourceActionListener}.
 */
public class ResourceSelectorAdapter extends BaseAdapter {

    public static final String FOLDER_CATAID = "100000017";

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Resource> resources;
    private boolean selectMode;
    private boolean actionEnabled;
    private SelectionHandler selectionHandler;
    private ResourceActionListener resourceActionListener;

    public ResourceSelectorAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setActionEnabled(boolean actionEnabled) {
        this.actionEnabled = actionEnabled;
    }

    public void setSelectionHandler(SelectionHandler selectionHandler) {
        this.selectionHandler = selectionHandler;
    }

    public void setResourceActionListener(ResourceActionListener resourceActionListener) {
        this.resourceActionListener = resourceActionListener;
    }

    @Override
    public int getCount() {
        return resources.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_resource_selector, parent, false);
            holder = new ViewHolder();
            holder.checkBox = convertView.findViewById(R.id.cb_resource_select);
            holder.icon = convertView.findViewById(R.id.iv_resource_icon);
            holder.title = convertView.findViewById(R.id.tv_resource_title);
            holder.action = convertView.findViewById(R.id.tv_resource_action);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Resource resource = getItem(position);
        holder.resource = resource;
        boolean folder = StringUtils3.isEqual(resource.getCataid(), FOLDER_CATAID);
        holder.icon.setImageResource(folder ? R.drawable.ic_note_book_folder : R.drawable.ic_resource_default);
        holder.title.setText(ResourceNames.resolveTitle(resource));
        bindCheckBox(holder, resource, folder);
        bindAction(holder, resource, folder);
        return convertView;
    }

    /**
     * Folders get a check box only when the listener lets folders be selected.
     */
    private void bindCheckBox(ViewHolder holder, Resource resource, boolean folder) {
        boolean selectable = selectMode && (!folder || (resourceActionListener != null
                && resourceActionListener.isFolderSelectable()));
        if (selectable && selectionHandler != null) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(selectionHandler.isSelected(resource));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    private void bindAction(ViewHolder holder, final Resource resource, boolean folder) {
        if (!actionEnabled || selectMode || folder || resourceActionListener == null) {
            holder.action.setVisibility(View.GONE);
            holder.action.setOnClickListener(null);
            return;
        }
        holder.action.setVisibility(View.VISIBLE);
        final boolean collected = isCollected(resource);
        holder.action.setText(collected ? R.string.resource_selector_remove : R.string.common_collection);
        holder.action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (collected) {
                    resourceActionListener.onRemove(resource);
                } else {
                    resourceActionListener.onCollect(resource);
                }
            }
        });
    }

    private boolean isCollected(Resource resource) {
        Account account = AccountManager.getInstance().getCurrentAccount();
        return account != null && ResourceDao.getInstance(context)
                .exists(account.getUid(), resource.getCataid(), resource.getKey());
    }

    /**
     * Flips the selection of the row view: a selected resource is let go; an unselected one is
     * taken unless the selection is full (state 1) or, for a folder, the folder limit is reached
     * (state 2).
     */
    public void toggleSelect(View view, int position) {
        Object tag = view.getTag();
        if (!(tag instanceof ViewHolder) || selectionHandler == null) {
            return;
        }
        ViewHolder holder = (ViewHolder) tag;
        Resource resource = holder.resource;
        boolean folder = StringUtils3.isEqual(resource.getCataid(), FOLDER_CATAID);
        if (folder && (resourceActionListener == null || !resourceActionListener.isFolderSelectable())) {
            return;
        }
        if (selectionHandler.isSelected(resource)) {
            holder.checkBox.setChecked(false);
            selectionHandler.onSelectChanged(false, resource);
            return;
        }
        int style = resourceActionListener != null && resourceActionListener.isLocalSelectMode() ? 1 : 2;
        int state = selectionHandler.getSelectState(style);
        if (state == 1) {
            ToastUtils2.show(context, context.getString(R.string.resource_selector_max_count,
                    selectionHandler.getMaxCount()));
            return;
        }
        if (state == 2 && folder) {
            ToastUtils2.show(context, context.getString(R.string.resource_selector_max_folder,
                    selectionHandler.getFolderSelectLimit()));
            return;
        }
        holder.checkBox.setChecked(true);
        selectionHandler.onSelectChanged(true, resource);
    }

    static class ViewHolder {
        CheckBox checkBox;
        ImageView icon;
        TextView title;
        TextView action;
        Resource resource;
    }

    public interface SelectionHandler {
        boolean isSelected(Resource item);

        int getMaxCount();

        void onSelectChanged(boolean selected, Resource item);

        /**
         * -1 no state; 0 free; 1 the selection is full; 2 the folder limit is reached.
         */
        int getSelectState(int style);

        int getFolderSelectLimit();
    }

    public interface ResourceActionListener {
        boolean isFolderSelectable();

        boolean isLocalSelectMode();

        void onCollect(Resource resource);

        void onRemove(Resource resource);
    }
}
