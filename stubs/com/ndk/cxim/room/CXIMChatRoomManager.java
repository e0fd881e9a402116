// Stand-in for the CXIM client (com.ndk.cxim.room.CXIMChatRoomManager): the client's chat rooms. Nothing
// here calls it.
package com.ndk.cxim.room;

public class CXIMChatRoomManager {
}
