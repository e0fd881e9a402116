package com.elnoren.mobile.rklive;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.android.util.StorageUnit;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import app.base.lifecycle.BaseActivity;
import app.course.CourseDbHelper;
import app.util.StorageUtils;
import app.util2.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 离线下载列表: the downloaded courses of the current account; a tap opens the course's downloaded
 * chapters in RkOffLineDownloadChapterActivity.
 */
public class RkOffLineDownloadActivity extends BaseActivity {
    public CToolbar toolbar;
    public RecyclerView courseListView;
    public TextView emptyView;
    public TextView remainingSpaceView;
    public final List<RkCourseInfoEntity> courses = new ArrayList<>();
    public CourseAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rk_offline_download);
        toolbar = findViewById(R.id.title_bar);
        toolbar.setTitle(R.string.cc_offline_download);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View v) {
                if (v == RkOffLineDownloadActivity.this.toolbar.getLeftAction()) {
                    finish();
                }
            }
        });
        emptyView = findViewById(R.id.empty_view);
        remainingSpaceView = findViewById(R.id.remaining_space);
        courseListView = findViewById(R.id.course_list);
        courseListView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CourseAdapter();
        courseListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume: chapters deleted in the chapter list may have removed a course.
        loadCourses();
    }

    private void loadCourses() {
        courses.clear();
        courses.addAll(CourseDbHelper.getInstance(this).query("puid=?",
                String.valueOf(AccountManager.getInstance().getCurrentAccount().getPuid())));
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
        courseListView.setVisibility(courses.isEmpty() ? View.GONE : View.VISIBLE);
        String unitStr = StorageUnit.BYTES.toGigabytesF(StorageUtils.getAvailableStorageSize(this)) + "";
        remainingSpaceView.setText(getResources().getString(R.string.cc_current_space) + unitStr + "G");
    }

    private void openCourse(RkCourseInfoEntity course) {
        Intent intent = new Intent(this, RkOffLineDownloadChapterActivity.class);
        intent.putExtra("courseId", course.getId());
        startActivity(intent);
    }

    public class CourseAdapter extends RecyclerView.Adapter<CourseHolder> {

        @NonNull
        @Override
        public CourseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rk_offline_course, parent, false);
            return new CourseHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull CourseHolder holder, int position) {
            final RkCourseInfoEntity course = courses.get(position);
            holder.courseName.setText(course.getCourseName());
            holder.courseType.setText("");
            try {
                // The classify field holds a JSON object whose "cname" is the course's category.
                if (course.getClassify() != null) {
                    holder.courseType.setText(new JSONObject(course.getClassify()).optString("cname"));
                }
            } catch (JSONException e) {
                Logger2.error("rk", Log.getStackTraceString(e));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCourse(course);
                }
            });
        }

        @Override
        public int getItemCount() {
            return courses.size();
        }
    }

    public static class CourseHolder extends RecyclerView.ViewHolder {
        public TextView courseName;
        public TextView courseType;

        public CourseHolder(View itemView) {
            super(itemView);
            courseName = itemView.findViewById(R.id.course_name);
            courseType = itemView.findViewById(R.id.course_type);
        }
    }
}
