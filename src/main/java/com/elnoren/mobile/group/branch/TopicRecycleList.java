package com.elnoren.mobile.group.branch;

import com.elnoren.mobile.group.TopicRecycleInfo;

/**
 * One page of the recycle bin: the deleted topics and folders.
 */
public class TopicRecycleList extends TopicParseList<TopicRecycleInfo> {
}
