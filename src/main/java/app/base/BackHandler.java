/*
 * Contract for objects that may consume a back press and report earlier history.
 */
package app.base;

public interface BackHandler {

    boolean onBackPressed();

    boolean hasPrevious();
}
