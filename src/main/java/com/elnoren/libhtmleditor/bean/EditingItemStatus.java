package com.elnoren.libhtmleditor.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formatting state of the item being edited, as reported by the web editor's status callback
 * (bold, italic, underline, strike-through, highlight, text color, font size, alignment, undo/redo,
 * ordered list type). Flags may come from the page as booleans or as 1/0.
 */
public class EditingItemStatus implements Parcelable {
    public boolean bold;
    public boolean italic;
    public boolean underline;
    public boolean strikeThrough;
    public boolean highlight;
    public int textcolor;
    public int fontsize;
    public int justifyType;
    public boolean hasUndo;
    public boolean hasRedo;
    public int orderedListType;

    public static final Creator<EditingItemStatus> CREATOR = new Creator<EditingItemStatus>() {
        @Override
        public EditingItemStatus createFromParcel(Parcel in) {
            return new EditingItemStatus(in);
        }

        @Override
        public EditingItemStatus[] newArray(int size) {
            return new EditingItemStatus[size];
        }
    };

    public EditingItemStatus() {
    }

    public EditingItemStatus(Parcel in) {
        bold = in.readInt() == 1;
        italic = in.readInt() == 1;
        underline = in.readInt() == 1;
        strikeThrough = in.readInt() == 1;
        highlight = in.readInt() == 1;
        textcolor = in.readInt();
        fontsize = in.readInt();
        justifyType = in.readInt();
        hasUndo = in.readInt() == 1;
        hasRedo = in.readInt() == 1;
        orderedListType = in.readInt();
    }

    /**
     * Parses the JSON the editor page sends; null for blank or malformed values.
     */
    public static EditingItemStatus createFromJsValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(value);
            EditingItemStatus status = new EditingItemStatus();
            status.bold = optFlag(object, "bold");
            status.italic = optFlag(object, "italic");
            status.underline = optFlag(object, "underline");
            status.strikeThrough = optFlag(object, "strikeThrough");
            status.highlight = optFlag(object, "highlight");
            status.textcolor = object.optInt("textcolor");
            status.fontsize = object.optInt("fontsize");
            status.justifyType = object.optInt("justifyType");
            status.hasUndo = optFlag(object, "hasUndo");
            status.hasRedo = optFlag(object, "hasRedo");
            status.orderedListType = object.optInt("orderedListType");
            return status;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A flag is set when the page sends true or a non-zero number.
     */
    private static boolean optFlag(JSONObject object, String name) {
        Object value = object.opt(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return object.optInt(name) != 0;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public void setStrikeThrough(boolean strikeThrough) {
        this.strikeThrough = strikeThrough;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public int getTextcolor() {
        return textcolor;
    }

    public void setTextcolor(int textcolor) {
        this.textcolor = textcolor;
    }

    public int getFontsize() {
        return fontsize;
    }

    public void setFontsize(int fontsize) {
        this.fontsize = fontsize;
    }

    public int getJustifyType() {
        return justifyType;
    }

    public void setJustifyType(int justifyType) {
        this.justifyType = justifyType;
    }

    public boolean isHasUndo() {
        return hasUndo;
    }

    public void setHasUndo(boolean hasUndo) {
        this.hasUndo = hasUndo;
    }

    public boolean isHasRedo() {
        return hasRedo;
    }

    public void setHasRedo(boolean hasRedo) {
        this.hasRedo = hasRedo;
    }

    public int getOrderedListType() {
        return orderedListType;
    }

    public void setOrderedListType(int orderedListType) {
        this.orderedListType = orderedListType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeInt(bold ? 1 : 0);
        dest.writeInt(italic ? 1 : 0);
        dest.writeInt(underline ? 1 : 0);
        dest.writeInt(strikeThrough ? 1 : 0);
        dest.writeInt(highlight ? 1 : 0);
        dest.writeInt(textcolor);
        dest.writeInt(fontsize);
        dest.writeInt(justifyType);
        dest.writeInt(hasUndo ? 1 : 0);
        dest.writeInt(hasRedo ? 1 : 0);
        dest.writeInt(orderedListType);
    }
}
