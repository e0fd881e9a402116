package app.imageeditor.task;

import android.graphics.RectF;

import com.elnoren.imageeditlibrary.coper.CropImageOptions;
import com.elnoren.imageeditlibrary.coper.CropImageView;
import com.elnoren.imageeditlibrary.coper.CropWindowMoveHandler;
import com.elnoren.imageeditlibrary.coper.CropWindowMoveHandler.Type;

/**
 * Holds the crop window, its size limits and scale, and maps a touch point to the part of the
 * window it grabs.
 */
public final class CropWindowCalculator {

    //The current crop window rectangle.
    public final RectF cropRect = new RectF();
    /**
     * Scratch buffer returned by copyCropRect; each call overwrites it, so callers must not keep
     * the result across calls.
     */
    public final RectF tempRect = new RectF();  //A rectangle buffer.

    public float minCropWindowWidth;
    public float minCropWindowHeight;


    //Upper limits of the crop window, compared against the scaled max result size.
    public float boundLeft;
    public float boundTop;

    //Scale factors applied to the result size limits.
    public float scaleX = 1.0f;
    public float scaleY = 1.0f;

    public CropWindowCalculator() {
    }


    /**
     * Returns the smaller of boundTop and the max result height divided by scaleY.
     */
    public float getMaxTop() {
        // For example, boundTop 800, maxResultHeight 4000 and scaleY 2 give min(800, 2000) = 800.
        // A scaleY of 0 makes the quotient infinite, or NaN if the limit is also 0.
        return Math.min(boundTop, maxResultHeight / scaleY);
    }

    /**
     * Returns the smaller of boundLeft and the max result width divided by scaleX.
     */
    public float getMaxLeft() {
        return Math.min(boundLeft, maxResultWidth / scaleX);
    }

    /**
     * Returns the larger of the min crop window height and the min result height divided by scaleY.
     */
    public float getMinBottom() {
        // For example, minCropWindowHeight 40, minResultHeight 100 and scaleY 2 give max(40, 50) =
        // 50.
        return Math.max(minCropWindowHeight, minResultHeight / scaleY);
    }

    /**
     * Returns the larger of the min crop window width and the min result width divided by scaleX.
     */
    public float getMinRight() {
        return Math.max(minCropWindowWidth, minResultWidth / scaleX);
    }


    /**
     * Returns a copy of the crop window rectangle in a reused buffer.
     */
    public RectF copyCropRect() {
        tempRect.set(cropRect);
        return tempRect;
    }

    /**
     * get crop window vertical scale factor
     */
    public float getScaleY() {
        return scaleY;
    }

    /**
     * get crop window horizontal scale factor
     */
    public float getScaleX() {
        return scaleX;
    }


    public float maxResultWidth;
    public float maxResultHeight;

    public float minResultWidth;
    public float minResultHeight;


    /**
     * Checks whether the crop window is at least 100 wide and 100 high.
     */
    public boolean isLargeEnough() {
        // Strict comparison, so a side of exactly 100 counts as large enough.
        return !(cropRect.width() < 100 || cropRect.height() < 100);
    }

    public void setMaxCropResultSize(int maxCropResultWidth, int maxCropResultHeight) {
        this.maxResultWidth = maxCropResultWidth;
        maxResultHeight = maxCropResultHeight;
    }

    public void setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
        minResultWidth = minCropResultWidth;
        minResultHeight = minCropResultHeight;
    }

    public void setBoundsAndScale(float boundsLeft,
                                  float boundTop,
                                  float scaleX,
                                  float scaleY) {
        // Stored as given with no check, so a zero scale reaches the divisions in the getters
        // above.
        this.boundLeft = boundsLeft;
        this.boundTop = boundTop;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }


    /**
     * Leaves bounds and scale untouched; setBoundsAndScale sets those separately.
     */
    public void applyOptions(CropImageOptions options) {
        //min size of crop window
        minCropWindowWidth = options.minCropWindowWidth;
        minCropWindowHeight = options.minCropWindowHeight;
        //min/max size of cropped image
        minResultWidth = options.minCropResultWidth;
        minResultHeight = options.minCropResultHeight;
        maxResultWidth = options.maxCropResultWidth;
        maxResultHeight = options.maxCropResultHeight;
    }


    /**
     * Set the crop window position and size.
     *
     * @param rect Position and size of cropped image
     */
    public void setCropRect(RectF rect) {
        cropRect.set(rect);
    }

    /**
     * Determines which part of the crop window the touch hits and returns a handler for moving it.
     *
     * @param x X coordinate of the down touch event
     * @param y Y coordinate of the down touch event
     * @return the handler corresponding to the given touch coordinates, or null if nothing is hit
     */
    public CropWindowMoveHandler getMoveHandler(float x, float y, float targetRadius, CropImageView.CropShape shape) {
        // Oval windows use a fixed grid instead of targetRadius, and that path never yields null.
        Type type;
        if (shape == CropImageView.CropShape.OVAL)
            type = resolveOvalMoveType(x, y);
        else
            type = resolveMoveType(x, y, targetRadius);

        // Null when nothing is hit, so callers must handle a null handler.
        return type == null ? null : new CropWindowMoveHandler(type, this, x, y);
    }

    /**
     * Order decides overlaps. Corners win over edges. A window under 100 on either side takes
     * CENTER before the edges, so a touch inside moves it instead of resizing. A larger window
     * lets edges within targetRadius win over CENTER.
     */
    private Type resolveMoveType(float x, float y, float targetRadius) {
        Type type;
        // When the window is narrower than twice targetRadius, left and right zones overlap and
        // the earlier check (left, then top) wins.
        if (isInCornerRange(x, y, cropRect.left, cropRect.top, targetRadius)) {
            type = Type.TOP_LEFT;
        } else if (isInCornerRange(x, y, cropRect.right, cropRect.top, targetRadius)) {
            type = Type.TOP_RIGHT;
        } else if (isInCornerRange(x, y, cropRect.left, cropRect.bottom, targetRadius)) {
            type = Type.BOTTOM_LEFT;
        } else if (isInCornerRange(x, y, cropRect.right, cropRect.bottom, targetRadius)) {
            type = Type.BOTTOM_RIGHT;
        } else if (isInsideRect(x, y, cropRect.left, cropRect.top, cropRect.right, cropRect.bottom)
                && !isLargeEnough()) {
            type = Type.CENTER;
        } else if (isOnHorizontalEdge(x, y, cropRect.left, cropRect.right, cropRect.top, targetRadius)) {
            type = Type.TOP;
        } else if (isOnHorizontalEdge(x, y, cropRect.left, cropRect.right, cropRect.bottom, targetRadius)) {
            type = Type.BOTTOM;
        } else if (isOnVerticalEdge(x, y, cropRect.left, cropRect.top, cropRect.bottom, targetRadius)) {
            type = Type.LEFT;
        } else if (isOnVerticalEdge(x, y, cropRect.right, cropRect.top, cropRect.bottom, targetRadius)) {
            type = Type.RIGHT;
        } else if (isInsideRect(x, y, cropRect.left, cropRect.top, cropRect.right, cropRect.bottom)
                && isLargeEnough()) {
            type = Type.CENTER;
        } else {
            // Outside every zone, so no handle is returned.
            type = null;
        }
        return type;
    }

    /**
     * Splits the bounding box into 1/6, 4/6 and 1/6 bands on each axis. With width 600 and left 0,
     * the band edges are at x 100 and 500. Touches outside the box still fall into an outer cell.
     */
    private Type resolveOvalMoveType(float x, float y) {
        float sixthWidth = cropRect.width() / 6;
        float left = cropRect.left;

        float sixthHeight = cropRect.height() / 6;
        float top = cropRect.top;
        float topHeight = top + sixthHeight;
        float bottomHeight = top + 5 * sixthHeight;

        Type type;
        // A value exactly on a band edge falls into the next band, because the comparison is
        // strict.
        if (x < left + sixthWidth) {
            if (y < topHeight) {
                type = Type.TOP_LEFT;
            } else if (y < bottomHeight) {
                type = Type.LEFT;
            } else {
                type = Type.BOTTOM_LEFT;
            }
        } else if (x < left + 5 * sixthWidth) {
            if (y < topHeight) {
                type = Type.TOP;
            } else if (y < bottomHeight) {
                type = Type.CENTER;
            } else {
                type = Type.BOTTOM;
            }
        } else {
            if (y < topHeight) {
                type = Type.TOP_RIGHT;
            } else if (y < bottomHeight) {
                type = Type.RIGHT;
            } else {
                type = Type.BOTTOM_RIGHT;
            }
        }
        return type;
    }


    /**
     * The hit area is a square, inclusive at the radius. With radius 24 and corner (100,100), a
     * touch at (124,76) hits.
     */
    public static boolean isInCornerRange(float x, float y, float cornerX, float cornerY, float targetRadius) {
        return Math.abs(x - cornerX) <= targetRadius && Math.abs(y - cornerY) <= targetRadius;
    }

    public static boolean isOnHorizontalEdge(float x, float y, float startX, float endX, float edgeY, float targetRadius) {
        // The ends are excluded, so the exact corner columns never match here.
        return x > startX && x < endX && Math.abs(y - edgeY) <= targetRadius;
    }

    public static boolean isOnVerticalEdge(float x, float y, float edgeX, float startY, float endY, float targetRadius) {
        return Math.abs(x - edgeX) <= targetRadius && y > startY && y < endY;
    }

    public static boolean isInsideRect(float x, float y, float left, float top, float right, float bottom) {
        // Strict bounds, so a point on the border is not inside.
        return x > left && x < right && y > top && y < bottom;
    }

}
