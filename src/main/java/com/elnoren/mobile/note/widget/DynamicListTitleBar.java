package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.note.NoteGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Title bar of the notes feed. Tapping the title drops down the list of feed groups (mine,
 * special follow, friend groups...); picking one selects it. In batch-edit mode the title bar
 * shows a select-all button instead.
 */
public class DynamicListTitleBar extends NoteListTitleBar {

    public ListView groupListView;
    public TextView selectAllView;
    public List<NoteGroup> noteGroups = new ArrayList<>();
    public ArrayAdapter<String> groupAdapter;
    public int type;
    public boolean editMode;

    public DynamicListTitleBar(Context context) {
        this(context, null);
    }

    public DynamicListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        groupListView = new ListView(context);
        groupListView.setBackgroundColor(0xFFFFFFFF);
        groupListView.setVisibility(View.GONE);
        groupAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        groupListView.setAdapter(groupAdapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideGroupList();
                if (position >= 0 && position < noteGroups.size()) {
                    setSelNoteGroup(noteGroups.get(position));
                }
            }
        });
        LayoutParams listParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listParams.topMargin = height;
        addView(groupListView, listParams);

        selectAllView = new TextView(context);
        selectAllView.setText("全选");
        selectAllView.setTextColor(0xFF0099FF);
        selectAllView.setVisibility(View.GONE);
        int padding = height / 4;
        selectAllView.setPadding(padding, padding, padding, padding);
        LayoutParams selectParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        selectParams.addRule(ALIGN_PARENT_LEFT);
        addView(selectAllView, selectParams);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void showGroupList() {
        if (editMode) {
            return;
        }
        groupAdapter.clear();
        for (NoteGroup group : noteGroups) {
            groupAdapter.add(group.getName());
        }
        groupAdapter.notifyDataSetChanged();
        groupListView.setVisibility(View.VISIBLE);
    }

    public void hideGroupList() {
        groupListView.setVisibility(View.GONE);
    }

    /**
     * Selects the group with the given id; a friend group also carries its group id and name.
     * A group not yet in the list is added to it.
     */
    public void selectGroup(int id, String groupId, String groupName) {
        NoteGroup group = null;
        for (NoteGroup g : noteGroups) {
            if (g.getId() == id && (groupId == null || groupId.equals(g.getGroupId()) || g.getGroupId() == null)) {
                group = g;
                break;
            }
        }
        if (group == null) {
            group = new NoteGroup(id, groupName);
            group.setGroupId(groupId);
            noteGroups.add(group);
        } else if (groupName != null && groupName.length() > 0) {
            group.setName(groupName);
            group.setGroupId(groupId);
        }
        setSelNoteGroup(group);
    }

    /**
     * Batch-edit mode: the group list is closed and cannot be opened, select-all is shown.
     */
    public void enterEditMode() {
        editMode = true;
        hideGroupList();
        actionView.setVisibility(View.GONE);
        selectAllView.setVisibility(View.VISIBLE);
    }

    public void setOnSelectAllListener(View.OnClickListener listener) {
        selectAllView.setOnClickListener(listener);
    }
}
