package com.elnoren.mobile.chat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.bean.EmMessage;
import com.elnoren.mobile.chat.bean.MessageSearchResult;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.ArrayList;
import java.util.List;

import app.base.lifecycle.BaseActivity;
import app.datalist.ListRequestCodes;

/**
 * The messages of one conversation that matched a chat-record search (extras "messageSearchResult"
 * and the keyword "kw"). Tapping a message opens the conversation at that message's time, as a
 * result with a single match does straight from the search list.
 */
public class MsgRecordSearchResultActivity extends BaseActivity {

    public MessageSearchResult searchResult;
    public String keyword;
    public final List<EmMessage> messages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_record_search_result);
        searchResult = getIntent().getParcelableExtra("messageSearchResult");
        keyword = getIntent().getStringExtra("kw");
        if (searchResult == null) {
            finish();
            return;
        }
        messages.addAll(searchResult.getListMsg());
        Button btnLeft = findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(searchResult.getTitle());
        List<String> rows = new ArrayList<>();
        for (EmMessage message : messages) {
            rows.add(describe(message));
        }
        ListView listView = findViewById(R.id.lvResult);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openAt(messages.get(position));
            }
        });
    }

    /**
     * The time of the message and its text (text messages only carry one).
     */
    private String describe(EmMessage message) {
        String time = DateFormat.format("yyyy-MM-dd HH:mm", message.getMsgTime()).toString();
        EMMessage emMessage = message.getEMMessage();
        String text = "";
        if (emMessage != null && emMessage.getBody() instanceof EMTextMessageBody) {
            text = ((EMTextMessageBody) emMessage.getBody()).getMessage();
        }
        return time + "\n" + text;
    }

    /**
     * Types 1 and 2 open by group name and every other type by user name, as the search list does.
     */
    private void openAt(EmMessage message) {
        int type = searchResult.getConversationType();
        ChatCourseInfo chatCourseInfo = searchResult.getChatCourseInfo();
        Intent intent;
        if (chatCourseInfo != null) {
            intent = new Intent(this, CourseChatForSearchActivity.class);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
        } else {
            intent = new Intent(this, ChattingForSearchActivity.class);
        }
        if (type != 1 && type != 2) {
            intent.putExtra("imUsername", searchResult.getId());
        } else {
            intent.putExtra("imGroupName", searchResult.getId());
        }
        intent.putExtra("firstMsgTime", message.getMsgTime());
        intent.putExtra("kw", keyword);
        intent.putExtra(ListRequestCodes.KEY_FROM, ListRequestCodes.FROM_CHAT_SEARCH);
        startActivity(intent);
    }
}
