/*
 * A WebView that reshapes the text selection menu and takes over its paste items. Each time an
 * action mode starts it stores the caller's callback and the mode; the typed overload also either
 * removes the paste entries or hides every menu group except the one holding Copy, depending on
 * prohibitTopicPasting. Paste and Paste as plain text are rewired so a click records which one was
 * chosen in pasteClicked, forwards the click to the stored callback and then finishes the mode. An
 * attached PopupAttachable is notified whenever a mode starts.
 */
package com.elnoren.libhtmleditor.widget;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import base.lib.editor.PopupAttachable;

/**
 * Description : webview 重写，使得actionModeCallback持有用户的 callback，扩展粘贴后结束ActionMode
 */
public class EditorWebView extends WebView {

    public static final int pasteId = android.R.id.paste;
    public static final int pasteAsPlainTextId = android.R.id.pasteAsPlainText;
    /**
     * A value of 1 removes the paste entries in the typed startActionMode; any other value,
     * including the default 0, hides the groups other than Copy's.
     */
    public int prohibitTopicPasting;

    public EditorWebView(Context context) {
        this(context, null);
    }

    public EditorWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopupAttachable dragTouchHelperListener;

    public void setDragTouchHelperLisenter(PopupAttachable dragTouchHelperLisenter) {
        this.dragTouchHelperListener = dragTouchHelperLisenter;
    }

    public void setProhibitTopicPasting(int prohibitTopicPasting) {
        this.prohibitTopicPasting =prohibitTopicPasting;
    }

    /**
     * This one-argument form only stores the callback and rewires the paste items; menu filtering
     * runs only in the two-argument overload.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        // Stored so the replaced item listeners can still forward clicks to the framework's own
        // callback.
        actionModeCallback = callback;
        return handleActionMode(super.startActionMode(callback));
    }

    public boolean pasteClicked = false;
    public ActionMode.Callback actionModeCallback;
    public ActionMode actionMode;

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        actionModeCallback = callback;
        // This local shadows the field; handleActionMode copies it into the field when it is not
        // null.
        ActionMode actionMode = super.startActionMode(callback, type);
        if (actionMode != null && actionMode.getMenu() != null) {
            Menu menu = actionMode.getMenu();
            if (prohibitTopicPasting==1){
                removePasteItems(menu);
            }else {
                hideNonCopyGroups(menu);
            }
        }

        return handleActionMode(actionMode);

    }

    /**
     * Clearing the field after finish makes a second call do nothing and stops later forwarding to
     * a finished mode.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }
    }

    public boolean isPasteClicked() {
        return pasteClicked;
    }


    public boolean xiaomiDevice = false;

    private boolean isXiaomi() {
        try {
            if (TextUtils.equals("xiaomi", Build.BRAND.toLowerCase())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The listener is notified even when the mode is null. Items are matched by their displayed
     * title against the framework's paste strings, so only items titled with those exact strings
     * are rewired.
     */
    public ActionMode handleActionMode(ActionMode actionMode) {
        if (dragTouchHelperListener != null) {
            dragTouchHelperListener.onActionModeStarted();
        }
        if (actionMode != null) {
            this.actionMode = actionMode;
            Menu menu = actionMode.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                if (TextUtils.equals(menuItem.getTitle().toString(), getContext().getString(android.R.string.paste))) {
                    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            NBSActionInstrumentation.onMenuItemClickEnter(item, this);
                            // Only plain Paste sets true, and Paste as plain text sets false, so
                            // isPasteClicked reports which of the two was clicked last.
                            pasteClicked = true;
                            if (EditorWebView.this.actionMode != null) {
                                // Returning true from an item listener consumes the click, so the
                                // original callback would not see it; forwarding it here keeps the
                                // paste itself happening.
                                actionModeCallback.onActionItemClicked(EditorWebView.this.actionMode, item);

                            }
                            // The mode is closed right after the paste, so the selection menu does
                            // not stay open.
                            finishActionMode();
                            NBSActionInstrumentation.onMenuItemClickExit();
                            return true;
                        }
                    });
                } else if (TextUtils.equals(menuItem.getTitle().toString(), getContext().getString(android.R.string.paste_as_plain_text))) {
                    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            NBSActionInstrumentation.onMenuItemClickEnter(item, this);
                            pasteClicked = false;
                            if (EditorWebView.this.actionMode != null) {
                                actionModeCallback.onActionItemClicked(EditorWebView.this.actionMode, item);

                            }
                            finishActionMode();
                            NBSActionInstrumentation.onMenuItemClickExit();
                            return true;
                        }
                    });

                }
            }
        }
        return actionMode;
    }

    private void removePasteItems(Menu menu) {
        if (menu == null) {
            return;
        }
        try {
            // Example with items Cut, Copy, Paste, Select all: at i = 2 Paste is removed, Select
            // all shifts to index 2, and i-- followed by i++ checks index 2 again.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item == null) {
                    continue;
                }
                String itemName = item.getTitle().toString();
                String pasteAsPlainText = getContext().getString(android.R.string.paste_as_plain_text);
                String paste = getContext().getString(android.R.string.paste);
                if (!TextUtils.isEmpty(itemName) && TextUtils.equals(itemName, pasteAsPlainText)) {
                    menu.removeItem(item.getItemId());
                    // 删除后后面的项前移，重新检查当前位置
                    i--;
                } else if (!TextUtils.isEmpty(itemName) && TextUtils.equals(itemName, paste)) {
                    menu.removeItem(item.getItemId());
                    i--;
                }
            }
        }catch (Exception e){
            // Any exception ends the filtering and leaves the menu as far as it got.
            e.printStackTrace();
        }
    }

    private void hideNonCopyGroups(Menu menu) {
        try {
            // 找出 Copy 所在的 groupId
            int copyGroupId = -1;
            // The first item whose title equals the framework's Copy string decides which group is
            // kept.
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item == null || item.getTitle() == null) continue;
                String title = item.getTitle().toString();
                if (title.equals(getContext().getString(android.R.string.copy))) {
                    copyGroupId = item.getGroupId();
                    break;
                }
            }

            // With no Copy item the menu is left untouched.
            if (copyGroupId == -1) return; // 没找到 copy，不处理

            // 遍历所有 MenuItem，隐藏非 copy 组的项
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if (item == null || item.getGroupId() == copyGroupId) continue;

                // Hiding works by whole group: with Copy in group 0 and Paste in group 1, all of
                // group 1 is hidden, while any item sharing Copy's group stays visible.
                menu.setGroupVisible(item.getGroupId(), false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
