/*
 * Streams a screen share from a bound client into an Agora live-broadcast channel, with this
 * service as the only broadcaster. A client binds and calls joinRoom on the IRemoteService binder.
 * That call creates the engine, sets up external audio and video sources and the encoder, joins
 * the channel, and builds the audio push thread without starting it; it then moves state from 1 to
 * 0. shareScreen copies PCM chunks from a passed descriptor into a bounded queue, and the first
 * chunk starts the thread that drains that queue into the engine, while shareScreenRegion reads
 * one frame per call and pushes it at once. disconnect sets state back to 1, stops pushing and
 * destroys the engine, and onStartCommand keeps the service in the foreground with a notification.
 */
package com.elnoren.mobile.conferencesw.impl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LesssonOnlineActivitySw;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.cache.store.Logger2;
import app.conference.IRemoteService;
import app.util.display.MagicWindowUtil;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.ChannelMediaOptions;
import io.agora.rtc.video.AgoraVideoFrame;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

@NBSInstrumented
public class RemoteSharingService extends Service {
    public static final String TAG = "RemoteSharingService";
    public static final String NOTIFICATION_CHANNEL_ID = "remotesharingservice";
    /**
     * Used both by startForeground and by the cancel in onDestroy, so the two must stay equal.
     */
    public static final int NOTIFICATION_ID = 34567;
    public NotificationManager notificationManager;
    public boolean landscape = false;

    /**
     * Changes the encoder config object in place, so a device rotation replaces whatever
     * orientation mode joinRoom picked, including adaptive or the magic-window override.
     * Orientations other than landscape or portrait leave the config untouched.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            landscape = true;
        }else {
            landscape = false;
        }
        super.onConfigurationChanged(newConfig);
        RtcEngine engine = rtcEngine;
        // Both are null before joinRoom succeeds, and the engine is null again after disconnect.
        if (engine != null && encoderConfig != null) {
            VideoEncoderConfiguration config = encoderConfig;
            switch (newConfig.orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:

                    config.orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
                    engine.setVideoEncoderConfiguration(config);
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    config.orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
                    engine.setVideoEncoderConfiguration(config);
                    break;
            }
        }
    }

    /**
     * One PCM buffer read by shareScreen, with the sample rate and channel count the client sent
     * for it.
     */
    public static class AudioChunk {
        public int sampleRate;
        public int channels;
        public byte[] data;
        public AudioChunk(int sampleRate, int channels, byte[] data) {
            this.sampleRate = sampleRate;
            this.channels = channels;
            this.data = data;
        }
    }

    public RtcEngine rtcEngine;
    /**
     * Reused across frames and reallocated only when the client's bufferSize changes.
     */
    public byte[] videoBuffer;
    public VideoEncoderConfiguration encoderConfig;
    public Thread pushThread;
    /**
     * Filled by binder calls and emptied by pushThread, which is its only consumer. shareScreen
     * clears it once it holds more than 30 chunks, so it does not reach its capacity of 100 in
     * that flow.
     */
    public Queue<AudioChunk> audioQueue = new ArrayBlockingQueue<AudioChunk>(100);
    public boolean pushing = false;
    /**
     * 1 means not joined or disconnected, and 0 means joinRoom finished. Both share methods drop
     * their input while it is 1.
     */
    public AtomicInteger state = new AtomicInteger(1);
    public IRemoteService binder = new IRemoteService.RemoteServiceStub() {
        @Override
        public void joinRoom(int uid, String appid, String channelKey,
                             String channelName, int orientation, final int width, final int height, int frameRate) throws RemoteException {
            // If engine creation throws, this returns with rtcEngine null and state unchanged, so
            // later share calls are ignored.
            Logger2.getLogger().d(TAG, "init: ");
            try {
                rtcEngine = RtcEngine.create(RemoteSharingService.this, appid, new IRtcEngineEventHandler() {
                    @Override
                    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                        super.onJoinChannelSuccess(channel, uid, elapsed);
                        Logger2.getLogger().d(TAG, "onJoinChannelSuccess: ");
                    }
                });
            } catch (Exception e) {
                Logger2.getLogger().e(TAG, "init: create rtc engine failed :", e);
                rtcEngine = null;
                e.printStackTrace();
                return;
            }
            rtcEngine.enableVideo();
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
            rtcEngine.setClientRole(Constants.CLIENT_ROLE_BROADCASTER);
            rtcEngine.setAudioProfile(Constants.AUDIO_PROFILE_DEFAULT, Constants.AUDIO_SCENARIO_GAME_STREAMING);
            // Declares 48 kHz mono, but each pushed chunk carries its own rate and channel count.
            rtcEngine.setExternalAudioSource(true, 48000, 1);
            rtcEngine.setExternalAudioSourceVolume(2, 20);
            // Turns on the external video source in push mode with byte buffers rather than
            // textures, matching pushExternalVideoFrame below.
            rtcEngine.setExternalVideoSource(true, false, true);
            encoderConfig = new VideoEncoderConfiguration();
            // A zero or negative width, height or frameRate keeps the VideoEncoderConfiguration
            // default for that field.
            if (width > 0 && height > 0) {
                encoderConfig.dimensions = new VideoEncoderConfiguration.VideoDimensions(width, height);
            }
            if (frameRate > 0) {
                encoderConfig.frameRate = frameRate;
            }
            ChannelMediaOptions options = new ChannelMediaOptions();
            // The service only sends, so it subscribes to no remote streams.
            options.autoSubscribeAudio = false;
            options.autoSubscribeVideo = false;
            // 1 maps to fixed landscape, 2 to fixed portrait, and any other value to adaptive.
            switch (orientation) {
                case 1:
                    encoderConfig.orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
                    break;
                case 2:
                    encoderConfig.orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
                    break;
                default:
                    encoderConfig.orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE;
                    break;
            }
            // In a magic window, landscape wins over the orientation the caller asked for.
            if (MagicWindowUtil.isMagicWindow(RemoteSharingService.this.getApplicationContext())){
                encoderConfig.orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE;
            }
            rtcEngine.setVideoEncoderConfiguration(encoderConfig);
            rtcEngine.joinChannel(channelKey, channelName, null, uid, options);

            // Only built here; shareScreen starts it when the first chunk arrives.
            pushThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                    while (pushing) {
                        long start = System.currentTimeMillis();

                        // The size check followed by remove is valid only because this thread is
                        // the queue's single consumer.
                        if (audioQueue.size() > 0) {
                            AudioChunk chunk = audioQueue.remove();
                            // The timestamp is the wall-clock time of the push, not the time the
                            // audio was captured.
                            rtcEngine.pushExternalAudioFrame(chunk.data, System.currentTimeMillis(), chunk.sampleRate, chunk.channels, 2, 2);
                        }
                        // Back off while the queue is nearly empty, otherwise push roughly every 9 ms
                        if (audioQueue.size() < 5) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // For example, with start at 1000 the thread sleeps in 2 ms steps
                            // until 1009, so one chunk leaves about every 9 ms plus push time.
                            // When fewer than 5 chunks are queued, the loop waits 50 ms instead.
                            long bits = start + 9;
                            while (System.currentTimeMillis() < bits) {
                                try {
                                    Thread.sleep(2);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }
                }
            });
            // Reached only if engine creation succeeded; pushing stays false until the first audio
            // chunk.
            state.set(0);
        }

        @Override
        public void disconnect() throws RemoteException {
            // Set first so that share calls arriving during teardown return at once.
            state.set(1);
            pushing = false;
            try {
                if (pushThread != null) {
                    // Waits at most 50 ms for the push loop to notice that pushing is false, then
                    // carries on whether or not the thread has ended.
                    pushThread.join(50);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pushThread = null;

            // Leaves the channel before destroying the engine, then clears the reference, which
            // the rtcEngine check in shareScreenRegion relies on.
            if (rtcEngine != null) {
                rtcEngine.leaveChannel();
                RtcEngine.destroy();
                rtcEngine = null;
            }
        }

        @Override
        public void shareScreen(int sampleRate, int channels, int bufferSize, ParcelFileDescriptor cache) throws RemoteException {
            // Drops audio while no room is joined or after disconnect.
            if (cache == null || state.get() == 1) {
                return;
            }
            try {
                // The client reuses the descriptor, so every call reads from offset 0. A failed
                // seek is only logged, and the read continues from wherever the offset is.
                Os.lseek(cache.getFileDescriptor(), 0, OsConstants.SEEK_SET);
            } catch (ErrnoException e) {
                e.printStackTrace();
            }
            FileInputStream is = new FileInputStream(cache.getFileDescriptor());
            // A fresh array is needed for each call because the queued chunk keeps a reference to
            // it until the thread pushes it.
            byte[] buffer = new byte[bufferSize];
            try {
                is.read(buffer);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // Bounds latency by dropping backlog. For example, with 31 chunks queued, all are
                // discarded and the new chunk becomes the only entry.
                if (audioQueue.size() > 30) {
                    audioQueue.clear();
                }
                audioQueue.add(new AudioChunk(sampleRate, channels, buffer));
            }catch(Exception e){
                e.printStackTrace();
            }
            // Starts the thread once per join. After disconnect, pushThread is null, but state 1
            // makes this method return before it gets here.
            if (!pushing) {
                pushing = true;
                pushThread.start();
            }

        }

        @Override
        public void shareScreenRegion(int width, int height, int stride, int bufferSize, ParcelFileDescriptor cache) throws RemoteException {
            // Also checks the engine, which is null after a failed create or after disconnect.
            if (cache == null || state.get() == 1 || rtcEngine == null) {
                return;
            }

            if (videoBuffer == null || videoBuffer.length != bufferSize) {
                videoBuffer = new byte[bufferSize];
            }
            try {
                Os.lseek(cache.getFileDescriptor(), 0, OsConstants.SEEK_SET);
            } catch (ErrnoException e) {
                e.printStackTrace();
            }
            FileInputStream is = new FileInputStream(cache.getFileDescriptor());
            try {
                // One read of at most bufferSize bytes into the shared buffer, which the frame
                // below then points to.
                is.read(videoBuffer);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AgoraVideoFrame frame = new AgoraVideoFrame();
            frame.buf = videoBuffer;
            frame.format = 4;
            frame.height = height;
            frame.stride = stride;
            // Stamped at push time with wall-clock milliseconds.
            frame.timeStamp = System.currentTimeMillis();
            rtcEngine.pushExternalVideoFrame(frame);
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // All control arrives through the stub; the intent is not read.
        return binder.asBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the foreground notification posted by showForegroundNotification.
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        Logger2.getLogger().d(TAG, " remoteServiceConnection onDestroy: ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start command, so each start posts the notification again and re-enters
        // the foreground.
        showForegroundNotification();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a notification that brings the lesson activity to the front and marks the service as
     * foreground. NEW_TASK is added because the activity is started from a service context, and
     * the activity receives the extra fromPop set to true.
     */
    public void showForegroundNotification() {
        Intent openIntent = new Intent(this, LesssonOnlineActivitySw.class);
        openIntent.putExtra("fromPop", true);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, openIntent, 0);

        Notification.Builder localBuilder = new Notification.Builder(getApplicationContext())
                .setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_launcher))
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(pendingIntent)
                .setContentText("桌面共享中......")
                .setWhen(System.currentTimeMillis());
        // On API 26 and above, a notification needs a channel ID, and that channel must exist
        // before startForeground posts it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            localBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // High importance with vibration and sound turned off, so the ongoing sharing notice
            // stays visible but makes no sound.
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_ID, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        startForeground(NOTIFICATION_ID, localBuilder.build());
    }
}
