package app.todo.sync;

/**
 * Called once the server has taken a new label; sid is its server id.
 */
public interface LabelCallback {

    void onSuccess(int sid);
}
