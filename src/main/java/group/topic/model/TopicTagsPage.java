/*
 * Holds one page of topic tags with its offset and total. Each constructor sets at most one field
 * and leaves the others null or 0, so the setters must fill in the rest.
 */
package group.topic.model;

import com.elnoren.mobile.group.TopicTagsInfo;

import java.util.List;

public class TopicTagsPage {
    public List<TopicTagsInfo> tags;
    public int offset;
    public int total;

    public TopicTagsPage() {
    }

    public List<TopicTagsInfo> getTags() {
        return tags;
    }

    public int getTotal() {
        return total;
    }

    public int getOffset() {
        return offset;
    }

    public TopicTagsPage(List<TopicTagsInfo> tags) {
        this.tags = tags;
    }

    public void setTags(List<TopicTagsInfo> tags) {
        this.tags = tags;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public TopicTagsPage(int total) {
        this.total = total;
    }
}
