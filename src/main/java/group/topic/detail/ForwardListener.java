package group.topic.detail;

/**
 * Progress of a forward or save task: it started, it succeeded, and it ended either way.
 */
public interface ForwardListener {

    void onStart();

    void onSuccess();

    void onComplete();
}
