/*
 * Lists WiFi networks by name and MAC address with a selection marker taken from each bean. A
 * single click listener forwards the tapped row's position, read from the tag set at bind time, to
 * an optional OnWiFiClickListener.
 */
package app.attendance;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.image3.CollectionUtils;

import java.util.List;

public class WiFiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private OnWiFiClickListener listener;
    private final List<WiFiBean> wifis;

    /**
     * One listener for all rows; it casts the tag to int, and the instrumentation enter and exit
     * calls wrap the callback.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int index = (int) v.getTag();
            if (listener != null) {
                listener.onWiFiClick(index);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public WiFiAdapter(final List<WiFiBean> list) {
        this.wifis = list;
    }

    @Override
    public int getItemCount() {
        // An empty list yields no rows; otherwise one row per network.
        return CollectionUtils.isEmpty(wifis) ? 0 : wifis.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to wifis.size() maps to TYPE_FOOTER, every lower position to TYPE_ITEM.
        return position == wifis.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binds only WiFiViewHolder rows; any other holder type is left untouched.
        if (holder instanceof WiFiAdapter.WiFiViewHolder) {
            WiFiViewHolder viewHolder = (WiFiViewHolder) holder;
            if (CollectionUtils.isEmpty(wifis)) {
                return;
            }
            WiFiBean bean = wifis.get(position);
            WiFiViewHolder.getMacText(viewHolder).setText(bean.getWifiMacAddress());
            WiFiViewHolder.getWifiNameText(viewHolder).setText(bean.getWifiName());
            // getSelect() is a boolean here and sets the selector image's state directly, clearing
            // it on recycled rows when false.
            WiFiViewHolder.getSelectorImage(viewHolder).setSelected(bean.getSelect());
            // Refreshed on every bind so the shared listener reads the row's current position.
            WiFiViewHolder.getRoot(viewHolder).setTag(position);
            WiFiViewHolder.getRoot(viewHolder).setOnClickListener(clickListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Inflates item_wifi_list for every viewType, so each row, whatever its type, is a
        // WiFiViewHolder.
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wifi_list, parent, false);
        return new WiFiAdapter.WiFiViewHolder(itemView);
    }

    public void setListener(OnWiFiClickListener listener) {
        this.listener = listener;
    }

    public interface OnWiFiClickListener {

        void onWiFiClick(int position);

    }

    /**
     * Caches the selector image, name and MAC views once per inflated row.
     */
    public static class WiFiViewHolder extends RecyclerView.ViewHolder {

        private final View root; //根Item节点。
        private final ImageView selectorImage;
        private final TextView wifiNameText;
        private final TextView macText;

        public WiFiViewHolder(@NonNull View itemView) {
            super(itemView);
            root = itemView;
            selectorImage = itemView.findViewById(R.id.selectorIv);
            wifiNameText = itemView.findViewById(R.id.wifiName);
            macText = itemView.findViewById(R.id.wifiMacAddress);
        }

        public static View getRoot(WiFiViewHolder holder) {
            return holder.root;
        }

        public static TextView getMacText(WiFiViewHolder holder) {
            return holder.macText;
        }

        public static TextView getWifiNameText(WiFiViewHolder holder) {
            return holder.wifiNameText;
        }

        public static ImageView getSelectorImage(WiFiViewHolder holder) {
            return holder.selectorImage;
        }
    }

}
