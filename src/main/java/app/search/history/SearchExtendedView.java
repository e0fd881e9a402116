/*
 * Adds typed keyword search and type selection to the base search view.
 */
package app.search.history;

public interface SearchExtendedView extends SearchBaseView {

    void search(String key,int type);

    void setSearchType(int type);
}
