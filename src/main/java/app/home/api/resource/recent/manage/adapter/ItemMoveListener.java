/*
 * Lets a drag helper ask a list to move one item to another position.
 */
package app.home.api.resource.recent.manage.adapter;

public interface ItemMoveListener {
    boolean moveItem(int from, int to);
}
