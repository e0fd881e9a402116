package chat.model;

/**
 * The class activity a course group is running, as kept in the group's description JSON: the
 * activity id ("activeId"), whether students give feedback ("stuFeedback" 1) and when it started
 * ("startTime", ms).
 */
public class GroupActiveInfo {

    private String activeId;
    private boolean stuFeedback;
    private long startTime;

    public String getActiveId() {
        return activeId;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public boolean isStuFeedback() {
        return stuFeedback;
    }

    public void setStuFeedback(boolean stuFeedback) {
        this.stuFeedback = stuFeedback;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
