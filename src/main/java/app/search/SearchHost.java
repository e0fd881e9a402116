package app.search;

/**
 * The screen that hosts a search result list: the list tells it when an item was opened and how
 * many items are selected, so the host can update its own title bar.
 */
public interface SearchHost {

    void onItemOpened();

    void setSelectedCount(int count);
}
