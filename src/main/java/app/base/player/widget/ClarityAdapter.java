package app.base.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.model.ClarityItem;

import java.util.List;

/**
 * 清晰度列表，当前清晰度高亮
 */
public class ClarityAdapter extends RecyclerView.Adapter<ClarityAdapter.ClarityHolder> {

    private Context context;
    private List<ClarityItem> clarities;
    private ClarityItem selected;
    private ClickListener clickListener;

    public ClarityAdapter(Context context, List<ClarityItem> clarities) {
        this.context = context;
        this.clarities = clarities;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelected(ClarityItem item) {
        selected = item;
        notifyDataSetChanged();
    }

    private boolean isSelected(ClarityItem item) {
        return selected != null && (selected == item || TextUtils.equals(selected.getType(), item.getType()));
    }

    @NonNull
    @Override
    public ClarityHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_video_clarity, parent, false);
        return new ClarityHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClarityHolder holder, int position) {
        final ClarityItem item = clarities.get(position);
        holder.tvClarity.setText(item.getClarityString());
        holder.tvClarity.setTextColor(isSelected(item) ? Color.parseColor("#0099ff") : Color.WHITE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(item);
                if (clickListener != null) {
                    clickListener.onClarityClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return clarities == null ? 0 : clarities.size();
    }

    static class ClarityHolder extends RecyclerView.ViewHolder {
        TextView tvClarity;

        ClarityHolder(View itemView) {
            super(itemView);
            tvClarity = itemView.findViewById(R.id.tvClarity);
        }
    }

    public interface ClickListener {
        void onClarityClick(ClarityItem clarityItem);
    }
}
