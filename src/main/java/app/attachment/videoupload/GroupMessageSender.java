package app.attachment.videoupload;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.hyphenate.chat.EMClient;

import java.util.concurrent.Executor;

import app.async.AsyncCallback;
import app.datalist.ThreadPools;

/**
 * What this device keeps of the messages of one group chat: the local conversation with its
 * messages and the unsent draft. A group that was left or dismissed is cleared here, so that it
 * shows neither in the conversation list nor in a later search.
 */
public class GroupMessageSender {

    private static GroupMessageSender instance;

    public Context context;
    public Executor executor = ThreadPools.getExecutor();
    public Handler handler = new Handler(Looper.getMainLooper());

    public GroupMessageSender(Context context) {
        this.context = context;
    }

    public static synchronized GroupMessageSender getInstance(Context context) {
        if (instance == null) {
            instance = new GroupMessageSender(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Deletes the group's conversation with its messages and its draft in the background. The
     * callback (may be null) gets Boolean true on the main thread once it is done, false when the
     * chat SDK failed.
     */
    public void clearGroup(final String groupId, final AsyncCallback callback) {
        if (callback != null) {
            callback.onPreExecute();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean cleared;
                try {
                    EMClient.getInstance().chatManager().deleteConversation(groupId, true);
                    SharedPreferences prefs = context.getSharedPreferences("chat_info", Context.MODE_PRIVATE);
                    prefs.edit().remove("message_" + groupId).apply();
                    cleared = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    cleared = false;
                }
                final boolean result = cleared;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onPostExecute(result);
                        }
                    }
                });
            }
        });
    }
}
