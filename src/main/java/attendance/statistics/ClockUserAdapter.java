package attendance.statistics;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.office.bean.ClockUser;

import java.util.List;

/**
 * Rows of the people who have not punched on the chosen day: one name per row. The list is kept
 * by reference; the fragment fills it and then notifies.
 */
public class ClockUserAdapter extends RecyclerView.Adapter<ClockUserAdapter.ClockUserHolder> {

    private final List<ClockUser> clockUsers;

    public ClockUserAdapter(List<ClockUser> clockUsers) {
        this.clockUsers = clockUsers;
    }

    @NonNull
    @Override
    public ClockUserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ClockUserHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ClockUserHolder holder, int position) {
        holder.nameView.setText(clockUsers.get(position).getUname());
    }

    @Override
    public int getItemCount() {
        return clockUsers == null ? 0 : clockUsers.size();
    }

    static class ClockUserHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ClockUserHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
