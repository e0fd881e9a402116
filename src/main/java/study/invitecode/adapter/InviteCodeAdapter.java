/*
 * RecyclerView adapter that shows each invite code's display name in one text row. setItems
 * replaces the held list and redraws all rows.
 */
package study.invitecode.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.invitecode.InviteCode;

import java.util.ArrayList;
import java.util.List;

public class InviteCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<InviteCode> items=new ArrayList<>();
    public Context context;

    public InviteCodeAdapter(Context context) {
        this.context = context;
    }

    /**
     * The entries are copied into the adapter's own list. A null argument leaves the list empty.
     */
    public void setItems(List<InviteCode> datas) {
        items.clear();
        if (datas != null) {
            items.addAll(datas);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null for any position outside 0..size-1 instead of throwing.
     */
    public InviteCode getItem(int position){
        if (position>=0&&position<items.size()){
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single view type, so every row is inflated from the same layout.
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only holders of this adapter's own type are bound.
        if (holder instanceof InviteCodeViewHolder) {
            InviteCode item = items.get(position);
            ((InviteCodeViewHolder) holder).bind(item);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_select_micro_unit, viewGroup, false);
        return new InviteCodeViewHolder(view);
    }


    public static class InviteCodeViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public InviteCodeViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView=itemView.findViewById(R.id.tv_unit);
        }

        public void bind(InviteCode inviteCode) {
            nameView.setText(inviteCode.getDisplayname());
        }
    }
}
