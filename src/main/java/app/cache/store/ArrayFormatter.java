/*
 * Serializes an array by joining each element's formatted text with no separator; a null array
 * yields an empty string.
 */
package app.cache.store;

public abstract class ArrayFormatter<E> implements Serializer<E[]> {
  @Override
  public String serialize(E[] es) {
    if(es != null) {
      StringBuilder sb = new StringBuilder();
      for(E e : es) {
        sb.append(formatElement(e));
      }
      return sb.toString();
    }
    return "";
  }

  public abstract String formatElement(E e);
}
