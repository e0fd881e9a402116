/*
 * Single callback with no arguments, invoked when a step completes.
 */
package app.invitecode;

public interface DoneCallback {

    public void onDone();
}
