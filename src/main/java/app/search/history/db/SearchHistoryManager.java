/*
 * Binds the shared history DAO to one search type fixed at construction, so callers pass only
 * keywords or items. Reads, clears and removals are limited to that type and, through the DAO, to
 * the current account.
 */
package app.search.history.db;

import android.content.Context;
import android.database.Cursor;

import app.search.history.SearchHistoryItem;

import java.util.List;

public class SearchHistoryManager {

    /**搜索类型*/
    public int searchType;
    public SearchHistoryDao dao;

    public SearchHistoryManager(Context context,int selectType) {
        this.dao = SearchHistoryDao.getInstance(context);
        searchType = selectType;
    }

    public SearchHistoryItem parseHistoryItem(Cursor cursor){
        return this.dao.parseCursor(cursor);
    }


    /**
     * 查出此类型的搜索历史
     *
     */
    public List<SearchHistoryItem> getHistory() {
        return dao.queryHistory(searchType);
    }

    public int getSearchType() {
        return searchType;
    }

    public SearchHistoryDao getDao() {
        return dao;
    }

    /**
     * 增加一个条目
     */
    public synchronized boolean save(SearchHistoryItem item) {
        // Overwrites the item's type with this manager's type, then inserts without checking
        // whether the keyword is already stored.
        item.setType(searchType);
        return dao.insert(item);
    }

    /**
     * 判断数据是否存在
     */
    public boolean hasKeyword(String keyword) {
        return dao.exists(searchType, keyword);
    }

    /**
     * 修改某条数据
     */
    public synchronized boolean saveOrUpdate(SearchHistoryItem item) {
        // Delegates only to update and uses the item's own type; when no row matches it returns
        // false and inserts nothing.
        return dao.update(item);

    }


    /**
     * 清空此类型的搜索历史
     */
    public synchronized boolean clear() {
        return dao.deleteByType(searchType);
    }

    /**
     * 删除指定的关键字
     */
    public synchronized boolean removeKeyword(String keyword) {
        return dao.deleteByKeyword(searchType,keyword);
    }
}
