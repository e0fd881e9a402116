/*
 * Receives each keyword that SearchFragment reports after a suggestion or history item is picked.
 */
package app.search.ui2;

public interface SearchFragmentListener {
    void onKeyword(String keyword);
}
