/*
 * Mutable record for one search-history row, with fields matching the columns that the history DAO
 * reads and writes. Two records are equal when both keywords are non-null and equal and their puid
 * values pass StringUtils3.isEqual.
 */
package app.search.history;

import app.util2.StringUtils3;

public class SearchHistoryItem {

    /**
     * Constants for the type field; the DAO stores whatever int the type field holds.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    //关键字
    public String keyword;

    //搜索关键字的次数
    public int count;
    //最近一次搜索的时间
    public long searchTime;

    //搜索的类型
    public int type;

    public String puid;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getPuid() {
        return puid;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores count, searchTime and type. A null keyword on either side gives false,
        // even when an object is compared with itself.
        if (o instanceof SearchHistoryItem) {
            SearchHistoryItem item = (SearchHistoryItem) o;
            if (this.keyword != null && item.getKeyword() != null) {
                if (this.keyword.equals(item.getKeyword())
                        && StringUtils3.isEqual(this.puid, item.getPuid())) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
