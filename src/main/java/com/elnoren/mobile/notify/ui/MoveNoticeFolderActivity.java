package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.Folders;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.base.lifecycle.BaseActivity;
import app.notice.db.FolderManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the folder to move notices into: the notice list itself (folder 0) and the user's
 * folders, leaving out the folder given as "folderId". The picked folder is returned as "folder".
 */
@NBSInstrumented
public class MoveNoticeFolderActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    public NBSTraceUnit traceUnit;

    public List<Folders> folders = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(MoveNoticeFolderActivity.class.getName());
        super.onCreate(savedInstanceState);
        setTitle(R.string.notice_move_to_folder);
        int currentFolderId = getIntent().getIntExtra("folderId", 0);
        if (currentFolderId != 0) {
            Folders root = new Folders();
            root.setId(0);
            root.setFolderName(getString(R.string.notice_folder_root));
            folders.add(root);
        }
        for (Folders folder : FolderManager.getInstance(this).listFolders()) {
            if (folder.getId() != currentFolderId) {
                folders.add(folder);
            }
        }
        List<String> names = new ArrayList<>();
        for (Folders folder : folders) {
            names.add(folder.getFolderName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
        setContentView(listView);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra("folder", folders.get(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
