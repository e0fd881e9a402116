package com.elnoren.mobile.course.ui;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.data.DataModel;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.course.bean.CourseChat;
import com.elnoren.mobile.course.viewmodel.OneKeyChatViewModel;

import app.attachment.videoupload.ConversationManager;
import app.base.lifecycle.BaseActivity;
import app.course2.ClazzItem2;
import app.datalist.ListRequestCodes;
import app.net.Resource2;
import app.util2.ToastUtils2;

import org.greenrobot.eventbus.EventBus;

/**
 * 一键建群：为还没有群聊的班级创建群聊，建好后进入群聊。
 * The intent carries "course" and "clazz".
 */
public class OnKeyChatActivity extends BaseActivity {

    public CToolbar titleBar;
    public TextView clazzNameView;
    public Button createButton;
    public View loadingView;

    public OneKeyChatViewModel viewModel;
    public Course course;
    public Clazz clazz;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_chat);
        course = getIntent().getParcelableExtra("course");
        clazz = getIntent().getParcelableExtra("clazz");
        if (course == null || clazz == null) {
            finish();
            return;
        }
        if (clazz.course == null) {
            clazz.course = course;
        }
        viewModel = ViewModelProviders.of(this).get(OneKeyChatViewModel.class);
        viewModel.setTargetId(course.id);
        viewModel.setCourseId(course.id);
        viewModel.setChatTitle(clazz.name);
        initViews();
    }

    private void initViews() {
        titleBar = findViewById(R.id.toolbar);
        titleBar.setTitle(getString(R.string.one_key_chat_title));
        titleBar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View actionView) {
                if (actionView == toolbar.getLeftAction()) {
                    onBackPressed();
                }
            }
        });
        clazzNameView = findViewById(R.id.tv_clazz_name);
        clazzNameView.setText(clazz.name);
        loadingView = findViewById(R.id.loadingView);
        createButton = findViewById(R.id.btn_create_chat);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createChat();
            }
        });
    }

    private void createChat() {
        createButton.setEnabled(false);
        viewModel.loadCourseChat(clazz.id).observe(this, new Observer<Resource2<DataModel<CourseChat>>>() {
            @Override
            public void onChanged(@Nullable Resource2<DataModel<CourseChat>> resource) {
                if (resource == null) {
                    return;
                }
                if (resource.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                    return;
                }
                loadingView.setVisibility(View.GONE);
                createButton.setEnabled(true);
                DataModel<CourseChat> model = resource.data;
                if (resource.isSuccess() && model != null && model.getResult() == 1 && model.getData() != null) {
                    onChatCreated(model.getData());
                } else {
                    String msg = model != null ? model.getErrorMsg() : null;
                    ToastUtils2.show(OnKeyChatActivity.this, msg == null || msg.isEmpty() ? getString(R.string.create_class_title) : msg);
                }
            }
        });
    }

    /**
     * The class takes the new chat id, the other course screens are told, and the chat opens.
     */
    private void onChatCreated(CourseChat chat) {
        clazz.chatid = chat.getChatId();
        EventBus.getDefault().post(new ClazzItem2(clazz));
        ChatCourseInfo info = ConversationManager.getInstance(this).buildCourseInfo(clazz, true);
        Intent intent = new Intent();
        intent.putExtra("chatCourseInfo", info);
        intent.putExtra("imGroupName", chat.getChatId());
        intent.putExtra(ListRequestCodes.extraFrom, ListRequestCodes.requestCode12);
        CourseChatActivity.start(this, intent);
        finish();
    }
}
