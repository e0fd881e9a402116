/*
 * Shows the live lesson's groups in a RecyclerView, each row with the group name and student
 * count. The constructor observes the manager's group LiveData with the context as lifecycle
 * owner, so the context must be a LifecycleOwner. Each update replaces the whole list and reports
 * GONE or VISIBLE to the listener, depending on whether any groups remain. Rows for group id 0 are
 * not clickable and show no arrow; other rows report taps through onGroupClick.
 */
package app.course.agora;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.LessonGroupData;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import app.core.base.util.DisplayUtils;

import java.util.ArrayList;

/**
 * 类描述：直播分组列表适配器
 */
public class LessonGroupAdapter extends RecyclerView.Adapter<LessonGroupAdapter.LessonGroupViewHolder> {
    @Override
    public LessonGroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with no parent drops the root's layout_ attributes, so the RecyclerView
        // supplies default params instead.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_lesson_group_item, null);
        return new LessonGroupViewHolder(view);
    }

    public Context context;

    /**
     * Starts empty and is cleared and refilled in place on each LiveData update.
     */
    public ArrayList<LessonGroup> groups = new ArrayList<>();
    public LessonGroupListener listener;

    public interface LessonGroupListener {
        void onGroupClick(LessonGroup group);

        void onVisibilityChanged(int visibility);
    }

    public LessonGroupAdapter(Context context) {
        this.context = context;

        // The cast throws ClassCastException if the context is not a LifecycleOwner. LiveData
        // stops delivering once that owner is destroyed.
        LessonOnlineManager.getInstance(context).getGroupLiveData().observe(((LifecycleOwner) context), new Observer<LessonGroupData>() {
            @Override
            public void onChanged(@Nullable LessonGroupData lessonGroupData) {
                // A null update keeps the old groups but still reports visibility below.
                if (lessonGroupData != null) {
                    groups.clear();
                    groups.addAll(lessonGroupData.getGroups());
                    notifyDataSetChanged();
                }
                if (listener != null) {
                    // An empty list reports GONE and a non-empty one VISIBLE, e.g. 0 groups hides
                    // the section while 2 groups shows it. A listener set after an update hears
                    // nothing until the next change.
                    listener.onVisibilityChanged(groups.isEmpty() ? View.GONE : View.VISIBLE);
                }
            }
        });
    }

    public LessonGroup getItem(int position) {
        // Does no bounds check, so an out-of-range position throws.
        return groups == null ? null : groups.get(position);
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public void onBindViewHolder(@NonNull LessonGroupViewHolder holder, int position) {
        holder.bind(groups.get(position));
    }


    public void setListener(LessonGroupListener listener) {
        this.listener = listener;
    }

    public class LessonGroupViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;
        public TextView numView;
        public LessonGroup group;

        public LessonGroupViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_GroupName);
            numView = itemView.findViewById(R.id.tv_num);
        }

        /**
         * The anonymous listener below reads the group parameter, so each tap reports the group
         * from this bind.
         */
        public void bind(LessonGroup group) {
            this.group = group;
            nameView.setText(group.getGroupName());
            numView.setText(group.getStuNum() + "");
            // Group id 0 gets no click listener, no arrow and a 20dp right margin; other ids get
            // the arrow, zero margin and a listener. Both branches set all three, so a recycled
            // row does not keep state from the other branch.
            if (group.getGroupId() == 0) {
                itemView.setOnClickListener(null);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) numView.getLayoutParams();
                params.rightMargin = DisplayUtils.dipToPx(context, 20);
                numView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) numView.getLayoutParams();
                params.rightMargin = DisplayUtils.dipToPx(context, 0);
                numView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_group_rigth_arrow, 0);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NBSActionInstrumentation.onClickEventEnter(view, this);
                        if (listener != null) {
                            listener.onGroupClick(group);
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }
    }
}
