/*
 * Declares one yes-or-no check, isAvailable, that implementers answer whenever asked.
 */
package app.live;

public interface EditorStateChecker{
    boolean isAvailable();
}
