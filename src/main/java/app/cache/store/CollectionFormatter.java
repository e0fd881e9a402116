/*
 * Serializes a collection by writing each element's formatted text followed by a newline, in
 * iteration order; a null collection yields an empty string.
 */
package app.cache.store;

import java.util.Collection;

public abstract class CollectionFormatter<E> implements Serializer<Collection<E>> {
  @Override
  public String serialize(Collection<E> es) {
    if(es != null) {
      StringBuilder sb = new StringBuilder();
      for(E e : es) {
        sb.append(formatElement(e));
        sb.append("\n");
      }
      return sb.toString();
    }
    return "";
  }

  public abstract String formatElement(E e);
}
