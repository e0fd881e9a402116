/*
 * Renders a list of AuthoritySetting rows, each with a title and a switch, and forwards user
 * toggles to one AuthorityChangeListener. bindAuthorityItem sets the switch state without firing
 * events and attaches a toggle callback only when the setting allows change. When a row is open
 * and has a subset, it also shows a nested list of sub-settings. It then calls bindGroupDividers,
 * which draws group boundaries by comparing groupid with the neighbouring rows. The nested
 * SubSettingAdapter is an inner class, so its switches report through the same listener field as
 * the top-level rows.
 */
package app.classtask;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.AuthoritySetting;
import com.kyleduo.switchbutton.SwitchButton;

import app.base2.util.StringUtils2;
import app.core.base.util.DisplayUtils;

import java.util.List;

/**
 * Holds the caller's list by reference, and getItemCount and binding read it directly, so the
 * owner must call a notify method after changing it.
 */
public class AuthoritySettingAdapter extends RecyclerView.Adapter {

    public Context context;
    public List<AuthoritySetting> authorities;
    /**
     * The field is read when a toggle happens, not at bind time, so a listener set after binding
     * still receives events. Null means toggles are silently ignored.
     */
    public AuthorityChangeListener listener;

    public AuthoritySettingAdapter(Context context, List<AuthoritySetting> authorities) {
        this.context = context;
        this.authorities = authorities;
    }

    @Override
    public int getItemCount() {
        return authorities.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only one view type is ever created, so this check passes for every holder made by
        // onCreateViewHolder.
        if (holder instanceof AuthoritySettingViewHolder) {
            bindAuthorityItem((AuthoritySettingViewHolder) holder, authorities.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.authority_setting_item, parent, false);
        return new AuthoritySettingViewHolder(itemView);
    }

    private void bindAuthorityItem(AuthoritySettingViewHolder holder, AuthoritySetting setting, int position) {
        // Clears the callback left by an earlier bind of this recycled holder. Without it, a row
        // that does not allow change would keep reporting toggles for the previously bound
        // setting.
        holder.switchButton.setOnCheckedChangeListener(null);
        holder.titleView.setText(setting.getTitle());
        // A value of 1 means the user may toggle. Otherwise the switch is disabled and shows
        // the saved open state.
        if (setting.getAllowChange() == 1) {
            holder.switchButton.setEnabled(true);
            if (setting.getOpenState() == 1) {
                // The NoEvent setter changes the switch without calling the checked listener, so
                // binding never looks like a user toggle.
                holder.switchButton.setCheckedImmediatelyNoEvent(true);
            } else {
                holder.switchButton.setCheckedImmediatelyNoEvent(false);
            }
            // The callback captures this row's setting object rather than a position. The
            // setting's stored openState is not updated here.
            holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (listener != null) {
                        listener.onSettingChanged(isChecked, setting);
                    }
                }
            });
        } else {
            holder.switchButton.setEnabled(false);
            holder.switchButton.setCheckedImmediatelyNoEvent(setting.getOpenState() == 1);
        }

        // The sub-list shows only for open rows with a non-empty subset. For example, openState 0
        // hides it even when a subset exists.
        if (setting.getOpenState() == 1 && StringUtils2.isNotEmpty(setting.getSubSet())) {
            holder.subList.setVisibility(View.VISIBLE);
            holder.subDivider.setVisibility(View.VISIBLE);
            bindSubList(holder, setting);
        } else {
            holder.subList.setVisibility(View.GONE);
            holder.subDivider.setVisibility(View.GONE);
        }

        bindGroupDividers(holder, position, setting);
    }

    /**
     * Assumes rows are sorted by groupid. A top divider shows when the previous row has a smaller
     * groupid, and a bottom divider plus spacer when the next row has a larger one. For groupids
     * 1, 1, 2: row 1 gets a bottom divider and spacer, and row 2 gets a top divider.
     */
    private void bindGroupDividers(AuthoritySettingViewHolder holder, int position, AuthoritySetting setting) {
        AuthoritySetting preSetting;
        AuthoritySetting nextSetting;
        boolean showTopDivider = false;
        boolean showBottomDivider = false;
        boolean showSpacer = false;

        int preIndex = position - 1;
        // For a bound position the upper-bound test always holds, so in practice only position 0
        // is skipped.
        if (preIndex >= 0 && preIndex < authorities.size()) {
            preSetting = authorities.get(preIndex);
            showTopDivider = preSetting != null && preSetting.getGroupid() < setting.getGroupid();
        }

        int nextIndex = position + 1;
        if (nextIndex < authorities.size()) {
            nextSetting = authorities.get(nextIndex);
            if (nextSetting != null && nextSetting.getGroupid() > setting.getGroupid()) {
                showBottomDivider = true;
                showSpacer = true;
            }
        }

        if (showBottomDivider) {
            holder.bottomDivider.setVisibility(View.VISIBLE);
        } else {
            holder.bottomDivider.setVisibility(View.GONE);
        }

        if (showSpacer) {
            // The cast requires the spacer's parent in the item layout to be a LinearLayout. Fresh
            // params are made only when the view has none.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.spacer.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            // Open rows get a 15 dp spacer and closed rows a 25 dp spacer, each converted to
            // pixels by dp2px.
            if (setting.getOpenState() == 1) {
                layoutParams.height = DisplayUtils.dp2px(context, 15.0F);
            } else {
                layoutParams.height = DisplayUtils.dp2px(context, 25.0F);
            }
            holder.spacer.setLayoutParams(layoutParams);
            holder.spacer.setVisibility(View.VISIBLE);
        } else {
            holder.spacer.setVisibility(View.GONE);
        }

        if (showTopDivider) {
            holder.topDivider.setVisibility(View.VISIBLE);
        } else {
            holder.topDivider.setVisibility(View.GONE);
        }
    }

    private void bindSubList(AuthoritySettingViewHolder holder, AuthoritySetting setting) {
        // A new layout manager and adapter are created on every bind, so sub-rows are rebuilt each
        // time the parent row is bound.
        holder.subList.setLayoutManager(new LinearLayoutManager(context));
        SubSettingAdapter subAdapter = new SubSettingAdapter(setting.getSubSet());
        holder.subList.setAdapter(subAdapter);
    }

    public void setListener(AuthorityChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the views once per inflated item. divider1, divider2 and divider3 serve as the
     * bottom divider, the sub-list divider and the spacer.
     */
    public class AuthoritySettingViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public SwitchButton switchButton;
        public RecyclerView subList;
        public View topDivider;
        public View bottomDivider;
        public View subDivider;
        public View spacer;

        public AuthoritySettingViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_authority);
            switchButton = itemView.findViewById(R.id.switch_button);
            subList = itemView.findViewById(R.id.subList);
            topDivider = itemView.findViewById(R.id.top_divider);
            bottomDivider = itemView.findViewById(R.id.divider1);
            subDivider = itemView.findViewById(R.id.divider2);
            spacer = itemView.findViewById(R.id.divider3);
        }
    }

    /**
     * Binds sub-settings the same way as top-level rows but without sub-lists or dividers. It
     * inflates from the parent's context, not the outer adapter's context.
     */
    public class SubSettingAdapter extends RecyclerView.Adapter{

        public List<AuthoritySetting> subSettings;

        public SubSettingAdapter(List<AuthoritySetting> subSet) {
            this.subSettings = subSet;
        }

        @Override
        public int getItemCount() {
            return subSettings.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof SubSettingViewHolder) {
                bindSubItem((SubSettingViewHolder) holder, subSettings.get(position));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sub_setting_item, parent, false);
            return new SubSettingViewHolder(itemView);
        }

        private void bindSubItem(SubSettingViewHolder holder, AuthoritySetting setting) {
            // Cleared for the same reason as in the top-level bind: a recycled holder may carry a
            // callback for another sub-setting.
            holder.switchButton.setOnCheckedChangeListener(null);
            holder.titleView.setText(setting.getTitle());
            if (setting.getAllowChange() == 1) {
                holder.switchButton.setEnabled(true);
                if (setting.getOpenState() == 1) {
                    holder.switchButton.setCheckedImmediatelyNoEvent(true);
                } else {
                    holder.switchButton.setCheckedImmediatelyNoEvent(false);
                }
                holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Uses the outer adapter's listener, so sub-setting toggles arrive through
                        // the same callback as top-level ones.
                        if (listener != null) {
                            listener.onSettingChanged(isChecked, setting);
                        }
                    }
                });
            } else {
                holder.switchButton.setEnabled(false);
                holder.switchButton.setCheckedImmediatelyNoEvent(setting.getOpenState() == 1);
            }
        }

        public class SubSettingViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView;
            public SwitchButton switchButton;

            public SubSettingViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_authority);
                switchButton = itemView.findViewById(R.id.switch_button);
            }
        }
    }

    /**
     * Receives the new checked state and the setting the switch was bound to.
     */
    public interface AuthorityChangeListener {
        void onSettingChanged(boolean isChecked, AuthoritySetting setting);
    }
}
