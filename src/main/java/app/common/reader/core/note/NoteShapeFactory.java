package app.common.reader.core.note;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import app.common.reader.core.note.config.NoteConfig;
import app.core.reader.book.note.model.NoteBrush;
import app.core.reader.book.note.model.NoteStyle;
import note.shape.AbstractNoteShape;
import note.shape.FreedomLineShape;
import note.shape.HighLightLineShape;
import note.shape.HighLightRectShape;
import note.shape.LineShape;

/**
 * Makes the note shapes of the pdz pages for the drawing tools of NoteConfig, and draws them from
 * touch points. The points a shape was drawn through are kept with it, so a stored note is drawn
 * again by replaying them.
 */
public class NoteShapeFactory {

    private static final Map<AbstractNoteShape, Trail> TRAILS = new WeakHashMap<>();

    /** the tool and the points a shape was drawn with */
    public static class Trail {
        public int tool;
        public final List<PointF> points = new ArrayList<>();
    }

    /**
     * A new shape for the tool with the colour and width of the config, or null for a tool that
     * draws nothing (the eraser).
     */
    public static AbstractNoteShape create(int tool, int color, float width) {
        AbstractNoteShape shape;
        int brushType = NoteBrush.TYPE_PEN;
        switch (tool) {
            case NoteConfig.TOOL_LINE:
                shape = new LineShape();
                break;
            case NoteConfig.TOOL_HIGHLIGHT_LINE:
                shape = new HighLightLineShape();
                brushType = NoteBrush.TYPE_HIGHLIGHT;
                break;
            case NoteConfig.TOOL_HIGHLIGHT_RECT:
                shape = new HighLightRectShape();
                brushType = NoteBrush.TYPE_HIGHLIGHT;
                break;
            case NoteConfig.TOOL_PEN:
                shape = new FreedomLineShape();
                break;
            default:
                return null;
        }
        shape.setStyle(new NoteStyle(color, width, new NoteBrush(brushType)));
        shape.size = width;
        Trail trail = new Trail();
        trail.tool = tool;
        TRAILS.put(shape, trail);
        return shape;
    }

    public static void start(AbstractNoteShape shape, float x, float y) {
        record(shape, x, y);
        shape.startShape(x, y);
    }

    public static void move(AbstractNoteShape shape, float lastX, float lastY, float x, float y) {
        record(shape, x, y);
        shape.updateShape(lastX, lastY, x, y);
    }

    public static void finish(AbstractNoteShape shape, float x, float y) {
        shape.finishShape(x, y);
    }

    private static void record(AbstractNoteShape shape, float x, float y) {
        Trail trail = TRAILS.get(shape);
        if (trail != null) {
            trail.points.add(new PointF(x, y));
        }
    }

    /**
     * How the shape was drawn, or null for a shape not made here.
     */
    public static Trail getTrail(AbstractNoteShape shape) {
        return TRAILS.get(shape);
    }

    /**
     * Draws a stored shape again from its tool, colour, width and points; null when there is
     * nothing to draw.
     */
    public static AbstractNoteShape restore(int tool, int color, float width, List<PointF> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        AbstractNoteShape shape = create(tool, color, width);
        if (shape == null) {
            return null;
        }
        PointF first = points.get(0);
        start(shape, first.x, first.y);
        PointF last = first;
        for (int i = 1; i < points.size(); i++) {
            PointF point = points.get(i);
            move(shape, last.x, last.y, point.x, point.y);
            last = point;
        }
        finish(shape, last.x, last.y);
        return shape;
    }
}
