package com.elnoren.fanya.aphone.ui.course;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.Knowledge;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.CourseChapterListViewModel;
import com.gartetor.loader.Result;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;

import app.assistant.event.CourseEvent;
import app.base.lifecycle.BaseActivity;
import app.course.unit.adapter.ChapterAdapter;
import app.mooc.course.net.api.ApiUrls;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Sorts the chapters of the course held in the sticky CourseEvent by long-press dragging. With
 * sortMode 1 only the units (layer 1) are listed and each carries its chapters along. "Done"
 * saves the order and finishes with RESULT_OK.
 */
public class TeacherCourseKnowledgeEditorActivity extends BaseActivity {

    public CToolbar toolbar;
    public SwipeRecyclerView recyclerView;
    public View loadingView;
    public ChapterAdapter adapter;
    public Course course;
    public int sortMode;
    public ArrayList<Knowledge> items = new ArrayList<>();
    public CourseChapterListViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_course_knowledge_editor);
        CourseEvent event = EventBus.getDefault().getStickyEvent(CourseEvent.class);
        course = event == null ? null : event.getCourse();
        if (course == null || course.chapterList == null) {
            finish();
            return;
        }
        sortMode = getIntent().getIntExtra("sortMode", 0);
        for (Knowledge knowledge : course.chapterList) {
            if (sortMode == 0 || knowledge.layer <= 1) {
                items.add(knowledge);
            }
        }
        viewModel = ViewModelProviders.of(this).get(CourseChapterListViewModel.class);
        viewModel.getImportLive().observe(this, sortObserver);

        toolbar = (CToolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.course_chapter_sort));
        toolbar.getRightAction().setText(getString(R.string.course_chapter_sort_done));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar actionToolbar, View v) {
                if (v == toolbar.getLeftAction()) {
                    onBackPressed();
                } else if (v == toolbar.getRightAction()) {
                    saveOrder();
                }
            }
        });
        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        recyclerView = (SwipeRecyclerView) findViewById(R.id.rv_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLongPressDragEnabled(true);
        recyclerView.setOnItemMoveListener(new OnItemMoveListener() {
            @Override
            public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
                int from = srcHolder.getAdapterPosition();
                int to = targetHolder.getAdapterPosition();
                Collections.swap(items, from, to);
                adapter.notifyItemMoved(from, to);
                return true;
            }

            @Override
            public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
            }
        });
        adapter = new ChapterAdapter(this, items);
        adapter.setBulletFormat(course.bulletformat);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The whole chapter list in the new order: in unit mode each unit is followed by the chapters
     * that stood under it.
     */
    private List<Knowledge> buildOrder() {
        if (sortMode == 0) {
            return items;
        }
        List<Knowledge> order = new ArrayList<>();
        for (Knowledge unit : items) {
            int start = course.chapterList.indexOf(unit);
            order.add(unit);
            for (int i = start + 1; i < course.chapterList.size() && course.chapterList.get(i).layer > 1; i++) {
                order.add(course.chapterList.get(i));
            }
        }
        return order;
    }

    private void saveOrder() {
        JSONArray ids = new JSONArray();
        for (Knowledge knowledge : buildOrder()) {
            ids.put(knowledge.id);
        }
        HashMap params = new HashMap<>();
        // Form field names inferred from the other chapter calls (courseid, data).
        params.put("courseid", course.id);
        params.put("data", ids.toString());
        toolbar.getRightAction().setEnabled(false);
        loadingView.setVisibility(View.VISIBLE);
        viewModel.submitImport(params, ApiUrls.sortChapterUrl(), this);
    }

    public Observer<Result> sortObserver = new Observer<Result>() {
        @Override
        public void onChanged(@Nullable Result result) {
            toolbar.getRightAction().setEnabled(true);
            loadingView.setVisibility(View.GONE);
            if (result != null && result.getStatus() == 1) {
                setResult(RESULT_OK);
                finish();
            } else if (result != null) {
                ToastUtils2.showShort(TeacherCourseKnowledgeEditorActivity.this, result.getMessage());
            }
        }
    };
}
