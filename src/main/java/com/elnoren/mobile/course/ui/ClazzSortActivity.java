package com.elnoren.mobile.course.ui;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.viewmodel.ClazzSortViewModel;

import app.base.lifecycle.BaseActivity;
import app.net.Resource2;
import app.util2.ToastUtils2;

import java.util.Collections;
import java.util.List;

/**
 * Orders the classes of the course "courseid": rows are dragged into place and "save" sends the
 * new order; the screen then closes with RESULT_OK.
 */
public class ClazzSortActivity extends BaseActivity {

    private ClazzSortViewModel viewModel;
    private CToolbar toolbar;
    private View progressBar;
    private ClazzAdapter adapter;
    private String courseId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clazz_sort);
        courseId = getIntent().getStringExtra("courseid");
        viewModel = ViewModelProviders.of(this).get(ClazzSortViewModel.class);
        toolbar = findViewById(R.id.toolbar);
        progressBar = findViewById(R.id.pb_clazz_sort);
        toolbar.setTitle(R.string.clazz_sort_title);
        toolbar.getRightAction().setActionText(R.string.save);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View v) {
                if (v == toolbar.getLeftAction()) {
                    onBackPressed();
                } else if (v == toolbar.getRightAction()) {
                    saveSort();
                }
            }
        });

        RecyclerView recyclerView = findViewById(R.id.rv_clazz_sort);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ClazzAdapter(viewModel.getClazzes());
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView rv, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                int fromPosition = from.getAdapterPosition();
                int toPosition = to.getAdapterPosition();
                Collections.swap(viewModel.getClazzes(), fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            }
        }).attachToRecyclerView(recyclerView);

        viewModel.getClazzLive().observe(this, new Observer<List<Clazz>>() {
            @Override
            public void onChanged(@Nullable List<Clazz> clazzes) {
                progressBar.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        viewModel.loadClazzes(courseId, this);
    }

    private void saveSort() {
        progressBar.setVisibility(View.VISIBLE);
        viewModel.saveSort(courseId).observe(this, new Observer<Resource2<DataModel>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel> result) {
                if (result == null || result.isLoading()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (result.isSuccess() && result.data != null && result.data.getResult() == 1) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    ToastUtils2.showText(ClazzSortActivity.this, getString(R.string.clazz_sort_failed));
                }
            }
        });
    }

    private static class ClazzAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<Clazz> clazzes;

        ClazzAdapter(List<Clazz> clazzes) {
            this.clazzes = clazzes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(clazzes.get(position).name);
        }

        @Override
        public int getItemCount() {
            return clazzes.size();
        }
    }
}
