/*
 * Renders a subclass's drawing into a copy of a bitmap off the main thread, showing a progress
 * dialog while it runs. onPreExecute creates the dialog unless the activity is finishing.
 * doInBackground copies the input and hands a canvas and a matrix derived from the main image view
 * to drawWithMatrix. onPostExecute then runs onResult, signals the callback and dismisses the
 * dialog. Both cancel paths also dismiss the dialog.
 */
package app.imageedit.task;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.os.Build;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;

import app.imageeditor.DialogHelper;
import app.image2.Matrix3;
import app.imageedit.callback.Callback2;

public abstract class SaveBitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {
    public EditImageActivity activity;
    public int mode;

    public Dialog progressDialog;

    /**
     * May be null, in which case completion is not signalled.
     */
    public final Callback2 callback;

    public SaveBitmapTask(EditImageActivity activity, Callback2 callback, int mode) {
        this.activity = activity;
        this.callback = callback;
        this.mode = mode;
    }

    @Override
    public void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        onResult(result);
        // onPostExecute already runs on the UI thread, where runOnUiThread runs the task at once,
        // so onComplete follows onResult directly.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null)
                    callback.onComplete();
            }
        });
        // The dialog is null when the activity was already finishing in onPreExecute, so every
        // dismiss path checks for it.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        if (activity.isFinishing()) {
            return;
        }
        progressDialog = DialogHelper.createProgressDialog(activity, R.string.image_edit_saving_image, false);
    }

    @Override
    public Bitmap doInBackground(Bitmap... params) {
        // A new Matrix is built from the view's image matrix, so the values read below are not
        // affected by later changes to the view.
        Matrix imageMatrix = new Matrix(activity.mainImage.getImageMatrix());
        Bitmap.Config config = Bitmap.Config.RGB_565;

        // mode 1 keeps the alpha channel
        if (mode == 1) {
            config = Bitmap.Config.ARGB_8888;
        }

        // A missing or recycled source gives a null result, and onResult still receives that null.
        if (params[0] == null || params[0].isRecycled()) {
            return null;
        }
        // The copy is made mutable so the Canvas below can draw onto it.
        Bitmap result = Bitmap.createBitmap(params[0]).copy(
                config, true);
        Canvas canvas = new Canvas(result);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        float[] values = new float[9];
        imageMatrix.getValues(values);

        // The view matrix values are passed through Matrix3.inverse(), and the result is handed to
        // drawWithMatrix as an android Matrix.
        Matrix3 matrix3 = new Matrix3(values).inverse();

        Matrix matrix = new Matrix();
        matrix.setValues(matrix3.getValues());
        drawWithMatrix(canvas, matrix);
        return result;
    }

    public abstract void drawWithMatrix(Canvas canvas, Matrix matrix);

    public abstract void onResult(Bitmap result);

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCancelled(Bitmap bitmap) {
        super.onCancelled(bitmap);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
