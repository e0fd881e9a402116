/*
 * Background job started by BitmapTarget once a downloaded bitmap is ready: it writes the bitmap
 * as a PNG to the target's path and then hands that path and index to the fragment.
 */
package note.editor;

import android.graphics.Bitmap;

import app.util2.CommonUtils2;

public class BitmapSaveTask implements Runnable {

    public final BitmapTarget owner;
    public final Bitmap bitmap;

    public BitmapSaveTask(BitmapTarget owner, Bitmap bitmap) {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // applyPathAndIndex runs on this same worker thread, after the write call returns.
        CommonUtils2.saveBitmapAsPng(bitmap, owner.path);
        BitmapTarget target = owner;
        NoteEditorFragment.applyPathAndIndex(target.fragment, target.path, target.index);
    }
}
