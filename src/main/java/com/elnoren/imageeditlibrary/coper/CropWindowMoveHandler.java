package com.elnoren.imageeditlibrary.coper;

import android.graphics.RectF;

import app.imageeditor.task.CropWindowCalculator;

/**
 * Moves or resizes the crop window while a touch drags the part of it that was grabbed. The
 * calculator holds the window and its size limits; the new window is written back to it.
 */
public final class CropWindowMoveHandler {

    /**
     * The part of the crop window a touch grabbed.
     */
    public enum Type {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, LEFT, TOP, RIGHT, BOTTOM, CENTER
    }

    public final Type type;
    public final CropWindowCalculator calculator;

    // Distance from the touch to the grabbed edges, kept so the window does not jump to the finger.
    public float touchOffsetX;
    public float touchOffsetY;

    public CropWindowMoveHandler(Type type, CropWindowCalculator calculator, float touchX, float touchY) {
        this.type = type;
        this.calculator = calculator;
        RectF rect = calculator.copyCropRect();
        float edgeX;
        float edgeY;
        switch (type) {
            case TOP_LEFT:
                edgeX = rect.left;
                edgeY = rect.top;
                break;
            case TOP_RIGHT:
                edgeX = rect.right;
                edgeY = rect.top;
                break;
            case BOTTOM_LEFT:
                edgeX = rect.left;
                edgeY = rect.bottom;
                break;
            case BOTTOM_RIGHT:
                edgeX = rect.right;
                edgeY = rect.bottom;
                break;
            case LEFT:
                edgeX = rect.left;
                edgeY = touchY;
                break;
            case TOP:
                edgeX = touchX;
                edgeY = rect.top;
                break;
            case RIGHT:
                edgeX = rect.right;
                edgeY = touchY;
                break;
            case BOTTOM:
                edgeX = touchX;
                edgeY = rect.bottom;
                break;
            case CENTER:
            default:
                edgeX = rect.centerX();
                edgeY = rect.centerY();
                break;
        }
        touchOffsetX = edgeX - touchX;
        touchOffsetY = edgeY - touchY;
    }

    /**
     * Applies a drag to (x, y). bounds is the image area the window must stay in; snapMargin pulls
     * an edge that comes this close onto the bounds. With fixAspectRatio the window keeps
     * aspectRatio (width / height); a drag that would break the bounds then leaves it as it was.
     */
    public void move(float x, float y, RectF bounds, float snapMargin, boolean fixAspectRatio, float aspectRatio) {
        float newX = x + touchOffsetX;
        float newY = y + touchOffsetY;
        RectF rect = new RectF(calculator.copyCropRect());

        if (type == Type.CENTER) {
            float dx = newX - rect.centerX();
            float dy = newY - rect.centerY();
            rect.offset(dx, dy);
            // Keep the whole window inside the bounds, snapping to an edge that is near.
            if (rect.left < bounds.left + snapMargin) {
                rect.offset(bounds.left - rect.left, 0);
            } else if (rect.right > bounds.right - snapMargin) {
                rect.offset(bounds.right - rect.right, 0);
            }
            if (rect.top < bounds.top + snapMargin) {
                rect.offset(0, bounds.top - rect.top);
            } else if (rect.bottom > bounds.bottom - snapMargin) {
                rect.offset(0, bounds.bottom - rect.bottom);
            }
            calculator.setCropRect(rect);
            return;
        }

        float minWidth = calculator.getMinRight();
        float minHeight = calculator.getMinBottom();
        float maxWidth = calculator.getMaxLeft();
        float maxHeight = calculator.getMaxTop();

        if (type == Type.LEFT || type == Type.TOP_LEFT || type == Type.BOTTOM_LEFT) {
            rect.left = clamp(snap(newX, bounds.left, snapMargin), Math.max(bounds.left, rect.right - maxWidth), rect.right - minWidth);
        }
        if (type == Type.RIGHT || type == Type.TOP_RIGHT || type == Type.BOTTOM_RIGHT) {
            rect.right = clamp(snap(newX, bounds.right, snapMargin), rect.left + minWidth, Math.min(bounds.right, rect.left + maxWidth));
        }
        if (type == Type.TOP || type == Type.TOP_LEFT || type == Type.TOP_RIGHT) {
            rect.top = clamp(snap(newY, bounds.top, snapMargin), Math.max(bounds.top, rect.bottom - maxHeight), rect.bottom - minHeight);
        }
        if (type == Type.BOTTOM || type == Type.BOTTOM_LEFT || type == Type.BOTTOM_RIGHT) {
            rect.bottom = clamp(snap(newY, bounds.bottom, snapMargin), rect.top + minHeight, Math.min(bounds.bottom, rect.top + maxHeight));
        }

        if (fixAspectRatio && aspectRatio > 0) {
            switch (type) {
                case LEFT:
                case RIGHT: {
                    // The height follows the width around the window's vertical center.
                    float height = rect.width() / aspectRatio;
                    float centerY = rect.centerY();
                    rect.top = centerY - height / 2;
                    rect.bottom = centerY + height / 2;
                    break;
                }
                case TOP:
                case BOTTOM: {
                    float width = rect.height() * aspectRatio;
                    float centerX = rect.centerX();
                    rect.left = centerX - width / 2;
                    rect.right = centerX + width / 2;
                    break;
                }
                case TOP_LEFT:
                case TOP_RIGHT:
                    // The dragged corner's vertical edge follows the width.
                    rect.top = rect.bottom - rect.width() / aspectRatio;
                    break;
                case BOTTOM_LEFT:
                case BOTTOM_RIGHT:
                    rect.bottom = rect.top + rect.width() / aspectRatio;
                    break;
                default:
                    break;
            }
            if (rect.left < bounds.left || rect.top < bounds.top || rect.right > bounds.right || rect.bottom > bounds.bottom
                    || rect.width() < minWidth || rect.height() < minHeight) {
                return;
            }
        }
        calculator.setCropRect(rect);
    }

    private static float snap(float value, float edge, float snapMargin) {
        return Math.abs(value - edge) < snapMargin ? edge : value;
    }

    private static float clamp(float value, float min, float max) {
        if (min > max) {
            return max;
        }
        return Math.max(min, Math.min(max, value));
    }
}
