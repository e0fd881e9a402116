/*
 * Joins string array elements unchanged, with nothing between them.
 */
package app.cache.store;

public class StringArrayFormatter extends ArrayFormatter<String> {
  @Override
  public String formatElement(String e) {
    return e;
  }
}
