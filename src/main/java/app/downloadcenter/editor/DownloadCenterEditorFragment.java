/*
 * Shows the download tasks passed in the fragment arguments under "lists" so the user can select
 * several of them and remove them from the list. onCreateView must run initView, then
 * loadTasksFromArguments, then bindListeners, because loading needs the views and binding needs
 * the adapter. Selection lives in selectedTasks, which the adapter reads through the listener's
 * isTaskSelected. Each deletion moves the selected tasks from allTasks into removedTasks and sets
 * changed. When the user leaves, a RESULT_OK intent carrying removedTasks under "select" is set
 * only if something was deleted.
 */
package app.downloadcenter.editor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.BackHandler;
import app.base.BaseFragment;
import app.download.chapter.DownloadTaskAdapter;
import app.download.DividerDecoration;

import java.util.ArrayList;

/**
 * 下载页面管理界面
 */
@NBSInstrumented
public class DownloadCenterEditorFragment extends BaseFragment implements BackHandler, View.OnClickListener {

    public NBSTraceUnit _nbs_trace;
    /**
     * Set in onAttach and used as the context for the adapter, the layout manager, the divider
     * colour and the dialog, so the fragment must be attached before onCreateView builds anything.
     */
    public Activity activity;
    public Button leftButton;
    public Button selectAllButton;

    public RecyclerView recyclerView;

    public TextView titleText;
    public View bottomOptLayout;
    public TextView deleteText;

    public View emptyView;
    public DownloadTaskAdapter adapter;
    /**
     * The tasks still on screen; deleteSelected removes from it and then calls
     * notifyDataSetChanged on the adapter.
     */
    public ArrayList<DownloadTask> allTasks = new ArrayList<>();
    /**
     * The checked tasks; it is emptied after each deletion and refilled or cleared by select-all.
     */
    public ArrayList<DownloadTask> selectedTasks = new ArrayList<>();
    /**
     * Becomes true after the first confirmed deletion and stays true, which decides whether
     * onBackPressed sets a result.
     */
    public boolean changed = false;
    /**
     * Grows across every deletion in this session, so the result lists all tasks removed, not just
     * the last batch.
     */
    public ArrayList<DownloadTask> removedTasks = new ArrayList<>();
    public DividerDecoration itemDecoration;

    private void loadTasksFromArguments() {
        Bundle args = getArguments();
        // Without arguments nothing is loaded and adapter stays null, but unlike an empty list the
        // empty view is not shown.
        if (args == null) {
            return;
        }

        ArrayList<DownloadTask> dataList = args.getParcelableArrayList("lists");
        if (dataList != null && !dataList.isEmpty()) {
            allTasks.addAll(dataList);

            adapter = new DownloadTaskAdapter(activity, allTasks);
            recyclerView.setAdapter(adapter);
        } else {
            // An empty or missing list leaves adapter null and hides select-all, since there is
            // nothing to select.
            emptyView.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        selectAllButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        deleteText.setOnClickListener(this);
        // adapter is null when the arguments held no tasks or no arguments were passed; there is
        // then nothing to select, so no selection listener is set.
        if (adapter == null) {
            return;
        }
        adapter.setTaskSelectionListener(new DownloadTaskAdapter.TaskSelectionListener() {
            @Override
            public void onTaskRemoved(DownloadTask task) {
                // Matches by getId rather than equals, so a different object with the same id is
                // also dropped from the selection.
                for (int i = 0; i < selectedTasks.size(); i++) {
                    DownloadTask curTask = selectedTasks.get(i);
                    if (curTask.getId().equals(task.getId())) {
                        selectedTasks.remove(i);
                    }
                }

                updateSelectAllText();
                updateBottomOptVisibility();
            }

            @Override
            public void onTaskSelected(DownloadTask task) {
                // contains uses equals, so selecting a task already in the list changes nothing
                // and skips the UI refresh.
                if (!selectedTasks.contains(task)) {
                    selectedTasks.add(task);

                    updateSelectAllText();
                    updateBottomOptVisibility();
                }
            }

            @Override
            public boolean isTaskSelected(DownloadTask task) {
                // Looks up by id, so the adapter sees a task as checked even when the selection
                // holds a different object with the same id.
                for (int i = 0; i < selectedTasks.size(); i++) {
                    DownloadTask curTask = selectedTasks.get(i);
                    if (curTask.getId().equals(task.getId())) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private void deleteSelected() {
        // Must happen before selectedTasks.clear(), or the removed tasks would be lost from the
        // result. Example: with 5 tasks and 2 selected, removedTasks gains 2, allTasks keeps 3,
        // the selection is empty and the bottom bar hides.
        removedTasks.addAll(selectedTasks);

        for (int i = 0; i < selectedTasks.size(); i++) {
            DownloadTask task = selectedTasks.get(i);
            // remove uses equals, unlike the id matching in the selection listener.
            allTasks.remove(task);
        }
        selectedTasks.clear();

        updateSelectAllText();
        updateBottomOptVisibility();

        adapter.notifyDataSetChanged();
        // Deleting the last task leaves the screen in the same state as an empty argument list.
        if (allTasks.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            selectAllButton.setVisibility(View.GONE);
        }
        changed = true;
    }

    /**
     * Finds the title bar, list, bottom bar and empty view. The bottom bar and empty view start
     * hidden and are shown later by the selection and data checks.
     */
    private void initView(View root) {
        View titleLayout = root.findViewById(R.id.viewTitleBar);
        leftButton = (Button) titleLayout.findViewById(R.id.btnLeft);

        selectAllButton = (Button) titleLayout.findViewById(R.id.btnLeft2);
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setText(getString(R.string.downloadres_selectAll));
        selectAllButton.setTextColor(Color.parseColor("#0099FF"));

        titleText = (TextView) titleLayout.findViewById(com.elnoren.ocr.R.id.tvTitle);
        titleText.setText(getString(R.string.myfriend_multipartEdit));

        bottomOptLayout = root.findViewById(R.id.rlBottomOpt);
        bottomOptLayout.setVisibility(View.GONE);

        deleteText = (TextView) root.findViewById(R.id.tvDel);

        recyclerView = (RecyclerView) root.findViewById(R.id.rvLists);

        emptyView = root.findViewById(R.id.emptyView);
        emptyView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        itemDecoration = new DividerDecoration();
        itemDecoration.setColor(activity.getResources().getColor(com.gartetor.R.color.gray_color));
        itemDecoration.setDividerHeight(1);

        recyclerView.addItemDecoration(itemDecoration);
    }

    private void toggleSelectAll() {
        // Any partial selection becomes a full one; only a full selection is cleared. Example: 3
        // of 5 selected selects all 5, and 5 of 5 selects none.
        if (selectedTasks.size() != allTasks.size()) {
            selectedTasks.clear();
            selectedTasks.addAll(allTasks);
        } else {
            selectedTasks.clear();
        }

        updateSelectAllText();
        updateBottomOptVisibility();

        adapter.notifyDataSetChanged();
    }


    /**
     * Only the OK button deletes; Cancel just dismisses, leaving the selection unchanged.
     */
    private void showDeleteConfirm() {
        final CustomerDialog dialog = new CustomerDialog(activity);
        dialog.setMessage(getString(R.string.something_xuexitong_isdelete));
        dialog.setCancelButton(getString(R.string.something_xuexitong_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });

        dialog.setOkButton(getString(R.string.something_xuexitong_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteSelected();
            }
        });
        dialog.show();
    }

    public void updateSelectAllText() {
        // The non-empty check keeps an empty list, where 0 of 0 are selected, from showing the
        // cancel text.
        if (selectedTasks.size() == allTasks.size() && !allTasks.isEmpty()) {
            selectAllButton.setText(getString(R.string.downloadres_cancle_selectAll));
        } else {
            selectAllButton.setText(getString(R.string.downloadres_selectAll));
        }
    }

    /**
     * The delete bar is visible exactly when at least one task is selected.
     */
    public void updateBottomOptVisibility() {
        if (selectedTasks.isEmpty()) {
            bottomOptLayout.setVisibility(View.GONE);
        } else {
            bottomOptLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public boolean hasPrevious() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // The host activity finishes in both branches; only after a deletion does it first receive
        // RESULT_OK with the removed tasks.
        if (changed) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("select", removedTasks);
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            getActivity().finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();

        if (id == R.id.btnLeft2) {
            toggleSelectAll();
        } else if (id == R.id.btnLeft) {
            onBackPressed();
        } else if (id == R.id.tvDel) {
            showDeleteConfirm();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(DownloadCenterEditorFragment.class.getName(), "com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorFragment", container);
        View root = inflater.inflate(R.layout.fragment_downloadcenter_editor, null);

        // Order matters: loading uses the views found by initView, and bindListeners needs the
        // adapter that loading may create.
        initView(root);
        loadTasksFromArguments();
        bindListeners();

        NBSFragmentSession.fragmentOnCreateViewEnd(DownloadCenterEditorFragment.class.getName(), "com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorFragment");
        return root;
    }

    /**
     * The bundle should carry the task list under "lists", which is the key loadTasksFromArguments
     * reads.
     */
    public static DownloadCenterEditorFragment newInstance(Bundle bundle) {
        DownloadCenterEditorFragment fragment = new DownloadCenterEditorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This and the lifecycle overrides below wrap the super calls in NBSTraceEngine and
        // NBSFragmentSession hooks keyed by this class name.
        NBSTraceEngine.startTracingInFragment(DownloadCenterEditorFragment.class.getName());
        super.onCreate(savedInstanceState);
        NBSFragmentSession.fragmentOnCreateEnd(DownloadCenterEditorFragment.class.getName());
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(DownloadCenterEditorFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(DownloadCenterEditorFragment.class.getName(), "com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(DownloadCenterEditorFragment.class.getName(), "com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(DownloadCenterEditorFragment.class.getName(), "com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(DownloadCenterEditorFragment.class.getName(), "com.elnoren.mobile.downloadcenter.ui.DownloadCenterEditorFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, DownloadCenterEditorFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
