/*
 * Contract for a search view: callback wiring, showing history, filtering suggestions and handling
 * back presses.
 */
package app.search.history;

public interface SearchBaseView {
    /**
     * 设置搜索回调
     */
    void setCallback(SearchCallback callback);

    void showSearchHistory();

    void filterSuggestions(String key);

    boolean onBackPressed();
}
