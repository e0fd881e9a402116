/*
 * Contract for handling a back press and telling whether an earlier entry exists.
 */
package app.files;

public interface BackHandler {
    boolean onBackPressed();
    boolean hasPrevious();
}
