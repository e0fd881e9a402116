/*
 * Static geometry helpers for placing watermark stickers and hit-testing them.
 * computeStickerPosition turns a named position into a top-left corner inside a content rect.
 * findNearestPosition goes the other way, snapping a sticker's centre to the closest of several
 * reference points built by computeHandlePoint or computeAnchorPoint. containsPoint, mapRect and
 * mapPoint carry rectangles through a Matrix, and isInsidePolygon tests a point against the mapped
 * corners. No method keeps state.
 */
package app.imageedit.sticker.text;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.elnoren.imageeditlibrary.watermark.ui.sticker.StickerConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装贴图几何计算逻辑，提高贴图可维护性。
 * 依旧保持原先使用坐标和矩阵数据结构
 */
public class StickerGeometry {

    /**
     * 根据位置计算贴图左上角坐标
     */
    public static Point computeStickerPosition(StickerConfig.Position pos, RectF contentRect, int stickerWidth, int stickerHeight, int margin, int marginTop) {
        // The horizontal margin is margin and the vertical one is marginTop; bottom positions
        // subtract marginTop from the bottom edge. Any other value, including Center or null,
        // centres the sticker. Sticker sizes are halved in int arithmetic, so 15 gives 7. For
        // example, content (0,0,1000,800), a 200x100 sticker, margin 20, marginTop 30 and
        // RightBottom give (780, 670).
        Point pointF = new Point();
        if (pos == StickerConfig.Position.LeftTop) {
            pointF.x = (int) (contentRect.left + margin);
            pointF.y = (int) (contentRect.top + marginTop);
        } else if (pos == StickerConfig.Position.Left) {
            pointF.x = (int) (contentRect.left + margin);
            pointF.y = (int) (contentRect.top + contentRect.height()/2 - stickerHeight/2);
        } else if (pos == StickerConfig.Position.LeftBottom) {
            pointF.x = (int) (contentRect.left + margin);
            pointF.y = (int) (contentRect.bottom - stickerHeight - marginTop);
        } else if (pos == StickerConfig.Position.RightTop) {
            pointF.x = (int) (contentRect.right - stickerWidth - margin);
            pointF.y = (int) (contentRect.top + marginTop);
        } else if (pos == StickerConfig.Position.Right) {
            pointF.x = (int) (contentRect.right - stickerWidth - margin);
            pointF.y = (int) (contentRect.top + contentRect.height()/2 - stickerHeight/2);
        } else if (pos == StickerConfig.Position.RightBottom) {
            pointF.x = (int) (contentRect.right - stickerWidth - margin);
            pointF.y = (int) (contentRect.bottom - stickerHeight - marginTop);
        } else if (pos == StickerConfig.Position.Top) {
            pointF.x = (int) (contentRect.left + contentRect.width()/2 - stickerWidth/2);
            pointF.y = (int) (contentRect.top + marginTop);
        } else if (pos == StickerConfig.Position.Bottom) {
            pointF.x = (int) (contentRect.left + contentRect.width()/2 - stickerWidth/2);
            pointF.y = (int) (contentRect.bottom - stickerHeight - marginTop);
        } else {
            pointF.x = (int) (contentRect.left + contentRect.width()/2 - stickerWidth/2);
            pointF.y = (int) (contentRect.top + contentRect.height()/2 - stickerHeight/2);
        }
        return pointF;
    }

    /**
     * Builds snapping reference points inset a sixth of the rect from each named edge; a centred
     * axis uses the rect centre. For example, with rect (0,0,600,600), LeftTop gives (100,100) and
     * Right gives (500,300). Unlisted values fall back to the centre.
     */
    public static Point computeHandlePoint(RectF contentRect, StickerConfig.Position position) {
        Point pointF = new Point();
        if (position == StickerConfig.Position.LeftTop) {
            pointF.x = (int) (contentRect.left + contentRect.width()/6);
            pointF.y = (int) (contentRect.top + contentRect.height()/6);
        } else if (position == StickerConfig.Position.Left) {
            pointF.x = (int) (contentRect.left + contentRect.width()/6);
            pointF.y = (int) (contentRect.top + contentRect.height()/2);
        } else if (position == StickerConfig.Position.LeftBottom) {
            pointF.x = (int) (contentRect.left + contentRect.width()/6);
            pointF.y = (int) (contentRect.bottom - contentRect.height()/6);
        } else if (position == StickerConfig.Position.RightTop) {
            pointF.x = (int) (contentRect.right - contentRect.width()/6);
            pointF.y = (int) (contentRect.top + contentRect.height()/6);
        } else if (position == StickerConfig.Position.Right) {
            pointF.x = (int) (contentRect.right - contentRect.width()/6);
            pointF.y = (int) (contentRect.top + contentRect.height()/2);
        } else if (position == StickerConfig.Position.RightBottom) {
            pointF.x = (int) (contentRect.right - contentRect.width()/6);
            pointF.y = (int) (contentRect.bottom - contentRect.height()/6);
        } else if (position == StickerConfig.Position.Top) {
            pointF.x = (int) contentRect.centerX();
            pointF.y = (int) (contentRect.top + contentRect.height()/6);
        } else if (position == StickerConfig.Position.Bottom) {
            pointF.x = (int) contentRect.centerX();
            pointF.y = (int) (contentRect.bottom - contentRect.height()/6);
        } else {
            pointF.x = (int) contentRect.centerX();
            pointF.y = (int) contentRect.centerY();
        }
        return pointF;
    }


    /**
     * 查找离现在水印最近的位置
     */
    public static StickerConfig.Position findNearestPosition(RectF currentPos, RectF contentRect, int formatMode) {

        // The centre is truncated to int so it can be compared with the Point-based candidates.
        Point sticker = new Point();
        sticker.x = (int) currentPos.centerX();
        sticker.y = (int) currentPos.centerY();

        List<StickerConfig.Position> positions = new ArrayList<>();
        // 模式为5时只在四角和中心之间选择
        if (formatMode == 5) {
            positions.add(StickerConfig.Position.LeftTop);
            positions.add(StickerConfig.Position.LeftBottom);
            positions.add(StickerConfig.Position.RightTop);
            positions.add(StickerConfig.Position.RightBottom);
            positions.add(StickerConfig.Position.Center);
        } else {
            positions.add(StickerConfig.Position.LeftTop);
            positions.add(StickerConfig.Position.Left);
            positions.add(StickerConfig.Position.LeftBottom);
            positions.add(StickerConfig.Position.RightTop);
            positions.add(StickerConfig.Position.Right);
            positions.add(StickerConfig.Position.RightBottom);
            positions.add(StickerConfig.Position.Top);
            positions.add(StickerConfig.Position.Bottom);
            positions.add(StickerConfig.Position.Center);
        }

        // Strict less-than keeps the earlier list entry when two candidates tie.
        double minMeter = Integer.MAX_VALUE;
        StickerConfig.Position nearestPosition = null;

        for (StickerConfig.Position position : positions) {
            double meter;
            // Mode 5 measures to quarter-inset anchors and every other mode to sixth-inset handle
            // points. For example, with content (0,0,600,600), mode 0 and a sticker centre at
            // (480,90), RightTop at (500,100) is the nearest, about 22 away.
            Point nearest = formatMode == 5
                    ? computeAnchorPoint(contentRect, position) : computeHandlePoint(contentRect, position);
            if ((meter = distance(sticker, nearest)) < minMeter) {
                nearestPosition = position;
                minMeter = meter;
            }
        }
        return nearestPosition;
    }

    /**
     * Euclidean distance; for example, (0,0) to (3,4) is 5.
     */
    public static double distance(Point s, Point e) {
        int offsetX = s.x - e.x;
        int offsetY = s.y - e.y;
        return Math.sqrt(Math.pow(Math.abs(offsetX), 2) + Math.pow(Math.abs(offsetY), 2));
    }

    /**
     * Corner anchors sit a quarter of the rect in from both edges, and every other position,
     * including Left or Top, maps to the centre. For example, rect (0,0,800,400) with RightBottom
     * gives (600,300).
     */
    public static Point computeAnchorPoint(RectF contentRect, StickerConfig.Position attachPoint) {
        Point anchor = new Point();
        if (attachPoint == StickerConfig.Position.LeftTop) {
            anchor.x = (int) (contentRect.left + contentRect.width() / 4);
            anchor.y = (int) (contentRect.top + contentRect.height() / 4);
        } else if (attachPoint == StickerConfig.Position.LeftBottom) {
            anchor.x = (int) (contentRect.left + contentRect.width() / 4);
            anchor.y = (int) (contentRect.bottom - contentRect.height() / 4);
        } else if (attachPoint == StickerConfig.Position.RightTop) {
            anchor.x = (int) (contentRect.right - contentRect.width() / 4);
            anchor.y = (int) (contentRect.top + contentRect.height() / 4);
        } else if (attachPoint == StickerConfig.Position.RightBottom) {
            anchor.x = (int) (contentRect.right - contentRect.width() / 4);
            anchor.y = (int) (contentRect.bottom - contentRect.height() / 4);
        } else {
            anchor.x = (int) contentRect.centerX();
            anchor.y = (int) contentRect.centerY();
        }
        return anchor;
    }

    /**
     * 判断点是否在某个矩形范围内，结合矩阵变换进行测试
     *
     * @param bounds 矩形范围
     * @param x      点的x坐标
     * @param y      点的y坐标
     * @param matrix 矩形相对于坐标原点变换的矩阵
     * @return 点在矩形内则返回true 否则返回false
     */
    public static boolean containsPoint(RectF bounds, float x, float y, Matrix matrix) {
        // Null or empty bounds never contain a point.
        if (bounds == null || bounds.isEmpty()) {
            return false;
        }
        if (matrix != null) {
            // With a matrix the rect may be rotated or skewed, so its four mapped corners are
            // tested as a quadrilateral instead of an axis-aligned rect.
            PointF touchPoint = new PointF(x, y);
            PointF pt1 = mapPoint(matrix, bounds.left, bounds.top);
            PointF pt2 = mapPoint(matrix, bounds.right, bounds.top);
            PointF pt3 = mapPoint(matrix, bounds.left, bounds.bottom);
            PointF pt4 = mapPoint(matrix, bounds.right, bounds.bottom);
            return isInsidePolygon(touchPoint, pt1, pt2, pt3, pt4);
        } else {
            return bounds.contains(x, y);
        }
    }

    /**
     * Takes left from the mapped bottom-left x, top from the top-left y, right from the top-right
     * x and bottom from the bottom-right y. For a scale-and-translate matrix this equals the
     * mapped rect; for example, scaling (0,0,5,5) by 2 and then translating by (10,0) gives
     * (10,0,20,10).
     */
    public static RectF mapRect(RectF rectF, Matrix matrix) {
        PointF pt1 = mapPoint(matrix, rectF.left, rectF.top);
        PointF pt2 = mapPoint(matrix, rectF.right, rectF.top);
        PointF pt3 = mapPoint(matrix, rectF.left, rectF.bottom);
        PointF pt4 = mapPoint(matrix, rectF.right, rectF.bottom);
        return new RectF(pt3.x, pt1.y, pt2.x, pt4.y);
    }

    public static PointF mapPoint(Matrix matrix, float x, float y) {
        // mapPoints rewrites the array in place, so the result is read back from it.
        float[] srcPoint = new float[]{x, y};
        matrix.mapPoints(srcPoint);
        return new PointF(srcPoint[0], srcPoint[1]);
    }

    /**
     * 判断点是否在四边形内
     */
    public static boolean isInsidePolygon(PointF touched, PointF lt, PointF rt, PointF lb, PointF rb) {
        // The corners are reordered to lt, lb, rb, rt so that consecutive entries form the
        // perimeter edges instead of diagonals.
        PointF[] pts = new PointF[]{lt, lb, rb, rt};
        int n = 4;
        int counter = 0;
        for (int i = 0; i < n; i++) {
            PointF p1 = pts[i];
            PointF p2 = pts[(i + 1) % n];

            // Horizontal edges are skipped because they cannot cross a horizontal ray and would
            // divide by zero below.
            if (p1.y == p2.y) {
                continue;
            }
            if (touched.y < Math.min(p1.y, p2.y)) {
                continue;
            }
            if (touched.y > Math.max(p1.y, p2.y)) {
                continue;
            }
            // Computes where the edge crosses the touch's y and counts crossings to its right. For
            // example, with square corners (0,0),(10,0),(0,10),(10,10) and a touch at (5,5), only
            // the edge at x=10 counts, giving 1 (odd, inside); a touch at (15,5) counts 0
            // (outside).
            double x = (double) (touched.y - p1.y) * (p2.x - p1.x) / (p2.y - p1.y) + p1.x;
            if (x > touched.x) {
                counter++;
            }
        }
        if (counter % 2 == 1) {
            return true;
        } else {
            return false;
        }
    }
}
