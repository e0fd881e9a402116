package app.core.course.meeting.render;

import android.graphics.PixelFormat;
import android.media.ImageReader;
import android.view.Surface;

/**
 * The offscreen surface that the screen is captured into: an ImageReader of the size set, whose
 * frames the capture reads. A new size makes a new reader; the capture is told through its size
 * listener so it can draw into the new surface.
 */
public class OffscreenRenderer {

    /**
     * Told when the renderer's surface was replaced by one of another size.
     */
    public interface SizeListener {
        void onSizeChanged(int width, int height);
    }

    public ImageReader imageReader;
    public int width;
    public int height;
    public SizeListener sizeListener;

    public void setSizeListener(SizeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    /**
     * Sets the size of the offscreen surface, making it anew when the size differs.
     */
    public synchronized void setSize(int width, int height) {
        if (imageReader != null && this.width == width && this.height == height) {
            return;
        }
        if (imageReader != null) {
            imageReader.close();
        }
        this.width = width;
        this.height = height;
        // two buffers: one read while the next is drawn
        imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
        if (sizeListener != null) {
            sizeListener.onSizeChanged(width, height);
        }
    }

    /**
     * Changes the size while capturing.
     */
    public void resize(int width, int height) {
        setSize(width, height);
    }

    public synchronized ImageReader getImageReader() {
        return imageReader;
    }

    public synchronized Surface getSurface() {
        return imageReader == null ? null : imageReader.getSurface();
    }

    public synchronized void release() {
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }
}
