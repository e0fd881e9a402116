package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.common.TitleBarView;

import app.chat.model.ConversationUpdateEvent;
import app.list.KeyboardAwareActivity;
import app.util2.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

/**
 * Creates a folder of the message list, under the folder "pid" when given, or renames the folder
 * passed as "conversationFolder". Saving asks the lists to reload.
 */
public class CreateConversationFolderActivity extends KeyboardAwareActivity {

    public TitleBarView titleBar;
    public EditText nameEdit;
    public ConversationFolder folder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_conversation_folder);
        folder = getIntent().getParcelableExtra("conversationFolder");

        titleBar = findViewById(R.id.viewTitleBar);
        nameEdit = findViewById(R.id.et_folder_name);
        if (folder != null) {
            titleBar.tvTitle.setText(R.string.conversation_folder_rename);
            nameEdit.setText(folder.getName());
        } else {
            titleBar.tvTitle.setText(R.string.conversation_folder_create);
            folder = new ConversationFolder();
            folder.setPid(getIntent().getStringExtra("pid"));
        }
        titleBar.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.rightAction.setText(R.string.common_save);
        titleBar.rightAction.setVisibility(View.VISIBLE);
        titleBar.rightAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils2.show(this, R.string.conversation_folder_name_empty);
            return;
        }
        folder.setName(name);
        ConversationFolderManager folderManager = ConversationFolderManager.getInstance(this);
        folderManager.loadFolders();
        folderManager.saveFolder(folder);
        EventBus.getDefault().post(new ConversationUpdateEvent());
        setResult(RESULT_OK);
        finish();
    }
}
