package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.bean.ConversationItem;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.common.TitleBarView;

import app.list.KeyboardAwareActivity;
import chat.conversation.ui.ConversationFolderAdapter;
import chat.db.ConversationDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picks the folder to move conversations to: the message list itself (row 0) or one of the user's
 * folders. The conversations come as "conversationInfo" (one) or "listConversation" (several),
 * the folder they are in as "curFolderId" ("0" for none). The move is written to the
 * ConversationItem table; the result carries the conversation back with "in" telling whether it
 * went into a folder.
 */
public class MoveConversationFolderActivity extends KeyboardAwareActivity {

    public TitleBarView titleBar;
    public ListView folderList;
    public ConversationFolderAdapter adapter;
    public List<ConversationFolder> folders = new ArrayList<>();
    public ConversationInfo conversationInfo;
    public ArrayList<ConversationInfo> conversations = new ArrayList<>();
    public String curFolderId;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move_conversation_folder);
        Intent intent = getIntent();
        conversationInfo = intent.getParcelableExtra("conversationInfo");
        ArrayList<ConversationInfo> list = intent.getParcelableArrayListExtra("listConversation");
        if (list != null) {
            conversations.addAll(list);
        } else if (conversationInfo != null) {
            conversations.add(conversationInfo);
        }
        curFolderId = intent.getStringExtra("curFolderId");
        if (TextUtils.isEmpty(curFolderId)) {
            curFolderId = "0";
        }

        titleBar = findViewById(R.id.viewTitleBar);
        titleBar.tvTitle.setText(R.string.conversation_folder_move_to);
        titleBar.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        folderList = findViewById(R.id.lv_folder);
        loadFolders();
        adapter = new ConversationFolderAdapter(this, folders);
        adapter.setSelectedId(curFolderId);
        folderList.setAdapter(adapter);
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationFolder target = folders.get(position);
                if (TextUtils.equals(target.getId(), curFolderId) || conversations.isEmpty()) {
                    finish();
                    return;
                }
                moveTo(target);
            }
        });
    }

    /**
     * Row 0 is the message list; the user folders follow, parents before their sub folders.
     */
    private void loadFolders() {
        ConversationFolder root = new ConversationFolder();
        root.setId("0");
        root.setName(getString(R.string.conversation_folder_root));
        folders.add(root);
        ConversationFolderManager folderManager = ConversationFolderManager.getInstance(this);
        folderManager.loadFolders();
        addChildren(folderManager.getFolders(), "0");
    }

    private void addChildren(List<ConversationFolder> all, String pid) {
        for (ConversationFolder folder : all) {
            boolean topLevel = "0".equals(pid) && (TextUtils.isEmpty(folder.getPid()) || "0".equals(folder.getPid()));
            if (topLevel || (!"0".equals(pid) && pid.equals(folder.getPid()))) {
                folders.add(folder);
                addChildren(all, folder.getId());
            }
        }
    }

    private void moveTo(final ConversationFolder target) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ConversationDao dao = ConversationDao.getInstance(MoveConversationFolderActivity.this);
                List<ConversationItem> items = new ArrayList<>();
                long now = System.currentTimeMillis();
                for (ConversationInfo info : conversations) {
                    ConversationItem item = dao.getConversation(info.getId(), info.getType());
                    if (item == null) {
                        item = new ConversationItem();
                        item.setId(info.getId());
                        item.setType(info.getType());
                        item.setInsertTime(now);
                    }
                    item.setFolderId(target.getId());
                    item.setStatus(1);
                    item.setUpdateTime(now);
                    items.add(item);
                }
                final boolean saved = dao.saveAll(items);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!saved) {
                            finish();
                            return;
                        }
                        Intent data = new Intent();
                        if (conversationInfo != null) {
                            data.putExtra("conversationInfo", conversationInfo);
                        }
                        data.putExtra("in", !"0".equals(target.getId()));
                        data.putExtra("folderId", target.getId());
                        setResult(RESULT_OK, data);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }
}
