// Stand-in for the Hyphenate IM SDK (com.hyphenate.chat.EMChatRoom): an IM chat room as the server last
// described it. No room can be had from the server here.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatRoom {

    private final String id;
    private String owner;
    private final List<String> memberList = new ArrayList<>();
    private final List<String> adminList = new ArrayList<>();
    private boolean allMemberMuted;

    EMChatRoom(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getOwner() {
        return owner;
    }

    public List<String> getMemberList() {
        return new ArrayList<>(memberList);
    }

    public List<String> getAdminList() {
        return new ArrayList<>(adminList);
    }

    public boolean isAllMemberMuted() {
        return allMemberMuted;
    }
}
