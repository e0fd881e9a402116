/*
 * Adapter that shows a list of string resource ids as action labels in a popup grid and reports
 * taps by position. Each item is resolved to text through the context's resources at bind time.
 * The owner maps the reported position back to its own parallel list of handlers.
 */
package app.chat.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.List;

public class MessageActionAdapter extends RecyclerView.Adapter<MessageActionAdapter.ActionViewHolder> {

    /**
     * Holds string resource ids, not text; the list reference is stored as given, and a null list
     * counts as empty in getItemCount.
     */
    public List<Integer> items;

    public Context context;

    public ItemClickListener itemClickListener;

    public MessageActionAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<Integer> items) {
        this.items = items;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    @NonNull
    @Override
    public ActionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chat_popup_window, parent, false);
        return new ActionViewHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(@NonNull ActionViewHolder holder, final int position) {
        // Each value must be a valid string resource id, because Resources.getString throws for an
        // unknown id.
        int titleResId = items.get(position);
        String title = context.getResources().getString(titleResId);
        holder.titleText.setText(title);
        // Passes the position captured at bind time so the owner can index its parallel listener
        // list; the listener must be set before any tap.
        holder.itemLayout.setOnClickListener(v -> itemClickListener.onItemClick(position));
    }

    public List<Integer> getItems() {
        return items;
    }

    public ItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    /**
     * item点击回调接口
     */
    public interface ItemClickListener {
        /**
         * 点击onclick
         *
         * @param position 当前点击的item position
         */
        void onItemClick(int position);
    }


    public class ActionViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;

        public TextView titleText;

        public ActionViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = itemView.findViewById(R.id.ll_pop_item);
            this.titleText = itemView.findViewById(R.id.tv_pop_func);
        }
    }


    /**
     * Has the same effect as setItemClickListener.
     */
    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


}
