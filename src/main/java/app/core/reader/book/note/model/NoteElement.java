package app.core.reader.book.note.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elnoren.reader.pdz.booknote.widget.NoteSubView;

import app.core.reader.book.note.data.NoteData;

import java.util.List;

/**
 * A note drawn on a book page. Its geometry is kept in note coordinates; getRect and toScreenX/Y
 * give it in screen coordinates of the view it is drawn on.
 */
public interface NoteElement {

    void setView(NoteSubView view);

    void draw(Canvas canvas);

    Rect getRect();

    RectF getBounds();

    boolean containsPoint(float x, float y);

    float toScreenX(float x);

    float toScreenY(float y);

    NoteStyle getStyle();

    void setStyle(NoteStyle style);

    NoteBrush getBrush();

    void setBrush(NoteBrush brush);

    float getSize();

    void setSize(float size);

    Path getPath();

    void setPath(Path path);

    List<PointF> getPoints();

    Bitmap getBitmap();

    void setBitmap(Bitmap bitmap);

    String getContent();

    void setContent(String content);

    String getLabel();

    void setLabel(String label);

    boolean isSelected();

    void setSelected(boolean selected);

    NoteData toData();
}
