/*
 * Single callback with no arguments and no result, invoked on an action.
 */
package app.webviewer.callback;

/**
 * 动作监听器
 */
public interface ActionListener {
    void onAction();
}
