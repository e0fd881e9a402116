/*
 * Standalone contract for the callback, history display, typed search and back handling; it does
 * not extend the base view.
 */
package app.search.history;

public interface SearchView {
    /**
     * 设置搜索回调
     */
    void setCallback(SearchCallback callback);

    void showSearchHistory();

    void search(String key, int type);

    boolean onBackPressed();
}
