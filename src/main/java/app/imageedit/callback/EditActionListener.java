package app.imageedit.callback;

/**
 * Actions a host can trigger on an edit panel; setCallback supplies the listener for completion.
 */
public interface EditActionListener {

     void onSave();
     void onReset();
     void setCallback(Callback2 callback);
    void onDismiss();
    void onConfirm();

}
