package attendance.statistics;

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
import com.elnoren.mobile.office.bean.LateEarlyEntity;

import java.util.List;

/**
 * One day's late arrivals or early leaves: avatar, name, the scheduled time and the time actually
 * punched. The list is kept by reference; the activity fills it and notifies.
 */
public class DailyLateEarlyAdapter extends RecyclerView.Adapter<DailyLateEarlyAdapter.DailyLateEarlyHolder> {

    private final List<LateEarlyEntity> entities;
    private final boolean isLate;
    private final RequestOptions imageOptions;

    public DailyLateEarlyAdapter(List<LateEarlyEntity> entities, boolean isLate) {
        this.entities = entities;
        this.isLate = isLate;
        imageOptions = new RequestOptions()
                .placeholder(R.drawable.icon_user_head_portrait)
                .error(R.drawable.icon_user_head_portrait)
                .fallback(R.drawable.icon_user_head_portrait);
    }

    @NonNull
    @Override
    public DailyLateEarlyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_daily_late_early, parent, false);
        return new DailyLateEarlyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DailyLateEarlyHolder holder, int position) {
        LateEarlyEntity entity = entities.get(position);
        Context context = holder.itemView.getContext();
        holder.nameView.setText(entity.getUsername());
        holder.scheduleView.setText(context.getString(R.string.daily_late_early_schedule, entity.getSchedule()));
        holder.checkedView.setText(context.getString(isLate ? R.string.daily_late_checked : R.string.daily_early_checked, entity.getChecked()));
        String url = "http://photo.elnoren.com/p/" + entity.getUid() + "_50";
        Glide.with(context).load(url).apply(imageOptions).into(holder.avatarView);
    }

    @Override
    public int getItemCount() {
        return entities == null ? 0 : entities.size();
    }

    static class DailyLateEarlyHolder extends RecyclerView.ViewHolder {
        final ImageView avatarView;
        final TextView nameView;
        final TextView scheduleView;
        final TextView checkedView;

        DailyLateEarlyHolder(View itemView) {
            super(itemView);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_late_early_avatar);
            nameView = (TextView) itemView.findViewById(R.id.tv_late_early_name);
            scheduleView = (TextView) itemView.findViewById(R.id.tv_late_early_schedule);
            checkedView = (TextView) itemView.findViewById(R.id.tv_late_early_checked);
        }
    }
}
