package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.hyphenate.chat.EMChatRoom;
import com.hyphenate.chat.EMClient;

import app.base.lifecycle.BaseActivity;
import app.contacts.ContactCache;
import app.mine.info.ProfileIntents;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a course chat room (extra "chatRoomId"), owner first; tapping one opens the
 * profile.
 */
public class ChatRoomDetailActivity extends BaseActivity {

    public ListView memberList;
    public final List<String> memberUids = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_room_detail);
        memberList = (ListView) findViewById(R.id.lv_room_members);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String chatRoomId = getIntent().getStringExtra("chatRoomId");
        EMChatRoom room = EMClient.getInstance().chatroomManager().getChatRoom(chatRoomId);
        List<String> names = new ArrayList<>();
        if (room != null) {
            if (room.getOwner() != null) {
                memberUids.add(room.getOwner());
            }
            for (String uid : room.getMemberList()) {
                if (!memberUids.contains(uid)) {
                    memberUids.add(uid);
                }
            }
        }
        for (String uid : memberUids) {
            ContactPersonInfo person = ContactCache.getInstance().getByUid(uid);
            names.add(person != null ? person.getShowName() : uid);
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.chat_room_members_title, memberUids.size()));
        memberList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(ProfileIntents.createProfileIntentForIds(ChatRoomDetailActivity.this, null, memberUids.get(position)));
            }
        });
    }
}
