package com.elnoren.mobile.forward;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;

import app.base.lifecycle.ActivityLauncher;
import app.launch.AppStateManager;
import app.swipeback.BaseActivity2;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * The forward page: lists where the source can go (a chat, and the bookshelf when the source is a
 * resource) and hands the source on to the chosen target. Started with the extras "sourceData",
 * "forwardMode" and "attachments".
 */
public class ForwardActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {
    public static final String OPTION_FRIEND_CHAT = "好友聊天";
    public static final String OPTION_FRIENDS = "好友";
    public static final String OPTION_SUBJECT = "专题";
    public static final String OPTION_COURSE = "课程";
    public static final String OPTION_CLOUD_FOLDER = "云盘";
    public static final String OPTION_MICRO_COURSE = "微课";
    public static final String OPTION_WECHAT = "微信";
    public static final String OPTION_QQ = "QQ";
    public static final String OPTION_REGION = "区域";
    public static final String OPTION_NOTICE = "通知";
    public static final String OPTION_CIRCLE = "朋友圈";
    public static final String OPTION_SINA = "微博";
    public static final String OPTION_NOTE = "笔记";
    public static final String OPTION_GROUP = "小组";
    public static final String OPTION_CHAT = "聊天";
    public static final String OPTION_COPY_LINK = "复制链接";
    public static final String OPTION_CLASS = "班级";
    public static final String OPTION_TOPIC = "话题";
    public static final String OPTION_EXPORT_PDF = "导出为PDF";
    public static final String OPTION_EXPORT_WORD = "导出为Word";
    public static final String OPTION_LOCAL_FILE = "本地文件";

    public static final String wechatShareText = OPTION_WECHAT;
    public static final String wechatMomentsText = OPTION_CIRCLE;
    public static final String qqText = OPTION_QQ;

    // Destinations reported to the forward service, see ForwardSender
    public static final String DEST_CLASS = "class";
    public static final String DEST_CHANNEL = "channel";
    public static final String DEST_FRIEND = "friend";
    public static final String DEST_PHONE = "phone";
    public static final String DEST_DISCUSSION_GROUP = "discussionGroup";
    public static final String DEST_ME = "me";
    public static final String DEST_SELF = "self";
    public static final String DEST_MEMO = "memo";
    public static final String DEST_EDITOR = "editor";
    public static final String DEST_COLLECTIVE_PREP = "collectivePrep";
    public static final String DEST_KNOWLEDGE_DISCUSSION = "knowledgeDiscussion";
    public static final String DEST_QUESTIONNAIRE = "questionnaire";
    public static final String DEST_COURSE = "course";
    public static final String DEST_ORGANIZATION = "organization";
    public static final String DEST_STUDY_AREA = "studyArea";
    public static final String DEST_LOCAL_IMAGE = "localImage";

    public static final int REQUEST_FORWARD_CHAT = 1;
    // The chat picker, opened in the fragment container by its class name
    public static final String CHAT_PICKER = "group.topic.detail.ForwardSelectFragment";

    public SourceData sourceData;
    public int forwardMode;
    public ArrayList<Attachment> attachments;
    public final List<String> targets = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_targets);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sourceData = bundle.getParcelable("sourceData");
            forwardMode = bundle.getInt("forwardMode");
            attachments = bundle.getParcelableArrayList("attachments");
        }
        // Chats take the attachments; the bookshelf only takes a resource.
        targets.add(getString(R.string.forward_target_chat));
        if (sourceData != null && sourceData.getResource() != null) {
            targets.add(getString(R.string.forward_target_bookshelf));
        }
        ListView listView = (ListView) findViewById(R.id.lv_forward_targets);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, targets));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String target = targets.get(position);
        if (target.equals(getString(R.string.forward_target_chat))) {
            forwardToChat();
        } else if (target.equals(getString(R.string.forward_target_bookshelf))) {
            collectResource(this, sourceData.getResource(), AppStateManager.getInstance().getRootFolder());
        }
    }

    /**
     * Opens the chat picker with the attachments; a picked chat sends them on and returns here.
     */
    private void forwardToChat() {
        Bundle args = new Bundle();
        args.putParcelable("sourceData", sourceData);
        args.putInt("forwardMode", forwardMode);
        if (attachments != null && !attachments.isEmpty()) {
            args.putParcelableArrayList("attachmentList", attachments);
        }
        Intent intent = new Intent();
        intent.setClassName(this, ActivityLauncher.FRAGMENT_CONTAINER);
        intent.putExtras(args);
        intent.putExtra(ActivityLauncher.EXTRA_FRAGMENT, CHAT_PICKER);
        startActivityForResult(intent, REQUEST_FORWARD_CHAT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FORWARD_CHAT && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Stores resource in folder (the root when folder is null) and closes the page once it is
     * stored.
     */
    public static void collectResource(final ForwardActivity activity, Resource resource, Resource folder) {
        if (resource == null) {
            return;
        }
        long cfid = 0;
        if (folder != null && folder.getContents() instanceof FolderInfo) {
            cfid = ((FolderInfo) folder.getContents()).getCfid();
        }
        AppStateManager.getInstance().addResource(activity, resource, cfid, new AppStateManager.OnResourceAddedListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(Context context, boolean autoCreate, String clazz) {
                if (activity.isFinishing()) {
                    return;
                }
                ToastUtils2.show(activity, R.string.forward_collect_done);
                activity.setResult(RESULT_OK);
                activity.finish();
            }
        }, false, null);
    }
}
