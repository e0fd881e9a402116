/*
 * Listener that a search view notifies when a search ends or its type changes.
 */
package app.search.history;

public interface SearchCallback {

    void onSearchFinished();

    void onSearchTypeChanged(int type);
}
