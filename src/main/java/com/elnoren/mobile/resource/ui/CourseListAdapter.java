package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;

import app.util2.CommonUtils2;

import java.util.List;

/**
 * Rows of a course list: course folders by name, courses and classes by course name with cover
 * and teacher.
 */
public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseViewHolder> {

    public Context context;
    public List<Resource> resources;

    public CourseListAdapter(Context context, List<Resource> resources) {
        this.context = context;
        this.resources = resources;
    }

    public Resource getItem(int position) {
        return resources.get(position);
    }

    @Override
    public int getItemCount() {
        return resources == null ? 0 : resources.size();
    }

    @NonNull
    @Override
    public CourseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_course_list, parent, false);
        return new CourseViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CourseViewHolder holder, int position) {
        Object contents = getItem(position).getContents();
        if (contents instanceof FolderInfo) {
            holder.nameView.setText(((FolderInfo) contents).getFolderName());
            holder.infoView.setVisibility(View.GONE);
            holder.coverView.setImageResource(R.drawable.s4crs_ic_course_folder);
        } else {
            Course course = null;
            if (contents instanceof Course) {
                course = (Course) contents;
            } else if (contents instanceof Clazz) {
                course = ((Clazz) contents).course;
            }
            holder.nameView.setText(course == null ? "" : course.name);
            holder.infoView.setText(course == null ? "" : course.teacherfactor);
            holder.infoView.setVisibility(View.VISIBLE);
            CommonUtils2.loadImage(context, course == null ? null : course.imageurl, holder.coverView,
                    R.drawable.s4crs_ic_course_cover);
        }
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView nameView;
        public TextView infoView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.iv_course_cover);
            nameView = itemView.findViewById(R.id.tv_course_name);
            infoView = itemView.findViewById(R.id.tv_course_info);
        }
    }
}
