/*
 * Fills each row of a group selection list, with either a folder layout or a normal group layout.
 * It reads selection state from, and reports changes to, a GroupSelectorCallback that must be set
 * before the list draws. Each row first resets its recycled views, then binds by group type, and
 * finally sets the creator and top tags. The mode field, compared against
 * ListRequestCodes.requestCode20, switches rows between a member-count layout and a "shared with"
 * text layout. showCount and readOnly further control whether the count and the checkbox are
 * visible.
 */
package app.group.listing;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.makeramen.roundedimageview.RoundedImageView;

import app.datalist.ListRequestCodes;
import app.util2.CommonUtils2;
import app.image3.ImageUrlUtils;

import java.util.List;

public class GroupSelectorAdapter extends ArrayAdapter<Group> {

    /**
     * Used for inflation and string lookup, and may differ from the context given to ArrayAdapter
     * only if reassigned.
     */
    public Context context;
    public GroupSelectorCallback callback;
    public boolean showCount;
    /**
     * May be null. Folder rows then hide their count.
     */
    public final GroupManager groupManager;
    /**
     * Defaults to 0 until setMode is called. Only equality with requestCode20 changes what is
     * drawn.
     */
    public int mode;
    public boolean readOnly = false;

    public GroupSelectorAdapter(Context context, List<Group> groups, GroupManager groupManager) {
        super(context, R.layout.item_group_selector2, groups);
        this.context = context;
        this.groupManager = groupManager;
    }

    public GroupSelectorAdapter(Context context, List<Group> groups, GroupManager groupManager, boolean readOnly) {
        super(context, R.layout.item_group_selector2, groups);
        this.context = context;
        this.groupManager = groupManager;
        this.readOnly = readOnly;
    }

    /**
     * Reuses a recycled row's holder from its tag or builds one, then resets and rebinds every
     * view. This ensures that no state from the group previously drawn in the row carries over.
     */
    @NonNull @Override public View getView(int position, View convertView, ViewGroup parent) {
        GroupSelectorViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_group_selector2, null);
            holder = new GroupSelectorViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupSelectorViewHolder)convertView.getTag();
        }
        // A recycled view without a holder tag is returned as it is, without binding.
        if (holder == null) {
            return convertView;
        }
        resetItemViews(holder);
        Group group = getItem(position);
        if (group.getIsFolder() == 1) {
            bindFolderItem(holder, group);
        } else {
            bindNormalItem(holder, group);
        }
        // The self tag appears only for groups whose creator flag is 1, and never in requestCode20
        // mode.
        if (group.getIsCreater() == 1) {
            if (mode == ListRequestCodes.requestCode20) {
                holder.selfView.setVisibility(View.GONE);
            } else {
                holder.selfView.setVisibility(View.VISIBLE);
            }
        } else {
            holder.selfView.setVisibility(View.GONE);
        }
        // A nonzero top value shows the top label, except in requestCode20 mode.
        if (group.getTop() == 0) {
            holder.topView.setVisibility(View.GONE);
        } else {
            holder.topView.setText(context.getString(com.gartetor.R.string.grouplist_Top));
            if (mode == ListRequestCodes.requestCode20) {
                holder.topView.setVisibility(View.GONE);
            } else {
                holder.topView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Dereferences callback, so setCallback must be called before the adapter draws rows.
     */
    private void bindNormalItem(GroupSelectorViewHolder holder, Group group) {
        // When the callback reports exactly one selection, every normal row hides and disables its
        // checkbox.
        if (callback.getSelectedCount() == 1) {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setEnabled(false);
        } else {
            if (readOnly) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setEnabled(true);
        }
        // The old listener is removed before setChecked. Otherwise, a recycled row would report a
        // check change for the group it showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        // Groups the callback marks as checked get a fixed checked drawable and no listener, so
        // the user cannot uncheck them here.
        if (callback.isChecked(group)) {
            holder.checkBox.setChecked(true);
            holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.group_member_mr_checked);
        } else {
            holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            boolean checked = callback.isSelected(group);
            holder.checkBox.setChecked(checked);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    callback.setSelected(group, isChecked);
                }
            });
        }
        // The logo is only loaded when the group has a logo image object.
        if (group.getLogo_img() != null) {
            loadLogo(holder.icon, group.getLogo_img().getLitimg(), R.drawable.ic_group_head_item);
        }
        holder.nameView.setText(group.getName());
        // The count view is visible when showCount is set or in requestCode20 mode, and hidden
        // otherwise.
        if (showCount) {
            holder.countView.setVisibility(View.VISIBLE);
        } else if (mode == ListRequestCodes.requestCode20) {
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            holder.countView.setVisibility(View.GONE);
        }
        if (mode == ListRequestCodes.requestCode20) {
            holder.contentView.setVisibility(View.GONE);
            int memCount = group.getMem_count();

            // Member count text: 0 gives an empty string, above 100000 gives "10w+", and anything
            // else gives the number. For example, 250 members show "250".
            if (memCount == 0) {
                holder.countView.setText("");
            } else if (group.getMem_count() > 100000) {
                holder.countView.setText("10w+");
            } else {
                holder.countView.setText(memCount + "");
            }
        } else {
            // Outside requestCode20 mode the count text is cleared, and the member count moves
            // into the content line instead.
            holder.countView.setText("");
            // For 1 to 100000 members the content line reads the "shared with" string, the count
            // and the "people" string. For example, 42 members give that text with "42" in the
            // middle. Zero members or more than 100000 hide the line.
            if (group.getMem_count() <= 100000 && group.getMem_count() > 0) {
                String content = context.getString(R.string.grouplist_Sharedwith) + group.getMem_count()
                        + context.getString(R.string.grouplist_people) + " " ;
                holder.contentView.setText(content);
                holder.contentView.setVisibility(View.VISIBLE);
            } else {
                holder.contentView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Folder rows never show the content line. Their checkbox is disabled in both selection
     * branches, so folders get the disabled drawable and no check listener.
     */
    private void bindFolderItem(GroupSelectorViewHolder holder, Group group) {
        holder.contentView.setVisibility(View.GONE);
        if (callback.getSelectedCount() == 1) {
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setEnabled(false);
        } else {
            if (readOnly) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
            }
            holder.checkBox.setEnabled(false);
        }
        holder.checkBox.setOnCheckedChangeListener(null);
        boolean checked = callback.isSelected(group);
        holder.checkBox.setChecked(checked);
        if (holder.checkBox.isEnabled()) {
            holder.checkBox.setButtonDrawable(com.gartetor.R.drawable.checkbox_group_member);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    callback.setSelected(group, isChecked);
                }
            });
        } else {
            holder.checkBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }

        // Enterable folders show the enter view, which calls onFolderClick and hides the count.
        // Other folders show the count instead.
        if ( callback.canEnterFolder(group)) {
            holder.enterView.setVisibility(View.VISIBLE);
            holder.countView.setVisibility(View.GONE);
            holder.enterView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    callback.onFolderClick(group);
                }
            });
        } else {
            holder.countView.setVisibility(View.VISIBLE);
            holder.enterView.setVisibility(View.GONE);
        }
        holder.icon.setImageResource(R.drawable.ic_folder_course_group_42dp);
        holder.nameView.setText(group.getName());

        // Count text is the number of groups the manager reports for the folder, blank when that
        // number is 0. For example, 3 groups show "3".
        if (groupManager != null) {
            int groupCount = groupManager.getGroupCountInFolder(group);
            holder.countView.setText(groupCount != 0 ? groupCount + "" : "");
        } else {
            holder.countView.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the views that the bind methods may hide or change. The checkbox, self, top and
     * content views are set by every bind path instead.
     */
    private void resetItemViews(GroupSelectorViewHolder holder) {

        holder.countView.setVisibility(View.VISIBLE);
        holder.enterView.setVisibility(View.GONE);
        holder.enterView.setOnClickListener(null);
        holder.icon.setVisibility(View.VISIBLE);
        holder.nameView.setVisibility(View.VISIBLE);
        holder.nameView.setTextColor(Color.parseColor("#FF333333"));
    }

    /**
     * Requests the logo scaled to 120 before loading it, with resId as the placeholder.
     */
    private void loadLogo(ImageView ivLogo, String logoUrl, int resId) {
        int p = 120;
        logoUrl = ImageUrlUtils.getScaledUrl(logoUrl, p);
        CommonUtils2.loadImage(ivLogo.getContext(), logoUrl, ivLogo, resId);
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setCallback(GroupSelectorCallback callback) {
        this.callback = callback;
    }


    /**
     * Lets the host own the selection state. The adapter only asks about it and forwards the
     * user's checks and folder clicks.
     */
    public interface GroupSelectorCallback {
        boolean isChecked(Group group);
        boolean isSelected(Group group);
        void setSelected(Group group, boolean selected);
        int getSelectedCount();
        boolean canEnterFolder(Group folder);
        void onFolderClick(Group folder);
    }

    /**
     * Looks up all row views once per inflated row, so that getView can reuse them through the
     * view tag.
     */
    public static class GroupSelectorViewHolder {
        public CheckBox checkBox;
        public RoundedImageView icon;
        public TextView nameView, countView, selfView, topView, enterView;
        public TextView contentView;

        public GroupSelectorViewHolder(View root) {
            checkBox = (CheckBox) root.findViewById(R.id.cb_selector);
            icon = (RoundedImageView) root.findViewById(R.id.ga_icon);
            nameView = (TextView) root.findViewById(R.id.tv_name);
            countView = (TextView) root.findViewById(R.id.tv_count);
            selfView = (TextView) root.findViewById(R.id.tv_self);
            topView = (TextView) root.findViewById(R.id.tv_top);
            enterView = root.findViewById(R.id.tvEnterFolder);
            contentView = root.findViewById(com.gartetor.R.id.tvContent);
        }

    }
}
