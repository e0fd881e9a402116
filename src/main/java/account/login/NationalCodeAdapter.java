/*
 * Shows a list of country calling codes in which entries without a code act as section headers.
 * Each position's view type comes from whether its code is null; onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder fills either the header text or the localized name and
 * "+code", routing item clicks to the listener.
 */
package account.login;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.account.NationalCode;

import java.util.List;

public class NationalCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener{
        void onItemClick(final NationalCode nationalCode);
    }

    /**
     * Held by reference, not copied, so callers change it in place and then notify; null counts as
     * zero items.
     */
    public List<NationalCode> codes;
    /**
     * Chooses between the zh and en name fields when binding items.
     */
    public boolean showChineseNames;
    /**
     * Optional; item clicks do nothing while it is null.
     */
    public OnItemClickListener listener;

    public static final int TYPE_INDICATOR = 1;
    public static final int TYPE_ITEM = 2;

    public NationalCodeAdapter(List<NationalCode> codes, boolean showChineseNames) {
        this.codes = codes;
        this.showChineseNames = showChineseNames;
    }

    /**
     * No bounds or null check; callers pass positions below getItemCount.
     */
    public NationalCode getItem(int position) {
        return codes.get(position);
    }

    @Override
    public int getItemCount() {
        return codes == null ? 0 : codes.size();
    }

    @Override
    public int getItemViewType(int position) {
        final NationalCode code = getItem(position);
        // A null code marks a header row, whose label comes from the indicator field.
        if (code.getCode() == null) {
            return TYPE_INDICATOR;
        } else {
            return TYPE_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_INDICATOR) {
            return new IndicatorViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_national_code_indicator, parent, false));
        } else {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_national_code, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final NationalCode code = getItem(position);
        // The type is derived again from the item, so the cast matches the holder
        // onCreateViewHolder built for this type.
        if (getItemViewType(position) == TYPE_INDICATOR) {
            ((IndicatorViewHolder) holder).indicatorView.setText(code.getIndicator());
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            if (showChineseNames) {
                itemHolder.nameView.setText(code.getZh());
            } else {
                itemHolder.nameView.setText(code.getEn());
            }
            // Example: code "86" is shown as "+86".
            itemHolder.codeView.setText("+" + code.getCode());

            // The listener field is read at click time, so setting it after binding still takes
            // effect; the captured code is the item bound at this position.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(code);
                    }
                }
            });
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView codeView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_country);
            codeView = itemView.findViewById(R.id.tv_code);
        }

    }

    public static class IndicatorViewHolder extends RecyclerView.ViewHolder {

        public TextView indicatorView;

        public IndicatorViewHolder(@NonNull View itemView) {
            super(itemView);
            indicatorView = itemView.findViewById(R.id.tv_indicator);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
