/*
 * Feeds a RecyclerView with MainActiveData rows, inflating one item layout per holder and handing
 * each bind to ActiveViewHolder. The click listener lives on the adapter and is copied into the
 * holder on every bind, so a listener set after a row is bound reaches that row only once it is
 * bound again.
 */
package app.mainpage.active.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.mainpage2.active.bean.MainActiveData;

import app.mainpage.active.holder.ActiveViewHolder;

import java.util.List;

public class ActiveAdapter extends RecyclerView.Adapter<ActiveViewHolder> {

    /**
     * Kept as the caller's own list reference, so changes made to it need a notify call from the
     * caller.
     */
    public List<MainActiveData> items;
    public ActiveClickListener listener;

    public ActiveAdapter(List<MainActiveData> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public ActiveViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_page_active_list, parent, false);
        return new ActiveViewHolder(view);
    }

    /**
     * A position out of range or a null list yields null, which the holder draws as a default row
     * instead of throwing.
     */
    private MainActiveData getItem(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public void onBindViewHolder(@NonNull ActiveViewHolder holder, int position) {
        MainActiveData item = getItem(position);
        holder.setListener(listener);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setListener(ActiveClickListener listener) {
        this.listener = listener;
    }

    public interface ActiveClickListener {
        void onOptionClick(MainActiveData item);
    }
}
