package app.main.feature.course.classmanage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;

import java.util.List;

/**
 * The groups of a class, each with its name and how many of the class's students it holds. The
 * synthetic "no group" row (type 2) has its own view type, so it gets no swipe actions.
 */
public class ClassGroupAdapter extends RecyclerView.Adapter<ClassGroupAdapter.GroupHolder> {

    public static final int TYPE_GROUP = 0;
    public static final int TYPE_NO_GROUP = 1;

    public Context context;
    public List<ClassManageGroup> groups;
    public ClassManageInfo classInfo;

    public ClassGroupAdapter(Context context, List<ClassManageGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    public void setClassInfo(ClassManageInfo classInfo) {
        this.classInfo = classInfo;
    }

    public ClassManageGroup getItem(int position) {
        return groups.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        return groups.get(position).getType() == 2 ? TYPE_NO_GROUP : TYPE_GROUP;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(context).inflate(R.layout.item_class_group, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        ClassManageGroup group = groups.get(position);
        holder.tvName.setText(group.getGroupName());
        int total = classInfo == null ? 0 : classInfo.getStudentCount();
        holder.tvCount.setText(context.getString(R.string.class_group_count, group.getGroupStudentCount(), total));
    }

    public static class GroupHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvCount;

        public GroupHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_class_group_name);
            tvCount = itemView.findViewById(R.id.tv_class_group_count);
        }
    }
}
