package app.classtask;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.ClassManageStudent;

import java.util.List;

/**
 * Rows of a class for choosing students: its groups first (tap to open, delete button), then its
 * students with a check box whose state the listener keeps.
 */
public class StudentAdapter extends RecyclerView.Adapter<StudentAdapter.RowHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_STUDENT = 1;

    private final Context context;
    private final List<ClassManageGroup> groups;
    private final List<ClassManageStudent> students;
    private StudentAdapterListener listener;

    public StudentAdapter(Context context, List<ClassManageGroup> groups, List<ClassManageStudent> students) {
        this.context = context;
        this.groups = groups;
        this.students = students;
    }

    public void setListener(StudentAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return groups.size() + students.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position < groups.size() ? TYPE_GROUP : TYPE_STUDENT;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        CheckBox checkBox = new CheckBox(context);
        TextView nameView = new TextView(context);
        TextView actionView = new TextView(context);
        row.addView(checkBox);
        row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(actionView);
        return new RowHolder(row, checkBox, nameView, actionView);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        if (getItemViewType(position) == TYPE_GROUP) {
            final ClassManageGroup group = groups.get(position);
            holder.checkBox.setVisibility(View.GONE);
            holder.nameView.setText(group.getGroupName() + "(" + group.getGroupStudentCount() + ")");
            holder.actionView.setVisibility(View.VISIBLE);
            holder.actionView.setText("删除");
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteGroup(group);
                    }
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onGroupClick(group);
                    }
                }
            });
        } else {
            final ClassManageStudent student = students.get(position - groups.size());
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setOnClickListener(null);
            holder.checkBox.setChecked(listener != null && listener.isStudentSelected(student));
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.toggleStudent(student);
                        listener.onStudentStateChanged(student, listener.isStudentSelected(student));
                    }
                }
            });
            holder.nameView.setText(student.getName());
            holder.actionView.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onStudentClick(student);
                    }
                }
            });
        }
    }

    public static class RowHolder extends RecyclerView.ViewHolder {
        public final CheckBox checkBox;
        public final TextView nameView;
        public final TextView actionView;

        public RowHolder(View itemView, CheckBox checkBox, TextView nameView, TextView actionView) {
            super(itemView);
            this.checkBox = checkBox;
            this.nameView = nameView;
            this.actionView = actionView;
        }
    }

    public interface StudentAdapterListener {

        ClassManageInfo getClassInfo();

        void onStudentStateChanged(ClassManageStudent student, boolean check);

        void onDeleteGroup(ClassManageGroup group);

        void onGroupClick(ClassManageGroup group);

        void onStudentClick(ClassManageStudent student);

        void toggleStudent(ClassManageStudent student);

        boolean isStudentSelected(ClassManageStudent student);
    }
}
