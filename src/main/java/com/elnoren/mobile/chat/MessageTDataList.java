package com.elnoren.mobile.chat;

import com.gartetor.to.TData;

/**
 * A message list answer of the server: result, error message and one page of messages.
 */
public class MessageTDataList extends TData<MessageTList> {
}
