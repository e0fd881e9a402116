package app.cache.store;

/**
 * 数据序列化器
 */
public interface Serializer<T> {
    /**
     * T -&gt; String
     *
     * @param obj 数据
     * @return {@link String}
     */
    String serialize(T obj);
}
