package com.elnoren.mobile.fanya.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ClassTask;
import com.elnoren.mobile.fanya.ClassTaskItem;
import com.gartetor.loader.Result;

import app.base.lifecycle.BaseActivity;
import app.core.mobile.task.ClassTaskEditHelper;
import app.course.live.CourseTaskRepository;
import app.net.Resource2;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑课堂活动。The tasks come from ClassTaskEditHelper; extra "editMode" picks what is done:
 * 39171 sorts them by dragging (the new order is saved with moveActiveSort), 39169 and 39170
 * let tasks be checked (39169 starts with the helper's selected task) and deleted. A change
 * that reached the server marks the helper for a reload of the task list.
 */
public class EditTaskActivity extends BaseActivity {

    public static final int MODE_EDIT = 39169;
    public static final int MODE_ADD = 39170;
    public static final int MODE_SORT = 39171;

    public CToolbar toolbar;
    public RecyclerView taskList;
    public Button deleteButton;
    public View loadingView;

    public int editMode;
    public ClassTaskEditHelper helper;
    public List<ClassTask> tasks = new ArrayList<>();
    public List<ClassTask> selectedTasks = new ArrayList<>();
    public TaskAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);
        editMode = getIntent().getIntExtra("editMode", MODE_EDIT);
        helper = ClassTaskEditHelper.getInstance(this);
        helper.setNeedReload(false);
        collectTasks();
        initViews();
    }

    private void collectTasks() {
        List<ClassTaskItem> items = helper.getTaskItems();
        if (items != null) {
            for (ClassTaskItem item : items) {
                if (item.getItemType() == ClassTaskItem.ITEM_TYPE_TASK && item.getClassTask() != null) {
                    tasks.add(item.getClassTask());
                }
            }
        }
        List<ClassTaskItem> selected = helper.getSelectedItems();
        if (selected != null && editMode == MODE_EDIT) {
            for (ClassTaskItem item : selected) {
                if (item.getClassTask() != null) {
                    selectedTasks.add(item.getClassTask());
                }
            }
        }
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(editMode == MODE_SORT ? R.string.sort : R.string.edit_task_title));
        if (editMode == MODE_SORT) {
            toolbar.getRightAction().setText(getString(R.string.positive));
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
        toolbar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar bar, View actionView) {
                if (actionView == bar.getLeftAction()) {
                    onBackPressed();
                } else if (actionView == bar.getRightAction() && editMode == MODE_SORT) {
                    saveOrder();
                }
            }
        });
        loadingView = findViewById(R.id.loadingView);
        deleteButton = findViewById(R.id.btn_delete_task);
        deleteButton.setVisibility(editMode == MODE_SORT ? View.GONE : View.VISIBLE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        taskList = findViewById(R.id.rv_edit_task);
        taskList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TaskAdapter();
        taskList.setAdapter(adapter);
        if (editMode == MODE_SORT) {
            new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
                @Override
                public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
                    int fromPos = from.getAdapterPosition();
                    int toPos = to.getAdapterPosition();
                    Collections.swap(tasks, fromPos, toPos);
                    adapter.notifyItemMoved(fromPos, toPos);
                    return true;
                }

                @Override
                public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                }
            }).attachToRecyclerView(taskList);
        }
    }

    /**
     * The order is sent as a JSON array of {aid, sort} (field names inferred), first task first.
     */
    private void saveOrder() {
        JSONArray order = new JSONArray();
        try {
            for (int i = 0; i < tasks.size(); i++) {
                JSONObject object = new JSONObject();
                object.put("aid", tasks.get(i).getAid());
                object.put("sort", i);
                order.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        observeChange(CourseTaskRepository.getInstance().fetchChapter(order.toString()));
    }

    private void deleteSelected() {
        if (selectedTasks.isEmpty()) {
            ToastUtils2.show(this, getString(R.string.edit_task_none_selected));
            return;
        }
        StringBuilder aids = new StringBuilder();
        for (ClassTask task : selectedTasks) {
            if (aids.length() > 0) {
                aids.append(",");
            }
            aids.append(task.getAid());
        }
        observeChange(CourseTaskRepository.getInstance().fetchByKey(aids.toString()));
    }

    private void observeChange(android.arch.lifecycle.LiveData<Resource2<Result>> source) {
        source.observe(this, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> resource) {
                if (resource == null) {
                    return;
                }
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    return;
                }
                loadingView.setVisibility(View.GONE);
                Result result = resource.data;
                if (resource.isSuccess() && result != null && result.getStatus() == 1) {
                    helper.setNeedReload(true);
                    setResult(RESULT_OK);
                    finish();
                } else if (result != null && result.getMessage() != null) {
                    ToastUtils2.show(EditTaskActivity.this, result.getMessage());
                }
            }
        });
    }

    public class TaskAdapter extends RecyclerView.Adapter<TaskHolder> {

        @Override
        public TaskHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TaskHolder(LayoutInflater.from(EditTaskActivity.this).inflate(R.layout.item_edit_task, parent, false));
        }

        @Override
        public void onBindViewHolder(final TaskHolder holder, int position) {
            final ClassTask task = tasks.get(position);
            holder.tvTitle.setText(task.getTitle());
            holder.tvType.setText(task.getTypeTitle());
            holder.checkBox.setVisibility(editMode == MODE_SORT ? View.GONE : View.VISIBLE);
            holder.checkBox.setChecked(selectedTasks.contains(task));
            holder.itemView.setOnClickListener(editMode == MODE_SORT ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedTasks.contains(task)) {
                        selectedTasks.remove(task);
                    } else {
                        selectedTasks.add(task);
                    }
                    notifyItemChanged(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return tasks.size();
        }
    }

    public static class TaskHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView tvTitle;
        public TextView tvType;

        public TaskHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_task);
            tvTitle = itemView.findViewById(R.id.tv_edit_task_title);
            tvType = itemView.findViewById(R.id.tv_edit_task_type);
        }
    }
}
