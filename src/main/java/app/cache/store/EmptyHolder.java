/*
 * A final class with no fields or methods of its own.
 */
package app.cache.store;

public final class EmptyHolder {
}
