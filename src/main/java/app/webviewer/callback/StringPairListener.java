/*
 * Single callback that receives one key string and one value string.
 */
package app.webviewer.callback;

/**
 * 字符串对监听器
 */
public interface StringPairListener {
    void onStringPair(String key, String value);
}
