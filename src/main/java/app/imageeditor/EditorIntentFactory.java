/*
 * Launches EditImageActivity with EditorParams under the intent extra key "params" and keeps one
 * callback in a static field so the editor screen can report back. start stores the callback and
 * starts the activity. dispatchResult forwards the outcome to the stored callback and returns
 * false when none is set. clearCallback drops it. createIntent builds the same intent without
 * touching the callback.
 */
package app.imageeditor;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;

public class EditorIntentFactory {

    public static EditImageCallback callback;
    private EditorIntentFactory() {
    }

    public static final class SingletonHolder {

        public static final EditorIntentFactory INSTANCE = new EditorIntentFactory();

        public static EditorIntentFactory getInstance() {
            return INSTANCE;
        }
    }

    public static EditorIntentFactory getInstance() {
        return SingletonHolder.getInstance();
    }

    public void start(Context context,
                final EditorParams editorParams,
                final EditImageCallback callback) {
        // The field is static, so this replaces any callback stored by an earlier start for all
        // callers.
        this.callback = callback;
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra("params", editorParams);
        context.startActivity(intent);
    }

    public static boolean dispatchResult(AppCompatActivity activity, String inputPath, boolean isSuccess, String invoiceNo){
        if(callback!=null){
        return callback.onEditFinished(activity, inputPath, isSuccess, invoiceNo);
        }
        return false;
    }

    public static void clearCallback(){
        if(callback!=null){
            callback = null;
        }
    }

    public static Intent createIntent(Context context, EditorParams params) {
        Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra("params", params);
        return intent;
    }
}
