/*
 * Binds a list of RemindListBean entries to slidable RecyclerView rows that show the joined names
 * and the time range with weeks, plus edit and delete buttons. Every row uses one view type and
 * one layout, whose root is cast to TopicFolderListItem. The adapter keeps no selection of its
 * own. In select mode each row's checkbox is shown, and its checked state is read from and
 * reported to the CheckListener. Outside select mode, taps, long presses, edit and delete go to
 * the ActionListener, and select mode also turns off sliding and long press on each row bound
 * while it is set.
 */
package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.RemindListBean;
import com.elnoren.mobile.group.Topic;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class ReminderSettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    public List<RemindListBean> reminders;
    public ActionListener actionListener;
    /**
     * Read on each bind, so after setSelectMode the caller must rebind rows, for example with
     * notifyDataSetChanged, for the visible rows to change.
     */
    public boolean selectMode = false;
    public CheckListener checkListener;

    /**
     * With a single constant, getViewTypeCount returns 1 and getItemViewType always returns its
     * ordinal 0.
     */
    public enum ViewType {
        FOLDER,
    }

    public ReminderSettingsAdapter(Context context, List<RemindListBean> reminders) {
        this.context = context;
        this.reminders = reminders;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    private Context getContext() {
        return context;
    }

    public int getViewTypeCount() {
        return ViewType.values().length;
    }

    public boolean isSelectModeEnabled() {
        return selectMode;
    }

    public Object getItem(int position) {
        return reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemCount() {
        return reminders.size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = ViewType.FOLDER.ordinal();

        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final int viewType = getItemViewType(position);
        // The cast to ReminderViewHolder holds because onCreateViewHolder creates only that holder
        // type.
        bindItem((ReminderViewHolder) holder, (RemindListBean) getItem(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated without a parent; the layout's root must be a TopicFolderListItem because the
        // holder casts itemView to it.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_setting_reminder, null);

        return new ReminderViewHolder(itemView);
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    private void bindItem(final ReminderViewHolder holder, final RemindListBean bean) {
        // First sets visibility and an initial checked state from the ActionListener; in select
        // mode, the CheckListener value set below then overrides it.
        bindCheckBox(holder.checkBox, null, bean);
        if (selectMode) {
            if (checkListener != null) {
                boolean isItemChecked = checkListener.isItemChecked(bean);
                holder.checkBox.setChecked(isItemChecked);
            }
            // Toggles from the listener's current state rather than the checkbox's own, so the
            // listener stays the source of the checked state: an unchecked item becomes checked
            // and onItemChecked(true, bean) is sent.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (checkListener != null) {
                        boolean checked = checkListener.isItemChecked(bean);
                        holder.checkBox.setChecked(!checked);
                        checkListener.onItemChecked(!checked, bean);
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        holder.editView.setVisibility(View.GONE);
        holder.deleteView.setVisibility(View.GONE);

        // With a null bean, the name and description texts are not set, so a recycled row keeps
        // the texts of its previous item.
        if (bean != null) {
            StringBuffer sb = new StringBuffer();
            String[] namesList = bean.getNamesList();
            // Names are joined with 、 and the trailing separator is removed: [A, B] builds "A、B、"
            // and shows "A、B". A null or empty array shows an empty name.
            if (namesList != null && namesList.length > 0) {
                for (int i = 0; i < namesList.length; i++) {
                    sb.append(namesList[i] + "、");
                }
                if (!TextUtils.isEmpty(sb.toString())) {
                    if (sb.substring(sb.length() - 1, sb.length()).equals("、")) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                }
                holder.nameView.setText("" + sb.toString().trim());
            } else {
                holder.nameView.setText("");
            }
            // Shows the start time, a hyphen, the end time, a space, then the weeks value, each in
            // its string form.
            holder.descView.setText(bean.getStartTime() + "-" + bean.getEndTime() + " " + bean.getWeeks());
        }
        // Edit and delete end up visible on every row, whether or not the bean was null.
        holder.editView.setVisibility(View.VISIBLE);
        holder.deleteView.setVisibility(View.VISIBLE);

        // The long-press listener is set on every bind and removed right after in select mode, so
        // rows bound in select mode ignore long presses.
        holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                if (actionListener != null) {
                    actionListener.onItemLongClick(holder.itemLayout, bean);
                }
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
        });
        if (selectMode) {
            holder.contentView.setOnLongClickListener(null);
            holder.itemLayout.setCanSlide(false);
        } else {
            holder.itemLayout.setCanSlide(true);
        }

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (actionListener != null) {
                    actionListener.onDeleteClick(holder.itemLayout, bean);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                if (actionListener != null) {
                    actionListener.onEditClick(holder.itemLayout, bean);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        holder.contentView.setTag(holder);
        // Tapping the content toggles selection through the CheckListener in select mode;
        // otherwise it reports an item click along with the content view.
        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (selectMode) {
                    if (checkListener != null) {
                        boolean checked = checkListener.isItemChecked(bean);
                        holder.checkBox.setChecked(!checked);
                        checkListener.onItemChecked(!checked, bean);
                    }

                } else {
                    if (actionListener != null) {
                        actionListener.onItemClick(bean, holder.contentView);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }


    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    private void bindCheckBox(CheckBox checkBox, Topic folder, final RemindListBean topic) {
        // Clears the old listener first, so the setChecked calls below on a recycled checkbox do
        // not fire it.
        checkBox.setOnCheckedChangeListener(null);
        if (selectMode) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // An editable item is shown checked; otherwise the box shows whether the item is selected.
        // Without an ActionListener or a bean, both checks give false and the box stays unchecked.
        boolean enable = topic != null && topic instanceof RemindListBean && actionListener != null ? actionListener.isItemEditable(topic) : false;
        if (enable) {
            checkBox.setChecked(true);
        } else {
            boolean check = topic != null && topic instanceof RemindListBean && actionListener != null ? actionListener.isItemSelected(topic) : false;
            checkBox.setChecked(check);
        }
        // The drawable depends on the checkbox's enabled state, and the listener attached in the
        // enabled case has an empty body.
        if (checkBox.isEnabled()) {
            checkBox.setButtonDrawable(R.drawable.checkbox_group_member);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
        } else {
            checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }
    }

    /**
     * Holds the row's child views; the row root is the TopicFolderListItem whose sliding bindItem
     * switches and which is passed to the listeners.
     */
    public class ReminderViewHolder extends RecyclerView.ViewHolder {
        public TopicFolderListItem itemLayout;
        public View contentView;
        public TextView nameView;
        public TextView descView;
        public TextView editView;
        public TextView deleteView;
        public View coverView;
        public CheckBox checkBox;

        public ReminderViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (TopicFolderListItem) itemView;
            contentView = itemView.findViewById(R.id.content_view);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            editView = (TextView) itemView.findViewById(R.id.tv_edit);
            deleteView = (TextView) itemView.findViewById(R.id.tv_delete);
            coverView = itemView.findViewById(R.id.view_cover);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_selector);
        }
    }

    public void setCheckListener(CheckListener checkListener) {
        this.checkListener = checkListener;
    }

    /**
     * 定义操作的接口
     *
     */
    public interface ActionListener {
        /**
         * Receives the row's content view and is called only outside select mode.
         */
        void onItemClick(RemindListBean folder, View v);

        void onItemLongClick(TopicFolderListItem view, RemindListBean folder);

        void onEditClick(TopicFolderListItem view, RemindListBean folder);

        void onDeleteClick(TopicFolderListItem view, RemindListBean folder);

        void onItemCheckChanged(RemindListBean folder, boolean check);

        /**
         * isItemSelected and isItemEditable set the initial checkbox state in bindCheckBox, with
         * editable taking priority.
         */
        boolean isItemSelected(RemindListBean folder);

        boolean isItemEditable(RemindListBean folder);
    }

    /**
     * Holds the checked state in select mode: the adapter calls isItemChecked on bind and on each
     * toggle, then calls onItemChecked with the new value.
     */
    public interface CheckListener {
        void onItemChecked(boolean isChecked, RemindListBean folder);

        boolean isItemChecked(RemindListBean folder);
    }
}
