/*
 * Shows authorization settings in a RecyclerView, one row per setting with a title and a switch.
 * setSettings copies the given items into the adapter's own list and redraws every row. Binding
 * writes each row's title and switch state. When the user flips a switch, the registered
 * AuthSettingListener, if one is set, receives the new state and that row's setting; with no
 * listener the change is only visual.
 */
package app.dalnetia.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.AuthSetting;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class AuthSettingAdapter extends RecyclerView.Adapter<AuthSettingAdapter.AuthSettingViewHolder> {

    public Context context;
    /**
     * Owned by the adapter: setSettings replaces its contents, not the reference, so later changes
     * to the caller's list do not reach the adapter until setSettings is called again.
     */
    public List<AuthSetting> settings = new ArrayList<>();
    public AuthSettingListener listener;

    public AuthSettingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return settings.size();
    }

    @Override
    public void onBindViewHolder(@NonNull AuthSettingViewHolder holder, int position) {
        AuthSetting filed = settings.get(position);
        if (holder instanceof AuthSettingViewHolder) {
            bindSetting(filed, holder);
        }
    }

    @NonNull
    @Override
    public AuthSettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_auth_setting, null);
        return new AuthSettingViewHolder(inflate);
    }

    private void bindSetting(AuthSetting filed, AuthSettingViewHolder viewHolder) {
        viewHolder.getTitleView().setText(filed.getTitle());
        // The old listener is removed and the state is set without an event before the new
        // listener is attached, so rebinding a recycled row does not report the previous item's
        // state as a user change.
        viewHolder.getSwitchView().setOnCheckedChangeListener(null);
        viewHolder.getSwitchView().setCheckedImmediatelyNoEvent(filed.isChecked());
        viewHolder.getSwitchView().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    // The setting is captured when the row is bound, so the callback reports the
                    // item the switch is showing.
                    listener.onSettingChecked(isChecked, filed);
                }
            }
        });
    }

    public void setSettings(List<AuthSetting> settings) {
        // The argument must be non-null, since addAll throws on null after the old items have
        // already been cleared.
        this.settings.clear();
        this.settings.addAll(settings);
        notifyDataSetChanged();
    }

    public void setListener(AuthSettingListener listener) {
        this.listener = listener;
    }

    public interface AuthSettingListener {
        void onSettingChecked(boolean isChecked, AuthSetting setting);
    }

    public class AuthSettingViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public SwitchButton switchView;

        public AuthSettingViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.elnoren.ocr.R.id.tvTitle);
            switchView = itemView.findViewById(R.id.switch_button);
        }

        public TextView getTitleView() {
            return titleView;
        }

        public SwitchButton getSwitchView() {
            return switchView;
        }
    }
}
