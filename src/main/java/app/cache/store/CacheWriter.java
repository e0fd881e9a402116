package app.cache.store;

import android.support.annotation.Nullable;

/**
 * 支持一般类型的缓存写入
 */
public interface CacheWriter {
    /**
     * 写入基本类型缓存
     *
     * @param prefId key
     * @param value  value
     * @param <T>    T
     */
    <T> void put(@Nullable String prefId, @Nullable T value, @Nullable Serializer<T> serializer);

    /**
     * 写入基本类型缓存
     *
     * @param category category
     * @param id       id
     * @param value    value
     * @param <T>      T
     */
    <T> void put(@Nullable String category, @Nullable String id, @Nullable T value, @Nullable Serializer<T> serializer);

    /**
     * 写入JSON数据结构数据,如果原数据为JSON则在头部增加一条记录
     *
     * @param prefId key
     * @param value  value
     * @param <T>    T
     */
    <T> void append(@Nullable String prefId, @Nullable T value, @Nullable Serializer<T> serializer);

    /**
     * 写入JSON数据结构数据,如果原数据为JSON则在头部增加一条记录
     *
     * @param category category
     * @param id       id
     * @param value    value
     * @param <T>      T
     */
    <T> void append(@Nullable String category, @Nullable String id, @Nullable T value, @Nullable Serializer<T> serializer);


    /**
     * 覆盖类型数据,如果原数据为JSON则全覆盖
     *
     * @param prefId key
     * @param value  value
     * @param <T>    T
     */
    <T> void replace(@Nullable String prefId, @Nullable T value, @Nullable Serializer<T> serializer);

    /**
     * 覆盖类型数据,如果原数据为JSON则覆盖所有相同K的记录
     *
     * @param category category
     * @param id       id
     * @param value    value
     * @param <T>      T
     */
    <T> void replace(@Nullable String category, @Nullable String id, @Nullable T value, @Nullable Serializer<T> serializer);

    /**
     * 合并写入相同类型的数据,如果原数据为JSON则全覆盖
     *
     * @param prefId key
     * @param value  value
     * @param <T>    T
     */
    <T> void store(@Nullable String prefId, @Nullable T value, @Nullable Serializer<T> serializer);

    /**
     * 合并写入相同类型的数据,如果原数据为JSON则全覆盖
     *
     * @param category category
     * @param id       id
     * @param value    value
     * @param <T>      T
     */
    <T> void store(@Nullable String category, @Nullable String id, @Nullable T value, @Nullable Serializer<T> serializer);

    /**
     * 写入JSON数据结构数据,如果原数据为JSON则在头部增加一条记录
     *
     * @param prefId key
     * @param value  value
     * @param <T>    T
     */
    <T> void save(@Nullable String prefId, @Nullable T value, @Nullable Serializer<T> serializer);

    /**
     * 写入JSON数据结构数据,如果原数据为JSON则在头部增加一条记录
     *
     * @param category category
     * @param id       id
     * @param value    value
     * @param <T>      T
     */
    <T> void save(@Nullable String category, @Nullable String id, @Nullable T value, @Nullable Serializer<T> serializer);
}
