/*
 * Contract for receiving the editor's outcome for one edited input image.
 */
package app.imageeditor;

import android.support.v7.app.AppCompatActivity;

public interface EditImageCallback {

    boolean onEditFinished(AppCompatActivity activity, String inputPath, boolean isSuccess, String invoiceNo);
}
