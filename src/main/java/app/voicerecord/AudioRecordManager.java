package app.voicerecord;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.gartetor.loader.Result;

import app.cloud.audio.UploadCallback;
import app.common.file.PathUtils;
import app.json.GsonFactory;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;
import cloud.belrafen.upload.CloudUploadManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;

/**
 * 录音管理
 * <p>
 * One shared recorder for the whole app. It records through MediaRecorder in AMR segments: a pause
 * (stopRecording) ends a segment and a resume starts the next one; the segments are joined into
 * one file when the recording is sent. While the recording runs in the background, a floating
 * window shows the elapsed time. The recording belongs to one owner id at a time, so another page
 * cannot start or take over a recording that is under way.
 * <p>
 * States: 0 idle, 1 recording, 2 finished, 3 sending (uploading), 4 paused.
 */
public class AudioRecordManager {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_FINISHED = 2;
    public static final int STATE_SENDING = 3;
    public static final int STATE_PAUSED = 4;

    /**
     * Every AMR-NB file starts with this header; joined files keep only the first one.
     */
    public static final byte[] AMR_HEADER = "#!AMR\n".getBytes();
    public static final long TICK_INTERVAL = 200;

    public static AudioRecordManager instance;
    /**
     * Id of the page that owns the recording; see setOwner and onOwnerStopped.
     */
    public static String recordOwner;
    /**
     * Id of the note or page the recording was started for (given through setSourceUrl); note
     * sync leaves that note alone while it is recorded.
     */
    public static String sourceUrl;
    /**
     * Cid of the voice attachment being recorded, so it is not played while recording.
     */
    public static String recordCid;
    /**
     * Whether the finished recording is uploaded before it is handed over.
     */
    public static boolean syncEnabled;
    public static boolean floatWindowKept;
    public static boolean floatShown;
    public static ExecutorService fileExecutor = Executors.newSingleThreadExecutor();

    public Context context;
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public int state = STATE_IDLE;
    public int mode;
    public boolean attachMode;
    public String uploadConfigs;
    public String extraParams;
    public MirrorConfig mirrorConfig;
    public RecordListener recordListener;
    public AudioDataListener dataListener;

    public MediaRecorder recorder;
    public String recordName;
    public List<File> segments = new ArrayList<>();
    public File currentSegment;
    public File outputFile;
    /**
     * Recorded time of the finished segments, in ms.
     */
    public long recordedTime;
    public long segmentStartTime;
    public TextView floatView;
    public Call uploadCall;

    public final Runnable tickTask = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_RECORDING) {
                return;
            }
            onTick();
            mainHandler.postDelayed(this, TICK_INTERVAL);
        }
    };

    public AudioRecordManager(Context context) {
        this.context = context.getApplicationContext();
        recordName = "record_" + System.currentTimeMillis();
    }

    public static AudioRecordManager getInstance() {
        return instance;
    }

    /**
     * Creates the shared recorder when there is none yet; an existing one is kept as it is.
     */
    public static AudioRecordManager create(Activity activity) {
        if (instance == null) {
            instance = new AudioRecordManager(activity);
        }
        return instance;
    }

    /**
     * Same check as isOtherRecordActive: true when a recording of another owner is under way.
     */
    public static boolean isBlockedByOtherRecord(Activity activity, String uuid) {
        return isOtherRecordActive(activity, uuid);
    }

    /**
     * Returns true when a recording of an owner other than uuid is under way, so the caller must
     * not start or change one; the user is told so.
     */
    public static boolean isOtherRecordActive(Activity activity, String uuid) {
        if (isRecordActive() && !TextUtils.equals(recordOwner, uuid)) {
            if (activity != null) {
                ToastUtils2.showMessage(activity, "有其他录音正在进行......", false);
            }
            return true;
        }
        return false;
    }

    /**
     * A recording is active while it records, is paused or is being sent.
     */
    public static boolean isRecordActive() {
        return instance != null && (instance.state == STATE_RECORDING || instance.state == STATE_PAUSED
                || instance.state == STATE_SENDING);
    }

    public static void setOwner(String owner) {
        recordOwner = owner;
    }

    public static String getRecordOwner() {
        return recordOwner;
    }

    public void setRecordOwner(String owner) {
        recordOwner = owner;
    }

    public static String getBizId() {
        return sourceUrl;
    }

    public static String getCid() {
        return recordCid;
    }

    public static void setEnabled(boolean enabled) {
        syncEnabled = enabled;
    }

    public static boolean isEnabled() {
        return syncEnabled;
    }

    public void setSyncEnabled(boolean enabled) {
        syncEnabled = enabled;
    }

    public static boolean isFloatShown() {
        return floatShown;
    }

    public static boolean isFloatWindowKept() {
        return floatWindowKept;
    }

    /**
     * The owner with this id is gone: the shared recorder is released if it still belongs to it.
     * The recorded files are kept, since a sent attachment may point at them.
     */
    public static void onOwnerStopped(String uuid) {
        if (instance != null && TextUtils.equals(recordOwner, uuid)) {
            releaseInstance();
        }
    }

    /**
     * Drops the recording of this owner, files included.
     */
    public static void release(String uuid) {
        if (instance != null && TextUtils.equals(recordOwner, uuid)) {
            instance.deleteFiles();
            releaseInstance();
        }
    }

    public static void clearRecord(String uuid) {
        release(uuid);
    }

    /**
     * Stops everything and forgets the shared recorder; an upload under way is cancelled.
     */
    public static void releaseInstance() {
        AudioRecordManager manager = instance;
        instance = null;
        recordOwner = null;
        sourceUrl = null;
        recordCid = null;
        syncEnabled = false;
        floatWindowKept = false;
        if (manager != null) {
            manager.releaseRecorder();
        }
    }

    /**
     * Pauses the shared recording: the current segment is closed and the state becomes 4.
     */
    public static void stopRecording() {
        if (instance != null && instance.state == STATE_RECORDING) {
            instance.pauseRecording();
        }
    }

    public int getState() {
        return state;
    }

    public boolean isSending() {
        return state == STATE_SENDING;
    }

    public boolean isFloatRecording() {
        return floatView != null && (state == STATE_RECORDING || state == STATE_PAUSED);
    }

    /**
     * Recorded time in ms, the running segment included.
     */
    public long getElapsedTime() {
        if (state == STATE_RECORDING) {
            return recordedTime + SystemClock.elapsedRealtime() - segmentStartTime;
        }
        return recordedTime;
    }

    /**
     * The joined recording, or null while the segments are not joined yet (see uniteFiles).
     */
    public File getOutputFile() {
        return outputFile;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * In attach mode the recording is handed over as a local attachment; the page's own sync
     * uploads it later.
     */
    public void setAttachMode(boolean attachMode) {
        this.attachMode = attachMode;
    }

    public void setSourceUrl(String url) {
        sourceUrl = url;
    }

    /**
     * JSON object of upload settings (for example uploadUrl, checkCrc) for the cloud upload.
     */
    public void setUploadConfigs(String uploadConfigs) {
        this.uploadConfigs = uploadConfigs;
    }

    /**
     * JSON object of extra request parameters sent with the upload.
     */
    public void setExtraParams(String extraParams) {
        this.extraParams = extraParams;
    }

    public void setMirrorConfig(MirrorConfig mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setDataListener(AudioDataListener dataListener) {
        this.dataListener = dataListener;
    }

    /**
     * Checks the overlay permission (needed by the floating window) and the microphone permission
     * before recording. When the overlay settings screen is opened, the result comes back to the
     * fragment's onActivityResult under requestCode and callback is not called.
     */
    public void checkPermissionAndRecord(Fragment fragment, boolean needFloat, int requestCode, ResultCallback2 callback) {
        Context ctx = fragment.getContext() != null ? fragment.getContext() : context;
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
            if (callback != null) {
                callback.onResult(false);
            }
            return;
        }
        if (needFloat && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(ctx)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + ctx.getPackageName()));
            fragment.startActivityForResult(intent, requestCode);
            return;
        }
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /**
     * Starts recording for a web page once the permissions are there.
     */
    public void recordForFragment(Fragment fragment, int requestCode) {
        checkPermissionAndRecord(fragment, true, requestCode, new ResultCallback2() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    startRecordNow();
                }
            }
        });
    }

    public void startRecordNow() {
        startRecord(true);
    }

    /**
     * Starts a new recording, or resumes a paused or finished one with a new segment. keepFloat
     * keeps the floating window when a page asks to hide it (see isFloatWindowKept).
     */
    public void startRecord(boolean keepFloat) {
        if (state == STATE_RECORDING || state == STATE_SENDING) {
            return;
        }
        floatWindowKept = keepFloat;
        if (recordListener != null) {
            recordListener.onStartRequested();
        }
        File segment = new File(PathUtils.getVoiceDir(recordName + "_" + segments.size()) + ".amr");
        File dir = segment.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setAudioSamplingRate(8000);
            mediaRecorder.setOutputFile(segment.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            segment.delete();
            if (recordListener != null) {
                recordListener.onError(e);
            }
            return;
        }
        recorder = mediaRecorder;
        currentSegment = segment;
        // A new segment makes an earlier joined file out of date.
        outputFile = null;
        segmentStartTime = SystemClock.elapsedRealtime();
        state = STATE_RECORDING;
        mainHandler.removeCallbacks(tickTask);
        mainHandler.postDelayed(tickTask, TICK_INTERVAL);
        if (recordListener != null) {
            recordListener.onRecordStart();
        }
    }

    public void pauseRecording() {
        if (state != STATE_RECORDING) {
            return;
        }
        closeSegment();
        state = STATE_PAUSED;
        updateFloatView();
        if (recordListener != null) {
            recordListener.onRecordPaused();
        }
    }

    /**
     * Ends the recording for good: the segments are joined and the state becomes 2.
     */
    public void onRecordEnd() {
        if (state == STATE_RECORDING) {
            closeSegment();
            state = segments.isEmpty() ? STATE_IDLE : STATE_PAUSED;
        }
        if (segments.isEmpty() || state == STATE_SENDING) {
            return;
        }
        state = STATE_FINISHED;
        removeFloatView();
        if (recordListener != null) {
            recordListener.onRecordStopped();
        }
        uniteFiles(true, new FileCallback() {
            @Override
            public void onReady(File file) {
                if (recordListener != null) {
                    recordListener.onRecordFinished();
                }
            }
        });
    }

    public void stopAndSubmit() {
        if (state == STATE_RECORDING) {
            closeSegment();
            state = STATE_PAUSED;
        }
        submitRecording();
    }

    /**
     * Sends the recording: the segments are joined, the attachment is built and, with sync upload
     * on and outside attach mode, uploaded first; the listener gets it in onAttachmentReady.
     */
    public void submitRecording() {
        if (state == STATE_SENDING || state == STATE_RECORDING) {
            return;
        }
        if (segments.isEmpty()) {
            return;
        }
        if (recordListener != null) {
            recordListener.onSaveRequested();
        }
        final boolean upload = syncEnabled && !attachMode;
        if (upload) {
            state = STATE_SENDING;
            if (recordListener != null) {
                recordListener.onUploadStart();
            }
        }
        uniteFiles(true, new FileCallback() {
            @Override
            public void onReady(File file) {
                if (file == null) {
                    state = STATE_FINISHED;
                    if (upload && recordListener != null) {
                        recordListener.onUploadFailed();
                    }
                    return;
                }
                Attachment attachment = buildAttachment(file);
                if (upload) {
                    uploadAttachment(file, attachment);
                } else {
                    deliver(attachment);
                }
            }
        });
    }

    /**
     * Hands over what is recorded as a local attachment, without uploading it.
     */
    public void attachIfReady() {
        if (state == STATE_RECORDING) {
            closeSegment();
            state = STATE_PAUSED;
        }
        if (state == STATE_SENDING || segments.isEmpty()) {
            return;
        }
        uniteFiles(true, new FileCallback() {
            @Override
            public void onReady(File file) {
                if (file != null) {
                    deliver(buildAttachment(file));
                }
            }
        });
    }

    /**
     * The voice attachment of the recording under way, made before the recording ends so a page can
     * show it at once; the final attachment has the same cid.
     */
    public Attachment buildLocalAttachment() {
        if (recordCid == null) {
            recordCid = UUID.randomUUID().toString();
        }
        File file = new File(PathUtils.getVoiceDir(recordName) + ".amr");
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(26);
        attachment.setCid(recordCid);
        AttVoice voice = new AttVoice();
        voice.setLocal_Path(file.getAbsolutePath());
        voice.setFileTitle(file.getName());
        voice.setCreateTime(System.currentTimeMillis());
        voice.setVoiceLength(getElapsedTime() / 1000);
        voice.setType("amr");
        applyMirror(voice);
        attachment.setAtt_voice(voice);
        return attachment;
    }

    public Attachment buildAttachment(File file) {
        Attachment attachment = buildLocalAttachment();
        AttVoice voice = attachment.getAtt_voice();
        voice.setLocal_Path(file.getAbsolutePath());
        voice.setFileTitle(file.getName());
        voice.setFileLength(file.length());
        // Whole seconds, at least one.
        voice.setVoiceLength(Math.max(1, (recordedTime + 500) / 1000));
        return attachment;
    }

    public void applyMirror(AttVoice voice) {
        if (mirrorConfig != null) {
            voice.setFid(mirrorConfig.getFid());
            voice.setIsMirror(mirrorConfig.getIsMirror());
            voice.setMirrorConfig(mirrorConfig.getMirrorConfig());
        }
    }

    /**
     * Joins the recorded segments into one AMR file, off the main thread, and gives it to callback
     * on the main thread (null when joining failed). With deleteParts the segment files are deleted
     * and the joined file stands for them, so a later resume appends to it.
     */
    public void uniteFiles(final boolean deleteParts, final FileCallback callback) {
        if (outputFile != null && outputFile.exists()) {
            if (callback != null) {
                callback.onReady(outputFile);
            }
            return;
        }
        final List<File> parts = new ArrayList<>(segments);
        final File target = new File(PathUtils.getVoiceDir(recordName) + ".amr");
        fileExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File joined = null;
                try {
                    joinAmrFiles(parts, target);
                    joined = target;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final File result = joined;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            outputFile = result;
                            if (deleteParts) {
                                for (File part : parts) {
                                    if (!part.equals(result)) {
                                        part.delete();
                                    }
                                }
                                segments.removeAll(parts);
                                segments.add(0, result);
                            }
                        }
                        if (callback != null) {
                            callback.onReady(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the first file whole and the others without their AMR header.
     */
    public static void joinAmrFiles(List<File> parts, File target) throws IOException {
        File temp = new File(target.getAbsolutePath() + ".tmp");
        OutputStream out = new FileOutputStream(temp);
        try {
            byte[] buffer = new byte[8192];
            for (int i = 0; i < parts.size(); i++) {
                InputStream in = new FileInputStream(parts.get(i));
                try {
                    if (i > 0) {
                        long skipped = in.skip(AMR_HEADER.length);
                        if (skipped < AMR_HEADER.length) {
                            continue;
                        }
                    }
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    in.close();
                }
            }
        } finally {
            out.close();
        }
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!temp.renameTo(target)) {
            throw new IOException("cannot rename " + temp);
        }
    }

    public void uploadAttachment(final File file, final Attachment attachment) {
        CloudUploadConfig config = new CloudUploadConfig();
        if (!StringUtils3.isEmpty(extraParams)) {
            Map map = GsonFactory.fromJson(extraParams, Map.class);
            if (map != null) {
                for (Object key : map.keySet()) {
                    Object value = map.get(key);
                    config.putRequestParams(String.valueOf(key), value == null ? null : String.valueOf(value));
                }
            }
        }
        if (!StringUtils3.isEmpty(uploadConfigs)) {
            HashMap<String, String> configMap = GsonFactory.fromJson(uploadConfigs, HashMap.class);
            if (configMap != null) {
                config.setUploadConfigs(configMap);
            }
        }
        CloudUploadManager.getInstance().setMirrorConfig(mirrorConfig);
        CloudUploadManager.getInstance().upload(Uri.fromFile(file), config, new UploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress, int total) {
            }

            @Override
            public void onResult(Result result) {
                // A result for a recorder that was released meanwhile is dropped.
                if (instance != AudioRecordManager.this || state != STATE_SENDING) {
                    return;
                }
                DalneTiaFile1 data = result != null && result.getStatus() == 1 ? (DalneTiaFile1) result.getData() : null;
                if (data == null || StringUtils3.isEmpty(data.getObjectId())) {
                    state = STATE_FINISHED;
                    if (recordListener != null) {
                        recordListener.onUploadFailed();
                    }
                    return;
                }
                AttVoice voice = attachment.getAtt_voice();
                voice.setObjectId2(data.getObjectId());
                voice.setUrl(null);
                deliver(attachment);
            }
        });
        uploadCall = CloudUploadManager.getInstance().getUploadCall();
    }

    public void deliver(Attachment attachment) {
        state = STATE_FINISHED;
        removeFloatView();
        if (recordListener != null) {
            recordListener.onRecordFinish();
            recordListener.onAttachmentReady(attachment);
        }
    }

    public void onTick() {
        double level = 0;
        if (recorder != null) {
            try {
                int amplitude = recorder.getMaxAmplitude();
                if (amplitude > 1) {
                    // Decibels of the loudest sample since the last tick.
                    level = 20 * Math.log10(amplitude);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        // MediaRecorder gives no raw samples, so only the level is passed on.
        if (dataListener != null) {
            dataListener.onAudioData(null, level);
        }
        long elapsed = getElapsedTime();
        if (recordListener != null) {
            recordListener.onTimeUpdate(elapsed);
        }
        updateFloatView();
    }

    /**
     * Stops the running MediaRecorder and keeps its file as a segment.
     */
    public void closeSegment() {
        mainHandler.removeCallbacks(tickTask);
        if (recorder != null) {
            boolean ok = true;
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded yet; that segment is dropped.
                ok = false;
            }
            recorder.release();
            recorder = null;
            if (currentSegment != null) {
                if (ok && currentSegment.exists() && currentSegment.length() > AMR_HEADER.length) {
                    segments.add(currentSegment);
                } else {
                    currentSegment.delete();
                }
            }
            currentSegment = null;
        }
        recordedTime += SystemClock.elapsedRealtime() - segmentStartTime;
    }

    public void releaseRecorder() {
        mainHandler.removeCallbacks(tickTask);
        if (state == STATE_RECORDING) {
            closeSegment();
        }
        if (state == STATE_SENDING) {
            if (uploadCall != null) {
                uploadCall.cancel();
            }
            if (recordListener != null) {
                recordListener.onCancelUpload();
            }
        }
        state = STATE_IDLE;
        removeFloatView();
        recordListener = null;
        dataListener = null;
    }

    public void deleteFiles() {
        if (state == STATE_RECORDING) {
            closeSegment();
            state = STATE_PAUSED;
        }
        for (File part : segments) {
            part.delete();
        }
        segments.clear();
        if (outputFile != null) {
            outputFile.delete();
            outputFile = null;
        }
        recordedTime = 0;
        if (recordListener != null) {
            recordListener.onRecordReset();
        }
    }

    /**
     * Shows the floating window with the elapsed time while a recording is recording or paused;
     * it needs the overlay permission.
     */
    public void showFloatView() {
        if (floatView != null || (state != STATE_RECORDING && state != STATE_PAUSED)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return;
        }
        TextView view = new TextView(context);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC0099FF);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recordListener != null) {
                    recordListener.onFloatClicked();
                }
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        lp.format = PixelFormat.RGBA_8888;
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        try {
            windowManager.addView(view, lp);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        floatView = view;
        floatShown = true;
        updateFloatView();
    }

    public void removeFloatView() {
        if (floatView == null) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            if (windowManager != null) {
                windowManager.removeView(floatView);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        floatView = null;
        floatShown = false;
    }

    public void showFloatWindow() {
        showFloatView();
    }

    public void hideFloatWindow() {
        removeFloatView();
    }

    /**
     * Elapsed time as m:ss, with a mark while paused.
     */
    public void updateFloatView() {
        if (floatView == null) {
            return;
        }
        long seconds = getElapsedTime() / 1000;
        String text = String.format("%d:%02d", seconds / 60, seconds % 60);
        floatView.setText(state == STATE_PAUSED ? "|| " + text : text);
    }

    /**
     * Recording events; the ones every page handles are abstract.
     */
    public interface RecordListener {
        void onRecordStart();

        void onTimeUpdate(long ms);

        void onRecordFinished();

        void onStartRequested();

        void onAttachmentReady(Attachment attachment);

        void onUploadStart();

        void onUploadFailed();

        void onCancelUpload();

        default void onRecordPaused() {
        }

        default void onRecordStopped() {
        }

        default void onRecordFinish() {
        }

        default void onRecordReset() {
        }

        default void onSaveRequested() {
        }

        default void onFloatClicked() {
        }

        default void onError(Throwable e) {
        }
    }

    /**
     * Sound of the running recording: data is null (MediaRecorder gives no raw samples), level is
     * in decibels.
     */
    public interface AudioDataListener {
        void onAudioData(byte[] data, double level);
    }

    public interface ResultCallback2 {
        void onResult(boolean success);
    }

    public interface FileCallback {
        void onReady(File file);
    }
}
