/*
 * Plays voice chat messages one at a time through a single shared MediaPlayer, and turns a fresh
 * recording into text. The static fields mediaPlayer, playing and currentMsgId hold all playback
 * state: onVoiceClick stops whatever is current, then either calls startPlayback or starts a
 * download, and stopPlayback resets audio settings and clears the current id. When a first-time
 * listen completes, a delayed message on the main-thread handler posts a NoteHolder event with the
 * message id, and VoiceStatusEvent posts tell views to refresh. convertVoiceToText records PCM
 * data to a file and feeds it to a speech recognizer, answering through an AsyncCallback.
 */
package app.attachment.videoupload;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.bean.VoiceToTextResult;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import app.base2.task.TaskExecutor;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.chat.popup.ChatFileDownloadManager;
import app.chat.model.NoteHolder;
import app.mobile.ui.chat.event.VoiceStatusEvent;
import app.mobile.ui.chat.util.VoiceRecorder;
import app.util2.ToastUtils2;
import app.async.AsyncCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 语音播放器
 */
public class VoicePlayer {

    /**
     * 提取出语音的播放器
     */
    public static MediaPlayer mediaPlayer;

    /**
     * 是否正在播放
     */
    public static boolean playing;

    /**
     * 语音播放的id
     */
    public static String currentMsgId;

    /**
     * Message code for the handler; msg.obj carries the message id. onVoiceClick removes pending
     * ones, so a late notice from an earlier playback is dropped when the user taps again.
     */
    public static final int MSG_NOTIFY_DONE = 1;

    public static boolean isPlaying() {
        return playing;
    }

    /**
     * Acts only while the player is playing: it pauses, steps back 50 ms and resumes after 1700
     * ms. For example, position 1200 ms becomes 1150 ms, and position 30 ms becomes 0.
     * IllegalStateException from a player in the wrong state is caught and printed.
     */
    public static void pausePlayback() {
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                int currentPosition = mediaPlayer.getCurrentPosition();
                // 回退50ms，1700ms后继续播放
                if (currentPosition > 50) {
                    currentPosition = currentPosition - 50;
                } else {
                    currentPosition = 0;
                }
                mediaPlayer.seekTo(currentPosition);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reads the static player when the delay ends, not the one that was
                            // paused, so if it was replaced or cleared in the meantime the check
                            // applies to whatever is current, and nothing runs if it is null or
                            // already playing.
                            if (getMediaPlayer() != null && !getMediaPlayer().isPlaying()) {
                                setPlaying(true);
                                getMediaPlayer().start();
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }, 1700);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static void notifyPlaybackChanged() {
        EventBus.getDefault().post(new VoiceStatusEvent());
    }

    /**
     * Bound to the main looper, so handleMessage runs on the UI thread; an empty or null id posts
     * nothing.
     */
    public static Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_NOTIFY_DONE) {
                String msgId = (String) msg.obj;
                if (!TextUtils.isEmpty(msgId)) {
                    EventBus.getDefault().post(new NoteHolder(msgId));
                }
            }
        }
    };


    /**
     * Returns silently when the file is missing, and with a toast when a voice call is active;
     * neither case touches currentMsgId or the player.
     */
    public static void startPlayback(final Context context, EMMessage message, String filePath) {
        if (!new File(filePath).exists()) {
            return;
        }
        if (VoiceCallManager.isActive()) {
            ToastUtils2.showToast(context, com.gartetor.R.string.on_voice_call);
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // 更新聊天的ID
        currentMsgId = message.getMsgId();
        // Read before setVoiceMessageListened is called further down, so the completion listener
        // still knows whether this was the first listen.
        final boolean hasListened = message.isListened();
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Transient focus and the microphone mute below are both undone in stopPlayback.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        mediaPlayer = new MediaPlayer();
        try {
            am.setMicrophoneMute(true);
        } catch (Throwable sException) {
            sException.printStackTrace();
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // A newer startPlayback may have replaced the static player before this one
                    // finished preparing; the stale player is released instead of started, so two
                    // voices never play at once.
                    if (mp == getMediaPlayer()) {
                        mp.start();
                    } else {
                        mp.release();
                    }
                }
            });
            mediaPlayer.prepareAsync();
            // Set as soon as preparation begins, before audio is actually heard.
            playing = true;
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                // Releases and clears the player first, so the stopPlayback call below finds it
                // null and only resets audio settings, the id and views. On a first listen the
                // NoteHolder notice is sent 1000 ms later with the id current at that moment.
                public void onCompletion(MediaPlayer mp) {
                    if (getMediaPlayer() != null) {
                        getMediaPlayer().release();
                        setMediaPlayer(null);
                    }
                    if (!hasListened) {
                        Message msg = new Message();
                        msg.what = MSG_NOTIFY_DONE;
                        msg.obj = currentMsgId;
                        getHandler().sendMessageDelayed(msg, 1000);
                    }
                    stopPlayback(context);
                }
            });

            // 如果是接收的消息
            if (message.direct() == EMMessage.Direct.RECEIVE) {
                try {
                    // 如果消息未发送已读回执
                    if (!message.isAcked()) {
                        // One-to-one chats send the read receipt through the SDK; group chats go
                        // through ChatRecordManager.sendMessage4. Any exception marks the message
                        // as not acked.
                        if (message.getChatType() != EMMessage.ChatType.GroupChat) {
                            EMClient.getInstance().chatManager().ackMessageRead(message.getFrom(), message.getMsgId());
                        } else {
                            ChatRecordManager.sendMessage4(context, message);
                        }
                    }
                } catch (Exception e) {
                    message.setAcked(false);
                }
                if (!hasListened) {
                    // 设置已读
                    EMClient.getInstance().chatManager().setVoiceMessageListened(message);
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * 根据路径生成Amr文件名
     *
     * @param uri
     * @return
     */
    public static String buildAmrFileName(String uri) {
        // A null uri gets a timestamped name. Otherwise the text after the last '/' is used:
        // "/a/b/voice1" gives "voice1.amr"; with no slash, lastIndexOf is -1 and the whole string
        // is kept.
        if (uri == null) {
            return "audio_" + System.currentTimeMillis() + ".amr";
        } else {
            return uri.substring(uri.lastIndexOf('/') + 1) + ".amr";
        }
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * 语音信息的点击
     *
     * @param context
     * @param message
     */
    public static void onVoiceClick(final Context context, final EMMessage message) {
        if (message.getType() != EMMessage.Type.VOICE) {
            return;
        }
        // Clearing pending done notices first keeps a notice from the previous playback from
        // firing after this tap.
        handler.removeMessages(MSG_NOTIFY_DONE);
        boolean needDownload = false;
        final String is_download_voice_click_later = context.getResources().getString(R.string.is_download_voice_click_later);
        // A tap on the message already playing only stops it, acting as a toggle; a tap on another
        // message stops the current one before going on.
        if (currentMsgId != null) {
            if (currentMsgId.equals(message.getMsgId())) {
                stopPlayback(context);
                return;
            } else {
                stopPlayback(context);
            }
        }
        final EMVoiceMessageBody voiceBody = (EMVoiceMessageBody) message.getBody();
        // Sent messages play from the local path without checking status. Received ones play only
        // when status is SUCCESS and the file exists; a missing file or FAIL status shows a toast
        // and starts a download, INPROGRESS only shows the toast, and any other status does
        // nothing.
        if (message.direct() == EMMessage.Direct.SEND) {
            // 直接播放
            startPlayback(context, message, voiceBody.getLocalUrl());
        } else {
            if (message.status() == EMMessage.Status.SUCCESS) {
                File file = new File(voiceBody.getLocalUrl());
                if (file.exists() && file.isFile()) {
                    startPlayback(context, message, voiceBody.getLocalUrl());
                } else {
                    System.err.println("file not exist");
                    Toast.makeText(context, is_download_voice_click_later, Toast.LENGTH_SHORT).show();
                    needDownload = true;
                }
            } else if (message.status() == EMMessage.Status.INPROGRESS) {
                Toast.makeText(context, is_download_voice_click_later, Toast.LENGTH_SHORT).show();
                needDownload = false;
            } else if (message.status() == EMMessage.Status.FAIL) {
                Toast.makeText(context, is_download_voice_click_later, Toast.LENGTH_SHORT).show();
                needDownload = true;
            }
            if (needDownload) {
                // The download runs off the main thread; on completion a VoiceStatusEvent lets
                // views refresh, and onError does nothing.
                TaskExecutor.getInstance()
                        .execute(new BackgroundTask<Void>() {
                            @Override
                            public Void doInBackground() {
                                ChatFileDownloadManager.downloadVoiceFile(message);
                                return null;
                            }
                        })
                        .addCallback(new TaskCallback<Void>() {
                            @Override
                            public void onComplete(Void result) {
                                EventBus.getDefault().post(new VoiceStatusEvent());
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            }
        }
        // Reached on every path past the type check and the same-message toggle, including the
        // download paths.
        notifyPlaybackChanged();
    }

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static MediaPlayer setMediaPlayer(MediaPlayer mediaPlayer) {
        VoicePlayer.mediaPlayer = mediaPlayer;
        return mediaPlayer;
    }

    public static boolean setPlaying(boolean playing) {
        VoicePlayer.playing = playing;
        return playing;
    }

    /**
     * 将录制的语音转换为文字
     *
     * @param context
     */
    public static void convertVoiceToText(final Context context, final String filePath, final AsyncCallback callback) {
        // Order matters: output path, prepare and callback are set before start. The recorder
        // hands back all chunks at once, which are written to filePath plus ".pcm".
        VoiceRecorder recorder = VoiceRecorder.getInstance();
        recorder.setOutputPath(filePath);
        recorder.prepare();
        recorder.setCallback(new VoiceRecorder.RecordCallback() {

            public void onDataReady(ArrayList<byte[]> data) {
                boolean ret = false;
                if (data != null) {
                    File pcmFile = new File(filePath + ".pcm");

                    FileOutputStream fos;
                    fos = null;
                    try {
                        fos = new FileOutputStream(pcmFile);
                        for (byte[] bs : data) {
                            fos.write(bs);
                        }
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Recognition starts only for a non-empty PCM file, and ret becomes true so
                    // the listener alone answers the callback. If data is null or writing left an
                    // empty file, callback receives null instead.
                    if (pcmFile.isFile() && pcmFile.length() > 0) {
                        final StringBuilder builder = new StringBuilder();
                        SpeechRecognizerManager.getInstance(context)
                                .startRecognition(context, pcmFile.getPath(), new RecognizerListener() {
                                    @Override
                                    public void onVolumeChanged(int volume, byte[] bytes) {

                                    }

                                    @Override
                                    public void onBeginOfSpeech() {

                                    }

                                    @Override
                                    public void onEndOfSpeech() {

                                    }

                                    @Override
                                    public void onResult(RecognizerResult result, boolean isLast) {
                                        // Partial strings are appended in arrival order; on the
                                        // last one the callback gets result code 1 with the joined
                                        // text and the recognizer is stopped. The PCM file is
                                        // deleted after every non-null result, not only the last.
                                        if (result == null || result.getResultString() == null) {
                                            return;
                                        }
                                        String partText = result.getResultString();
                                        builder.append(partText);
                                        if (isLast) {
                                            String text = builder.toString();
                                            if (callback != null && text != null) {
                                                TData<VoiceToTextResult> data = new TData<>();
                                                data.setResult(1);
                                                VoiceToTextResult voiceToTextResult = new VoiceToTextResult();
                                                voiceToTextResult.setResult(text);
                                                data.setData(voiceToTextResult);
                                                callback.onPostExecute(data);
                                            }
                                            SpeechRecognizerManager.getInstance(context).stopRecognition();
                                        }
                                        pcmFile.delete();
                                    }

                                    @Override
                                    public void onError(SpeechError speechError) {
                                        // An error answers with result code 0 and the recognizer's
                                        // description, then stops recognition and deletes the PCM
                                        // file.
                                        if (callback != null) {
                                            TData<VoiceToTextResult> data = new TData<>();
                                            data.setResult(0);
                                            data.setErrorMsg(speechError.getErrorDescription());
                                            callback.onPostExecute(data);
                                        }
                                        SpeechRecognizerManager.getInstance(context).stopRecognition();
                                        pcmFile.delete();
                                    }

                                    @Override
                                    public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

                                    }
                                });
                        ret = true;
                    }
                }
                // Called whether or not recognition started, since the recognizer works from the
                // file rather than the recorder.
                recorder.finish();
                if (!ret && callback != null) {
                    callback.onPostExecute(null);
                }
            }
        });
        recorder.start();
    }

    /**
     * 停止播放
     * @param context
     */
    public static void stopPlayback(final Context context) {
        // Screen flag, audio focus and mute are reset even when nothing is current. The player is
        // stopped and released only if it is actually playing, so a paused player stays allocated;
        // the id is then cleared and views are notified.
        playing = false;
        if (context instanceof Activity) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(null);
        try {
            am.setMicrophoneMute(false);
        } catch (Throwable sException) {
            sException.printStackTrace();
        }
        if (currentMsgId == null) {
            return;
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentMsgId = null;
        notifyPlaybackChanged();
    }


}
