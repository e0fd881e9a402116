/*
 * Tracks on-screen square windows by key and proposes a position for the next one. The first
 * bounds added to an empty registry becomes the anchor, which both placement methods use as a
 * reference or fallback. findFreePosition places a window relative to the stored layouts and the
 * anchor. computeLayout picks the first of three fixed slots, stacked in a right-hand column, that
 * no stored layout takes. Sizes and offsets are pixels, converted from dp through DisplayUtils.
 */
package app.assistant;

import android.content.Context;

import app.core.base.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WindowLayoutManager {
    /**
     * Set by addLayout only when the map is empty; removeLayout never clears it, so it can outlive
     * its own entry.
     */
    public Bounds anchor;
    public Map<String, Bounds> layouts;

    public static volatile WindowLayoutManager instance;

    /**
     * A mutable square: x and y are its top-left corner, size is both width and height, and the
     * setters return this for chaining.
     */
    public static class Bounds {
        public int x;
        public int y;
        public int size;

        public Bounds setSize(int size) {
            this.size = size;
            return this;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getSize() {
            return size;
        }

        public Bounds setX(int x) {
            this.x = x;
            return this;
        }

        public Bounds setY(int y) {
            this.y = y;
            return this;
        }
    }

    public WindowLayoutManager() {
        layouts = new HashMap<>();
    }

    public static WindowLayoutManager getInstance() {
        if (instance == null) {
            synchronized (WindowLayoutManager.class) {
                if (instance == null) {
                    instance = new WindowLayoutManager();
                }
            }
        }
        return instance;
    }

    public void addLayout(String key, Bounds bounds) {
        // A null bounds is stored under its key but never becomes the anchor.
        if (layouts.isEmpty() && bounds != null)
            anchor = bounds;

        // Each key maps to at most one bounds; adding a key again replaces the old one.
        layouts.remove(key);
        layouts.put(key, bounds);
    }

    public void removeLayout(String key) {
        if (layouts.isEmpty()) return;
        layouts.remove(key);
    }

    public Bounds findFreePosition(Context context, int screenRightPad, int screenTopPad) {
        // With no layouts, the pad arguments become the x and y of a default 72dp square.
        if (layouts.size() < 1) {
            return new Bounds().setSize(DisplayUtils.dpToPx(context, 72f))
                    .setX(screenRightPad).setY(screenTopPad);
        }

        // A fresh copy, so a caller changing the returned bounds does not move the stored anchor.
        Bounds anchorCopy = new Bounds().setSize(anchor.getSize()).setX(anchor.x).setY(anchor.y);
        Collection<Bounds> allLayouts = layouts.values();
        int screenHeight = DisplayUtils.getScreenHeight(context);

        ArrayList<Bounds> sortedLayouts = new ArrayList<>();
        sortedLayouts.addAll(allLayouts);
        // After sorting by ascending y, the last element is the lowest window on screen; because
        // the sort is stable, equal y values are resolved by map iteration order.
        Collections.sort(sortedLayouts, new Comparator<Bounds>() {
            @Override
            public int compare(Bounds first, Bounds second) {
                return first.y - second.y;
            }
        });
        Bounds endBounds = sortedLayouts.get(sortedLayouts.size() - 1);

        ArrayList<Bounds> sortedX = new ArrayList<>();
        sortedX.addAll(allLayouts);
        Collections.sort(sortedX, new Comparator<Bounds>() {
            @Override
            public int compare(Bounds first, Bounds second) {
                return first.x - second.x;
            }
        });
        // The last element by ascending x is the rightmost window.
        Bounds rightmostBounds = sortedX.get(sortedX.size() - 1);

        int margin = DisplayUtils.dpToPx(context, 10f);
        // If the lowest window sits above the anchor, or some window lies to its right, the
        // anchor's own position is returned.
        if (endBounds.getY() < anchorCopy.getY() || rightmostBounds.getX() > anchorCopy.getX()) {
            rightmostBounds.getX();
            int rightmostSize = rightmostBounds.size;
            anchorCopy.getX();
            return anchorCopy;
        } else if (endBounds.y + endBounds.getSize() + margin + anchor.getSize() <= screenHeight) {
            return new Bounds().setSize(anchor.getSize()).setX(screenRightPad)
                    .setY(endBounds.y + endBounds.getSize() + margin);
        } else {
            Bounds screenBounds = new Bounds().setSize(anchor.getSize()).setX(screenRightPad)
                    .setY(endBounds.y + endBounds.getSize() + margin);

            // With no room below, the window moves to the anchor's row, and the y computed just
            // above is overwritten.
            screenBounds.setY(anchor.getY());

            // One size plus the gap to the left of the anchor, clamped to 0; anchor x 100, size
            // 200 and gap 30 give -130, so x becomes 0.
            int leftPos = anchor.getX() - anchor.getSize() - margin;
            if (leftPos > 0) {
                screenBounds.setX(leftPos);
            } else {
                screenBounds.setX(0);
            }
            return screenBounds;
        }
    }

    public Bounds computeLayout(Context context) {
        int screenWidth = DisplayUtils.getScreenWidth(context);
        // The slot column sits 87dp in from the right edge and starts 92dp down minus the status
        // bar height; at density 1 with width 1080 and a 24px status bar that is x 993, y 68.
        int slotX = screenWidth - DisplayUtils.dpToPx(context, 87f);
        int slotY = DisplayUtils.dpToPx(context, 92f) - DisplayUtils.getStatusBarHeight(context);
        Bounds rightTopBounds = new Bounds().setSize(DisplayUtils.dpToPx(context, 72f)).setX(slotX).setY(slotY);
        // When every slot is taken, the fallback is the anchor's position if an anchor exists,
        // otherwise the top slot.
        if (anchor != null) {
            rightTopBounds = new Bounds().setSize(anchor.getSize())
                    .setX(anchor.getX()).setY(anchor.getY());
        }

        List<Bounds> occupiedBoundsList = buildInitialSlots(context, slotX, slotY);
        if (layouts.isEmpty()) {
            // buildInitialSlots always yields three slots, so with no layouts this returns the top
            // slot.
            return !occupiedBoundsList.isEmpty() ? occupiedBoundsList.get(0) : rightTopBounds;
        }

        Collection<Bounds> allLayouts = layouts.values();
        // every layout that collides with the slot column frees a slot
        for (Bounds next : allLayouts) {
            if (collidesWithArea(context, next, slotX, slotY)) {
                // removeOverlapping takes out at most one slot: the first whose square, edges
                // included, holds the layout's top-left corner.
                removeOverlapping(occupiedBoundsList, next);
            }
        }
        // Slots are listed top to bottom, so the first remaining one is the highest free slot.
        return !occupiedBoundsList.isEmpty() ? occupiedBoundsList.get(0) : rightTopBounds;
    }

    private List<Bounds> buildInitialSlots(Context context, int slotX, int slotY) {
        // Rows are one slot size apart plus 10dp gaps; with slotY 68 at density 1 they start at
        // 68, 150 and 232.
        int slotSize = DisplayUtils.dpToPx(context, 72f);
        ArrayList<Bounds> slots = new ArrayList<>();
        slots.add(new Bounds().setX(slotX).setY(slotY)
                .setSize(DisplayUtils.dpToPx(context, 72f)));
        slots.add(new Bounds().setX(slotX).setY(slotY + slotSize + DisplayUtils.dpToPx(context, 10f))
                .setSize(DisplayUtils.dpToPx(context, 72f)));
        slots.add(new Bounds().setX(slotX).setY(slotY + (slotSize * 2) + DisplayUtils.dpToPx(context, 20f))
                .setSize(DisplayUtils.dpToPx(context, 72f)));
        return slots;
    }

    private void removeOverlapping(List<Bounds> slots, Bounds occupied) {
        Iterator<Bounds> iterator = slots.iterator();
        while (iterator.hasNext()) {
            Bounds slot = iterator.next();
            int occX = occupied.x;
            int slotX = slot.x;
            // Both tests include the far edge, so a corner exactly slot.size away still matches,
            // and the return stops after one removal.
            if (occX >= slotX && occX <= slotX + slot.size) {
                int occY = occupied.y;
                int slotY = slot.y;
                if (occY >= slotY && occY <= slotY + slot.size) {
                    iterator.remove();
                    return;
                }
            }
        }
    }

    // checks the bounds against the three default slot rows
    private boolean collidesWithArea(Context context, Bounds bounds, int anchorX, int anchorY) {
        // Each band uses the checked bounds' own size as its row height, not the fixed 72dp of the
        // slots, and the x test needs only the right edge to pass anchorX.
        int margin = DisplayUtils.dpToPx(context, 10f);
        int doubleMargin = DisplayUtils.dpToPx(context, 20f);
        int bSize = bounds.size;

        // First row: vertical overlap with anchorY to anchorY + bSize; the next two branches test
        // the second and third rows, each starting one size plus 10dp lower than the last.
        if (bounds.getX() + bSize > anchorX && bounds.getY() < anchorY + bSize
                && bounds.getY() + bounds.getSize() > anchorY) {
            return true;
        } else if (bounds.getX() + bSize > anchorX
                && bounds.getY() < anchorY + bSize * 2 + margin
                && bounds.getY() + bounds.getSize() > anchorY + bSize + margin) {
            return true;
        } else {
            return bounds.getX() + bSize > anchorX
                    && bounds.getY() < anchorY + bSize * 3 + doubleMargin
                    && bounds.getY() + bounds.getSize() > anchorY + bSize * 2 + doubleMargin;
        }
    }
}
