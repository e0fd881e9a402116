package app.network.api;

/**
 * 占位类
 */
public class EmptyHolder {
}
