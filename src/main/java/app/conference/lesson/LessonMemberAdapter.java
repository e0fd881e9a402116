package app.conference.lesson;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;

import java.util.List;

/**
 * Rows of a lesson meeting's member list: each member's name, and a note when their voice is
 * muted. The list is the fragment's own, so notifying the adapter shows its changes.
 */
public class LessonMemberAdapter extends RecyclerView.Adapter<LessonMemberAdapter.MemberViewHolder> {

    public final Context context;
    public final List<LessonMember> members;

    public LessonMemberAdapter(Context context, List<LessonMember> members) {
        this.context = context;
        this.members = members;
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.fragment_lesson_member_item, parent, false);
        return new MemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        LessonMember member = members.get(position);
        holder.nameView.setText(member.getName());
        // audio state 2 is normal; 1 muted, 3 muted by the host, 4 observer without voice
        holder.roleView.setText(member.getAudioOff() == 2 ? "" : context.getString(R.string.lesson_member_muted));
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public static class MemberViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView roleView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            roleView = itemView.findViewById(R.id.tv_role);
        }
    }
}
