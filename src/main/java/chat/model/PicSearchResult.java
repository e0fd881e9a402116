package chat.model;

import com.elnoren.mobile.chat.bean.ChatRecordSearchByPicItemBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One month of the picture/video search of a chat: its label, the time span [startTime, endTime)
 * and the items sent in it.
 */
public class PicSearchResult {

    private String label;
    private long startTime;
    private long endTime;
    private final List<ChatRecordSearchByPicItemBean> items = new ArrayList<>();

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public List<ChatRecordSearchByPicItemBean> getItems() {
        return items;
    }

    /**
     * Whether the item was sent within this month; if so it joins this group's items.
     */
    public boolean contains(ChatRecordSearchByPicItemBean item) {
        long time = item.getTime();
        if (time >= startTime && time < endTime) {
            items.add(item);
            return true;
        }
        return false;
    }
}
