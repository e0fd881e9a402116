/*
 * Shows a list of TopicTagsInfo entries in a RecyclerView, binding each one into a swipeable
 * TopicFolderListItem row with a name, a delete action and a selection checkbox. A single
 * multiSelect flag decides how each row behaves. When it is on, the checkbox is shown, taps toggle
 * selection through the SelectionListener, and sliding and long-press are turned off. When it is
 * off, taps, long-presses and menu actions go to the ActionListener. A change to multiSelect or to
 * either listener reaches a row only when that row is next bound, except the content tap handler,
 * which reads multiSelect at click time.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicTagsInfo;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.list.KeyboardUtils;

import java.util.List;

public class TopicDeleteCauseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Read at bind time and again inside the content and checkbox click handlers, so flipping it
     * without rebinding leaves visibility and sliding stale while taps already follow the new
     * value.
     */
    public boolean multiSelect = false;
    public Context context;
    /**
     * Kept by reference: positions index straight into this list and getItemCount follows its
     * size, so the caller's later edits show once the adapter is notified.
     */
    public List<TopicTagsInfo> tags;
    public ActionListener actionListener;
    public SelectionListener selectionListener;

    public TopicDeleteCauseAdapter(Context context,List<TopicTagsInfo> tags) {
        this.context = context;
        this.tags = tags;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    private Context getContext(){
        return this.context;
    }

    /**
     * Equals the number of ViewType constants, which is one.
     */
    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public Object getItem(int position) {
        return tags.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever items are inserted or removed ahead of
     * a row.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public int getItemViewType(int position) {
        return ViewType.FOLDER.ordinal();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Maps the ordinal back to its enum so the switch can pick a binder; with one type, every
        // holder is cast to FolderViewHolder.
        ViewType viewType = ViewType.values()[getItemViewType(position)];
        switch (viewType) {
            case FOLDER:
                bindItem((FolderViewHolder) holder, (TopicTagsInfo) getItem(position));
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewTypeIndex) {
        ViewType viewType = ViewType.values()[viewTypeIndex];
        View view = null;
        switch (viewType) {
            case FOLDER:
                // The layout's root must be a TopicFolderListItem, because FolderViewHolder casts
                // the inflated view to it.
                view = LayoutInflater.from(getContext()).inflate(R.layout.item_sub_topic_delete_cause, null);
                return new FolderViewHolder(view);
            default:
                break;
        }
        // Reached only for a type index outside the enum, which getItemViewType never produces.
        return null;
    }

    public enum ViewType {
        FOLDER
    }

    /**
     * Looks up the row's child views once per holder so binding does no searching; the root view
     * itself is the swipe container.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {
        public TopicFolderListItem swipeItem;
        public View contentView;
        public TextView nameText;
        public TextView editText;
        public TextView deleteText;
        public TextView countText;
        public CheckBox selectBox;

        public FolderViewHolder(View view) {
            super(view);
            swipeItem = (TopicFolderListItem) view;
            contentView = view.findViewById(R.id.content_view);
            nameText = (TextView) view.findViewById(R.id.tv_name);
            editText = (TextView) view.findViewById(R.id.tv_edit);
            deleteText = (TextView) view.findViewById(R.id.tv_delete);
            countText = (TextView) view.findViewById(R.id.tv_group_count);
            selectBox = (CheckBox) view.findViewById(R.id.cb_selector);
        }
    }

    public void setMultiSelect(boolean multi) {
        multiSelect = multi;
    }

    /**
     * Every listener, visibility and check state is set again on each bind, because holders are
     * recycled and a row last bound for another item or mode must not keep its old handlers.
     */
    private void bindItem(FolderViewHolder holder, final TopicTagsInfo info) {
        // Sets checkbox visibility and an initial check state from the ActionListener; in
        // multi-select the SelectionListener below then overrides that state.
        bindCheckBox(holder.selectBox, null, info);
        if (multiSelect) {
            if (selectionListener != null) {
                holder.selectBox.setChecked(selectionListener.isChecked(info));
            }
            // Toggles from the listener's state rather than the box's own, so box and selection
            // stay in step; for example, if isChecked(info) is false, the box becomes checked and
            // onCheckedChanged2(true, info) is called.
            holder.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (selectionListener != null) {
                        boolean isChecked = selectionListener.isChecked(info);
                        holder.selectBox.setChecked(!isChecked);
                        selectionListener.onCheckedChanged2(!isChecked, info);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        holder.editText.setVisibility(View.GONE);
        holder.deleteText.setVisibility(View.GONE);
        holder.nameText.setText(info.getName());
        holder.editText.setVisibility(View.GONE);
        // Only the delete action is visible in the slide-out menu; edit stays hidden.
        holder.deleteText.setVisibility(View.VISIBLE);
        // Returns true so the long-press is consumed and no click follows it.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onItemLongClick(holder.swipeItem, info);
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });

        // Multi-select removes the long-press handler just set, locks sliding and drops the arrow
        // from the count text; the else branch turns sliding and the right arrow back on for a
        // holder recycled out of multi-select.
        if (multiSelect) {
            holder.contentView.setOnLongClickListener(null);
            holder.swipeItem.setCanSlide(false);
            holder.countText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.swipeItem.setCanSlide(true);
            holder.countText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
        }
        // Menu actions hand over the swipe container together with the item.
        holder.deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onDeleteClick(holder.swipeItem, info);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onEditClick(holder.swipeItem, info);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Lets code that holds only the content view reach its holder.
        holder.contentView.setTag(holder);
        // multiSelect is read when the tap happens: in multi-select it toggles selection just as
        // the checkbox does, otherwise it reports onItemClick with the content view.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (multiSelect) {
                    if (selectionListener != null) {
                        boolean isChecked = selectionListener.isChecked(info);
                        holder.selectBox.setChecked(!isChecked);
                        selectionListener.onCheckedChanged2(!isChecked, info);
                    }
                } else {
                    if (actionListener != null) {
                        actionListener.onItemClick(info, holder.contentView);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void prepareView(View view) {
        KeyboardUtils.hideSoftInput(view);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Row actions plus two queries, isItemChecked and isItemSelected, which bindCheckBox uses for
     * the checkbox's initial state.
     */
    public interface ActionListener {
        void onItemClick(TopicTagsInfo info, View contentView);

        void onEditClick(TopicFolderListItem swipeItem, TopicTagsInfo info);

        void onDeleteClick(TopicFolderListItem swipeItem, TopicTagsInfo info);

        void onItemLongClick(TopicFolderListItem swipeItem, TopicTagsInfo info);

        void onItemCheckChanged(TopicTagsInfo info, boolean isChecked);

        boolean isItemChecked(TopicTagsInfo info);

        boolean isItemSelected(TopicTagsInfo info);
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Holds the multi-select state on the caller's side: the adapter never stores which items are
     * checked, it asks isChecked and reports each toggle through onCheckedChanged2.
     */
    public interface SelectionListener {
        boolean isChecked(TopicTagsInfo info);

        void onCheckedChanged2(boolean isChecked, TopicTagsInfo info);
    }

    /**
     * Clears the old change listener first, so the setChecked calls on a recycled box cannot reach
     * a listener left by an earlier bind.
     */
    private void bindCheckBox(CheckBox checkBox, Topic topic, final TopicTagsInfo info) {
        checkBox.setOnCheckedChangeListener(null);
        if (multiSelect) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // Checked if the ActionListener reports the item checked, otherwise if it reports it
        // selected; with a null info or listener the box ends up unchecked. For example,
        // isItemChecked false and isItemSelected true gives a checked box.
        boolean checked = info != null && info instanceof TopicTagsInfo && actionListener != null
                && actionListener.isItemChecked(info);
        if (checked) {
            checkBox.setChecked(true);
        } else {
            checked = (info != null && info instanceof TopicTagsInfo && actionListener != null
                    && actionListener.isItemSelected(info));
            checkBox.setChecked(checked);
        }
        // Enabled boxes get the member-style drawable and a change listener that does nothing;
        // disabled boxes get the disabled drawable.
        if (checkBox.isEnabled()) {
            checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {

                }
            });
        } else {
            checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }
    }

}
