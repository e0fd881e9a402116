/*
 * Hands out a shared manager and registers a fresh CallReceiver for the incoming-call broadcast
 * action reported by the EMClient call manager. The registered and active flags are public and are
 * not set by these methods.
 */
package app.attachment.videoupload;

import android.content.Context;
import android.content.IntentFilter;

import com.elnoren.mobile.chat.receiver.CallReceiver;
import com.hyphenate.chat.EMClient;

public class CallReceiverManager {
	private static CallReceiverManager 	instance;
	public boolean						registered;
	public boolean						active;

	public CallReceiverManager() {
		// Stores itself, so getInstance returns the most recently built manager.
		instance = this;
	}

	public static CallReceiverManager getInstance() {
		if(instance == null) {
			new CallReceiverManager();
		}
		return instance;
	}

	public boolean isLoggedIn() {
		return EMClient.getInstance().isLoggedInBefore();
	}

	public void registerCallReceiver(Context c) {
		IntentFilter intentFilter = new IntentFilter(
				EMClient.getInstance().callManager()
						.getIncomingCallBroadcastAction());
		// Each call registers a new receiver, so calling it twice registers two.
		c.registerReceiver(new CallReceiver(), intentFilter);
	}
}
