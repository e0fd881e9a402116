package app.common.reader.core.note.config;

/**
 * How notes are drawn on the pdz pages: whether the pages are in note edit mode, the tool in use
 * (see the TOOL_ constants), its colour (ARGB) and stroke width.
 */
public class NoteConfig {

    public static final int TOOL_LINE = 1;
    public static final int TOOL_HIGHLIGHT_LINE = 2;
    public static final int TOOL_HIGHLIGHT_RECT = 3;
    public static final int TOOL_ERASER = 4;
    public static final int TOOL_PEN = 5;

    public int tool = TOOL_PEN;
    public int color;
    public int strokeWidth;
    private boolean editMode;

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
