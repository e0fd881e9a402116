/*
 * Keeps mention highlighting in step with typing in an edit field, and can limit the paste actions
 * in its text selection menu. An internal TextWatcher saves the caret position for each edit. It
 * then recolors every mention range that RegexUtils finds and writes the styled text back with
 * setText. The programmaticChange and textChangeAllowed flags let the watcher tell that write-back
 * apart from a user edit, so for the write-back it only restores the caret and does not highlight
 * again. A list of AtToInfo entries holds the mentioned users and can be exported as JSON or as
 * joined names. When paste is prohibited, startActionMode removes the paste items and keeps the
 * mode so it can be finished later.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.elnoren.mobile.group.AtToInfo;

import app.cache.store.Logger2;
import app.chat.message.DeleteInterceptConnection;
import app.imaging.GsonProvider;
import app.util2.RegexUtils;

import java.util.ArrayList;
import java.util.List;

public class AtToInBlueEditText extends AppCompatEditText {
    public final String atSymbol = "@";
    /**
     * Offset subtracted from the selection start in deleteAtRange; the delete helpers reset it to
     * zero or -1.
     */
    public int deleteOffset;
    /**
     * Position that deleteAtSpanAtCursor and removeDeletedAt use to find the mention to delete;
     * deleteAtSpanAtCursor adds one to it before matching.
     */
    public int editPosition;
    /**
     * Mentioned users for this field; it is created in init, so it is non-null after construction,
     * and getRemindList hands out the live list.
     */
    public ArrayList<AtToInfo> remindList;
    public boolean editState = false;
    /**
     * Only removeDeletedAt acts on this flag, and it clears the flag on every call whether or not
     * a mention was removed.
     */
    public boolean pendingDelete;
    /**
     * When set, handleDeleteAt skips the range deletion for one call and then clears the flag.
     */
    public boolean suppressDelete;
    /**
     * True while the watcher treats the current change as a user edit; beforeTextChanged sets it
     * and the other two callbacks of the same change read it.
     */
    public boolean textChangeAllowed = true;
    /**
     * Whether the previous highlightText pass found any mention; it is compared with hasHighlight
     * to decide whether the text must be rewritten.
     */
    public boolean lastHighlight = false;
    /**
     * Caret position to restore after the styled text is written back: the change start plus the
     * inserted count, so typing one character at index 3 gives 4.
     */
    public int cursorPosition;
    /**
     * True when the latest highlightText pass called setText, so the beforeTextChanged of that
     * setText sees it equal to textChangeAllowed and does not treat the rewrite as a user edit.
     */
    public boolean programmaticChange = false;
    public CallbackListener callbackListener;
    /**
     * Always the inverse of editState when set through setIsEditState.
     */
    public boolean notEditState = true;
    /**
     * Callback of the last started action mode; the paste listeners forward clicks to it.
     */
    public ActionMode.Callback actionModeCallback;
    /**
     * Mode kept by setupPasteMenu so the paste listeners and dismissActionMode can finish it.
     */
    public ActionMode actionMode;
    /**
     * A value of 1 removes the paste actions from the selection menu; any other value leaves the
     * menu as the platform built it.
     */
    public int prohibitReplyPasting;
    public TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // A change counts as user input when the two flags differ. They start as false and
            // true. During a rewrite both are true, so textChangeAllowed drops to false. The next
            // user edit then sees true against false and is allowed again.
            boolean changePending = isChangePending();
            if ((count > 0 || after > 0) && changePending) {
                // The caret starts at the change start; onTextChanged then adds the inserted
                // length.
                setCursorPos(start);
                setTextChangeAllowed(true);
            } else {
                setTextChangeAllowed(false);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (isTextChangeAllowed()) {
                // count is the number of inserted characters, so pasting 5 characters at index 2
                // leaves the caret at 7; a pure deletion adds 0 and leaves it at the change start.
                setCursorPos(getCursorPosition() + count);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger2.getLogger().debug("MyEditText", "afterTextChanged >>> " + s.toString());
            UnderlineSpan[] spans = s.getSpans(0, s.length(), UnderlineSpan.class);
            // While any UnderlineSpan is present, both highlighting and caret restoring are
            // skipped for this change, and the text stays as it is until a later change without
            // one.
            if (spans != null && spans.length > 0) {
                return;
            }
            // User edits are highlighted again; the change caused by highlightText's own setText
            // only restores the saved caret, which keeps the rewrite from repeating endlessly.
            if (isTextChangeAllowed()) {
                setHighlightedText(s);
            } else {
                moveCursorTo(s.toString());
            }
        }
    };

    public AtToInBlueEditText(Context context) {
        this(context, null);
    }

    public AtToInBlueEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AtToInBlueEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        remindList = new ArrayList<>();
        // Goes through the override below, which for the internal watcher simply adds it.
        addTextChangedListener(watcher);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        // Any other watcher is added by removing the internal one and adding it back afterwards,
        // which keeps the internal watcher after the caller's in the listener list.
        if (watcher != this.watcher) {
            super.removeTextChangedListener(this.watcher);
            super.addTextChangedListener(watcher);
        }
        super.addTextChangedListener(this.watcher);

    }

    public void removeAtInfo(int start) {
        // Removes by list index, not by text offset; an index outside the list throws
        // IndexOutOfBoundsException.
        remindList.remove(start);
    }

    public void clearAtInfos() {
        remindList.clear();
    }

    public String getAtToNameJsonString() {
        // Returns an empty string rather than a JSON empty array when there are no mentions.
        if (remindList == null || remindList.isEmpty()) {
            return "";
        }
        return GsonProvider.getGson().toJson(remindList);
    }

    /**
     * 获取被@信息的名字字符串
     */
    public String getAtToNamesStr() {
        StringBuilder stringBuilder = new StringBuilder();
        // Names are joined with no separator, so entries named Ann and Bo give AnnBo.
        for (AtToInfo atToInfo : remindList) {
            stringBuilder.append(atToInfo.getDisplayName());
        }
        return stringBuilder.toString();
    }

    public List<AtToInfo> getRemindList() {
        // Returns the live list, so any change the caller makes alters this field's mentions
        // directly.
        return remindList;
    }

    public String getReplyContent() {
        return getText().toString();
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // Wraps the platform connection; when the listener is asked about a delete, it replays it
        // through onKeyDown as a synthetic KEYCODE_DEL press and returns true.
        DeleteInterceptConnection inputConn = new DeleteInterceptConnection(inputConnection, false);
        inputConn.setListener(new DeleteInterceptConnection.DeleteKeyListener() {
            @Override
            public boolean shouldInterceptDelete() {
                KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
                return true;
            }
        });
        return inputConn;
    }

    public void setCallbackListener(CallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void setIsEditState(boolean isEditState) {
        editState = isEditState;
        notEditState = !isEditState;
    }

    public void setProhibitReplyPasting(int prohibitReplyPasting) {
        this.prohibitReplyPasting = prohibitReplyPasting;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // The callback is saved before calling super so that setupPasteMenu's listeners can
        // forward clicks to it.
        this.actionModeCallback = callback;
        ActionMode actionMode = super.startActionMode(callback, type);
        // Paste and paste-as-plain-text items are removed first; setupPasteMenu then records the
        // mode and attaches forwarding listeners to any such items still in the menu.
        if (prohibitReplyPasting == 1) {
            if (actionMode != null && actionMode.getMenu() != null) {
                removePasteItems(actionMode.getMenu());
            }
            actionMode = setupPasteMenu(actionMode);
        }
        return actionMode;
    }

    /**
     * @param cursorPosition 指针位置
     * @return 指针位置
     */
    private int setCursorPos(int cursorPosition) {
        this.cursorPosition = cursorPosition;
        return cursorPosition;
    }

    private boolean isChangePending() {
        return programmaticChange != textChangeAllowed;
    }

    private boolean isTextChangeAllowed() {
        return textChangeAllowed;
    }

    private void setHighlightedText(CharSequence text) {
        highlightText(text);
    }

    private boolean setTextChangeAllowed(boolean textChangeAllowed) {
        this.textChangeAllowed = textChangeAllowed;
        return textChangeAllowed;
    }

    private int getCursorPosition() {
        return cursorPosition;
    }

    private void moveCursorTo(String source) {
        setCursorPosition(source);
    }

    /**
     * Maps each mention's start offset to its end offset, which is the shape highlightText reads.
     */
    private SparseIntArray findHighlightRanges(CharSequence text) {
        return RegexUtils.findMentionRanges(text);
    }

    public boolean hasHighlight;
    public boolean highlightFound;
    private void highlightText(CharSequence text) {
        // 获取所有需要显示高亮的字符串列表,根据每个字符串的起始、结束位置，获取需要进行高亮处理的文字的起始索引和结束索引
        SparseIntArray atCharRanges = findHighlightRanges(text);
        SpannableString spannableString = new SpannableString(text);
        int colorStart = 0;
        int colorEnd = text.length();
        // The whole text first gets the view's current color, so ranges that are no longer
        // mentions lose the highlight.
        int colorId = getCurrentTextColor();
        // 先对全文文字颜色进行重置
        spannableString.setSpan(new ForegroundColorSpan(colorId), colorStart, colorEnd, 33);

        if (atCharRanges != null && atCharRanges.size() > 0) {
            hasHighlight = true;
            // 高亮
            for (int i = 0; i < atCharRanges.size(); i++) {
                int start = atCharRanges.keyAt(i);
                // Each entry is the half-open range [start, end) of one mention.
                int end = atCharRanges.get(start);
                // 设置文字颜色高亮
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start, end, 33);
            }

        } else {
            hasHighlight = false;
        }
        // Rewrites only when mentions exist now or existed in the last pass, so typing plain text
        // with no mention before or after never calls setText.
        if (hasHighlightChange()) {
            // Set before setText so the nested watcher callbacks treat the rewrite as
            // programmatic.
            programmaticChange = true;
            setText(spannableString);
            // Restores the caret saved by the watcher once the text has been replaced.
            setCursorPosition(text.toString());
        } else {
            programmaticChange = false;
        }
        // Remembered so the next pass can detect that the last mention is gone and rewrite once to
        // clear its color.
        lastHighlight = hasHighlight;
    }

    /**
     * 高亮文本中所有被@的名字，并记录每个名字的起始、结束位置
     */
    private void highlightAtNames(Editable s) {
        // Finds every occurrence of each name and records it as start to end in that entry's
        // ranges; for example, the name Bo in "Bo hi Bo" gives 0→2 and 6→8.
        if (remindList == null || remindList.isEmpty()) {
            return;
        }
        SpannableString spannableString = new SpannableString(s);
        for (AtToInfo atToInfo : remindList) {
            SparseIntArray startAndEndPos = new SparseIntArray();
            int start;
            // The search resumes just past each match, so overlapping occurrences are not counted.
            for (int i = 0; i < s.length(); i = start + atToInfo.getDisplayName().length()) {
                start = s.toString().indexOf(atToInfo.getDisplayName(), i);
                if (start < 0) {
                    break;
                }
                highlightFound = true;
                int end = atToInfo.getDisplayName().length() + start;
                startAndEndPos.put(start, end);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0099FF")), start, end, 33);
            }
            atToInfo.setStartAndEndPosition(startAndEndPos);
        }
        if (highlightFound) {
            setText(spannableString);
            deleteOffset = 0;
        }
        try {
            // setSelection throws when the caret is past the text, and then the end of the text is
            // used instead.
            setSelection(cursorPosition);
        } catch (Exception e) {
            e.printStackTrace();
            setSelection(s.length());
        }
    }

    private void setCursorPosition(String text) {
        try {
            // If the saved caret is beyond the given text, setSelection throws and the caret goes
            // to the end of the text instead.
            setSelection(cursorPosition);
        } catch (Exception ex) {
            setSelection(text.length());
            ex.printStackTrace();
        }
    }

    private boolean hasHighlightChange() {
        // false→true rewrites to color the first mention, true→true rewrites on every pass,
        // true→false rewrites once to clear the color, and false→false skips the rewrite.
        return lastHighlight != hasHighlight || hasHighlight;
    }

    private void deleteAtRange(Editable s) {
        // Looks for a mention range that strictly contains the selection start minus deleteOffset
        // and deletes deleteOffset characters from that point. For example, selection 7 with
        // offset 2 gives 5; inside range 3→8 it deletes [5,7). The break leaves only the range
        // loop of the current entry.
        cursorPosition = getSelectionStart();
        int cursorPos = getSelectionStart() - deleteOffset;
        for (AtToInfo atToInfo : remindList) {
            SparseIntArray startAndEndPos = atToInfo.getStartAndEndPosition();
            for (int i = 0; i < startAndEndPos.size(); i++) {
                int start = startAndEndPos.keyAt(i);
                int end = startAndEndPos.valueAt(i);
                if (cursorPos > start && cursorPos < end) {
                    cursorPosition = cursorPos;
                    int realEnd = deleteOffset + cursorPos;
                    deleteOffset = -1;
                    try {
                        s.delete(cursorPos, realEnd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }

    }

    /**
     * 删除@信息
     */
    private void handleDeleteAt(Editable s) {
        // Range deletion runs only with a positive offset, a non-empty list and suppressDelete
        // clear; otherwise the offset is reset to zero.
        if (!suppressDelete && deleteOffset > 0 && remindList != null && !remindList.isEmpty()) {
            deleteAtRange(s);
        } else {
            deleteOffset = 0;
        }

        if (suppressDelete) {
            suppressDelete = false;
        }

    }

    private void deleteAtSpanAtCursor(Editable s) {
        // The caret is set to editPosition before the increment, and to the range start if a range
        // matches.
        cursorPosition = editPosition;
        if (remindList == null || remindList.isEmpty()) {
            return;
        }
        editPosition += 1;
        for (int i = 0; i < remindList.size(); i++) {
            AtToInfo atToInfo = remindList.get(i);
            SparseIntArray startAndEndPosArray = atToInfo.getStartAndEndPosition();
            for (int j = 0; j < startAndEndPosArray.size(); j++) {
                int start = startAndEndPosArray.keyAt(j);
                int end = startAndEndPosArray.valueAt(j);
                // Matches when the incremented editPosition lies in (start, end], so range 4→8
                // matches an original editPosition of 4 through 7.
                if (editPosition > start && editPosition <= end) {
                    pendingDelete = false;
                    // An entry with a single range is dropped entirely; otherwise only the matched
                    // range is removed.
                    if (startAndEndPosArray.size() == 1) {
                        remindList.remove(i);
                    } else {
                        startAndEndPosArray.removeAt(j);
                    }
                    try {
                        Logger2.getLogger().debug("MyEditText", " delete ^^^^^  start=" + start + " end=" + end);
                        cursorPosition = start;
                        s.delete(start, end - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }


    }

    /**
     * 按位置删除@信息
     */
    private void removeDeletedAt(Editable s) {
        if (pendingDelete) {
            if (remindList != null && !remindList.isEmpty()) {
                int sum = 0;
                // Treats the names as laid end to end from offset 0, with the running length sums
                // as their ends. For example, names of length 3 and 4 end at 3 and 7, so
                // editPosition 4 selects the second entry with start 3 and deletes up to offset 6.
                for (int i = 0; i < remindList.size(); i++) {
                    AtToInfo atToInfo = remindList.get(i);
                    int nameLength = atToInfo.getDisplayName().length();
                    sum = sum + nameLength;
                    if (editPosition + 1 <= sum) {
                        pendingDelete = false;
                        int start = sum - nameLength;
                        remindList.remove(i);
                        try {
                            Logger2.getLogger().debug("MyEditText", " delete ^^^^^  start=" + start + " end" + (nameLength + start - 1));
                            s.delete(start, nameLength + start - 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
        pendingDelete = false;

    }

    public interface CallbackListener {
        void call();
    }

    //setup paste menu
    public ActionMode setupPasteMenu(ActionMode actionMode) {
        if (actionMode != null) {
            this.actionMode = actionMode;
            Menu menu = actionMode.getMenu();
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                // Items are matched by title against the platform's localized paste strings; item
                // ids are not checked.
                if (TextUtils.equals(item.getTitle().toString(), getContext().getString(android.R.string.paste))) {
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (getActionMode() != null) {
                                // Forwards the click to the original callback so the paste still
                                // runs, then finishes the mode.
                                actionModeCallback.onActionItemClicked(getActionMode(), menuItem);

                            }
                            dismissActionMode();
                            return true;
                        }
                    });
                } else if (TextUtils.equals(item.getTitle().toString(),
                        getContext().getString(android.R.string.paste_as_plain_text))) {
                    item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            if (getActionMode() != null) {
                                actionModeCallback.onActionItemClicked(getActionMode(), menuItem);
                            }
                            dismissActionMode();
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
            // Iterates backwards so that removing an item does not shift the indices still to be
            // visited.
            for (int i = menu.size() - 1; i >= 0; i--) {
                MenuItem menuItem = menu.getItem(i);
                if (menuItem == null) {
                    continue;
                }
                String menuTitle = menuItem.getTitle().toString();
                String pastePlain = getContext().getString(android.R.string.paste_as_plain_text);
                String paste = getContext().getString(android.R.string.paste);
                // remove paste and paste as plain text
                if (!TextUtils.isEmpty(menuTitle) && TextUtils.equals(menuTitle, pastePlain)) {
                    menu.removeItem(menuItem.getItemId());
                } else if (!TextUtils.isEmpty(menuTitle) && TextUtils.equals(menuTitle, paste)) {
                    menu.removeItem(menuItem.getItemId());
                }
            }
        } catch (Exception ex) {
            // Any failure stops the filtering and is only printed.
            ex.printStackTrace();
        }
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    public void dismissActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            // Clears the reference so a second call does nothing.
            actionMode = null;
        }
    }

}
