package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.ClazzAssignSelectViewModel;
import com.elnoren.mobile.fanya.CourseManageItem;
import com.gartetor.loader.Result;

import app.base.lifecycle.BaseActivity;
import app.net.Resource2;
import app.util2.ToastUtils2;
import app.verify.VerifyListener;

import java.util.List;

/**
 * Picks the teachers and assistants of the course "courseid" that the class "clazzid" is assigned
 * to; "selectids" holds the user ids assigned so far. "save" sends the choice and the screen closes
 * with RESULT_OK.
 */
public class ClazzAssignSelectActivity extends BaseActivity {

    private ClazzAssignSelectViewModel viewModel;
    private CToolbar toolbar;
    private CheckBox selectAll;
    private View progressBar;
    private ItemAdapter adapter;
    private String clazzId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clazz_assign_select);
        clazzId = getIntent().getStringExtra("clazzid");
        viewModel = ViewModelProviders.of(this).get(ClazzAssignSelectViewModel.class);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.pb_assign);
        toolbar.setTitle(R.string.clazz_option_allocation);
        toolbar.getRightAction().setActionText(R.string.save);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View v) {
                if (v == toolbar.getLeftAction()) {
                    onBackPressed();
                } else if (v == toolbar.getRightAction()) {
                    submit();
                }
            }
        });
        selectAll = findViewById(R.id.cb_select_all);
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.toggleSelectAll();
                refresh();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.rv_assign);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ItemAdapter(viewModel.getAllItems());
        recyclerView.setAdapter(adapter);

        final List<String> selectIds = getIntent().getStringArrayListExtra("selectids");
        viewModel.getItemsLive().observe(this, new Observer<List<CourseManageItem>>() {
            @Override
            public void onChanged(@Nullable List<CourseManageItem> items) {
                progressBar.setVisibility(View.GONE);
                viewModel.selectByUserIds(selectIds);
                refresh();
            }
        });
        loadItems();
    }

    private void loadItems() {
        progressBar.setVisibility(View.VISIBLE);
        viewModel.loadItems(getIntent().getStringExtra("courseid"), this, new VerifyListener() {
            @Override
            public void onVerifyFinished() {
                loadItems();
            }
        });
    }

    private void refresh() {
        selectAll.setChecked(!viewModel.getSelectedItems().isEmpty() && viewModel.isAllSelected());
        adapter.notifyDataSetChanged();
    }

    private void submit() {
        progressBar.setVisibility(View.VISIBLE);
        viewModel.submitAssign(clazzId).observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> result) {
                if (result == null || result.isLoading()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (result.isSuccess() && result.data != null && result.data.getStatus() == 1) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtils2.showText(ClazzAssignSelectActivity.this, result.data != null
                            ? result.data.getMessage() : getString(R.string.clazz_assign_failed));
                }
            }
        });
    }

    // Header rows (types 17922 teachers, 17923 assistants) show their label; the other rows are
    // checkable people.
    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<CourseManageItem> items;

        ItemAdapter(List<CourseManageItem> items) {
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            int type = items.get(position).getType();
            return type == 17922 || type == 17923 ? 0 : 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(viewType == 0
                    ? android.R.layout.simple_list_item_1 : android.R.layout.simple_list_item_multiple_choice, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final CourseManageItem item = items.get(position);
            TextView textView = holder.itemView.findViewById(android.R.id.text1);
            if (getItemViewType(position) == 0) {
                textView.setText(getString(item.getType() == 17922 ? R.string.clazz_assign_teachers : R.string.clazz_assign_assistants));
                return;
            }
            textView.setText(item.getCourseTeacher().getUserName());
            ((CheckedTextView) textView).setChecked(viewModel.getSelectedItems().contains(item));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<CourseManageItem> selected = viewModel.getSelectedItems();
                    if (!selected.remove(item)) {
                        selected.add(item);
                    }
                    refresh();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
