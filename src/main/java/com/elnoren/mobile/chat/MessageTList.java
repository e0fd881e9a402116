package com.elnoren.mobile.chat;

import com.gartetor.to.TList;

/**
 * One page of a message list; its items are parsed as generic JSON values.
 */
public class MessageTList extends TList<Object> {
}
