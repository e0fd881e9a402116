/*
 * Binds a list of Resource entries to RecyclerView rows that all use one layout.
 * ResourceClassBridge turns each entry into either a FolderInfo or an AppInfo, and the row is
 * drawn for that kind. The mode field, compared against ShowMode ordinals, controls what a row
 * shows. EDIT adds a checkbox, a drag handle and touch and long-press hooks. MOVE shows folders
 * with optional enter buttons and a title colour that depends on selection. Selection state, move
 * decisions and item gestures are delegated to SelectionCallback, MoveCallback and
 * ItemClickListener, all supplied by the owner.
 */
package com.elnoren.mobile.resource;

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
import com.elnoren.mobile.app.AppInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.image3.ImageUrlUtils;
import app.util2.CommonUtils2;
import app.util2.StringUtils3;

import java.util.List;

public class ResSubjectEditorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_HEADER = 1;

    public static final int TYPE_ITEM = 0;

    public LayoutInflater inflater;

    public List<Resource> resources;

    public Context context;

    public SelectionCallback selectionCallback;

    public MoveCallback moveHelper;

    /**
     * Holds a ShowMode ordinal, not the enum itself, so callers pass values such as
     * ShowMode.EDIT.ordinal(). The default 0 equals NORMAL.
     */
    public int mode;

    public ItemClickListener itemClickListener;

    public ResSubjectEditorAdapter(Context context, List<Resource> resources) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.resources = resources;
    }

    /**
     * Only stores the value. Rows already on screen keep their old look until they are bound
     * again, for example after the owner calls a notify method.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving 0 rows.
        return resources == null ? 0 : resources.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns ResSubjectViewHolder,
        // whatever the viewType.
        final ResSubjectViewHolder viewHolder = (ResSubjectViewHolder) holder;
        final Resource resource = resources.get(position);
        // Holders are recycled, so every optional view is hidden first and the bind methods turn
        // on only what this entry needs. Without this, a row could keep a tag, author line or
        // enter button from the item it showed before.
        viewHolder.title.setVisibility(View.GONE);
        viewHolder.content.setVisibility(View.GONE);
        viewHolder.tag.setVisibility(View.GONE);
        viewHolder.folderEnter.setVisibility(View.GONE);
        viewHolder.sort.setVisibility(View.GONE);
        // If the result is neither a FolderInfo nor an AppInfo (null included, since instanceof is
        // false for null), only the selector is bound, and the icon keeps whatever the recycled
        // row last showed.
        Object resourceInfo = ResourceClassBridge.toObjectByCataid(resource);
        bindSelector(viewHolder, resource);
        if (resourceInfo instanceof FolderInfo) {
            bindFolderItem(viewHolder, resource, (FolderInfo) resourceInfo);
        } else if (resourceInfo instanceof AppInfo) {
            bindAppItem(viewHolder, resource, (AppInfo) resourceInfo);
        }
        if (mode == ShowMode.EDIT.ordinal()) {
            viewHolder.sort.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(viewHolder);
                        return true;
                    }
                    return false;
                }
            });
            viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The enter and exit hooks must pair on every path, which is why exit is
                    // called before each of the two returns.
                    NBSActionInstrumentation.onLongClickEventEnter(v, this);
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(viewHolder);
                        NBSActionInstrumentation.onLongClickEventExit();
                        return true;
                    }
                    NBSActionInstrumentation.onLongClickEventExit();
                    return false;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not consulted; every row inflates the same layout.
        View v = inflater.inflate(R.layout.item_res_edit_suject, parent, false);
        return new ResSubjectViewHolder(v);
    }

    private void bindSelector(final ResSubjectViewHolder viewHolder, final Resource resource) {
        if (mode == ShowMode.EDIT.ordinal()) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // The previous listener is detached before setChecked. Otherwise, setting the state
            // for this row would fire the listener left by the last item in this recycled holder
            // and report a change for the wrong Resource.
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            // selectionCallback is dereferenced without a null check, so it must be set before any
            // bind in EDIT mode.
            viewHolder.checkBox.setChecked(selectionCallback.isChecked(resource));
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    selectionCallback.onCheckedChange(isChecked, resource);
                }
            });
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    private void bindFolderItem(ResSubjectViewHolder viewHolder, final Resource resource, FolderInfo folderInfo) {
        // The scale type is set on every bind because one holder can show a folder and later an
        // app, and apps use CENTER_CROP.
        viewHolder.icon.setScaleType(ImageView.ScaleType.FIT_XY);
        viewHolder.icon.setImageResource(R.drawable.ic_folder_private);
        viewHolder.title.setText(folderInfo.getFolderName());
        viewHolder.title.setVisibility(View.VISIBLE);
        if (mode == ShowMode.MOVE.ordinal()) {
            // moveHelper may be null; in that case every folder icon stays visible in MOVE mode.
            if (moveHelper != null && moveHelper.isMoveTarget(folderInfo)) {
                viewHolder.icon.setVisibility(View.GONE);
            } else {
                viewHolder.icon.setVisibility(View.VISIBLE);
            }
            // As in bindSelector, selectionCallback must be non-null here in MOVE mode.
            if (selectionCallback.isSelected(resource)) {
                viewHolder.title.setTextColor(0xFF333333);
            } else {
                viewHolder.title.setTextColor(0xFF999999);
            }
            // The enter button was hidden at the start of onBindViewHolder, so it stays gone
            // unless hasEnterAction is true. Its click listener captures this row's resource.
            if (moveHelper != null && moveHelper.hasEnterAction(resource)) {
                viewHolder.folderEnter.setText(context.getString(R.string.common_enter));
                // The arrow goes in the right-hand slot; the 0 values leave the left, top and
                // bottom slots empty.
                viewHolder.folderEnter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
                viewHolder.folderEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        moveHelper.onEnterFolder(resource);
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
                viewHolder.folderEnter.setVisibility(View.VISIBLE);
            }
        } else {
            // Only a topsign of exactly 1 shows the stick tag; any other value leaves the tag
            // hidden.
            if (resource.getTopsign() == 1) {
                viewHolder.tag.setText(R.string.common_stick);
                viewHolder.tag.setVisibility(View.VISIBLE);
            }
            // Folders show the sort handle in every mode except MOVE, including NORMAL, whereas
            // app rows show it only in EDIT.
            viewHolder.sort.setVisibility(View.VISIBLE);
        }
    }

    private void bindAppItem(ResSubjectViewHolder viewHolder, Resource resource, AppInfo appInfo) {
        viewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewHolder.icon.setVisibility(View.VISIBLE);
        CommonUtils2.loadImage(context, ImageUrlUtils.resizeUrl(appInfo.getLogoUrl(), 120), viewHolder.icon, R.drawable.ic_resource_default);
        viewHolder.title.setText(appInfo.getName());
        viewHolder.title.setVisibility(View.VISIBLE);
        String author = appInfo.getAuthor();
        // The author line appears only when StringUtils3.isEmpty reports the author as non-empty.
        if (!StringUtils3.isEmpty(author)) {
            viewHolder.content.setText(author);
            viewHolder.content.setVisibility(View.VISIBLE);
        }
        if (resource.getTopsign() == 1) {
            viewHolder.tag.setText(R.string.common_stick);
            viewHolder.tag.setVisibility(View.VISIBLE);
        }
        if (mode == ShowMode.EDIT.ordinal()) {
            viewHolder.sort.setVisibility(View.VISIBLE);
        }
    }

    public void setSelectionCallback(SelectionCallback selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    public void setMoveHelper(MoveCallback moveHelper) {
        this.moveHelper = moveHelper;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Only ordinals are stored in mode, so this order fixes the stored values NORMAL=0, EDIT=1 and
     * MOVE=2. Reordering the constants changes what every stored int means.
     */
    public enum ShowMode {
        NORMAL,
        EDIT,
        MOVE
    }

    /**
     * Looks up each child view once when the holder is created, so binds reuse the references
     * instead of searching the layout again.
     */
    public static class ResSubjectViewHolder extends RecyclerView.ViewHolder {

        public View rootView;

        public View itemContainer;

        public CheckBox checkBox;

        public RoundedImageView icon;

        public TextView content;

        public TextView title;

        public TextView tag;

        public TextView folderEnter;

        public ImageView sort;


        public ResSubjectViewHolder(View convertView) {
            super(convertView);
            rootView = convertView;
            itemContainer = convertView.findViewById(R.id.itemContainer);
            checkBox = (CheckBox) convertView.findViewById(R.id.cb_selector);
            icon = (RoundedImageView) convertView.findViewById(R.id.ga_icon);
            title = (TextView) convertView.findViewById(R.id.tv_title);
            tag = (TextView) convertView.findViewById(R.id.tv_tag);
            content = (TextView) convertView.findViewById(R.id.tv_content);
            folderEnter = (TextView) convertView.findViewById(R.id.tv_folder_enter);
            sort = (ImageView) convertView.findViewById(R.id.iv_sort);
        }
    }

    /**
     * isChecked sets the checkbox in EDIT mode, and isSelected picks the folder title colour in
     * MOVE mode. onCheckedChange hears only changes made after the listener is reattached, because
     * the bind itself sets the state while no listener is attached.
     */
    public interface SelectionCallback {

        void onCheckedChange(boolean checked, Resource resource);

        boolean isSelected(Resource resource);

        boolean isChecked(Resource resource);
    }

    /**
     * Consulted only for folder rows in MOVE mode.
     */
    public interface MoveCallback {

        void onEnterFolder(Resource resource);

        boolean isMoveTarget(FolderInfo folderInfo);

        boolean hasEnterAction(Resource resource);
    }

    /**
     * Receives the holder, not a position, from either a touch on the sort handle or a long press
     * on the row, both only in EDIT mode.
     */
    public interface ItemClickListener {

        void onItemClick(RecyclerView.ViewHolder holder);
    }
}
