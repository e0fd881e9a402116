package com.elnoren.mobile.fanya.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.fanya.common.model.MissionGroup;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.fanya.MissionListData;
import com.gartetor.loader.support.DataLoader;

import app.base.lifecycle.BaseActivity;
import app.mooc.course.net.api.ApiUrls;
import app.popup2.CacheManager;
import app.util2.ToastUtils2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 编辑任务. The mission groups come from CacheManager "data" (and the missions to file from
 * "attachments"); extra "type" is 0 for a course, 1 for a group (小组). "editMode": 0 creates a new
 * mission group (CreateMissonGroupActivity), 1 checks the mission at the flat row "position" (group rows
 * counted) for delete / move, 3 checks the cached attachments and asks for the group to move them to.
 * Any change that reached the server returns RESULT_OK.
 */
public class EditMissionActivity extends BaseActivity {

    public static final int REQUEST_CREATE_GROUP = 0x9120;

    public int editMode;
    public int type;
    public List<MissionListData> missionData = new ArrayList<>();
    public List<Attachment> missions = new ArrayList<>();
    public ListView listView;
    public View loadingView;
    public boolean changed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editMode = getIntent().getIntExtra("editMode", 1);
        type = getIntent().getIntExtra("type", 0);
        Object data = CacheManager.getInstance().get("data");
        if (data instanceof List) {
            missionData.addAll((List<MissionListData>) data);
        }
        if (editMode == 0) {
            Intent intent = new Intent(this, CreateMissonGroupActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("course", (Parcelable) getIntent().getParcelableExtra("course"));
            intent.putExtra("group", (Parcelable) getIntent().getParcelableExtra("groupInfo"));
            startActivityForResult(intent, REQUEST_CREATE_GROUP);
            return;
        }
        initViews();
        if (editMode == 3) {
            Object attachments = CacheManager.getInstance().get("attachments");
            if (attachments instanceof List) {
                for (Object o : (List) attachments) {
                    checkMission(aidOf((Attachment) o));
                }
            }
            chooseTargetGroup();
        } else {
            checkMission(aidOf(missionAtRow(getIntent().getIntExtra("position", 0))));
        }
    }

    private void initViews() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText("编辑任务");
        titleView.setTextSize(17);
        titleView.setPadding(32, 32, 32, 32);
        root.addView(titleView);
        List<String> titles = new ArrayList<>();
        for (MissionListData item : missionData) {
            if (item.getMissionList() == null) {
                continue;
            }
            for (Attachment attachment : item.getMissionList()) {
                missions.add(attachment);
                titles.add(attachment.getAtt_chat_course() != null ? attachment.getAtt_chat_course().getTitle() : "");
            }
        }
        listView = new ListView(this);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, titles));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        loadingView = new TextView(this);
        ((TextView) loadingView).setText("正在提交…");
        loadingView.setVisibility(View.GONE);
        root.addView(loadingView);
        LinearLayout bar = new LinearLayout(this);
        Button moveButton = new Button(this);
        moveButton.setText("移动到");
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTargetGroup();
            }
        });
        Button deleteButton = new Button(this);
        deleteButton.setText("删除");
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteChecked();
            }
        });
        bar.addView(moveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(deleteButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(bar);
        setContentView(root);
    }

    private static String aidOf(Attachment attachment) {
        return attachment != null && attachment.getAtt_chat_course() != null ? attachment.getAtt_chat_course().getAid() : null;
    }

    /**
     * The mission at a flat row of the mission list, where every group takes a row before its
     * missions; null for a group row.
     */
    private Attachment missionAtRow(int row) {
        int index = 0;
        for (MissionListData item : missionData) {
            if (index++ == row) {
                return null;
            }
            int count = item.getMissionList() == null ? 0 : item.getMissionList().size();
            if (row < index + count) {
                return item.getMissionList().get(row - index);
            }
            index += count;
        }
        return null;
    }

    private void checkMission(String aid) {
        if (aid == null) {
            return;
        }
        for (int i = 0; i < missions.size(); i++) {
            if (aid.equals(aidOf(missions.get(i)))) {
                listView.setItemChecked(i, true);
            }
        }
    }

    private List<String> checkedAids() {
        List<String> aids = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < missions.size(); i++) {
            if (checked.get(i) && aidOf(missions.get(i)) != null) {
                aids.add(aidOf(missions.get(i)));
            }
        }
        return aids;
    }

    private void chooseTargetGroup() {
        final List<String> aids = checkedAids();
        if (aids.isEmpty()) {
            ToastUtils2.showToast(this, "请选择任务");
            return;
        }
        final List<MissionGroup> groups = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (MissionListData item : missionData) {
            if (item.getMissionGroup() != null) {
                groups.add(item.getMissionGroup());
                names.add(item.getMissionGroup().getName());
            }
        }
        new AlertDialog.Builder(this).setTitle("移动到")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        HashMap<String, String> fields = new HashMap<>();
                        fields.put("aids", join(aids));
                        fields.put("planId", groups.get(which).getId());
                        List<Bundle> requests = new ArrayList<>();
                        requests.add(request(type == 1 ? ApiUrls.groupMoveActiveUrl() : ApiUrls.taskMoveActiveUrl(), fields));
                        submit(requests);
                    }
                }).setNegativeButton("取消", null).show();
    }

    private void deleteChecked() {
        List<String> aids = checkedAids();
        if (aids.isEmpty()) {
            ToastUtils2.showToast(this, "请选择任务");
            return;
        }
        List<Bundle> requests = new ArrayList<>();
        for (String aid : aids) {
            requests.add(request(String.format(type == 1 ? ApiUrls.groupSetDelUrl() : ApiUrls.taskSetDelUrl(), aid, 1), null));
        }
        submit(requests);
    }

    private static String join(List<String> aids) {
        StringBuilder sb = new StringBuilder();
        for (String aid : aids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(aid);
        }
        return sb.toString();
    }

    private static Bundle request(String url, HashMap<String, String> fields) {
        Bundle bd = new Bundle();
        bd.putString(DataLoader.KEY_API_URL, url);
        if (fields != null) {
            bd.putSerializable(DataLoader.KEY_FIELDS_MAP, fields);
        }
        return bd;
    }

    /**
     * Sends the requests one after another off the main thread; the first failure stops the rest
     * and shows the server's message. When all succeed the screen closes with RESULT_OK.
     */
    private void submit(final List<Bundle> requests) {
        loadingView.setVisibility(View.VISIBLE);
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                for (Bundle bd : requests) {
                    try {
                        JSONObject json = new JSONObject(DataLoader.loadContent(bd));
                        if (json.optInt("status") != 1 && !json.optBoolean("result")) {
                            error = json.optString("msg", json.optString("messages", "操作失败"));
                            break;
                        }
                        changed = true;
                    } catch (Exception e) {
                        error = "操作失败";
                        break;
                    }
                }
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (message != null) {
                            ToastUtils2.showToast(EditMissionActivity.this, message);
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE_GROUP) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void finish() {
        if (changed) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
