package app.home.recommend;

import com.elnoren.mobile.study.home.mainpage.RecommendType;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The items of one recommend list, shared by its view model and its RecommendAdapter. A first page
 * replaces the list (on the home channel it goes on top of what is shown), a next page is
 * appended; an empty next page means there is no more data.
 */
public class RecommendDataSource {

    public final List<RecommendData> dataList = new ArrayList<>();
    // 已点击查看的资源
    public final Set<String> viewedKeys = new HashSet<>();
    public boolean noMoreData;

    /**
     * @param data     the items of the page just loaded
     * @param nextPage true when the page follows what is shown (load more)
     * @param isHome   true for the home channel, whose refreshed items go above the shown ones
     */
    public void setResponseData(List<RecommendData> data, boolean nextPage, boolean isHome) {
        List<RecommendData> items = data == null ? new ArrayList<>() : data;
        if (nextPage) {
            noMoreData = items.isEmpty();
            dataList.addAll(items);
        } else if (isHome) {
            noMoreData = false;
            // Items shown already that come again move to the top instead of showing twice.
            Set<String> keys = new HashSet<>();
            for (RecommendData item : items) {
                keys.add(keyOf(item));
            }
            Iterator<RecommendData> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                if (keys.contains(keyOf(iterator.next()))) {
                    iterator.remove();
                }
            }
            dataList.addAll(0, items);
        } else {
            noMoreData = items.isEmpty();
            dataList.clear();
            dataList.addAll(items);
        }
    }

    public List<RecommendData> getDataList() {
        return dataList;
    }

    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int position) {
        if (position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    /**
     * The view type of a position: the ordinal of its RecommendType.AdapterType.
     */
    public int getItemType(int position) {
        Object item = getItem(position);
        RecommendData data = item instanceof RecommendData ? (RecommendData) item : null;
        return RecommendType.getAdapterType(data).ordinal();
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public void remove(RecommendData data) {
        dataList.remove(data);
    }

    public void clear() {
        dataList.clear();
        viewedKeys.clear();
        noMoreData = false;
    }

    public void markViewed(RecommendData data) {
        if (data != null) {
            viewedKeys.add(keyOf(data));
        }
    }

    public boolean isViewed(RecommendData data) {
        return data != null && viewedKeys.contains(keyOf(data));
    }

    /**
     * Resources are exposed (counted as shown) until the user has opened them.
     */
    public boolean canExpose(RecommendData data) {
        return data != null
                && RecommendType.DATA_RESOURCE.equals(data.getDataType())
                && !isViewed(data);
    }

    private String keyOf(RecommendData data) {
        return data.getDataType() + "_" + data.getId();
    }
}
