/*
 * Shows a course's chapters as a drag-sortable list and uploads their new order. The view model
 * loads the subject list, and only the first subject's chapters of layer 1 and 2 are kept. They
 * are arranged depth-first, with siblings sorted by indexorder, and copied into the `chapters`
 * list that the adapter holds. A drop moves an entry inside that same list. The toolbar's right
 * action then posts the layer 1 and 2 entries in list order as form data, and on a result of 1 the
 * screen finishes with RESULT_OK.
 */
package com.elnoren.mobile.resource;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.bean.SubjectList;
import com.elnoren.mobile.resource.bean.SubjectResponse;
import com.elnoren.mobile.resource.viewmodel.EditSubjectViewModel;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import errors.ErrorMessages;
import app.net.Resource2;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 编辑专题
 */

@NBSInstrumented
public class EditSubjectActivity extends BaseActivity {
    public CToolbar toolbar;
    public DragSortListView listView;
    public TextView promptMessage;
    public View loadingView;
    public ChapterAdapter adapter;
    public View reloadView;

    /**
     * Both come from intent extras "id" and "title"; courseId is sent with both the load and the
     * save request.
     */
    public String courseId, title;
    /**
     * Row to scroll to after loading. It is clamped to the list size and reset to 0 once used, so
     * a reload does not scroll again.
     */
    public int position;
    public Subject subject;
    public EditSubjectViewModel viewModel;
    /**
     * This instance is handed to ChapterAdapter and is only changed in place (clear/addAll,
     * remove/add), so notifyDataSetChanged is enough to show changes.
     */
    public List<Chapter> chapters = new ArrayList<>();
    /**
     * 1 keeps only layer-1 chapters and ignores position; 0 forbids dropping onto row 0; other
     * values apply neither rule.
     */
    public int sortMode;
    public NBSTraceUnit traceUnit;

    /**
     * Left action behaves like Back; right action submits the current order.
     */
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (view == toolbar.getRightAction()) {
                saveChapters();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured;
        // activityCreateEndIns closes it.
        NBSTraceEngine.startTracing(EditSubjectActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_subject);
        // The view model must exist before loadSubjects, which observes its data.
        viewModel = ViewModelProviders.of(this).get(EditSubjectViewModel.class);

        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("id");
        position = getIntent().getIntExtra("position", 0);
        sortMode = getIntent().getIntExtra("sortMode", 0);
        // initViews must run before loadSubjects, because loadSubjects sets visibility on
        // loadingView and reloadView.
        initViews();
        loadSubjects();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(actionClickListener);
        toolbar.setTitle(title);
        toolbar.getRightAction().setActionText("完成");
        toolbar.getRightAction().setTextColor(0xff0099ff);

        listView = findViewById(R.id.lv_chapter);
        listView.setDragEnabled(true);
        listView.setDropListener(dropListener);
        // The adapter gets the field list itself, not a copy, which is why later updates modify
        // that list rather than reassign it.
        adapter = new ChapterAdapter(this, chapters);
        adapter.setEditMode(true);
        adapter.setSortMode(sortMode);
        listView.setAdapter(adapter);

        promptMessage = findViewById(R.id.tv_prompt_message);
        promptMessage.setVisibility(View.GONE);
        loadingView = findViewById(R.id.loading_transparent);
        reloadView = findViewById(R.id.reload);
        reloadView.setOnClickListener(reloadListener);
    }

    public View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The id check means the listener only reloads when attached to the reload view.
            if (v.getId() == R.id.reload) {
                loadSubjects();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    private void loadSubjects() {
        // Shows the spinner and hides the retry view; handleSubjects hides the spinner again, and
        // on error shows the retry view.
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        viewModel.getSubjectList(courseId).observe(this, new Observer<Resource2<SubjectList>>() {
            @Override
            public void onChanged(@Nullable Resource2<SubjectList> resource) {
                // Only success and error states are handled, so any other state leaves the spinner
                // showing. On success with null data no result code is set, so handleSubjects
                // takes its non-1 branch.
                if (resource.isSuccess()) {
                    SubjectList list = resource.data;
                    SubjectResponse<SubjectList> result = new SubjectResponse<>();
                    if (list != null) {
                        result.setData(list);
                        result.setResult(1);
                    }
                    handleSubjects(result, false);
                } else if (resource.isError()) {
                    SubjectResponse<SubjectList> result = new SubjectResponse<>();
                    result.setResult(0);
                    result.setErrorMsg(ErrorMessages.toUserMessage(resource.error));
                    handleSubjects(result, false);
                }
            }
        });
    }

    /**
     * hideError suppresses the toast and retry view; every call here passes false.
     */
    private void handleSubjects(SubjectResponse<SubjectList> result, boolean hideError) {
        loadingView.setVisibility(View.GONE);
        if (result.getResult() == 1) {
            if (result.getData() != null) {
                List<Subject> list = result.getData().getData();
                // An empty subject list returns early, leaving the current rows and the prompt as
                // they were.
                if (list == null || list.isEmpty()) {
                    return;
                }
                List<Chapter> chapterList = new ArrayList<>();
                // Only the first subject's knowledge tree is used.
                subject = list.get(0);
                if (subject.getKnowledge() != null && subject.getKnowledge().getData() != null) {
                    chapterList.addAll(subject.getKnowledge().getData());
                }
                List<Chapter> tempList = new ArrayList<>();
                for (Chapter chapter : chapterList) {
                    // Layers 3 and deeper are dropped before arranging, so the tree holds at most
                    // two levels.
                    if (chapter.getLayer() < 3) {
                        tempList.add(chapter);
                    }
                }
                updateChapters(tempList);
            }
        } else if (!hideError) {
            ToastUtils2.showToast(this, result.getErrorMsg());
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    private void updateChapters(List<Chapter> list) {
//        排序模式为1时只保留第一层章节
        if (sortMode == 1) {
            Iterator<Chapter> it = list.iterator();
            while (it.hasNext()) {
                Chapter chapter = it.next();
                if (chapter.getLayer() != 1) {
                    it.remove();
                }
            }
        }
        // arrangeChapters empties and reorders its argument; the returned list is the display
        // order.
        List<Chapter> chapters = arrangeChapters(list);
        this.chapters.clear();
        this.chapters.addAll(chapters);
        adapter.notifyDataSetChanged();
        // Clamp: position 7 with 5 rows becomes 4; with 0 rows it becomes -1, then 0.
        if (position >= adapter.getCount()) {
            position = adapter.getCount() - 1;
            if (position < 0) {
                position = 0;
            }
        }
        if (sortMode == 1) {
            position = 0;
        }
        // Row 0 needs no scroll, so only positive values call setSelection.
        if (position > 0) {
            listView.setSelection(position);
            position = 0;
        }
        // This clears the local arranged list, which shadows the field; the field keeps its rows.
        chapters.clear();
        if (this.chapters.isEmpty()) {
            promptMessage.setVisibility(View.VISIBLE);
        } else {
            promptMessage.setVisibility(View.GONE);
        }

    }

    //  按树的顺序排列
    private List<Chapter> arrangeChapters(List<Chapter> list) {
        // Layer-1 chapters are removed from the argument, and appendChildren removes each placed
        // child from it. A chapter whose parent is never placed is left out of the result.
        // Example: A(layer 1, indexorder 2), B(layer 1, indexorder 1), C(layer 2, parent B) gives
        // B, C, A.
        List<Chapter> chapterList = new ArrayList<>();
        // 1. rip layer 1 items, 2. sort layer 1 items
        Iterator<Chapter> it = list.iterator();
        while (it.hasNext()) {
            Chapter chapter = it.next();
            if (chapter.getLayer() == 1) {
                chapterList.add(chapter);
                it.remove();
            }
        }
        sortByIndexorder(chapterList);
        //        3. append and sort sub-items recursively by id of parent item
        List<Chapter> result = new ArrayList<>();
        for (Chapter chapter : chapterList) {
            result.add(chapter);
            appendChildren(chapter, list, result);
        }
        return result;
    }

    //  添加子节点
    private void appendChildren(Chapter chapter, List<Chapter> list, List<Chapter> result) {
        // Removing matched children from `list` places each chapter at most once and shrinks later
        // searches. Recursion depth equals the tree depth.
        List<Chapter> children = new ArrayList<>();
        Iterator<Chapter> it = list.iterator();
        while (it.hasNext()) {
            Chapter child = it.next();
            // A child must be exactly one layer below and name this chapter's id as its
            // parentnodeid.
            if (child.getLayer() == chapter.getLayer() + 1 && child.getParentnodeid() == chapter.getId()) {
                children.add(child);
                it.remove();
            }
        }
        if (children.isEmpty()) {
            return;
        }
        sortByIndexorder(children);
        for (Chapter child : children) {
            result.add(child);
            appendChildren(child, list, result);
        }
    }


    //  按indexorder从小到大排序
    private void sortByIndexorder(List<Chapter> list) {
        // Bubble sort that moves the later element in front when it has a smaller indexorder.
        // Equal values are never swapped, so input order is kept for ties. Example [3,1,2]: i=2
        // gives [1,3,2], then [1,2,3]; i=1 changes nothing.
        int count = list.size();
        for (int i = count - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                if (list.get(j + 1).getIndexorder() < list.get(j).getIndexorder()) {
                    Chapter chapter = list.remove(j + 1);
                    list.add(j, chapter);
                }
            }
        }
    }

    /**
     * Reorders rows in memory only; nothing is sent until the right action is tapped.
     */
    public DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from == to) {
                return;
            }
            if (sortMode == 0 && to == 0) {
//                排序模式为0时不能移到第一位
                return;
            }
            // Remove-then-insert at `to` moves the row. from=1, to=3 on [a,b,c,d] gives [a,c,d,b].
            Chapter item = chapters.remove(from);
            chapters.add(to, item);
            adapter.notifyDataSetChanged();
            // A successful drop reveals the submit action.
            toolbar.getRightAction().setVisibility(View.VISIBLE);
        }
    };

    private void saveChapters() {
        try {
            // The form has two parts: "courseid", and "data" holding
            // {"data":[{indexorder,id,layer,parentnodeid},...]} in current row order.
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            builder.addFormDataPart("courseid", courseId);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (Chapter chapter : chapters) {
                if (chapter.getLayer() == 1 || chapter.getLayer() == 2) {//只提交第一、二层级的顺序
                    JSONObject object = new JSONObject();
                    // indexorder is read from each chapter as stored; the drop itself changes only
                    // the row order.
                    object.put("indexorder", chapter.getIndexorder());
                    object.put("id", chapter.getId());
                    object.put("layer", chapter.getLayer());
                    object.put("parentnodeid", chapter.getParentnodeid());
                    jsonArray.put(object);
                }
            }
            jsonObject.put("data", jsonArray);
            builder.addFormDataPart("data", NBSJSONObjectInstrumentation.toString(jsonObject));
            // While loading, the submit action is disabled so it cannot be sent twice;
            // handleSaveResult enables it again.
            viewModel.updateSubject(builder.build()).observe(this, new Observer<Resource2<SubjectResponse>>() {
                @Override
                public void onChanged(@Nullable Resource2<SubjectResponse> resource) {
                    if (resource.isLoading()) {
                        loadingView.setVisibility(View.VISIBLE);
                        toolbar.getRightAction().setEnabled(false);
                    } else if (resource.isSuccess()) {
                        SubjectResponse result = resource.data;
                        // A missing body is replaced by an empty response so handleSaveResult
                        // always gets an object.
                        if (result == null) {
                            result = new SubjectResponse();
                        }
                        handleSaveResult(result);
                    } else if (resource.isError()) {
                        SubjectResponse result = resource.data;
                        if (result == null) {
                            result = new SubjectResponse();
                        }
                        // On error the user-facing message overwrites any message in the body.
                        result.setErrorMsg(ErrorMessages.toUserMessage(resource.error));
                        handleSaveResult(result);
                    }
                }
            });
        } catch (Exception e) {
            // A failure while building the request is only printed; no request is sent and the
            // screen stays open.
            e.printStackTrace();
        }
    }

    private void handleSaveResult(SubjectResponse result) {
        loadingView.setVisibility(View.GONE);
        toolbar.getRightAction().setEnabled(true);
        if (result.getResult() == 1) {
            // Only result 1 closes the screen and reports RESULT_OK to the caller; anything else
            // shows the error message and keeps the edits.
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils2.showToast(this, result.getErrorMsg());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Plain delegation; keys get default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // Lifecycle hooks report start, resume, restart and stop to the NBS monitor around the
        // super calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(EditSubjectActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(EditSubjectActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(EditSubjectActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(EditSubjectActivity.class.getName());
        super.onStop();
    }
}
