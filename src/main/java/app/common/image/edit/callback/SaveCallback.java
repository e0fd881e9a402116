package app.common.image.edit.callback;

import app.imageedit.callback.Callback2;

/**
 * Told when an edit tool has drawn its edits into the main bitmap; onComplete comes on the UI
 * thread after the new bitmap is in place.
 */
public interface SaveCallback extends Callback2 {
}
