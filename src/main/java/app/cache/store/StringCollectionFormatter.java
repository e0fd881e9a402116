/*
 * Writes each string unchanged on its own newline-terminated line.
 */
package app.cache.store;

public class StringCollectionFormatter extends CollectionFormatter<String> {

  @Override
  public String formatElement(String s) {
    return s;
  }
}
