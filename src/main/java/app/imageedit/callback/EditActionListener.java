package app.imageedit.callback;

import app.common.image.edit.callback.SaveCallback;

/**
 * Actions a host can trigger on an edit panel; save draws the panel's edits into the image and
 * then tells the callback.
 */
public interface EditActionListener {

     void onSave();
     void onReset();
     void save(SaveCallback callback);
    void onDismiss();
    void onConfirm();

}
