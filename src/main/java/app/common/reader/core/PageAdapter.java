package app.common.reader.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.reader.pdz.booknote.widget.NoteSubView;
import com.elnoren.reader.pdz.booknote.widget.NoteView;

import java.util.List;

import app.common.reader.core.model.PageInfo;
import app.common.reader.core.model.UriPathResolver;
import app.common.reader.core.note.NoteShapeFactory;
import app.common.reader.core.note.config.NoteConfig;
import app.common.reader.core.result.LoadResult;
import note.shape.AbstractNoteShape;

/**
 * Shows the pages of a pdz book, each as its image with its notes drawn over it. In portrait (1)
 * a page fills the screen and can be zoomed by pinching (the scale is the zoom); in landscape (0)
 * it is shown at the width of the screen (the scale is screen pixels per image pixel). A page
 * without its image asks the listener to load it. Taps report their region: 1 the left fifth, 2
 * the right fifth, 0 between. While notes are edited, touches draw with the tool of the note
 * config, or erase the note touched with the eraser.
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {

    public static final String PAYLOAD_SCALE = "refresh_page_scale";

    private final Context context;
    private final List<LoadResult<PageInfo>> pages;
    private int orientation = 1;
    private NoteConfig noteConfig;
    private PageListener pageListener;

    public PageAdapter(Context context, List<LoadResult<PageInfo>> pages) {
        this.context = context;
        this.pages = pages;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setNoteConfig(NoteConfig noteConfig) {
        this.noteConfig = noteConfig;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @NonNull
    @Override
    public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PageHolder(new FrameLayout(context));
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty() || holder.position != position) {
            onBindViewHolder(holder, position);
            return;
        }
        if (payloads.contains(PAYLOAD_SCALE)) {
            holder.applyScale();
        } else {
            // notes changed, were deleted or editing ended: the page's notes are shown again
            holder.bindNotes();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PageHolder holder, int position) {
        LoadResult<PageInfo> result = pages.get(position);
        holder.position = position;
        holder.result = result;
        holder.bind();
        if (pageListener == null) {
            return;
        }
        pageListener.onPageBound(result, position);
        PageInfo page = result.getData();
        if (result.isLoading() || page == null) {
            return;
        }
        if (!page.isLoaded()) {
            if (!result.isError()) {
                pageListener.onLoadPage(result, position);
            }
        } else if (page.needLoadNotes()) {
            pageListener.onLoadNotes(result, position);
        }
    }

    public class PageHolder extends RecyclerView.ViewHolder {

        final FrameLayout root;
        final ImageView imageView;
        final NoteView noteView;
        final NoteSubView noteSubView;
        final ProgressBar progressBar;
        final TextView messageView;
        final GestureDetector gestureDetector;
        final ScaleGestureDetector scaleDetector;
        int position;
        LoadResult<PageInfo> result;
        AbstractNoteShape drawing;
        float lastX;
        float lastY;

        PageHolder(FrameLayout root) {
            super(root);
            this.root = root;
            root.setBackgroundColor(Color.WHITE);
            imageView = new ImageView(context);
            root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            noteView = new NoteView(context);
            noteSubView = new NoteSubView(context);
            noteView.addView(noteSubView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            root.addView(noteView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            progressBar = new ProgressBar(context);
            root.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            messageView = new TextView(context);
            messageView.setText("页面加载失败");
            root.addView(messageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    if (pageListener != null) {
                        int width = root.getWidth();
                        int region = e.getX() < width / 5f ? 1 : (e.getX() > width * 4 / 5f ? 2 : 0);
                        pageListener.onPageClick(position, region);
                    }
                    return true;
                }
            });
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    if (orientation != 1) {
                        return false;
                    }
                    float scale = Math.max(1f, Math.min(3f, root.getScaleX() * detector.getScaleFactor()));
                    root.setScaleX(scale);
                    root.setScaleY(scale);
                    if (pageListener != null) {
                        pageListener.onPageScaleChanged(position, scale);
                    }
                    return true;
                }
            });
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (noteConfig != null && noteConfig.isEditMode()) {
                        return onNoteTouch(event);
                    }
                    scaleDetector.onTouchEvent(event);
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }

        void bind() {
            PageInfo page = result.getData();
            Bitmap bitmap = page == null ? null : page.getBitmap();
            boolean loaded = page != null && page.isLoaded();
            imageView.setImageBitmap(loaded ? bitmap : null);
            progressBar.setVisibility(!loaded && !result.isError() ? View.VISIBLE : View.GONE);
            messageView.setVisibility(result.isError() ? View.VISIBLE : View.GONE);
            applyScale();
            bindNotes();
        }

        /**
         * Sizes the page for the orientation and scale, and maps the notes (kept in image pixels)
         * onto the shown image.
         */
        void applyScale() {
            PageInfo page = result.getData();
            float scale = UriPathResolver.getInstance().getScale();
            ViewGroup.LayoutParams params = root.getLayoutParams();
            if (params == null) {
                params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            if (orientation == 0 && page != null && page.getHeight() > 0) {
                params.height = (int) (page.getHeight() * scale);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                root.setScaleX(1f);
                root.setScaleY(1f);
            } else {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                float zoom = orientation == 1 ? Math.max(1f, Math.min(3f, scale)) : 1f;
                root.setScaleX(zoom);
                root.setScaleY(zoom);
            }
            root.setLayoutParams(params);
            root.post(new Runnable() {
                @Override
                public void run() {
                    mapNotes();
                }
            });
        }

        void mapNotes() {
            PageInfo page = result == null ? null : result.getData();
            NoteSubView.NoteParams params = noteSubView.getNoteParams();
            if (page == null || page.getWidth() <= 0 || page.getHeight() <= 0
                    || root.getWidth() == 0 || root.getHeight() == 0) {
                return;
            }
            float viewWidth = root.getWidth();
            float viewHeight = root.getHeight();
            float scale;
            if (imageView.getScaleType() == ImageView.ScaleType.FIT_XY) {
                scale = viewWidth / page.getWidth();
                params.offsetX = 0;
                params.offsetY = 0;
            } else {
                scale = Math.min(viewWidth / page.getWidth(), viewHeight / page.getHeight());
                params.offsetX = (viewWidth - page.getWidth() * scale) / 2;
                params.offsetY = (viewHeight - page.getHeight() * scale) / 2;
            }
            params.setScale(scale);
            params.ratio = 1 / scale;
            noteSubView.refreshNotes();
        }

        void bindNotes() {
            noteView.getNotes().clear();
            PageInfo page = result.getData();
            if (page != null) {
                for (AbstractNoteShape shape : page.getNotes()) {
                    shape.setView(noteSubView);
                    noteView.getNotes().add(shape);
                }
            }
            noteSubView.refreshNotes();
        }

        boolean onNoteTouch(MotionEvent event) {
            PageInfo page = result.getData();
            if (page == null || !page.isLoaded()) {
                return true;
            }
            NoteSubView.NoteParams params = noteSubView.getNoteParams();
            float x = (event.getX() - params.offsetX) / params.getScale();
            float y = (event.getY() - params.offsetY) / params.getScale();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    noteSubView.checkedX = event.getX();
                    noteSubView.checkedY = event.getY();
                    if (noteConfig.tool == NoteConfig.TOOL_ERASER) {
                        erase(page, event.getX(), event.getY());
                        return true;
                    }
                    drawing = NoteShapeFactory.create(noteConfig.tool, noteConfig.color, noteConfig.strokeWidth);
                    if (drawing != null) {
                        drawing.setView(noteSubView);
                        NoteShapeFactory.start(drawing, x, y);
                        page.getNotes().add(drawing);
                        noteView.addNote(drawing);
                        if (pageListener != null) {
                            pageListener.onHideBarsRequested();
                        }
                    }
                    lastX = x;
                    lastY = y;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (drawing != null) {
                        NoteShapeFactory.move(drawing, lastX, lastY, x, y);
                        lastX = x;
                        lastY = y;
                        noteSubView.redrawNotes();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (drawing != null) {
                        NoteShapeFactory.finish(drawing, x, y);
                        noteSubView.redrawNotes();
                        if (pageListener != null) {
                            pageListener.onNoteShapeCreated(drawing);
                        }
                        drawing = null;
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (drawing != null) {
                        page.getNotes().remove(drawing);
                        noteView.removeNote(drawing);
                        drawing = null;
                    }
                    return true;
                default:
                    return true;
            }
        }

        /**
         * Erases the topmost note under the touch.
         */
        void erase(PageInfo page, float screenX, float screenY) {
            List<AbstractNoteShape> notes = page.getNotes();
            for (int i = notes.size() - 1; i >= 0; i--) {
                AbstractNoteShape shape = notes.get(i);
                if (shape.getRect().contains((int) screenX, (int) screenY)) {
                    if (pageListener != null) {
                        pageListener.onNoteShapeDeleted(shape);
                    }
                    notes.remove(shape);
                    noteView.removeNote(shape);
                    return;
                }
            }
        }
    }
}
