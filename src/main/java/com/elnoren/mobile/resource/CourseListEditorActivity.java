/*
 * Runs a course list screen in one of two modes chosen by the integer "operation" extra. Mode 0
 * shows a folder's non-folder rows, pinned first, for batch selection, drag reordering, deleting
 * and moving; mode 1 shows only folder rows so the user can pick where the selection goes. The
 * edit screen asks MyCourseManager to load resources and draws the list when folderChangeListener
 * hears back. Pressing move publishes dataSource as the manager's tree source and opens a second
 * instance in move mode, which copies the selection and the root from that source in onCreate.
 * Server calls report through ResourceOpCallback handlers that toggle the loading view, and the
 * manager's success notifications reach operationCallback, which drops deleted rows and rows added
 * to the home list from the edit screen.
 */
package com.elnoren.mobile.resource;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.home.HomeResource;
import com.elnoren.mobile.webapp.ui.WebViewerUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.google.gson.Gson;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.imaging.GsonProvider;
import app.launch.BookStorage;
import app.launch.MyCourseManager;
import app.launch.ResourceHelper;
import course.resource.store.CourseResourceDao;
import app.launch.store.ResourceCache;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Serves as the click listener for the title and toolbar buttons and as the list's drop listener;
 * every handler branches on the operation field through isEditMode and isMoveMode.
 */
@NBSInstrumented
public class CourseListEditorActivity extends BaseActivity implements View.OnClickListener, DragSortListView.DropListener {

    /**
     * Folder id given to the virtual "add to home" folder built by createHomeFolderResource;
     * isValidMoveTarget, moveResourcesTo and the move-mode click toast all branch on it to write
     * rows into the local resourceCache instead of a catalog folder.
     */
    public static final int HOME_FOLDER_CFID = -2;

    /**
     * Request code for CourseFolderCreatorActivity, matched in onActivityResult to pick up the
     * created folder.
     */
    public static final int REQUEST_CREATE_FOLDER = 9507;

    public NBSTraceUnit traceUnit;

    /**
     * Created on the thread that builds the activity; the background worker in moveResourcesTo
     * posts its UI follow-up through it.
     */
    public Handler handler = new Handler();

    /**
     * 0 selects edit mode and 1 selects move mode. Bundle.getInt yields 0 for a missing key, so a
     * launch without this extra opens in edit mode; any other value leaves both modes off.
     */
    public int operation;
    public boolean editFlag;
    /**
     * Local store of home-list rows keyed by user id, cataid and key; isValidMoveTarget reads it
     * and moveResourcesTo writes to it.
     */
    public ResourceCache resourceCache;

    public Account account;
    public CourseResourceDao resourceDao;

    public Button leftButton;
    public Button rightButton;
    public TextView titleView;

    /**
     * Drag is enabled on this list only in edit mode; dragListener then reorders
     * displayedResources while a row is being dragged.
     */
    public DragSortListView courseListView;
    public ResCourseAdapter resourceAdapter;
    /**
     * Handed to the adapter at creation; the code changes this list in place and then calls
     * notifyDataSetChanged instead of giving the adapter a new list.
     */
    public List<Resource> displayedResources = new ArrayList<>();
    /**
     * Rows the user has ticked. In move mode it is filled in onCreate from the tree source, which
     * is the edit screen's dataSource.
     */
    public List<Resource> selectedResources = new ArrayList<>();

    // 目录相关参数
    public String folderKey;

    public View editToolbar;
    public Button selectAllButton;
    public Button deleteButton;
    public Button moveButton;
    public View loadingView;
    /**
     * Read only in moveResourcesTo. 0 takes the batch path that reloads the course list; any other
     * value moves just the first selected row and updates it in the local DAO.
     */
    public int moveMethod;
    public View operationHintView;
    /**
     * Filter used by getPinnedItems and getUnpinnedItems: 0 keeps every non-folder row, 1 keeps
     * rows whose contents are Course, 2 keeps rows whose contents are Clazz, and any other value
     * keeps none.
     */
    public int showMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(CourseListEditorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list_editor);

        // Without an extras bundle every field keeps its default, so operation stays 0 (edit) and
        // showMode stays 0 (show all).
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            operation = bundle.getInt("operation");
            folderKey = bundle.getString("folderKey");
            moveMethod = bundle.getInt("moveMethod");
            showMode = bundle.getInt("showMode", 0);
        }
        resourceCache = new ResourceCache(this);

        // Must run before any list is built: the move screen works on its own list, filled here
        // with the rows the edit screen published through setTreeSource.
        if (isMoveMode()) {
            selectedResources.addAll(MyCourseManager.getInstance().getTreeSource().getResources());
        }

        account = AccountManager.getInstance().getCurrentAccount();

        resourceDao = new CourseResourceDao(this);
        // Both instances register these listeners; onDestroy removes them, so each live instance
        // receives the manager's list and tree notifications.
        MyCourseManager.getInstance().addUpdateListener(folderChangeListener);
        MyCourseManager.getInstance().addResourceListener(operationCallback);
        initViews();
        // Edit mode draws nothing here; its rows arrive later in
        // folderChangeListener.onListUpdated. Move mode draws at once from the root that
        // dataSource resolves from the edit screen's currentFolder.
        if (isEditMode()) {
            registerDataObserver();
        } else if (isMoveMode()) {
            Resource root = MyCourseManager.getInstance().getTreeSource().getRootResource();
            loadFolderContents(root);
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        MyCourseManager.getInstance().removeUpdateListener(folderChangeListener);
        MyCourseManager.getInstance().removeResourceListener(operationCallback);
        // Clears the shared tree source on every destroy, including a finishing move screen; the
        // edit screen publishes it again on each moveSelected call.
        MyCourseManager.getInstance().clearTreeSource();
        super.onDestroy();
    }

    /**
     * Receives the manager's loaded course list. The isFinishing checks stop a closing screen from
     * touching its views.
     */
    public MyCourseManager.ResourceUpdateListener folderChangeListener = new MyCourseManager.ResourceUpdateListener() {
        @Override
        public void onStart() {
            if (CourseListEditorActivity.this.isFinishing()) {
                return;
            }
        }

        @Override
        public void onListUpdated(List<Resource> resources) {
            if (CourseListEditorActivity.this.isFinishing()) {
                return;
            }

            // The loading view is hidden in both modes, but a move screen then returns: its rows
            // come from the tree source, not from this load.
            loadingView.setVisibility(View.GONE);
            if (isMoveMode()) {
                return;
            }
            // Edit mode falls back to the root when folderKey is empty or the keyed folder is not
            // found under the folder cataid.
            Resource targetFolder = MyCourseManager.getInstance().getRootResource();
            if (isEditMode() && !StringUtils3.isEmpty(folderKey)) {
                Resource resource = MyCourseManager.getInstance().findSubResource("100000017", folderKey);
                if (resource != null) {
                    targetFolder = resource;
                }
            }

            loadFolderContents(targetFolder);
        }
    };

    // 资源操作监听类
    public MyCourseManager.ResourceTreeListener operationCallback = new MyCourseManager.ResourceTreeListener() {
        // Fired by notifyReset from finishEditing. It only refreshes the web fragments; the screen
        // is finishing by then.
        @Override
        public void onReset() {
            WebViewerUtil.getInstance().updateAllFragments();
        }

        // Fired by notifyListChanged after a delete succeeds. The rows removed from the screen are
        // the deleted ones.
        @Override
        public void onListChanged(List<Resource> newOrder) {
            WebViewerUtil.getInstance().updateAllFragments();
            rightButton.setEnabled(true);
            loadingView.setVisibility(View.GONE);
            // Matching is by cataid plus key, not by object identity. Both the folder's child list
            // and displayedResources are pruned because loadFolderContents filled
            // displayedResources as a separate list. For example, a deleted row with key 7 removes
            // every row with the same cataid and key 7 from both lists and leaves the others.
            // currentFolder must already be set by loadFolderContents.
            if (isEditMode()) {
                // 如果已经执行过数据移动的动作，则删除已经移动对象的已经存在的对象
                for (Resource resource : newOrder) {
                    Iterator<Resource> iterator = currentFolder.getSubResource().iterator();
                    while (iterator.hasNext()) {
                        Resource sourceResource = iterator.next();
                        if (StringUtils3.isEqual(resource.getCataid(), sourceResource.getCataid())
                                && StringUtils3.isEqual(resource.getKey(), sourceResource.getKey())) {
                            iterator.remove();
                        }
                    }
                }
                for (Resource resource : newOrder) {
                    Iterator<Resource> iterator = displayedResources.iterator();
                    while (iterator.hasNext()) {
                        Resource sourceResource = iterator.next();
                        if (StringUtils3.isEqual(resource.getCataid(), sourceResource.getCataid())
                                && StringUtils3.isEqual(resource.getKey(), sourceResource.getKey())) {
                            iterator.remove();
                        }
                    }
                }
                // The selection is cleared before the buttons are restyled, so updateBottomButtons
                // shows the empty-selection look.
                selectedResources.clear();
                resourceAdapter.notifyDataSetChanged();

                updateBottomButtons();
            }
        }

        // Fired by notifyChildrenChanged after a batch move into a catalog folder. Unlike the
        // other callbacks it removes no rows; it only resets the selection and the buttons.
        @Override
        public void onChildrenChanged(Resource targetResource, List<Resource> newOrder) {
            selectedResources.clear();
            resourceAdapter.notifyDataSetChanged();

            updateBottomButtons();
        }

        // Fired by notifyResourcesAdded when the move screen adds rows to the home list. It prunes
        // them from the edit screen exactly as onListChanged does, so rows added to home disappear
        // from the edit list.
        @Override
        public void onResourcesAdded(Resource targetResource, List<Resource> resources) {
            WebViewerUtil.getInstance().updateAllFragments();
            rightButton.setEnabled(true);
            loadingView.setVisibility(View.GONE);
            if (isEditMode()) {
                // 如果已经执行过数据移动的动作，则删除已经移动对象的已经存在的对象
                for (Resource resource : resources) {
                    Iterator<Resource> iterator = currentFolder.getSubResource().iterator();
                    while (iterator.hasNext()) {
                        Resource sourceResource = iterator.next();
                        if (StringUtils3.isEqual(resource.getCataid(), sourceResource.getCataid())
                                && StringUtils3.isEqual(resource.getKey(), sourceResource.getKey())) {
                            iterator.remove();
                        }
                    }
                }
                for (Resource resource : resources) {
                    Iterator<Resource> iterator = displayedResources.iterator();
                    while (iterator.hasNext()) {
                        Resource sourceResource = iterator.next();
                        if (StringUtils3.isEqual(resource.getCataid(), sourceResource.getCataid())
                                && StringUtils3.isEqual(resource.getKey(), sourceResource.getKey())) {
                            iterator.remove();
                        }
                    }
                }
                selectedResources.clear();
                resourceAdapter.notifyDataSetChanged();

                updateBottomButtons();
            }
        }

        // Left empty, so the single-row move notified when moveMethod is nonzero changes nothing
        // on this screen.
        @Override
        public void onResourceMoved(Resource targetResource, Resource resource) {
        }

        @Override
        public void onResourceChanged(Resource resource) {
        }

    };

    private boolean isMoveMode() {
        return operation == 1;
    }

    private boolean isEditMode() {
        return operation == 0;
    }

    /**
     * True only when the selection count equals the displayed count, for example 3 selected of 3
     * shown. An empty selection is never "all", even when the list is empty too.
     */
    private boolean isAllSelected() {
        if (selectedResources.isEmpty()) {
            return false;
        }

        if (selectedResources.isEmpty()) {
            return false;
        }

        return selectedResources.size() == displayedResources.size();
    }

    /**
     * Set by loadFolderContents and null until the first load. finishEditing, the pruning
     * callbacks and dataSource's root lookup all read it.
     */
    public Resource currentFolder;

    /**
     * Only starts the load; the result reaches folderChangeListener.onListUpdated, which calls
     * loadFolderContents.
     */
    private void registerDataObserver() {
        MyCourseManager.getInstance().loadResources(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the superclass calls with tracing hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(CourseListEditorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(CourseListEditorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(CourseListEditorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(CourseListEditorActivity.class.getName());
        super.onStop();
    }

    /**
     * Reached from the right button in move mode; the result comes back in onActivityResult under
     * REQUEST_CREATE_FOLDER.
     */
    private void openCreateFolder() {
        Intent createFolderIntent = new Intent(this, CourseFolderCreatorActivity.class);
        createFolderIntent.putExtra("operation", 0);
        startActivityForResult(createFolderIntent, REQUEST_CREATE_FOLDER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result that carries data, and then expects the created folder
        // under the "newFolder" extra.
        if (requestCode == REQUEST_CREATE_FOLDER && resultCode == RESULT_OK && data != null) {
            WebViewerUtil.getInstance().updateAllFragments();
            Resource newFolder = (Resource) data.getParcelableExtra("newFolder");
            // Stamps the new folder with the current account's uid and fid before it is stored
            // locally.
            newFolder.setOwner(account.getUid());
            newFolder.setUnitId(account.getFid());

            // Orders the new folder ahead of the row at index 1 when more than two rows are shown:
            // if that row's order is 5, the new folder gets 4. With two or fewer rows it keeps the
            // order the creator returned.
            if (displayedResources.size() > 2) {
                newFolder.setOrder(displayedResources.get(1).getOrder() - 1);
            }
            resourceDao.insertResource(newFolder);
            // Inserting at index 1 needs at least one row already present; at the root the virtual
            // home row holds index 0, so the new folder becomes the first real folder. The manager
            // reload after it refreshes the shared tree.
            displayedResources.add(1, newFolder);
            resourceAdapter.notifyDataSetChanged();
            MyCourseManager.getInstance().loadResources(this);
        }
    }

    /**
     * Must run before any list load, because loadFolderContents and the listeners use the adapter,
     * buttons and loading view created here.
     */
    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        selectAllButton = (Button) findViewById(R.id.btnLeft2);
        leftButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tvTitle);
        operationHintView = findViewById(R.id.tv_operation_hint);
        if (isEditMode()) {
            titleView.setText(getString(R.string.common_batch_edit));
            operationHintView.setVisibility(View.VISIBLE);
        } else if (isMoveMode()) {
            titleView.setText(getString(R.string.common_move_to));
            operationHintView.setVisibility(View.GONE);
        }

        rightButton = (Button) findViewById(R.id.btnRight);
        // In edit mode the right button becomes the finish action and the left secondary button
        // becomes select-all; in move mode the right button shows the create-folder icon and opens
        // the folder creator.
        if (isEditMode()) {
            rightButton.setText(getString(R.string.comment_finish));
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton.setTextColor(Color.parseColor("#0099FF"));

            selectAllButton.setText(getString(R.string.public_select_all));
            selectAllButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            selectAllButton.setTextColor(Color.parseColor("#0099FF"));
            selectAllButton.setVisibility(View.VISIBLE);
        } else if (isMoveMode()) {
            rightButton.setText("");
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_create_folder, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
        }
        rightButton.setOnClickListener(this);

        courseListView = (DragSortListView) findViewById(R.id.lv_course);
        if (isEditMode()) {
            courseListView.setDragEnabled(true);
            courseListView.setDropListener(this);
        } else {
            courseListView.setDragEnabled(false);
        }

        resourceAdapter = new ResCourseAdapter(this, displayedResources);
        // Rows are tickable only in edit mode. Both modes share selectionListener: edit mode uses
        // its selection calls, and move mode can use isValidTarget.
        resourceAdapter.setSelectable(isEditMode());
        if (isEditMode()) {
            resourceAdapter.setShowMode(ResCourseAdapter.ShowMode.EDIT.ordinal());
            resourceAdapter.setSelectionListener(selectionListener);
        } else if (isMoveMode()) {
            resourceAdapter.setShowMode(ResCourseAdapter.ShowMode.MOVE.ordinal());
            resourceAdapter.setSelectionListener(selectionListener);
        }
        courseListView.setAdapter(resourceAdapter);
        courseListView.setOnItemClickListener(itemClickListener);

        // The delete and move toolbar exists only in edit mode, though its buttons are looked up
        // and wired in both modes.
        editToolbar = findViewById(R.id.edit_toolbar);
        if (isEditMode()) {
            editToolbar.setVisibility(View.VISIBLE);
        } else {
            editToolbar.setVisibility(View.GONE);
        }

        deleteButton = (Button) findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(this);
        moveButton = (Button) findViewById(R.id.btn_move);
        moveButton.setOnClickListener(this);
        loadingView = findViewById(R.id.loading);

        // Attached in both modes, but it can only fire in edit mode because dragging is disabled
        // in move mode.
        courseListView.setDragListener(dragListener);
    }

    /**
     * Reorders the backing list as the drag passes rows, but only between rows with the same
     * topsign, so pinned and unpinned rows never cross. For rows [P1, P2, U1] with P rows pinned:
     * drag(0,1) gives [P2, P1, U1], while drag(1,2) is ignored because P2 and U1 differ.
     */
    public DragSortListView.DragListener dragListener = new DragSortListView.DragListener() {

        @Override
        public void drag(int x, int y) {
            Resource source = displayedResources.get(x);
            Resource target = displayedResources.get(y);
            if (source.getTopsign() != target.getTopsign()) return;
            displayedResources.add(y, displayedResources.remove(x));
        }

    };

    /**
     * The reorder already happened in dragListener; drop only redraws and shows the right button
     * so the new order can be saved with finishEditing. A drop in place does nothing.
     */
    @Override
    public void drop(int from, int to) {
        if (from == to) return;

        resourceAdapter.notifyDataSetChanged();
        rightButton.setVisibility(View.VISIBLE);
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Fast repeated clicks are dropped, and the instrumentation exit hook still runs on
            // that early return.
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            Object object = parent.getItemAtPosition(position);
            Resource resource = (Resource) object;
            // In edit mode the tap toggles the row's checkbox.
            if (isEditMode()) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_selector);
                checkBox.setChecked(!checkBox.isChecked());
            } else if (isMoveMode()) {
                // In move mode every row is a folder row or the virtual home row, so
                // isValidMoveTarget can read each row's contents as FolderInfo. An invalid home
                // target means every selected row is already on the home list.
                if (isValidMoveTarget(resource)) {
                    moveResourcesTo(resource);
                } else {
                    FolderInfo folderInfo = ResourceHelper.getFolderInfo(resource);
                    if (folderInfo.getCfid() == HOME_FOLDER_CFID) {
                        ToastUtils2.show(CourseListEditorActivity.this, "已在首页");
                    } else {
                        ToastUtils2.show(CourseListEditorActivity.this, "不能移动到该目录");
                    }
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Keeps selectedResources in step with the adapter's checkboxes. Removal relies on Resource's
     * own equality, while isSelected matches by cataid and key.
     */
    public ResCourseAdapter.SelectionListener selectionListener = new ResCourseAdapter.SelectionListener() {
        @Override
        public void onSelectionChanged(boolean selected, Resource resource) {
            // Adding a row that is already in the list would create a duplicate.
            if (selected) {
                selectedResources.add(resource);
            } else {
                selectedResources.remove(resource);
            }
            updateBottomButtons();
        }

        @Override
        public boolean isSelected(Resource item) {
            return isResourceSelected(item);
        }

        @Override
        public boolean isValidTarget(Resource resource) {
            return isValidMoveTarget(resource);
        }
    };

    /**
     * Linear scan; a row counts as selected when both its cataid and its key equal those of a
     * selected row.
     */
    private boolean isResourceSelected(Resource other) {
        for (Resource resource : selectedResources) {
            if (StringUtils3.isEqual(other.getCataid(), resource.getCataid())
                    && StringUtils3.isEqual(other.getKey(), resource.getKey())) {
                return true;
            }
        }

        return false;
    }

    /**
     * For the home target, the move is allowed when at least one selected row is not yet cached
     * for this user: with 3 selected and 2 cached it is true, with all 3 cached it is false, and
     * with an empty selection it is false.
     */
    private boolean isValidMoveTarget(Resource target) {
        FolderInfo folderInfo = (FolderInfo) target.getContents();
        boolean canMove = false;
        if (folderInfo.getCfid() == HOME_FOLDER_CFID) {
            for (Resource resource : selectedResources) {
                if (!resourceCache.exists(account.getUid(), resource.getCataid(), resource.getKey())) {
                    canMove = true;
                }
            }

            return canMove;
        }

        // For a real folder, any selected row whose cfid already equals the target's cfid rules
        // the target out. With an empty selection the loop is skipped and the target is allowed.
        for (Resource resource : selectedResources) {
            if (folderInfo.getCfid() == resource.getCfid()) {
                return false;
            }

            if (!StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                continue;
            }

            if (((FolderInfo) target.getContents()).getCfid() == folderInfo.getCfid()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Published by moveSelected through setTreeSource. getResources hands out this screen's own
     * selectedResources list, and the move screen copies it in onCreate.
     */
    public MyCourseManager.ResourceTreeSource dataSource = new MyCourseManager.ResourceTreeSource() {
        @Override
        public List<Resource> getResources() {
            return selectedResources;
        }

        @Override
        public Resource getRootResource() {
            // The root is derived from whichever folder this screen is currently showing.
            return MyCourseManager.findRootResource(currentFolder);
        }
    };

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (CommonUtils.isFastClick()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        // Select-all works as a toggle: when every shown row is already selected, the same button
        // clears the selection.
        int viewId = v.getId();
        if (viewId == R.id.btnLeft) {
            onBackPressed();
        } else if (viewId == R.id.btnRight) {
            if (isEditMode()) {
                finishEditing();
            } else if (isMoveMode()) {
                openCreateFolder();
            }
        } else if (viewId == R.id.btn_delete) {
            showDeleteConfirm();
        } else if (viewId == R.id.btn_move) {
            moveSelected();
        } else if (viewId == R.id.btnLeft2) {
            if (isAllSelected()) {
                selectAll(false);
            } else {
                selectAll(true);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Does nothing with an empty selection; only the OK button starts deleteSelected.
     */
    private void showDeleteConfirm() {
        if (selectedResources.isEmpty()) {
            return;
        }

        final CustomerDialog dialog = new CustomerDialog(this);
        dialog.setMessage("真的要删除课程吗(>﹏<)");
        dialog.setCancelButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
            }
        });

        dialog.setOkButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteSelected();
            }
        });
        dialog.show();
    }

    /**
     * Disables the finish button and shows loading while the upload runs. On status 1 the
     * selection is copied before it is cleared, because notifyListChanged still needs the rows.
     * The user's local DAO rows are wiped and the course list is refreshed from the manager. Any
     * other status restores the button and shows the server message.
     */
    private void deleteSelected() {
        MyCourseManager.getInstance().uploadCourseIds(this, selectedResources,
                new MyCourseManager.ResourceOpCallback() {
                    @Override
                    public void onResourcePrepare(Resource resource) {
                        rightButton.setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceResult(Resource resource, Result result) {
                        if (CourseListEditorActivity.this.isFinishing()) {
                            return;
                        }
                        if (result.getStatus() == 1) {
                            List<Resource> deleted = new ArrayList<>();
                            deleted.addAll(selectedResources);
                            selectedResources.clear();
                            resourceDao.deleteByUser(account.getUid());
                            MyCourseManager.getInstance().notifyListChanged(deleted);
                            MyCourseManager.getInstance().refreshMyCourses(CourseListEditorActivity.this, CourseListEditorActivity.this);
                        } else {
                            rightButton.setEnabled(true);
                            loadingView.setVisibility(View.GONE);
                            ToastUtils2.show(CourseListEditorActivity.this, result.getMessage());
                        }
                    }
                });
    }

    /**
     * Publishes the selection through dataSource, then opens a second instance of this activity in
     * move mode. Only "operation" is passed, so the new screen reads moveMethod and showMode as 0
     * and folderKey as null.
     */
    private void moveSelected() {
        if (selectedResources.isEmpty()) {
            return;
        }

        MyCourseManager.getInstance().setTreeSource(dataSource);

        Intent intent = new Intent(this, CourseListEditorActivity.class);
        intent.putExtra("operation", 1);
        startActivity(intent);
    }

    // 构造“加到首页”虚拟目录
    private Resource createHomeFolderResource() {
        // Builds a folder-cataid row with no key or parent, whose content JSON holds a FolderInfo
        // with HOME_FOLDER_CFID and a display name. loadFolderContents places it first in the root
        // list in move mode.
        Resource resource = new Resource();
        resource.setCataid("100000017");
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setCfid(HOME_FOLDER_CFID);
        folderInfo.setFolderName("加到首页");
        Gson gson = GsonProvider.getGson();
        resource.setContent(!(gson instanceof Gson) ? gson.toJson(folderInfo) : NBSGsonInstrumentation.toJson(gson, folderInfo));
        return resource;
    }

    /**
     * Two paths, chosen by the target's cfid: the home folder goes to the local cache, and any
     * other folder goes to the server through saveCatalogCourses.
     */
    private void moveResourcesTo(final Resource target) {
        FolderInfo folderInfo = ResourceHelper.getFolderInfo(target);
        if (folderInfo.getCfid() == HOME_FOLDER_CFID) {
            rightButton.setEnabled(false);
            loadingView.setVisibility(View.VISIBLE);

            // The home path writes on a worker thread while the finish button is disabled and the
            // loading view is shown. Each selected row becomes a HomeResource stamped with the
            // current time, and rows already cached for this user are skipped, so repeated moves
            // add no duplicates.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Resource resource : selectedResources) {
                        HomeResource homeResource = new HomeResource();
                        homeResource.setUserId(account.getUid());
                        homeResource.setCataid(resource.getCataid());
                        homeResource.setKey(resource.getKey());
                        homeResource.setUpdateTime(System.currentTimeMillis());
                        Gson gson = GsonProvider.getGson();
                        homeResource.setResourceJson(!(gson instanceof Gson) ? gson.toJson(resource)
                                : NBSGsonInstrumentation.toJson(gson, resource));

                        if (!resourceCache.exists(account.getUid(), homeResource.getCataid(), homeResource.getKey())) {
                            resourceCache.insert(homeResource);
                        }
                    }

                    // The follow-up is posted back through the handler. It copies the selection
                    // before clearing it, notifies added resources so the edit screen prunes those
                    // rows, and finishes the move screen.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            BookStorage.getInstance().notifyChanged();
                            List<Resource> list = new ArrayList<>();
                            list.addAll(selectedResources);
                            selectedResources.clear();

                            MyCourseManager.getInstance().notifyResourcesAdded(target, list);
                            finish();
                        }
                    });
                }
            }).start();
        } else {
            MyCourseManager.getInstance().saveCatalogCourses(this, this, target, selectedResources,
                    new MyCourseManager.ResourceOpCallback() {
                        @Override
                        public void onResourcePrepare(Resource resource) {
                            rightButton.setEnabled(false);
                            loadingView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResourceResult(Resource resource, Result result) {
                            if (CourseListEditorActivity.this.isFinishing()) {
                                return;
                            }

                            // With moveMethod 0 the whole selection is sent as new children of the
                            // target, local DAO rows are wiped and the list is refreshed.
                            if (result.getStatus() == 1) {
                                if (moveMethod == 0) {
                                    List<Resource> newOrdered = new ArrayList<>();
                                    newOrdered.addAll(selectedResources);
                                    selectedResources.clear();
                                    resourceDao.deleteByUser(account.getUid());
                                    MyCourseManager.getInstance().notifyChildrenChanged(target, newOrdered);
                                    MyCourseManager.getInstance().refreshMyCourses(CourseListEditorActivity.this, CourseListEditorActivity.this);
                                } else {
                                    // Any other moveMethod moves only the first selected row. The
                                    // target cfid is written to the DAO row and the old cfid is
                                    // then restored on the object. For example, a row in folder 12
                                    // moved to folder 30 is stored as 30 but still reads 12 when
                                    // notifyResourceMoved runs.
                                    Resource moveTarget = selectedResources.get(0);
                                    long cfid = moveTarget.getCfid();

                                    moveTarget.setCfid(ResourceHelper.getFolderInfo(target).getCfid());
                                    moveTarget.setOrder(resourceDao.getLastNormalOrder(account.getUid()));
                                    resourceDao.updateResource(moveTarget);
                                    moveTarget.setCfid(cfid);
                                    MyCourseManager.getInstance().notifyResourceMoved(target, moveTarget);
                                }

                                // Either success path closes the move screen; on failure it stays
                                // open with the button re-enabled and the server message shown.
                                CourseListEditorActivity.this.finish();
                            } else {
                                rightButton.setEnabled(true);
                                loadingView.setVisibility(View.GONE);

                                ToastUtils2.show(CourseListEditorActivity.this, result.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Selecting all first clears the list so no row appears twice, then copies every displayed
     * row; deselecting just clears it.
     */
    private void selectAll(boolean selected) {
        if (selected) {
            selectedResources.clear();
            selectedResources.addAll(displayedResources);
        } else {
            selectedResources.clear();
        }

        resourceAdapter.notifyDataSetChanged();
        updateBottomButtons();
    }

    /**
     * The delete and move buttons turn colored whenever at least one row is selected. The
     * select-all button stays visible and only flips its label between select-all and cancel.
     */
    private void updateBottomButtons() {
        if (selectedResources.isEmpty()) {
            deleteButton.setBackgroundColor(Color.TRANSPARENT);
            deleteButton.setTextColor(0xFF666666);
            moveButton.setBackgroundColor(Color.TRANSPARENT);
            moveButton.setTextColor(0xFF666666);
        } else {
            deleteButton.setBackgroundColor(getResources().getColor(R.color.color_commen_del));
            deleteButton.setTextColor(0xFFFFFFFF);
            moveButton.setBackgroundColor(getResources().getColor(R.color.color_commen_move));
            moveButton.setTextColor(0xFFFFFFFF);
        }

        if (isAllSelected()) {
            selectAllButton.setText(getString(R.string.public_cancel_select_all));
            selectAllButton.setTextColor(Color.parseColor("#0099FF"));
            selectAllButton.setVisibility(View.VISIBLE);
        } else {
            selectAllButton.setText(getString(R.string.public_select_all));
            selectAllButton.setTextColor(Color.parseColor("#0099FF"));
            selectAllButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets currentFolder before anything else, because the later callbacks and dataSource depend
     * on it. Edit mode lists non-folder rows with pinned ones first; move mode lists only the
     * folder's folder rows.
     */
    private void loadFolderContents(Resource targetFolder) {
        currentFolder = targetFolder;
        List<Resource> folded = new ArrayList<>();
        if (isEditMode()) {
            List<Resource> pin = getPinnedItems(targetFolder);
            List<Resource> unpin = getUnpinnedItems(targetFolder);
            folded.addAll(pin);
            folded.addAll(unpin);
            pin.clear();
            unpin.clear();
        } else if (isMoveMode()) {
            for (Resource resource : targetFolder.getSubResource()) {
                if (StringUtils3.isEqual(resource.getCataid(), "100000017")) {
                    folded.add(resource);
                }
            }
        }

        // The list is rebuilt in place. In move mode at the root, where the parent is null, the
        // virtual home row comes first: folders A and B give [home, A, B].
        displayedResources.clear();
        // At the root, the virtual "add to home" folder is shown as the first row in move mode.
        if (isMoveMode() && targetFolder.getParent() == null) {
            Resource homeFolder = createHomeFolderResource();
            displayedResources.add(homeFolder);
        }
        displayedResources.addAll(folded);
        resourceAdapter.notifyDataSetChanged();
        // The temporary lists are cleared only after addAll has copied their elements, so
        // displayedResources keeps every row.
        folded.clear();
    }

    /**
     * Sends the current folder and the whole displayed list, in its dragged order, to the
     * manager's deleteCourses.
     */
    private void finishEditing() {
        MyCourseManager.getInstance().deleteCourses(this, currentFolder, displayedResources,
                new MyCourseManager.ResourceOpCallback() {
                    @Override
                    public void onResourcePrepare(Resource resource) {
                        rightButton.setEnabled(false);
                        loadingView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResourceResult(Resource resource, Result result) {
                        if (CourseListEditorActivity.this.isFinishing()) {
                            return;
                        }
                        // On success the local DAO rows are wiped, notifyReset refreshes the web
                        // fragments, the course list is reloaded and the screen closes; on failure
                        // it stays open with the server message.
                        if (result.getStatus() == 1) {
                            resourceDao.deleteByUser(account.getUid());
                            MyCourseManager.getInstance().notifyReset();
                            MyCourseManager.getInstance().refreshMyCourses(CourseListEditorActivity.this, CourseListEditorActivity.this);
                            rightButton.setEnabled(true);
                            loadingView.setVisibility(View.GONE);
                            finish();
                        } else {
                            rightButton.setEnabled(true);
                            loadingView.setVisibility(View.GONE);
                            ToastUtils2.show(CourseListEditorActivity.this, result.getMessage());
                        }
                    }
                });
    }

    /**
     * Keeps children with topsign 0 that are not folder rows, filtered by showMode. With showMode
     * 1, a Course row and a Clazz row both unpinned yield only the Course row.
     */
    private List<Resource> getUnpinnedItems(Resource resource) {
        List<Resource> unpinned = new ArrayList<>();
        for (Resource item : resource.getSubResource()) {
            if (StringUtils3.isEqual(item.getCataid(), "100000017")) {// 跳过目录
                continue;
            }
            Object content = item.getContents();
            if (item.getTopsign() == 0) {
                if (showMode == 0) {
                    unpinned.add(item);
                } else if (showMode == 1) {
                    if (content instanceof Course) {
                        unpinned.add(item);
                    }
                } else if (showMode == 2) {
                    if (content instanceof Clazz) {
                        unpinned.add(item);
                    }
                }
            }
        }

        return unpinned;
    }

    /**
     * Mirror of getUnpinnedItems for topsign 1, with the same folder skip and showMode filter; a
     * row with any other topsign lands in neither list and is not shown.
     */
    private List<Resource> getPinnedItems(Resource resource) {
        List<Resource> unpinned = new ArrayList<>();
        for (Resource item : resource.getSubResource()) {
            if (StringUtils3.isEqual(item.getCataid(), "100000017")) { // 跳过目录
                continue;
            }
            Object content = item.getContents();
            if (item.getTopsign() == 1) {
                if (showMode == 0) {
                    unpinned.add(item);
                } else if (showMode == 1) {
                    if (content instanceof Course) {
                        unpinned.add(item);
                    }
                } else if (showMode == 2) {
                    if (content instanceof Clazz) {
                        unpinned.add(item);
                    }
                }
            }
        }

        return unpinned;
    }
}
