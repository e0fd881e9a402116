/*
 * Runnable that reruns the dispatcher's floating-message path for the message captured in a
 * UiThreadShowTask.
 */
package app.push;

class DelayedShowTask implements Runnable {
    private final UiThreadShowTask outer;

    DelayedShowTask(UiThreadShowTask uiThreadShowTask) {
        this.outer = uiThreadShowTask;
    }

    @Override
    public void run() {
        // Calls showFloatingMessage again, so foreground, popup and activity checks are redone and
        // a new UiThreadShowTask is posted.
        outer.dispatcher.showFloatingMessage(outer.context, outer.content, outer.profile);
    }
}
