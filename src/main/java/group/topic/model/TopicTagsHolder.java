/*
 * Wraps a list of topic tags by storing the given reference.
 */
package group.topic.model;

import com.elnoren.mobile.group.TopicTagsInfo;

import java.util.List;

public class TopicTagsHolder {
    public List<TopicTagsInfo> tags;

    public TopicTagsHolder(List<TopicTagsInfo> tags) {
        this.tags = tags;
    }
}
