package com.elnoren.mobile.player.danmu.model;

import com.elnoren.mobile.live.DanmakuModel;

import java.util.List;

/**
 * A resource's danmaku chat room: the room id and the danmaku sent in it so far.
 */
public class RoomData {
    private String roomId;
    private List<DanmakuModel> list;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public List<DanmakuModel> getList() {
        return list;
    }

    public void setList(List<DanmakuModel> list) {
        this.list = list;
    }
}
