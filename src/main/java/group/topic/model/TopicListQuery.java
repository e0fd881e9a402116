/*
 * Carries the parameters of a topic list reload: a keyword, page and count, a parent id, a topic,
 * a tag id and a sort order. Each constructor overrides only the values it takes, and the rest
 * keep the field defaults. ofOrders builds a query whose keyword is TOPIC_LIST and which carries a
 * sort order.
 */
package group.topic.model;

import com.elnoren.mobile.group.Topic;

public class TopicListQuery {
    public static final String ALL = "all";
    public static final String TOPIC_LIST = "topic_list";
    public static final String RECYCLE_LIST = "recycle_list";
    public static final String TOPIC_CHECK_LIST = "Topic_check_list";
    public static final String TOPIC_AND_FOLDER = "topic_and_folder";

    public TopicListQuery() {
    }

    public TopicListQuery(String keyword) {
        this.keyword = keyword;
    }

    public TopicListQuery(String keyword, int page) {
        this.keyword = keyword;
        this.page = page;
    }

    public TopicListQuery(String keyword, int page, int count) {
        this.keyword = keyword;
        this.page = page;
        this.count = count;
    }

    public TopicListQuery(Topic topic, String keyword) {
        this.topic = topic;
        this.keyword = keyword;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getCount() {
        return count;
    }

    public Topic getTopic() {
        return topic;
    }

    public int getPage() {
        return page;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getParentId() {
        return parentId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Asks the topic lists to reload their pages in the given sort order.
     */
    public static TopicListQuery ofOrders(int orders) {
        // The other fields keep their defaults here: page 0, count 0, parentId "-1", and topic and
        // tagUuid null.
        TopicListQuery query = new TopicListQuery(TOPIC_LIST);
        query.orders = orders;
        return query;
    }

    public String getTagUuid() {
        return tagUuid;
    }

    public void setTagUuid(String tagUuid) {
        this.tagUuid = tagUuid;
    }

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    /**
     * These initializers run before every constructor body even though they are declared last. A
     * constructor that skips a field leaves keyword "all", page 0, count 0 or parentId "-1".
     */
    public String keyword = ALL;
    public int page = 0;
    public int count = 0;
    public String parentId = "-1";

    public Topic topic;
    /**
     * The tag whose list should reload; null or "-1" stands for the list of all tags.
     */
    public String tagUuid;
    /**
     * Sort order for a "topic_list" refresh.
     */
    public int orders;
}
