/*
 * Keeps a list of mentioned users in step with an editable text so that each display name behaves
 * as one unit. Typing a single @ while not in edit state calls the listener, and
 * setSelectedAtToData then swaps that @ for the chosen names. The TextWatcher records each change
 * in shared fields. afterTextChanged then deletes text typed inside a name, removes a whole name
 * when one of its characters is deleted, and rescans the text to color every name and store its
 * [start, end) ranges on each AtToInfo for the next edit to be checked against. The widget's own
 * setText and delete calls re-enter the watcher, and skipChange, dataChanged and insertedCount
 * mark those passes.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.widget.EditText;

import com.elnoren.mobile.group.AtToInfo;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.cache.store.Logger2;
import app.imaging.GsonProvider;
import app.util2.StringUtils3;

import java.util.ArrayList;
import java.util.List;

/**
 * 到某人
 */
@NBSInstrumented
public class AtToEditText extends EditText {
    /**
     * Mentioned users; each entry also carries the [start, end) ranges where highlightAtNames last
     * found its display name. Created in init, so it is non-null once constructed.
     */
    public ArrayList<AtToInfo> atToInfos;

    /**
     * Start index of the most recent insertion, set in onTextChanged; setSelectedAtToData replaces
     * the single character at this index.
     */
    public int atPosition;

    /**
     * Set by highlightAtNames just before its own setText so the re-entrant onTextChanged and
     * afterTextChanged ignore that change; afterTextChanged clears it.
     */
    public boolean skipChange;

    public final String atSymbol = "@";
    /**
     * Index of the character removed by a one-character deletion, recorded in beforeTextChanged
     * for removeDeletedSpanAtCursor.
     */
    public int changeStart;


    public interface AtToListener {
        public void onAtTriggered();
    }

    public AtToListener callback;

    public void setCallbackListener(AtToListener callback) {
        this.callback = callback;
    }


    /**
     * Returns an empty string when no one is mentioned; with a non-null provider Gson the list is
     * serialized through NBSGsonInstrumentation.toJson.
     */
    public String getAtToNameJsonString() {

        if (atToInfos != null && !atToInfos.isEmpty()) {
            Gson gson = GsonProvider.getGson();
            return !(gson instanceof Gson) ? gson.toJson(atToInfos) : NBSGsonInstrumentation.toJson(gson, atToInfos);
        }
        return "";
    }

    /**
     * Concatenates display names in list order with no separator; an empty list gives an empty
     * string.
     */
    public String getAtToNamesStr() {
        StringBuilder sb = new StringBuilder();
        for (AtToInfo info : atToInfos) {
            sb.append(info.getDisplayName());
        }
        return sb.toString();
    }

    /**
     * Returns the live list, not a copy, so caller changes affect later range checks and
     * highlighting.
     */
    public List<AtToInfo> getRemindList() {
        return atToInfos;
    }

    public void addAtTo(AtToInfo atToInfo) {
        atToInfos.add(atToInfo);
    }

    public void removeAtTo(int position) {
        atToInfos.remove(position);
    }

    public void clearAtTo() {
        atToInfos.clear();
    }

    public String getReplyContent() {
        return getText().toString();
    }


    public boolean notEditing = true;


    /**
     * Replaces the mentions without touching the text; dataChanged makes the next afterTextChanged
     * skip the typed-inside-a-name check before it rescans and highlights.
     */
    public void setAtToData(List<AtToInfo> atToInfos) {
        dataChanged = true;
        this.atToInfos.clear();
        this.atToInfos.addAll(atToInfos);
    }

    /**
     * With notEditing false, typing @ no longer calls the listener.
     */
    public void setIsEditState(boolean edit) {
        this.editState = edit;
        notEditing = !edit;

    }


    /**
     * Set when the mention list is replaced; onTextEdited then treats the next change as data
     * rather than typing, resets insertedCount and clears this flag.
     */
    public boolean dataChanged;

    /**
     * Cursor target applied at the end of highlightAtNames after the text is rebuilt.
     */
    public int selectionPos;

    /**
     * 设置用户选中的【@到某人】数据，包括重设 text 和跳转到具体位置
     */
    public void setSelectedAtToData(ArrayList<AtToInfo> selectedAtToInfos) {
        dataChanged = true;
        StringBuilder sb = new StringBuilder(getText());
        StringBuilder displayNames = new StringBuilder();
        // A selected user already in the list by uid or puid is not added again, but its name is
        // still inserted into the text.
        for (AtToInfo info : selectedAtToInfos) {
            boolean add = false;
            for (AtToInfo info1 : atToInfos) {
                if (StringUtils3.isEqual(info.getUid(), info1.getUid()) || StringUtils3.isEqual(info.getPuid(), info1.getPuid())) {
                    add = true;
                }
            }
            if (!add) {
                atToInfos.add(info);
            }

            displayNames.append(info.getDisplayName());

        }
        // Example: text "hi @" with atPosition 3 and one selected name of length 4 becomes "hi "
        // followed by the name, and selectionPos is 7, just past the inserted names.
        sb.replace(atPosition, atPosition + 1, displayNames.toString());
        // [重点 ]定位到具体位置，包括 @ 符号和姓名
        selectionPos = atPosition + displayNames.length();

        // setText re-enters the watcher; since dataChanged is set, afterTextChanged only resets
        // insertedCount before highlighting and placing the cursor at selectionPos.
        setText(sb.toString());

    }


    public AtToEditText(Context context) {
        this(context, null);
    }

    public AtToEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AtToEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    /**
     * Length of the last insertion; -1 after deleteSpanAtCursor removed typed text, so the
     * afterTextChanged pass caused by that deletion only resets it.
     */
    public int insertedCount = 0;


    private void init(Context context) {
        atToInfos = new ArrayList<>();

        addTextChangedListener(textWatcher);
    }


    /**
     * True between beforeTextChanged and afterTextChanged when the change removed exactly one more
     * character than it added.
     */
    public boolean pendingDelete;
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (count - after == 1) {//说明是删除某个字符 删除的是 start 位置的字符
                pendingDelete = true;
                changeStart = start;//此时存储一下此位置后判断删除文本中的@姓名光标索引
            } else {
                pendingDelete = false;
                // A deletion of two or more characters, such as a selected block, drops every
                // mention whose recorded ranges all lie inside the removed range; this is skipped
                // during the widget's own highlight setText and right after the list was replaced.
                if (after == 0 && count > 1 && !skipChange && !dataChanged) {
                    selectionPos = start;
                    removeAtToInRange(start, start + count);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count <= 0 || skipChange) {
                return;
            }

            insertedCount = count;
            atPosition = start;

            String tMp = s.toString();
            String add = tMp.substring(start, start + 1);
            // Only a single typed @ while not in edit state fires the listener; pasted text
            // containing @ does not.
            if (notEditing && count == 1 && StringUtils3.isEqual(add, atSymbol)) {
                if (callback != null) {
                    callback.onAtTriggered();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Logger2.getLogger().debug("MyEditText", "afterTextChanged >>> " + s.toString());
            if (s.length() <= 0) {
                return;
            }
            if (skipChange) {
                skipChange = false;
                return;
            }

            if (insertedCount < 0) {//insertedCount 为 -1 表示刚删除了 @姓名 中间输入的字符，这里只做复位
                insertedCount = 0;
            } else {
                // Cleared after the call because its own delete re-enters beforeTextChanged, which
                // rewrites this flag.
                if (pendingDelete) {
                    removeDeletedSpanAtCursor(s);
                    pendingDelete = false;
                }
                onTextEdited(s);
                highlightAtNames(s);
            }
        }
    };

    private void removeAtToInRange(int start, int end) {
        // Walks backward so removing index j does not shift entries still to be checked. Example:
        // deleting 2 to 12 drops a mention recorded at 3 to 7, but keeps one also recorded at 15
        // to 19.
        for (int j = atToInfos.size() - 1; j >= 0; j--) {
            SparseIntArray positions = atToInfos.get(j).getStartAndEndPosition();
            // Mentions with no recorded ranges, not found in the text on the last scan, are kept.
            if (positions == null || positions.size() == 0) {
                continue;
            }
            boolean allInside = true;
            for (int i = 0; i < positions.size(); i++) {
                if (positions.keyAt(i) < start || positions.valueAt(i) > end) {
                    allInside = false;
                    break;
                }
            }
            if (allInside) {
                atToInfos.remove(j);
            }
        }
    }

    private void onTextEdited(Editable s) {
        // Only a real insertion with mentions present is checked against name ranges; otherwise
        // the insertion count is dropped.
        if (dataChanged || insertedCount <= 0 || atToInfos == null || atToInfos.isEmpty()) {
            insertedCount = 0;
        } else {
            deleteSpanAtCursor(s);
        }
        if (dataChanged)
            dataChanged = false;
    }

    private void highlightAtNames(Editable text) {
        if (atToInfos == null || atToInfos.isEmpty()) {
            return;
        }

        SpannableString spannableString = new SpannableString(text);

        for (AtToInfo info : atToInfos) {
            SparseIntArray indexArray = new SparseIntArray();
            int start = 0;
            int lastStart = 0;
            // Each search resumes at the previous match's end, so overlapping repeats are not
            // counted. Example: name Ann in "x Ann y Ann" records 2 to 5 and 8 to 11.
            while (start < text.length()) {
                int nameStart = text.toString().indexOf(info.getDisplayName(), start);

                if (nameStart < 0) {
                    break;
                }
                // Set only when a match is found, so the text is rebuilt only when there is
                // something to color; the same flag makes the watcher skip that rebuild.
                skipChange = true;
                int nameEnd = nameStart + info.getDisplayName().length();
                indexArray.put(nameStart, nameEnd);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0066CC")), nameStart, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                lastStart = nameStart = nameEnd - 1;
                start = lastStart + 1;
            }
            // Ranges from the previous pass are replaced, so a name no longer present gets an
            // empty array.
            info.setStartAndEndPosition(indexArray);

        }
        if (skipChange) {
            setText(spannableString);
            insertedCount = 0;
        }

        try {
            //恢复光标位置，失败时定位到末尾
            setSelection(selectionPos);
        } catch (Exception e) {
            e.printStackTrace();
            setSelection(text.length());
        }


    }


    /**
     * given:  指向具体的 【@到某人】的存储开头索引 和结尾索引
     * case： 在 @姓名 中间输入字符时，删除新输入的字符
     */
    private void deleteSpanAtCursor(Editable s) {
        // Defaults to the current cursor, so the cursor stays put when the insertion lies outside
        // every name.
        selectionPos = getSelectionStart();
        //新输入字符的起始索引
        int start = getSelectionStart() - insertedCount;

        for (AtToInfo info : atToInfos) {
            SparseIntArray indexArray = info.getStartAndEndPosition();
            for (int i = 0; i < indexArray.size(); i++) {
                int keyStart = indexArray.keyAt(i);
                int keyEnd = indexArray.valueAt(i);
                // Strict bounds still allow typing right before or right after a name. Example:
                // name at 3 to 7, one character typed at 5 leaves the cursor at 6, so start is 5
                // and 5 to 6 is deleted.
                if (start > keyStart && start < keyEnd) {
                    selectionPos = start;
                    int end = start + insertedCount;
                    insertedCount = -1;
                    try {
                        //删除新输入的字符
                        s.delete(start, end);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }


    /**
     * given:  指向具体的 【@到某人】的存储索引 和 列表
     * case： 删除单个字符时
     */
    private void removeDeletedSpanAtCursor(Editable s) {
        // The cursor goes to the deletion point even when no mention is touched.
        selectionPos = changeStart;
        if (atToInfos == null || atToInfos.isEmpty()) {
            return;
        }


        // Shifted to the deleted character's end index so it can be compared with the exclusive
        // range end.
        changeStart++;
        for (int j = 0; j < atToInfos.size(); j++) {
            SparseIntArray startAndEndPosition = atToInfos.get(j).getStartAndEndPosition();
            for (int i = 0; i < startAndEndPosition.size(); i++) {
                int actualStart = startAndEndPosition.keyAt(i);
                int actualRealEnd = startAndEndPosition.valueAt(i);//实际的结束位置，后续需要 -1
                // Example: name at 3 to 7, backspace removes index 6; changeStart becomes 7, which
                // lies in (3, 7], so the three remaining characters 3 to 6 are deleted and the
                // cursor goes to 3.
                if (changeStart > actualStart && changeStart <= actualRealEnd) {
                    pendingDelete = false;
                    if (startAndEndPosition.size() == 1) { //同一个名字，仅存在一个地方
                        atToInfos.remove(j);
                    } else {//同一个名字，存在多个地方,仅删除当前选中的位置
                        startAndEndPosition.removeAt(i);
                    }
                    try {
                        Logger2.getLogger().debug("MyEditText", " delete ^^^^^  start=" + actualStart + " end=" + actualRealEnd);
                        selectionPos = actualStart;
                        //不删除尾索引，以达到前闭后开
                        actualRealEnd--;
                        s.delete(actualStart, actualRealEnd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }

            }
        }
    }


    /**
     * given:  指向具体的 【@到某人】的长度列表
     * case： 删除文本中的 @姓名 时
     */
    private void deleteSpanBeforeCursor(Editable s) {

        if (!pendingDelete || atToInfos == null || atToInfos.isEmpty()) {
            pendingDelete = false;
            return;
        }
        int sum = 0;
        for (int i = 0; i < atToInfos.size(); i++) {
            int count = atToInfos.get(i).getDisplayName().length();
            sum += count;
            if (changeStart + 1 <= sum) {
                pendingDelete = false;

                // 找到光标所在@到某人的位置，删除该位置
                int startDelete = sum - count;
                atToInfos.remove(i);
                try {
                    Logger2.getLogger().debug("MyEditText", " delete ^^^^^  start=" + startDelete + " end" + (startDelete + count - 1));
                    //不删除尾索引，以达到前闭后开
                    s.delete(startDelete, startDelete + count - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

        }
        pendingDelete = false;
    }

    /**
     * Written by setIsEditState as the inverse of notEditing, which is the flag the watcher reads.
     */
    public boolean editState;
}
