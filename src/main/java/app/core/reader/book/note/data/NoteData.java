package app.core.reader.book.note.data;

import android.graphics.PointF;

import java.util.List;

/**
 * A book note as it is stored and synced: its kind ("Line", "FreedomLine", "HighLight", "Note"),
 * where on the page it was made, its colour, stroke size and brush, its corner points in note
 * coordinates, the points of a free stroke, and the text of a text note.
 */
public class NoteData {

    public String type;
    public String posX;
    public String posY;
    public int color;
    public float size;
    public int brushType;
    public PointF leftTop = new PointF();
    public PointF rightBottom = new PointF();
    public String label;
    public List<PointF> points;
    public String content;
    public int contentType;
}
