/*
 * RecyclerView adapter that shows TopicTagsInfo tags as folder rows of a single view type. Rows
 * behave according to selectMode, read at bind time and again at click time. In select mode they
 * show a checkbox and a drag handle, and a tap toggles selection through SelectionListener, with
 * no slide and no long press. Outside select mode, taps, long presses and the slide-out edit and
 * delete actions go to TopicTagActionListener. All three listeners are optional and checked for
 * null before each call. setSelectMode only stores the flag, so rows already bound keep their old
 * look until they are bound again.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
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
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class TopicTagInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Selection state lives with this listener; the adapter asks it at bind time and on each
     * toggle and keeps no copy.
     */
    public interface SelectionListener {
        boolean isSelected(TopicTagsInfo topic);

        void onSelectionChanged(boolean isSelected, TopicTagsInfo topic);
    }

    /**
     * Given the whole holder so the receiver can start a drag on that row.
     */
    public interface DragStartListener {
        void onDragStart(FolderViewHolder viewHolder);
    }

    /**
     * Only one constant, so getItemViewType always returns ordinal 0.
     */
    public enum ViewType {
        FOLDER
    }

    public Context context;
    public List<TopicTagsInfo> tags;

    public TopicTagActionListener actionListener;
    public SelectionListener selectionListener;
    public DragStartListener dragListener;
    public boolean selectMode = false;

    @Override
    public long getItemId(int position) {
        return position;
    }

    public TopicTagInfoAdapter(Context context, List<TopicTagsInfo> tags) {
        this.context = context;
        this.tags = tags;

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Returns 1, the number of ViewType constants.
     */
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    public boolean isInSelectMode() {
        return selectMode;
    }

    /**
     * Reads straight from the tag list; a position outside 0..size-1 throws from List.get.
     */
    public Object getItem(int position) {
        return tags.get(position);
    }


    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is FOLDER, so the branch in onBindViewHolder is always taken and its cast
        // matches what onCreateViewHolder builds.
        return ViewType.FOLDER.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == ViewType.FOLDER.ordinal()) {
            bindItem((FolderViewHolder) holder, (TopicTagsInfo) getItem(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_topic_tag_folder, null);
        return new FolderViewHolder(view);
    }

    /**
     * The inflated root has to be a TopicFolderListItem, because the constructor casts itemView to
     * it.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public TopicFolderListItem folderItem;
        public View coverView;

        public View contentView;
        public CheckBox selectorBox;
        public ImageView iconView;
        public ImageView sortIcon;
        public TextView nameView;
        public TextView groupCountView;
        public TextView deleteView;
        public TextView editView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            folderItem = (TopicFolderListItem) itemView;
            contentView = itemView.findViewById(R.id.content_view);
            iconView = itemView.findViewById(R.id.iv_folder);
            nameView = itemView.findViewById(R.id.tv_name);
            editView = itemView.findViewById(R.id.tv_edit);
            deleteView = itemView.findViewById(R.id.tv_delete);
            groupCountView = itemView.findViewById(R.id.tv_group_count);
            coverView = itemView.findViewById(R.id.view_cover);
            selectorBox = itemView.findViewById(R.id.cb_selector);
            sortIcon = itemView.findViewById(R.id.iv_sort);
        }
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    private void bindItem(final FolderViewHolder holder, final TopicTagsInfo info) {
        // Sets the checkbox's visibility and its checked state from actionListener first; in
        // select mode a set selectionListener then overrides the checked state.
        bindCheckBox(holder.selectorBox, null, info);

        if (selectMode) {
            holder.sortIcon.setVisibility(View.VISIBLE);
            if (selectionListener != null) {
                holder.selectorBox.setChecked(selectionListener.isSelected(info));
            }
            // The toggle reads the state from the listener, not the box: if isSelected returns
            // false, the box is checked and onSelectionChanged(true, info) is sent.
            holder.selectorBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (selectionListener != null) {
                        boolean isSelected = selectionListener.isSelected(info);
                        holder.selectorBox.setChecked(!isSelected);
                        selectionListener.onSelectionChanged(!isSelected, info);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        } else {
            holder.sortIcon.setVisibility(View.GONE);
        }


        holder.editView.setVisibility(View.GONE);
        holder.deleteView.setVisibility(View.GONE);

        holder.nameView.setText(info.getName());

        // Edit and delete end up visible on every bind; whether the user can reach them depends on
        // setCanSlide below.
        holder.editView.setVisibility(View.VISIBLE);
        holder.deleteView.setVisibility(View.VISIBLE);

        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onLongClick2(holder.folderItem, info);
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
        // Rows are recycled, so each bind sets the long-click listener, the slide flag and the
        // arrow again; without this, a row bound outside select mode would keep those settings in
        // select mode.
        if (selectMode) {
            holder.contentView.setOnLongClickListener(null);
            holder.folderItem.setCanSlide(false);
            // All-zero ids clear the compound drawables; outside select mode only the right-hand
            // arrow is set.
            holder.groupCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.folderItem.setCanSlide(true);
            holder.groupCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
        }
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onDelete(holder.folderItem, info);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onEdit(holder.folderItem, info);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Lets code that holds only the content view get back to its holder.
        holder.contentView.setTag(holder);
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // Checks the mode when the tap happens, so a row bound before setSelectMode
                // follows the current mode.
                if (isInSelectMode()) {
                    if (selectionListener != null) {
                        boolean isSelected = selectionListener.isSelected(info);
                        holder.selectorBox.setChecked(!isSelected);
                        selectionListener.onSelectionChanged(!isSelected, info);
                    }
                } else {
                    if (actionListener != null) {
                        actionListener.onItemClick(info, holder.contentView);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Returning false leaves the touch unconsumed. The action is not checked, so each touch
        // event the handle receives calls onDragStart, not only the first.
        holder.sortIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dragListener != null) {
                    dragListener.onDragStart(holder);
                }
                return false;
            }
        });
    }

    /**
     * bindCheckBox reads isChecked and isPreselected; the other methods are called from row
     * clicks.
     */
    public interface TopicTagActionListener {

        void onItemClick(TopicTagsInfo folder, View v);

        /**
         * 修改
         */
        void onEdit(TopicFolderListItem item, TopicTagsInfo tag);

        /**
         * 删除
         */
        void onDelete(TopicFolderListItem item, TopicTagsInfo tag);

        /**
         * 长按
         */
        void onLongClick2(TopicFolderListItem item, TopicTagsInfo tag);

        void onCheckChanged(TopicTagsInfo chatIds, boolean isChecked);

        boolean isChecked(TopicTagsInfo chatInfo);

        boolean isPreselected(TopicTagsInfo chatInfo);
    }

    public void setActionListener(TopicTagActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Clears the old listener first, so the setChecked calls below do not fire a listener left on
     * a recycled view. isChecked takes precedence: true checks the box, otherwise isPreselected
     * decides, and with no actionListener the box ends unchecked.
     */
    private void bindCheckBox(CheckBox checkBox, Topic topic, TopicTagsInfo chatInfo) {
        checkBox.setOnCheckedChangeListener(null);
        if (selectMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        boolean isFixed = false;
        if (chatInfo != null && chatInfo instanceof TopicTagsInfo && actionListener != null) {
            isFixed = actionListener.isChecked(chatInfo);
        }

        if (isFixed) {
            checkBox.setChecked(true);
        } else {
            boolean isPreselected = false;

            if (chatInfo != null && chatInfo instanceof TopicTagsInfo && actionListener != null) {
                isPreselected = actionListener.isPreselected(chatInfo);
            }
            checkBox.setChecked(isPreselected);
        }

        // Enabled state is not changed here; the drawable follows whatever enabled state the view
        // already has.
        if (checkBox.isEnabled()) {
            checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
        } else {
            checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setDragListener(DragStartListener dragListener) {
        this.dragListener = dragListener;
    }
}
