/*
 * Starts downloads of voice attachments for chat messages through the Hyphenate chat client. A
 * synchronized map of message ids tracks requests in flight, so the same message is not queued
 * twice. handleVoiceDownload decides from the message status and the local file whether a download
 * is needed, records the id, and runs downloadVoiceFile on a background task whose callbacks drop
 * the id again. A shared instance comes from getInstance, and buildFileName gives each voice file
 * an .amr name taken from its remote URL.
 */
package app.chat.popup;

import android.content.Context;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;

import app.cache.store.Logger2;
import app.swipeback.AppContext;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.util2.StringUtils3;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ChatFileDownloadManager {

    public final static String TAG = "ChatMessageFileDownloadManager";

    public static ChatFileDownloadManager instance;

    /**
     * Key and value are both the message id; only whether a non-empty value is present is checked.
     */
    public Map<String, String> downloadingMap = Collections.synchronizedMap(new HashMap());

    /**
     * synchronized so concurrent first calls create a single shared instance.
     */
    public static synchronized ChatFileDownloadManager getInstance() {
        if (instance == null) {
            instance = new ChatFileDownloadManager(AppContext.getContext());
        }
        return instance;
    }

    public ChatFileDownloadManager(Context context) {

    }

    public static void downloadVoiceFile(EMMessage message) {
        if (message != null) {
            if (message.getBody() instanceof EMVoiceMessageBody) {
                EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
                voiceMessageBody.setFileName(buildFileName(voiceMessageBody.getRemoteUrl()));
                EMClient.getInstance().chatManager().downloadAttachment(message);
            }
        }
    }

    /**
     * Keeps the text after the last '/' and appends ".amr": a URL ending in "/files/abc" gives
     * "abc.amr". A URL with no '/' keeps the whole string, and a null URL gets "audio_" plus the
     * current time in milliseconds.
     */
    public static String buildFileName(String remoteUrl) {
        if (remoteUrl == null) {
            return "audio_" + System.currentTimeMillis() + ".amr";
        }

        return remoteUrl.substring(remoteUrl.lastIndexOf('/') + 1) + ".amr";
    }

    /**
     * synchronized so the check on downloadingMap and the put that follows cannot interleave
     * between two callers on this instance.
     */
    public synchronized void handleVoiceDownload(final EMMessage message) {
        if (message != null) {
            if (message.getBody() instanceof EMVoiceMessageBody) {
                boolean isDownload = false;
                EMVoiceMessageBody voiceMessageBody = (EMVoiceMessageBody) message.getBody();
                // A successful message still needs a download when its local path is missing or is
                // not a regular file.
                if (message.status() == EMMessage.Status.SUCCESS) {
                    File file = new File(voiceMessageBody.getLocalUrl());
                    if (!file.exists() || !file.isFile()) {
                        isDownload = true;
                    }
                } else if (message.status() == EMMessage.Status.INPROGRESS) {
                    // 下载中，不再发起下载
                } else if (message.status() == EMMessage.Status.FAIL) {
                    isDownload = true;
                }

                if (isDownload) {
                    // An id already in the map means a task for this message is running, so the
                    // call returns without queuing another.
                    if (!StringUtils3.isEmpty(downloadingMap.get(message.getMsgId()))) {
                        return;
                    }

                    downloadingMap.put(message.getMsgId(), message.getMsgId());
                    Logger2.getLogger().getLogWriter().info(TAG, " handlerVoiceDownload...");
                    TaskExecutor.getInstance().execute(new BackgroundTask<Void>() {
                        @Override
                        public Void doInBackground() {
                            Logger2.getLogger().getLogWriter().info(TAG, "handlerDownload doInBackground = " + message.getMsgId());
                            ChatFileDownloadManager.downloadVoiceFile(message);
                            // The message is marked SUCCESS and saved right after the download is
                            // requested. The id leaves the map when the task completes or fails,
                            // or on a later call that finds no download needed.
                            message.setStatus(EMMessage.Status.SUCCESS);
                            EMClient.getInstance().chatManager().updateMessage(message);
                            Logger2.getLogger().getLogWriter().info(TAG, "handlerDownload size = " + downloadingMap.size());
                            return null;
                        }
                    }).execute(new TaskCallback<Void>() {

                        @Override
                        public void onError(Throwable e) {
                            downloadingMap.remove(message.getMsgId());
                            Logger2.getLogger().getLogWriter().error("onError =" + e);
                        }

                        @Override
                        public void onComplete(Void aVoid) {
                            downloadingMap.remove(message.getMsgId());
                        }
                    });
                } else {
                    downloadingMap.remove(message.getMsgId());
                }
            }
        }
    }

}
