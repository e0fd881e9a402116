package app.main.module.attendance.statistics.ranking;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.LeaveBean;

import java.util.List;

/**
 * The leave ranking: rank, avatar, name and either the number of leaves (list type 0) or their
 * total duration. The list is kept by reference; a tapped row reports its position in it.
 */
public class LeaveRankingAdapter extends RecyclerView.Adapter<LeaveRankingAdapter.LeaveRankingHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<LeaveBean> leaves;
    private final RequestOptions imageOptions;
    private int leaveListType;
    private OnItemClickListener listener;

    public LeaveRankingAdapter(List<LeaveBean> leaves) {
        this.leaves = leaves;
        imageOptions = new RequestOptions()
                .placeholder(R.drawable.icon_user_head_portrait)
                .error(R.drawable.icon_user_head_portrait)
                .fallback(R.drawable.icon_user_head_portrait);
    }

    /**
     * 0 ranks by number of leaves, 1 by duration, as LeaveTypeRankingHeaderView.getLeaveListType.
     */
    public void setLeaveListType(int leaveListType) {
        this.leaveListType = leaveListType;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public LeaveRankingHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_ranking, parent, false);
        return new LeaveRankingHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LeaveRankingHolder holder, final int position) {
        LeaveBean leave = leaves.get(position);
        Context context = holder.itemView.getContext();
        holder.rankView.setText(String.valueOf(position + 1));
        holder.nameView.setText(leave.getUname());
        holder.valueView.setText(leaveListType == 0
                ? context.getString(R.string.leave_ranking_times, leave.getNumber())
                : context.getString(R.string.leave_ranking_duration, leave.getDuration()));
        String url = "http://photo.elnoren.com/p/" + leave.getUid() + "_50";
        Glide.with(context).load(url).apply(imageOptions).into(holder.avatarView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return leaves == null ? 0 : leaves.size();
    }

    static class LeaveRankingHolder extends RecyclerView.ViewHolder {
        final TextView rankView;
        final ImageView avatarView;
        final TextView nameView;
        final TextView valueView;

        LeaveRankingHolder(View itemView) {
            super(itemView);
            rankView = (TextView) itemView.findViewById(R.id.tv_leave_rank);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_leave_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_leave_name);
            valueView = (TextView) itemView.findViewById(R.id.tv_leave_value);
        }
    }
}
