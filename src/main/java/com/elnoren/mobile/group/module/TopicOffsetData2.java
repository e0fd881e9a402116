package com.elnoren.mobile.group.module;

import com.elnoren.mobile.group.Topic;

/**
 * A page of a group's topics as it is kept in the topic list cache.
 */
public class TopicOffsetData2 extends TopicOffsetData<Topic> {
}
