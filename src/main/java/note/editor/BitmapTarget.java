/*
 * Glide target that downloads an image for the note editor. It shows a hint view while loading and
 * a toast on failure, and hands the finished bitmap to a BitmapSaveTask on a new thread; the path
 * and index are only carried through to that task.
 */
package note.editor;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.util2.ToastUtils2;

public class BitmapTarget extends SimpleTarget<Bitmap> {

    public final NoteEditorFragment fragment;
    public final String path;
    public final int index;

    public BitmapTarget(NoteEditorFragment fragment, String path, int index) {
        this.fragment = fragment;
        this.path = path;
        this.index = index;
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        NoteEditorFragment.getHintView(fragment).setVisibility(View.GONE);
        ToastUtils2.show(NoteEditorFragment.getHostContext(fragment), "图片下载失败，请稍后再试");
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        // The hint text is set before the view is made visible, and both the failure and the
        // success callbacks hide it again.
        NoteEditorFragment.getHintView(fragment).setText("正在下载图片,请稍等...");
        NoteEditorFragment.getHintView(fragment).setVisibility(View.VISIBLE);
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        NoteEditorFragment.getHintView(fragment).setVisibility(View.GONE);
        // A fresh thread takes the PNG encoding and file write out of Glide's callback.
        new Thread(new BitmapSaveTask(this, resource)).start();
    }
}
