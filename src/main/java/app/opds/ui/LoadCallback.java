/*
 * Callback pair signaling when a load starts and when it ends.
 */
package app.opds.ui;

public interface LoadCallback {
	public void onLoadStart();

	public void onLoadEnd();
}
