/*
 * Tracks the same two statuses as the JSON bridge but emits zss_editor JavaScript calls directly.
 * Bold, italic, underline and strike-through become argument-less calls issued only while the new
 * value differs from originalStatus. Font size and text color are always emitted with the number
 * quoted, and buildActionList gathers the calls for every differing property. All builders return
 * null until both statuses are set.
 */
package app.live;

import android.content.Context;

import com.elnoren.libhtmleditor.bean.EditingItemStatus;

import app.image3.ParcelUtil;

import java.util.ArrayList;
import java.util.List;

public class PlainEditJsBridge extends app.datalist.BaseManager {
    public EditingItemStatus originalStatus; //原始状态
    public EditingItemStatus editingStatus; //按钮切换变化状态
    /**
     * Single shared instance, created lazily by getInstance with the application context.
     */
    public static PlainEditJsBridge instance;

    public PlainEditJsBridge(Context context) {
        super(context);
    }

    public static PlainEditJsBridge getInstance(Context context) {
        if (instance == null)
            instance = new PlainEditJsBridge(context.getApplicationContext());
        return instance;
    }

    public EditingItemStatus getOriginalStatus() {
        return originalStatus;
    }

    /**
     * The call takes no argument, so only the difference from originalStatus decides whether it is
     * sent: original false with italic true gives "zss_editor.setItalic()", then false gives null.
     */
    public String buildItalicScript(boolean italic) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setItalic(italic);
        if (editingStatus.isItalic() != originalStatus.isItalic()) {
            return "zss_editor.setItalic()";
        }
        return null;
    }

    public EditingItemStatus getEditingStatus() {
        return editingStatus;
    }

    /**
     * Rebuilds editingStatus through ParcelUtil.copyParcelable, or uses a new EditingItemStatus
     * when no original is set.
     */
    public void resetEditingStatus() {
        if (originalStatus != null) {
            editingStatus = (EditingItemStatus) ParcelUtil.copyParcelable(originalStatus);
        } else {
            editingStatus = new EditingItemStatus();
        }
    }

    public void setEditingStatus(EditingItemStatus editingStatus) {
        this.editingStatus = editingStatus;
    }

    public String buildStrikeThroughScript(boolean strikeThrough) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setStrikeThrough(strikeThrough);
        if (editingStatus.isStrikeThrough() != originalStatus.isStrikeThrough()) {
            return "zss_editor.setStrikeThrough()";
        }
        return null;
    }

    /**
     * Same mapping as the JSON bridge: 0, 1 and 2 give left, center and right, and any other or
     * unchanged type gives null.
     */
    public String buildJustifyScript(int type) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setJustifyType(type);
        if (editingStatus.getJustifyType() != originalStatus.getJustifyType()) {
            if (editingStatus.getJustifyType() == 0) {
                return "zss_editor.setJustifyLeft()";
            } else if (editingStatus.getJustifyType() == 1) {
                return "zss_editor.setJustifyCenter()";
            } else if (editingStatus.getJustifyType() == 2) {
                return "zss_editor.setJustifyRight()";
            }
        }
        return null;
    }

    /**
     * Syncs undo, redo and justify into an existing editingStatus; the toggle values there stay as
     * they were.
     */
    public void setOriginalStatus(EditingItemStatus originalStatus) {
        this.originalStatus = originalStatus;
        if (editingStatus != null) {
            editingStatus.setHasUndo(originalStatus.isHasUndo());
            editingStatus.setHasRedo(originalStatus.isHasRedo());
            editingStatus.setJustifyType(originalStatus.getJustifyType());
        }
    }

    /**
     * Sent even when unchanged, with the int in decimal: 0xFFFF0000 is the int -65536 and gives
     * "zss_editor.setTextColor('-65536')".
     */
    public String buildTextColorScript(int textColor) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setTextcolor(textColor);
        return String.format("zss_editor.setTextColor('%d')", editingStatus.getTextcolor());
    }

    public String buildUnderlineScript(boolean underline) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setUnderline(underline);
        if (editingStatus.isUnderline() != originalStatus.isUnderline()) {
            return "zss_editor.setUnderline()";
        } else {
            return null;
        }
    }

    /**
     * Order is font size, bold, italic, highlight, strike-through, underline, text color;
     * justification is left out. Equal statuses give an empty list, a missing status gives null.
     */
    public List<String> buildActionList() {
        if (editingStatus == null || originalStatus == null)
            return null;
        List<String> actionList = new ArrayList<>();
        if (editingStatus.getFontsize() != originalStatus.getFontsize()) {
            actionList.add(String.format("zss_editor.setFontSize('%d')", editingStatus.getFontsize()));
        }
        if (editingStatus.isBold() != originalStatus.isBold()) {
            actionList.add("zss_editor.setBold()");
        }
        if (editingStatus.isItalic() != originalStatus.isItalic()) {
            actionList.add("zss_editor.setItalic()");
        }
        if (editingStatus.isHighlight() != originalStatus.isHighlight()) {
            // Highlight passes '1' or '0' as its argument rather than a color.
            actionList.add(String.format("zss_editor.setBackgroundColor('%d')", editingStatus.isHighlight() ? 1 : 0));
        }
        if (editingStatus.isStrikeThrough() != originalStatus.isStrikeThrough()) {
            actionList.add("zss_editor.setStrikeThrough()");
        }
        if (editingStatus.isUnderline() != originalStatus.isUnderline()) {
            actionList.add("zss_editor.setUnderline()");
        }
        if (editingStatus.getTextcolor() != originalStatus.getTextcolor()) {
            actionList.add(String.format("zss_editor.setTextColor('%d')", editingStatus.getTextcolor()));
        }
        return actionList;
    }

    public String buildBoldScript(boolean bold) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setBold(bold);
        if (editingStatus.isBold() != originalStatus.isBold()) {
            return "zss_editor.setBold()";
        } else {
            return null;
        }
    }

    public String buildHighlightScript(boolean highlight) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setHighlight(highlight);
        if (editingStatus.isHighlight() != originalStatus.isHighlight()) {
            return String.format("zss_editor.setBackgroundColor('%d')", editingStatus.isHighlight() ? 1 : 0);
        } else {
            return null;
        }
    }

    /**
     * Always emitted: fontSize 16 gives "zss_editor.setFontSize('16')".
     */
    public String buildFontSizeScript(int fontSize) {
        if (editingStatus == null || originalStatus == null)
            return null;
        editingStatus.setFontsize(fontSize);
        return String.format("zss_editor.setFontSize('%d')", editingStatus.getFontsize());
    }

    /**
     * Drops both statuses, so every builder returns null until they are set again.
     */
    public void clear(){
        originalStatus = null;
        editingStatus = null;
    }
}
