/*
 * Shows a flat list of TeacherAssignClazz entries in a RecyclerView. Entries with the marker id
 * are drawn as group labels, and all others as class rows. Each label has an expanded flag, stored
 * by adapter position in checkedStates. Clicking a label reports the old flag to ExpandListener
 * and then flips it, and callers can also set flags with setChecked. The adapter never hides or
 * shows rows itself, and class rows show the name, the student count with any assigned teachers,
 * and an arrow unless the class is filed.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.TeacherAssignClazz;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;
import java.util.Objects;

public class CourseClazzAdapter extends RecyclerView.Adapter {
    public interface ExpandListener {
        void onGroupToggled(boolean expanded, int groupPosition);
    }

    public List<TeacherAssignClazz> clazzes;
    public Context context;
    /**
     * Flags are keyed by adapter position, not by id, so adding or removing rows above a label
     * moves its flag to another row unless the caller resets the flags. A position with no entry
     * reads as false, meaning collapsed.
     */
    public SparseBooleanArray checkedStates = new SparseBooleanArray();
    public ExpandListener expandListener;

    public CourseClazzAdapter(Context context, List<TeacherAssignClazz> clazzes) {
        this.context = context;
        this.clazzes = clazzes;
    }

    public  TeacherAssignClazz getItem(int position) {
        // Returns null only when the list itself is null. A position outside a non-null list
        // throws IndexOutOfBoundsException.
        return clazzes == null ? null : clazzes.get(position);
    }

    @Override
    public int getItemCount() {
        return clazzes == null ? 0 : clazzes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Safe without a null check, because a null list gives a count of 0, so no position is
        // ever asked for.
        TeacherAssignClazz clazz = clazzes.get(position);
        // Label rows carry the id "-1000"
        if (Objects.equals("-1000", clazz.getId())) {
            return ItemType.ITEM_LABEL.ordinal();
        } else {
            return ItemType.ITEM_CLAZZ.ordinal();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TeacherAssignClazz clazz = clazzes.get(position);
        if (holder instanceof ClazzViewHolder) {
            bindClazz((ClazzViewHolder) holder, clazz);
        } else if (holder instanceof LabelViewHolder) {
            bindLabel((LabelViewHolder) holder, clazz, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ItemType.ITEM_LABEL.ordinal()) {
            // Inflated without a parent, so the parent does not supply layout params to the root
            // view.
            View view = LayoutInflater.from(context).inflate(R.layout.item_file_clazz_label, null);
            return new LabelViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.item_course_clazz, null);
            return new ClazzViewHolder(view);
        }
    }

    private void bindLabel(LabelViewHolder holder, TeacherAssignClazz clazz, final int position) {
        holder.labelView.setText(clazz.getName() + "(" + clazz.getStudentCount() + ")");

        // The arrow and the click handler both use this snapshot. After a toggle, the row must be
        // rebound before the next click sees the new flag.
        final boolean checked = checkedStates.get(position);
        if (checked) {
            holder.labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, R.drawable.group_expand_arrow_up, 0);
        } else {
            holder.labelView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0, R.drawable.group_unexpand_arrow_down, 0);
        }

        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (expandListener != null) {
                    // Passes the flag as it was before the toggle, so false means the group was
                    // collapsed.
                    expandListener.onGroupToggled(checked, position);
                }

                checkedStates.put(position, !checked);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    private void bindClazz(ClazzViewHolder holder, TeacherAssignClazz clazz) {
        holder.nameView.setText(clazz.getName());
        holder.memberCountView.setText(buildMemberText(clazz));
        holder.memberCountView.setVisibility(View.VISIBLE);

        holder.inviteCodeView.setVisibility(View.VISIBLE);
        // A class with getIsFiled() of 1 gets no right arrow.
        if (clazz.getIsFiled() == 1) {
            holder.inviteCodeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.inviteCodeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow, 0);
        }

        // All three icons stay hidden on this screen. optionView and option2View are left as the
        // layout sets them.
        holder.chatIcon.setVisibility(View.GONE);
        holder.discussIcon.setVisibility(View.GONE);
        holder.statisticIcon.setVisibility(View.GONE);
    }

    /**
     * Example: with 30 students and assignees named A and B, the result is the
     * course_teacher_tag_student text followed by "30 分配给: A B". With a null or empty assign list,
     * only the tag and the count remain.
     */
    private String buildMemberText(TeacherAssignClazz clazz) {
        StringBuilder builder = new StringBuilder();
        builder.append(context.getString(R.string.course_teacher_tag_student));
        builder.append(clazz.getStudentCount());

        if (clazz.getClazzAssign() != null && !clazz.getClazzAssign().isEmpty()) {
            builder.append(" 分配给:");
            for (TeacherAssignClazz.TeacherDetail item : clazz.getClazzAssign()) {
                builder.append(" ");
                builder.append(item.getUserName());
            }
        }

        return builder.toString();
    }

    /**
     * Does not notify the adapter, so the caller must refresh before the arrow changes.
     */
    public void setChecked(int position, boolean checked) {
        checkedStates.put(position, checked);
    }

    public void setExpandListener(ExpandListener listener) {
        this.expandListener = listener;
    }

    public enum ItemType {
        ITEM_CLAZZ, ITEM_LABEL
    }

    public static class ClazzViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView memberCountView;

        public TextView optionView;
        public TextView option2View;

        public TextView inviteCodeView;

        public ImageView chatIcon;
        public ImageView discussIcon;
        public ImageView statisticIcon;

        public ClazzViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            memberCountView = view.findViewById(R.id.tv_member_count);
            optionView = view.findViewById(R.id.tv_option);
            option2View = view.findViewById(R.id.tv_option2);
            inviteCodeView = view.findViewById(R.id.invite_code);
            chatIcon = view.findViewById(R.id.iv_chat);
            discussIcon = view.findViewById(R.id.iv_discuss);
            statisticIcon = view.findViewById(R.id.iv_statistic);
        }
    }

    /**
     * Unlike ClazzViewHolder this is a non-static inner class, so each holder keeps a reference to
     * its adapter.
     */
    public class LabelViewHolder extends RecyclerView.ViewHolder {
        public AppCompatTextView labelView;

        public LabelViewHolder(View view) {
            super(view);
            labelView = view.findViewById(R.id.tv_label);
        }
    }
}
