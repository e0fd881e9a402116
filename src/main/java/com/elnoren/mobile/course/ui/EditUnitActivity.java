package com.elnoren.mobile.course.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.CourseUnit;
import com.elnoren.mobile.course.bean.UnitCourseItem;
import com.elnoren.mobile.course.viewmodel.EditUnitViewModel;
import com.elnoren.mobile.study.model.Data;

import app.base.lifecycle.BaseActivity;
import app.course.unit.adapter.UnitEditAdapter;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Edits a course's units: renames and deletes them, and on save returns the units in the "list"
 * extra. The intent brings the "course" and the units as "list".
 */
public class EditUnitActivity extends BaseActivity {

    public CToolbar toolBar;
    public View pbWait;
    public RecyclerView unitList;
    public UnitEditAdapter adapter;
    public EditUnitViewModel viewModel;
    public List<UnitCourseItem> items = new ArrayList<>();

    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == toolBar.getLeftAction()) {
                onBackPressed();
            } else if (v == toolBar.getRightAction()) {
                pbWait.setVisibility(View.VISIBLE);
                viewModel.saveUnits(EditUnitActivity.this);
            }
        }
    };

    public UnitEditAdapter.UnitEditListener editListener = new UnitEditAdapter.UnitEditListener() {
        @Override
        public void onUnitDeleteClick(CourseUnit unit) {
            pbWait.setVisibility(View.VISIBLE);
            viewModel.setSelectedUnit(unit);
            viewModel.deleteUnit(EditUnitActivity.this, unit);
        }

        @Override
        public void onUnitNameChanged(String newTitle, CourseUnit unit) {
            // The name goes to the working copy; the rows take it once the save succeeds.
            for (CourseUnit copy : viewModel.units) {
                if (Objects.equals(copy.getUnitId(), unit.getUnitId())) {
                    copy.setUnitName(newTitle);
                }
            }
        }
    };

    /**
     * Result 1 after a delete refreshes the rows; other results show the server message.
     */
    public Observer<Data> deleteObserver = new Observer<Data>() {
        @Override
        public void onChanged(@Nullable Data data) {
            pbWait.setVisibility(View.GONE);
            if (data == null) {
                return;
            }
            if (data.getResult() == 1) {
                adapter.notifyDataSetChanged();
            } else {
                ToastUtils2.show(EditUnitActivity.this, data.getErrorMsg());
            }
        }
    };

    /**
     * Result 1 after a save returns the units as "list" with RESULT_OK.
     */
    public Observer<Data> saveObserver = new Observer<Data>() {
        @Override
        public void onChanged(@Nullable Data data) {
            pbWait.setVisibility(View.GONE);
            if (data == null) {
                return;
            }
            if (data.getResult() == 1) {
                ArrayList<CourseUnit> list = new ArrayList<>();
                for (UnitCourseItem item : items) {
                    list.add(item.getUnit());
                }
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("list", list);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                ToastUtils2.show(EditUnitActivity.this, data.getErrorMsg());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_unit);

        viewModel = ViewModelProviders.of(this).get(EditUnitViewModel.class);
        Course course = getIntent().getParcelableExtra("course");
        ArrayList<CourseUnit> units = getIntent().getParcelableArrayListExtra("list");
        List<CourseUnit> copies = new ArrayList<>();
        if (units != null) {
            for (CourseUnit unit : units) {
                items.add(new UnitCourseItem(153, unit));
                CourseUnit copy = new CourseUnit();
                copy.setUnitId(unit.getUnitId());
                copy.setUnitName(unit.getUnitName());
                copies.add(copy);
            }
        }
        viewModel.setCourse(course);
        viewModel.setUnits(copies);
        viewModel.setCourseItems(items);

        toolBar = findViewById(R.id.toolBar);
        toolBar.getTitleView().setText(R.string.edit);
        toolBar.getRightAction().setText(R.string.common_save);
        toolBar.getRightAction().setVisibility(View.VISIBLE);
        toolBar.setOnActionClickListener(toolbarListener);
        pbWait = findViewById(R.id.pbWait);
        pbWait.setVisibility(View.GONE);

        unitList = findViewById(R.id.rv_unit);
        unitList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new UnitEditAdapter(this, items);
        adapter.setListener(editListener);
        unitList.setAdapter(adapter);

        viewModel.getDeleteResult().observe(this, deleteObserver);
        viewModel.getSaveResult().observe(this, saveObserver);
    }
}
