// Stand-in for the CXIM client (com.ndk.cxim.CXIMChatManager): the client's chats. Nothing here calls it.
package com.ndk.cxim;

public class CXIMChatManager {
}
