/*
 * Lets the user reorganize groups and folders in one of two modes chosen by the launch extras:
 * edit mode, which reorders and selects the rows of one folder, and move mode, which picks a
 * destination folder for items chosen earlier. onCreate copies the cached group tree, resolves
 * currentFolder, builds the views, and then calls showFolder, which refills displayedGroups, the
 * list the adapter renders. In edit mode, drops reorder displayedGroups and confirming sends the
 * order of the top-flagged rows to the view model. The move button starts the move flow with
 * REQUEST_MOVE and reads back a bundle holding a moved flag and a new-folder list, the same shape
 * finishWithNewFolders returns from move mode. selectedGroups, displayedGroups, currentFolder and
 * topCount are shared by the callbacks and refresh helpers.
 */
package com.elnoren.mobile.group.branch;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.viewmodel.GroupListEditorViewModel;
import com.gartetor.loader.SimpleData;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util2.StringUtils3;
import app.storage2.ToastUtil;
import app.net.Resource2;
import errors.ErrorMessages;
import app.base.lifecycle.BaseActivity;
import app.util2.ToastUtils2;
import app.launch.CourseGroupHelper;
import app.group.listing.GroupEditorLauncher;
import app.group.listing.GroupUtils;
import app.course.track.GroupLogger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 移动小组,文件夹编辑
 */
@NBSInstrumented
public class GroupListEditorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DragSortListView.DropListener, GroupListAdapter.SelectionListener, GroupListAdapter.FolderListener, GroupListAdapter.PathListener {


    /**
     * The intent extra holding the mode, compared against MOVE_MODE and EDIT_MODE. Any other value
     * makes both mode checks false, so drag is disabled, the option bar is hidden and back falls
     * to the default handling.
     */
    public static final String OPTION_KEY = "option";
    public static final String EDIT_AREA_KEY = "editArea"; //0通用编辑 1顶置编辑
    public static final String MOVE_MODE = "move";
    public static final String EDIT_MODE = "edit";

    /**
     * Values for EDIT_AREA_KEY. In the shown branches, drag, selection and top counting take the
     * same path for both values.
     */
    public static final int AREA_DEFAULT = 0;
    public static final int AREA_TOP = 1;
    /**
     * Request codes passed to startActivityForResult; onActivityResult dispatches on them.
     */
    public static final int REQUEST_FOLDER = 0x9030;
    public static final int REQUEST_MOVE = 0x9031;
    public static final int REQUEST_EDIT = 0x9032;
    public int editArea;
    public String option;
    public boolean dragged;//发生过排序变化
    /**
     * Starts at -1 and is raised once per top-flagged row, so it ends as the count minus one. With
     * three top rows at the head of the list it is 2, the index of the last top row. A value below
     * zero means there are no top rows and the header is removed.
     */
    public int topCount = -1;
    public boolean moved;//发生过移动
    public boolean changed;//有过操作修改

    public CToolbar toolbar;
    public ActionView leftAction;
    public ActionView leftAction2;
    public TextView titleView;
    public ActionView rightAction;

    public DragSortListView listView;
    public GroupListAdapter adapter;
    public View loadingView;
    public View optionBar;
    public View editToolbar;
    public Button moveButton;
    public Button deleteButton;
    public TextView emptyTagView;
    public View topHeaderView;

    public Group rootGroup;
    public Group currentFolder;
    /**
     * Keyed by the folder id as converted by GroupUtils.groupIdToLong; the value is the first
     * visible list position for that folder.
     */
    public Map<Long, Integer> scrollPositions = new HashMap<>();
    /**
     * Filled only in move mode, by resolving movedIdList against the live tree.
     */
    public List<Group> movedGroups = new ArrayList<>(); //正在被移动的小组或文件夹
    /**
     * The same list instance is handed to the adapter, so it is always changed in place and
     * followed by notifyDataSetChanged; reassigning it would detach the adapter.
     */
    public List<Group> displayedGroups = new ArrayList<>();
    /**
     * Newly created folders, most recent first for REQUEST_FOLDER, returned to the caller as
     * newFolderList.
     */
    public List<Group> newFolders = new ArrayList<>(); //新创建的文件夹
    /**
     * Entries are matched by id in isSelected and onSelectChanged, and by id or bbsid in the
     * select-all logic.
     */
    public List<Group> selectedGroups = new ArrayList<>();
    public GroupListEditorViewModel viewModel;
    public NBSTraceUnit _nbs_trace;


    /**
     * The right action changes meaning by mode: in move mode it creates a folder in currentFolder,
     * and in edit mode it submits the new sort order.
     */
    public CToolbar.OnActionClickListener toolbarListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            if (view == leftAction) {
                onBackPressed();
            } else if (view == leftAction2) {
                toggleSelectAll();
            } else if (view == rightAction) {
                if (isMoveMode()) {
                    openCreateFolder();
                }  else if (isEditMode()) {
                    submitMove();
                }
            }
        }
    };


    /**
     * Breadth-first search from rootGroup that descends only into children whose folder flag is 1
     * and returns the first child whose id matches. The root itself is never compared. As a side
     * effect, a node with a null list gets an empty list. An empty id returns null without
     * searching.
     */
    @Nullable
    private Group findGroupById(String groupId) {
        if (StringUtils3.isEmpty(groupId)) {
            return null;
        }
        Queue<Group> queue = new ArrayDeque<>();
        queue.add(rootGroup);
        while (queue.size() != 0) {
            Group group = queue.poll();
            List<Group> groupList = group.getList();
            if (groupList == null) {
                group.setList(new ArrayList<>());
                continue;
            }

            for (Group subgroup : groupList) {
                if (StringUtils3.isEqual(subgroup.getId(), groupId)) {
                    return subgroup;
                } else if (subgroup.getIsFolder() == 1) {
                    queue.add(subgroup);
                }
            }
        }
        return null;
    }

    /**
     * Builds the row that represents the root in move mode, with id "0" and folder id 0, so the
     * root can be picked as a move destination.
     */
    private Group createRootFolder() {
        Group rootFolder = new Group();
        rootFolder.setIsFolder(1);
        rootFolder.setId("0");
        rootFolder.setFolderId(0L);
        rootFolder.setName(getString(R.string.comment_root_folder));
        rootFolder.setList(new ArrayList<>());
        return rootFolder;
    }


    /**
     * Always reports RESULT_OK and carries the changed flag under "result", so the caller has to
     * read the flag to learn whether anything was saved.
     */
    private void finishWithChanged() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putBoolean("changed", changed);
        data.putExtra("result", bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Runs after updateDragMode because it checks the drag state, and before setAdapter in
     * initViews, which older ListView versions require for header views.
     */
    private void addHeaderIfNeeded() { //添加置顶文件夹标题
        if (listView.isDragEnabled()) {
            topHeaderView = LayoutInflater.from(this).inflate(R.layout.layout_editor_top_group_header, null);
            listView.addHeaderView(topHeaderView);
        }
    }

    /**
     * The new root receives references to the cached root's children through addAll, so the child
     * Group objects are shared with GroupManager's tree, not copied.
     */
    private void loadGroupTree() {
        rootGroup = GroupManager.newRootGroup();
        GroupManager groupManager = GroupManager.getInstance(this);
        Group jsonRoot = groupManager.getRootGroup();
        rootGroup.getList().addAll(jsonRoot.getList());
        if (rootGroup.getList() == null) {
            rootGroup.setList(new ArrayList<>());
        }
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarListener);
        leftAction = toolbar.getLeftAction();
        leftAction2 = toolbar.getLeftAction2();
        titleView = toolbar.getTitleView();
        rightAction = toolbar.getRightAction();
    }

    /**
     * The order matters: the toolbar fields must exist before the title is set, and drag mode must
     * be set before the header check. The adapter must exist before updateOptionBar, and
     * editToolbar and moveButton must be assigned before updateMoveButton.
     */
    private void initViews() {
        initToolbar();
        if (isMoveMode()) {
            titleView.setText(getString(R.string.sub_moveToFolder));
        } else if (isEditMode()) {
            titleView.setText(getString(R.string.menu_group_list_edit));
        }

        listView = findViewById(R.id.lv_group);
        updateDragMode();
        addHeaderIfNeeded();

        adapter = new GroupListAdapter(this, displayedGroups);
        adapter.setListStyle(1);
        adapter.setTopHeaderEnabled(listView.isDragEnabled());
        adapter.setShowUnreadCount(false);
        adapter.setShowLastMessage(false);
        adapter.setFolderListener((GroupListAdapter.FolderListener) this);
        listView.setOnItemClickListener(this);
        adapter.setFolderSelectable(true);
        // When a header row is present, an offset of 1 is passed so the adapter can line up list
        // positions with displayedGroups indexes.
        if (isEditMode()){
            if (listView.isDragEnabled()){
                adapter.setHeaderOffset(1);
            }else {
                adapter.setHeaderOffset(0);
            }
        }
        adapter.setPathListener((GroupListAdapter.PathListener) this);
        listView.setAdapter(adapter);
        loadingView = findViewById(R.id.loading);
        optionBar = findViewById(R.id.option_bar);
        editToolbar = findViewById(R.id.edit_toolbar);
        updateOptionBar();

        moveButton = findViewById(R.id.btn_move);
        moveButton.setOnClickListener(this);
        updateMoveButton();

        deleteButton = findViewById(R.id.btn_delete);
        emptyTagView = findViewById(R.id.tvEmptyTag);
        emptyTagView.setVisibility(View.GONE);
    }

    private boolean isEditMode() {
        return StringUtils3.isEqual(option, EDIT_MODE);
    }

    private boolean isMoveMode() {
        return StringUtils3.isEqual(option, MOVE_MODE);
    }

    private boolean hasDragged() {
        return dragged;
    }

    /**
     * True only when every displayed row matches a selected entry by a non-empty id or a non-empty
     * bbsid. Course groups count as matched, but only inside the loop over selectedGroups, so with
     * an empty selection this returns false. Example: displayed [A, course C] and selected [A]
     * gives true. An empty display returns false.
     */
    private boolean allDisplayedSelected() {
        if (displayedGroups.isEmpty()) {
            return false;
        }
        for (Group group : displayedGroups) {
            boolean selected = false;
            for (Group otherGroup : selectedGroups) {
                if (!StringUtils3.isEmpty(otherGroup.getId()) && StringUtils3.isEqual(otherGroup.getId(), group.getId())) {
                    selected = true;
                }

                if (!StringUtils3.isEmpty(otherGroup.getBbsid()) && StringUtils3.isEqual(otherGroup.getBbsid(), group.getBbsid())) {
                    selected = true;
                }

                // course groups count as selected
                if (CourseGroupHelper.isCourseGroup(group)) {
                    selected = true;
                }

                if (selected) {
                    break;
                }
            }

            if (!selected) {
                return false;
            }
        }
        return true;
    }

    /**
     * The folders are copied into an ArrayList because putParcelableArrayList takes an ArrayList,
     * while newFolders is declared as a List.
     */
    private void finishWithNewFolders() {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        ArrayList<Group> folders = new ArrayList<>();
        folders.addAll(newFolders);
        bundle.putParcelableArrayList("newFolderList", folders);
        bundle.putBoolean("moved", moved);
        data.putExtra("result", bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * The created folder comes back through onActivityResult under REQUEST_FOLDER, where it is
     * inserted into currentFolder.
     */
    private void openCreateFolder() {
        Intent intent = GroupFolderEditorActivity.createIntent(this, currentFolder);
        startActivityForResult(intent, REQUEST_FOLDER);
    }

    private void updateMoveButton() {
        if (hasSelection()) {
            moveButton.setTextColor(Color.WHITE);
            editToolbar.setBackgroundColor(Color.parseColor("#3e9cfa"));
        } else {
            moveButton.setTextColor(Color.parseColor("#b3b3b3"));
            editToolbar.setBackgroundColor(Color.parseColor("#f5f6f8"));
        }
    }

    /**
     * In edit mode, the select-all label and its enabled state are computed, but leftAction2 is
     * set to GONE at the end in every mode. The confirm action becomes visible only after the
     * first drop has set dragged.
     */
    private void updateToolbarButtons() {
        if (isMoveMode()) {
            rightAction.setText("");
            rightAction.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_create_folder, 0, 0, 0);
            rightAction.setVisibility(View.VISIBLE);
        }  else if (isEditMode()) {
            if (allDisplayedSelected()) {
                if (selectedGroups.isEmpty()) {
                    leftAction2.setText(getString(R.string.grouplist_SelectAll));
                    leftAction2.setTextColor(0xff999999);
                    leftAction2.setEnabled(false);
                } else {
                    leftAction2.setText(getString(R.string.grouplist_CancelAll));
                    leftAction2.setTextColor(0xff0099ff);
                    leftAction2.setEnabled(true);
                }
            } else {
                leftAction2.setText(getString(R.string.grouplist_SelectAll));
                leftAction2.setTextColor(0xff0099ff);
                leftAction2.setEnabled(true);
            }
            leftAction2.setVisibility(View.GONE);
            rightAction.setText(getResources().getString(R.string.topiclist_code_Sure));
            rightAction.setTextColor(Color.parseColor("#0099FF"));
            if(hasDragged()) {
                rightAction.setVisibility(View.VISIBLE);
            }else{
                rightAction.setVisibility(View.GONE);
            }
        }
        leftAction2.setVisibility(View.GONE);

        // No top rows remain, so the top-section header is taken out of the list.
        if (topCount < 0 && topHeaderView != null) {
            listView.removeHeaderView(topHeaderView);
        }
    }


    /**
     * If every displayed row already counts as selected, the first matching selected entry for
     * each displayed row is removed. Otherwise, each displayed row without a match is appended,
     * and course groups, which always match, are never appended. The adapter and both bars are
     * then refreshed.
     */
    private void toggleSelectAll() {
        if (allDisplayedSelected()) {
            for (Group group : displayedGroups) {
                for (int i = 0; i < selectedGroups.size(); i++) {
                    Group otherGroup = selectedGroups.get(i);
                    boolean match = false;
                    if (!StringUtils3.isEmpty(otherGroup.getId()) && StringUtils3.isEqual(otherGroup.getId(), group.getId())) {
                        match = true;
                    }

                    if (!StringUtils3.isEmpty(otherGroup.getBbsid()) && StringUtils3.isEqual(otherGroup.getBbsid(), group.getBbsid())) {
                        match = true;
                    }

                    if (match) {
                        // Removing by index is safe here because the inner loop exits right away.
                        selectedGroups.remove(i);
                        break;
                    }
                }
            }
        } else {
            for (Group group : displayedGroups) {
                boolean selected = false;
                for (Group otherGroup : selectedGroups) {
                    boolean match = false;
                    if (!StringUtils3.isEmpty(otherGroup.getId()) && StringUtils3.isEqual(otherGroup.getId(), group.getId())) {
                        match = true;
                    }

                    if (!StringUtils3.isEmpty(otherGroup.getBbsid()) && StringUtils3.isEqual(otherGroup.getBbsid(), group.getBbsid())) {
                        match = true;
                    }

                    // course groups count as selected
                    if (CourseGroupHelper.isCourseGroup(group)) {
                        match = true;
                    }

                    if (match) {
                        selected = true;
                        break;
                    }
                }
                if (!selected) {
                    selectedGroups.add(group);
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateMoveButton();
        updateToolbarButtons();
    }

    /**
     * Registering this activity as the drop listener routes every completed drag to drop().
     */
    private void updateDragMode() {
        if (isMoveMode()) {
            listView.setDragEnabled(false);
        } else if (isEditMode()) {
            if (editArea == AREA_TOP) {
                listView.setDragEnabled(true);
                listView.setDropListener(this);
            } else {
                listView.setDragEnabled(true);
                listView.setDropListener(this);
            }

        } else {
            listView.setDragEnabled(false);
        }
    }

    /**
     * In edit mode the adapter reports checkbox changes back through onSelectChanged.
     */
    private void updateOptionBar() {
        if (isEditMode()) {
            adapter.setSelectionListener((GroupListAdapter.SelectionListener) this);
            if (editArea == AREA_TOP) {
                adapter.setDraggable(true);
                adapter.setSelectable(true);
                optionBar.setVisibility(View.VISIBLE);
            } else {
                adapter.setDraggable(true);
                adapter.setSelectable(true);
                optionBar.setVisibility(View.VISIBLE);
            }
        } else {
            optionBar.setVisibility(View.GONE);
        }
    }

    /**
     * The confirm button is disabled at once to block a second submit, and it is re-enabled once
     * the request leaves the loading state. Without a prior drop there is nothing to send, so it
     * behaves like back.
     */
    private void submitMove() {
        rightAction.setEnabled(false);
        if (!hasDragged()) {
            onBackPressed();
            return;
        }
        try {
            // Stores each course group's current index through CourseGroupHelper.saveOrder before
            // the rest of the order is sent.
            clearInvalidGroups();
            JSONArray array = new JSONArray();
            List<Group> list = new ArrayList<>();
            for (Group group : displayedGroups) {
                if (group.getTop() == 1) {
                    list.add(group);
                }
            }

            for (Group group : displayedGroups) {
                if (group.getTop() != 1) {
                    CourseGroupHelper.isCourseGroup(group);
                }
            }
            // Only top-flagged rows are sent, in their current displayed order, with sort set to
            // their position among top rows. For example, displayed [T1, X, T2] with top flags 1,
            // 0, 1 sends T1 with sort 0 and T2 with sort 1.
            for (int i = 0; i < list.size(); i++) {
                Group group = list.get(i);
                JSONObject object = new JSONObject();
                object.put("id", group.getId());
                object.put("isFolder", group.getIsFolder());
                object.put("sort", i);
                array.put(object);
            }
            viewModel.sortGroups(NBSJSONArrayInstrumentation.toString(array)).observe(this, (resource -> {
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    return;
                }
                rightAction.setEnabled(true);
                loadingView.setVisibility(View.GONE);
                if (resource.isSuccess()) {
                    handleSortResult(resource.data);
                } else if (resource.isError()) {
                    ToastUtils2.show(this, ErrorMessages.toUserMessage(resource.error));
                }
            }));

        } catch (Exception ignored) {
            ignored.printStackTrace();
            onBackPressed();
        }
    }

    /**
     * For each course group, stores its index in displayedGroups through
     * CourseGroupHelper.saveOrder; no rows are removed.
     */
    private void clearInvalidGroups() {
        for (int i = 0; i < displayedGroups.size(); i++) {
            Group group = displayedGroups.get(i);
            if (!CourseGroupHelper.isCourseGroup(group)) continue;
            CourseGroupHelper.saveOrder(this, i);
        }
    }

    /**
     * Passes true so the saved scroll position of the folder being left is dropped before the
     * parent is shown.
     */
    private void restoreParentFolder() {
        Group parentFolder = currentFolder.getParent();
        showFolderWithSaved(parentFolder, true);
    }

    /**
     * Edit mode never walks up the tree, so back always finishes there. In other modes, back walks
     * up only while the current folder has a parent.
     */
    private boolean canGoBack() {
        if (isEditMode()) {
            return false;
        }
        return currentFolder != null && currentFolder.getParent() != null;
    }

    private boolean hasSelection() {
        return !selectedGroups.isEmpty();
    }

    /**
     * With no rows, the create-folder prompt is shown, with its tag substring made clickable. With
     * rows, topCount is recounted from -1, so two top rows give 1.
     */
    private void updateEmptyTag() {
        if (displayedGroups.size() < 1) {
            String text = getString(R.string.topiclist_createfolder);
            String createFolderTag = getString(R.string.topiclist_createfolder_tag);
            int start = text.indexOf(createFolderTag);
            SpannableString spannableString = new SpannableString(text);
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    NBSActionInstrumentation.onClickEventEnter(widget, this);
                    openCreateFolder();
                    NBSActionInstrumentation.onClickEventExit();
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#0099ff"));
                    ds.setUnderlineText(false);
                }
            };
            spannableString.setSpan(clickableSpan1, start, start + createFolderTag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            emptyTagView.setText(spannableString);
            // LinkMovementMethod is what lets the TextView deliver taps to the ClickableSpan.
            emptyTagView.setMovementMethod(LinkMovementMethod.getInstance());
            emptyTagView.setVisibility(View.VISIBLE);
            // An empty list has no top section, so its header is dropped.
            if (topHeaderView != null) {
                listView.removeHeaderView(topHeaderView);
            }
        } else {
            emptyTagView.setVisibility(View.GONE);
            topCount = -1;
            if (displayedGroups != null && displayedGroups.size() > 0) {
                for (Group group : displayedGroups) {
                    if (group.getIsFolder() == 1 || group.getIsFolder() == 0) {
                        if (editArea == AREA_TOP) {
                            if (group.getTop() == 1) {
                                topCount++;
                            }
                        } else {
                            if (group.getTop() == 1) {
                                topCount++;
                            }
                        }
                    }
                }
            }
            if (topCount < 0 && topHeaderView != null) {
                listView.removeHeaderView(topHeaderView);
            }
        }
    }

    /**
     * REQUEST_FOLDER inserts the new folder. REQUEST_MOVE applies the result of a move.
     * REQUEST_EDIT forwards its result bundle and finishes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOLDER) { // 创建分类
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("result");
                Group group = bundle.getParcelable("folder");
                group.setParent(currentFolder);
                // The new folder is placed in GroupManager's copy of the parent's list, before the
                // first child whose top flag isn't 1, so top entries stay first.
                Group parentGroup = GroupManager.getInstance(this).findGroup(currentFolder.getId());
                if (parentGroup != null && parentGroup.getList() != null) {
                    group.setParent(parentGroup);
                    if (parentGroup.getList().isEmpty()) {
                        parentGroup.getList().add(group);
                    } else {
                        for (int i = 0; i < parentGroup.getList().size(); i++) {
                            if (parentGroup.getList().get(i).getTop() != 1) {
                                parentGroup.getList().add(i, group);
                                break;
                            }
                        }
                    }
                }
                newFolders.add(0, group);
                // The scan starts at index 1, skipping the first row, and inserts before the first
                // non-top row. For example, [root, T, A] becomes [root, T, new, A]. With one row
                // or none, the folder is appended.
                if (displayedGroups.size()>1){
                    boolean isPut = false;
                    for (int i = 1; i < displayedGroups.size(); i++){
                        if (displayedGroups.get(i).getTop() != 1){
                            displayedGroups.add(i, group);
                            isPut = true;
                            break;
                        }
                    }
                    if (!isPut){
                        displayedGroups.add(group);
                    }
                }else {
                    displayedGroups.add(group);
                }

                updateEmptyTag();
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_MOVE) {
            if (resultCode == RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("result");
                ArrayList<Group> newFolderList = bundle.getParcelableArrayList("newFolderList");
                boolean localMoved = bundle.getBoolean("moved");
                // changed is set so the result of finishWithChanged tells the caller that a move
                // or folder creation took place.
                if (localMoved || !newFolderList.isEmpty()) {
                    changed = true;
                    if (localMoved) {
                        // Each selection walks displayedGroups with its own iterator, so the
                        // order of selectedGroups does not matter.
                        for (Group selectedGroup : selectedGroups) {
                            Iterator<Group> it = displayedGroups.iterator();
                            while (it.hasNext()) {
                                Group next = it.next();
                                if (StringUtils3.isEqual(next.getId(), selectedGroup.getId())) {
                                    it.remove();
                                    break;
                                }
                            }
                        }
                        adapter.notifyDataSetChanged();
                        // Items that were moved away are gone from this folder, so the selection
                        // is reset to match.
                        selectedGroups.clear();
                    }
                    if (!newFolderList.isEmpty()) {
                        newFolders.addAll(newFolderList);
                        // New folders go to the front of currentFolder's list, GroupManager's root
                        // list and the displayed list, keeping all three in step.
                        currentFolder.getList().addAll(0,newFolderList);
                        GroupManager instance = GroupManager.getInstance(this);
                        Group group = instance.getRootGroup();
                        group.getList().addAll(0,newFolderList);
                        displayedGroups.addAll(0,newFolderList);
                        adapter.notifyDataSetChanged();
                    }
                    updateEmptyTag();
                    updateMoveButton();
                }
            }
        } else if (requestCode == REQUEST_EDIT) {
            // This screen finishes on RESULT_OK even when no data came back, and then no result of
            // its own is set.
            if (resultCode == RESULT_OK) {
                if(data != null){
                    Intent result = new Intent();
                    result.putExtra("result",data.getBundleExtra("result"));
                    setResult(RESULT_OK,result);
                }
                finish();
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (canGoBack()) {
            restoreParentFolder();
        } else {
            // Edit mode always returns RESULT_OK with the changed flag. Move mode finishes without
            // setResult, so the caller receives RESULT_CANCELED.
            if (isEditMode()) {
                finishWithChanged();
            } else if (isMoveMode()) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the whole handler.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.btn_move) {
            if (hasSelection()) {
                GroupLogger.logGroupBatchEdit(2);
                // Only the id, bbsid, folder flag and folder id of each selected item are passed
                // to the move flow. Its answer arrives under REQUEST_MOVE.
                ArrayList<GroupId> groupIdList = new ArrayList<>();
                for (Group group : selectedGroups) {
                    GroupId groupId = new GroupId();
                    groupId.setId(group.getId());
                    groupId.setBbsId(group.getBbsid());
                    groupId.setIsFolder(group.getIsFolder());
                    groupId.setFolderId(group.getFolderId());
                    groupIdList.add(groupId);
                }
                GroupEditorLauncher.startMoveGroups(this, groupIdList, REQUEST_MOVE);
            } else if(selectedGroups.isEmpty()){
                ToastUtil.show(this, "请选择要移动的小组");
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The view model and the tree copy are set up before the mode branches because both branches
     * look up nodes in rootGroup. initViews must run before showFolder, which uses listView and
     * adapter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(GroupListEditorActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list_editor);
        viewModel = ViewModelProviders.of(this).get(GroupListEditorViewModel.class);
        GroupLogger.logGroupBatchEdit(0);
        Bundle extras = getIntent().getExtras();
        option = extras.getString(OPTION_KEY);
        editArea = extras.getInt(EDIT_AREA_KEY);
        loadGroupTree();

        if (isEditMode()) {
            // Falls back to the root when the id isn't found in the tree.
            GroupId editFolderId = extras.getParcelable("editFolderId");
            initEditFolder(editFolderId);
        } else if (isMoveMode()) {
            Group group = extras.getParcelable("currentFolder");
            if (group == null) {
                currentFolder = rootGroup;
            } else {
                currentFolder = group;
            }
            List<GroupId> movedIdList = extras.getParcelableArrayList("movedIdList");
            // Ids that aren't found in the tree are dropped, so movedGroups can be shorter than
            // movedIdList.
            movedGroups = resolveGroups(movedIdList);
        }
        initViews();
        showFolder(currentFolder);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // Rapid repeated taps are ignored. Each early return calls the exit hook first, so the
        // instrumentation calls stay paired.
        if (CommonUtils.isFastClick(100L)) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // A tap on a header row yields null here, since a header added without data has no item,
        // and it is ignored.
        Group adapterItem = (Group) parent.getItemAtPosition(position);
        if (adapterItem == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        if (isMoveMode()) {
            if (canMoveTo(adapterItem)) {
                moveSelectedTo(adapterItem);
            } else {
                ToastUtil.show(this, "不能移动到此目录");
            }
        } else if (isEditMode()) {
            // Edit mode only flips the row's checkbox and does not touch selectedGroups directly.
            // Folders are toggled only while the adapter allows folder selection.
            if ((editArea == AREA_DEFAULT || editArea == AREA_TOP)
                    && (adapterItem.getIsFolder() == 0 || (adapterItem.getIsFolder() == 1 && adapter.isFolderSelectable()))) {
                CheckBox checkBox = view.findViewById(R.id.cb_selector);
                if (checkBox != null) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        }

        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Maps each GroupId to its live node in rootGroup. For a folder with a parent, folderId is
     * overwritten with the parent's id parsed as a long, and Long.parseLong throws on a
     * non-numeric id.
     */
    private List<Group> resolveGroups(List<GroupId> groupIdList) {
        List<Group> groupList = new ArrayList<>();
        if (groupIdList == null) {
            return groupList;
        }
        for (GroupId groupId : groupIdList) {
            Group actualGroup = findGroupById(groupId.getId());
            if (actualGroup != null) {
                if (actualGroup.getIsFolder() == 1 && actualGroup.getParent() != null && !StringUtils3.isBlank(actualGroup.getParent().getId())) {
                    actualGroup.setFolderId(Long.parseLong(actualGroup.getParent().getId()));
                }
                groupList.add(actualGroup);
            }
        }
        return groupList;
    }

    /**
     * Refuses a target that is the folder a moved item already sits in, where the moved item's
     * folderId as text equals the target id, and refuses a folder that is itself being moved. For
     * example, a moved group with folderId 12 cannot go to the row with id "12".
     */
    private boolean canMoveTo(Group adapterItem) {
        for (Group movedGroup : movedGroups) {
            if (StringUtils3.isEqual("" + movedGroup.getFolderId(), adapterItem.getId())) {
                return false;
            }
            if (movedGroup.getIsFolder() == 1
                    && StringUtils3.isEqual(movedGroup.getId(), adapterItem.getId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits movedGroups into two comma-joined id strings, one for plain groups and one for
     * folders. For example, group g1, folder f2 and group g3 give ids "g1,g3" and foldIds "f2".
     */
    private void moveSelectedTo(Group folder) {
        try {
            String ids = "";
            String foldIds = "";
            for (int i = 0; i < movedGroups.size(); i++) {
                Group g = movedGroups.get(i);
                if (g.getIsFolder() == 1) {
                    if ("".equals(foldIds)) {
                        foldIds = foldIds + g.getId();
                    } else {
                        foldIds = foldIds + "," + g.getId();
                    }
                } else {
                    if ("".equals(ids)) {
                        ids = ids + g.getId();
                    } else {
                        ids = ids + "," + g.getId();
                    }
                }
            }
            viewModel.moveGroups(ids, foldIds, folder.getId()).
                    observe(this, new Observer<Resource2<SimpleData>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<SimpleData> resource) {
                            if (resource.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                                rightAction.setEnabled(false);
                                return;
                            }
                            loadingView.setVisibility(View.GONE);
                            rightAction.setEnabled(true);
                            if (resource.isSuccess()) {
                                handleFolderResult(resource.data);
                            } else if (resource.isError()) {
                                ToastUtils2.show(GroupListEditorActivity.this,
                                        ErrorMessages.toUserMessage(resource.error));
                            }
                        }
                    });
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * The first visible position is read before the rows change so that an unchanged saved
     * position doesn't trigger a needless setSelection.
     */
    private void showFolder(Group group) {
        int firstListPosition = listView.getFirstVisiblePosition();
        currentFolder = group;
        if (group.getList() == null) {
            group.setList(new ArrayList<>());
        }
        displayedGroups.clear();
        // Move mode lists only subfolders, because only folders can be destinations.
        if (isMoveMode()) {
            for (Group child : group.getList()) {
                if (child.getIsFolder() == 1) {
                    displayedGroups.add(child);
                }
            }
            // Outside the root, a new Group copying the current folder's id, list, folder id, flag
            // and name is put first, so the current folder itself can be chosen.
            if (!currentFolder.getId().equals(rootGroup.getId())) {
                Group curParent = new Group();
                curParent.setId(currentFolder.getId());
                curParent.setList(currentFolder.getList());
                curParent.setFolderId(currentFolder.getFolderId());
                curParent.setIsFolder(currentFolder.getIsFolder());
                curParent.setName(currentFolder.getName());
                displayedGroups.add(0, curParent);
            } else if (GroupUtils.groupIdToLong(currentFolder) == 0) {
                displayedGroups.add(0, createRootFolder());
                updateEmptyTag();
            }

        } else if (isEditMode()) {
            // Edit mode shows every child whose folder flag is 0 or 1. The topCount increments
            // made here are replaced by the recount in updateEmptyTag whenever the list is not
            // empty.
            for (Group g : group.getList()) {
                if (g.getIsFolder() == 1 || g.getIsFolder() == 0) {
                    if (editArea == AREA_TOP) {
                        if (g.getTop() == 1) {
                            topCount++;
                        }
                        displayedGroups.add(g);
                    } else {
                        if (g.getTop() == 1) {
                            topCount++;
                        }
                        displayedGroups.add(g);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        updateEmptyTag();
        // Restores the position saved for this folder, if any, and only when it differs from the
        // current one.
        Integer listPosition = scrollPositions.get(GroupUtils.groupIdToLong(currentFolder));
        if ((listPosition != null) && listPosition != firstListPosition) {
            listView.setSelection(listPosition);
        }
        updateToolbarButtons();
    }

    /**
     * Adapter callback for opening a folder row; it goes straight to showFolder, so no scroll
     * position is saved for the folder being left.
     */
    @Override
    public void openFolder(Group group) {
        showFolder(group);
    }

    /**
     * In move mode, a folder that is not a valid destination can't be opened.
     */
    @Override
    public boolean canOpenFolder(Group group) {
        if (isMoveMode()) {
            return canMoveTo(group);
        } else {
            return true;
        }
    }

    /**
     * Only in move mode is a folder reported as having subfolders: never for the current folder's
     * own row or for a folder being moved, and otherwise only when at least one child is a folder.
     */
    @Override
    public boolean hasSubFolder(Group group) {
        if (group.getId().equals(currentFolder.getId())) {
            return false;
        }
        if (!isMoveMode()) {
            return false;
        }
        if (group.getIsFolder() == 1) {
            for (Group gp : movedGroups) {
                if (gp.getIsFolder() == 1 && StringUtils3.isEqual(group.getId(), gp.getId())) {
                    return false;
                }
            }
        }
        List<Group> list = group.getList();
        if (list != null) {
            for (Group g : list) {
                if (g.getIsFolder() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * editFolderId must be non-null here because its id is read directly.
     */
    private void initEditFolder(GroupId editFolderId) {
        Group targetFolder =  findGroupById(editFolderId.getId());
        if (targetFolder == null){
            targetFolder = rootGroup;
        }
        currentFolder = targetFolder;
    }

    /**
     * A result of 1 marks the edit as changed and finishes. A toast then shows the server message,
     * or its error message when the result isn't 1.
     */
    private void handleSortResult(SimpleData data) {
        if (data != null) {
            if (data.getResult() == 1) {
                changed = true;
                finishWithChanged();
            }
            ToastUtils2.show(this, data.getResult() == 1 ? data.getMsg() : data.getErrorMsg());
        }
    }

    /**
     * from and to are list positions reported by DragSortListView. The first real drop sets
     * dragged and refreshes the toolbar so the confirm action appears. For example, with [T0, T1,
     * A, B] and topCount 1, moving A from 2 to 0 gives [A, T0, T1, B] through the plain branch.
     */
    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }
        if (!dragged) {
            dragged = true;
            updateToolbarButtons();
        }
        // topCount counts top-flagged rows starting from -1, so with three top rows it is 2 and
        // a top row dropped at an index above 2 lands at index 2 instead. In effect a top row
        // dropped below the top section ends up at its last slot rather than among the ordinary rows.
        if (from <= topCount && topCount < to) { // top rows dropped past the top section stay at its end
            displayedGroups.add(topCount, displayedGroups.remove(from));
        } else {
            displayedGroups.add(to, displayedGroups.remove(from));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A true restory drops the saved position of the folder being left; false saves its first
     * visible row. When there is no current folder yet, the target becomes current so the key can
     * be computed.
     */
    private void showFolderWithSaved(Group group, boolean restory) {
        if (currentFolder == null) {
            currentFolder = group;
        }

        if (restory) {
            scrollPositions.remove(GroupUtils.groupIdToLong(currentFolder));
        } else {
            scrollPositions.put(GroupUtils.groupIdToLong(currentFolder), listView.getFirstVisiblePosition());
        }
        showFolder(group);
    }

    @Override
    public boolean isPathEnabled(Group group) { //面包屑禁用当前目录
        // Folders are compared by id, so the breadcrumb entry for the folder on screen is
        // disabled.
        return !currentFolder.getId().equals(group.getId());
    }

    @Override
    public boolean isSelected(Group g) { //检查是否选中
        // Matches by id only, while the select-all logic also accepts a bbsid match.
        for (Group group : selectedGroups) {
            if (StringUtils3.isEqual(group.getId(), g.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSelectChanged(Group group, boolean b) {
        // Unchecking removes the first entry with the same id. Checking appends without a
        // duplicate check, then logs folder and group selections through different logger calls.
        if (!b) {
            Iterator<Group> it = selectedGroups.iterator();
            while (it.hasNext()) {
                if (StringUtils3.isEqual(it.next().getId(), group.getId())) {
                    it.remove();
                    break;
                }
            }
        } else {
            selectedGroups.add(group);
            if(group != null && group.getIsFolder() == 1){
                GroupLogger.logGroupSelect(1);
            }else {
                GroupLogger.logGroupBatchEdit(1);
            }
        }
        updateMoveButton();
        updateToolbarButtons();
    }


    /**
     * A result of 1 sets moved and returns the new folders to the caller. A toast shows the server
     * message or its error message.
     */
    private void handleFolderResult(SimpleData data) {
        if (data != null) {
            if (data.getResult() == 1) {
                moved = true;
                finishWithNewFolders();
                updateToolbarButtons();
            }
            ToastUtils2.show(this, data.getResult() == 1 ? data.getMsg()
                    : data.getErrorMsg());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events are passed straight to the base activity.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each lifecycle override calls its instrumentation begin hook before super and, where
        // present, its end hook after it.
        NBSAppInstrumentation.activityRestartBeginIns(GroupListEditorActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(GroupListEditorActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(GroupListEditorActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // onStop only reports the stop to the state monitor before calling super.
        NBSApplicationStateMonitor.getInstance().activityStopped(GroupListEditorActivity.class.getName());
        super.onStop();
    }
}
