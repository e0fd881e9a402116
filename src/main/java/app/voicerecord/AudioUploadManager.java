package app.voicerecord;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.api.ApiUrls;
import app.base.lifecycle.AppLifecycleManager;
import app.datalist.ThreadPools;
import app.net.http.HttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Collects the audio of a classroom recording that streams from the recorder (attach mode) into a
 * file named after the record tag, and uploads that file with the function config when the page
 * closes the audio. The server's reply goes to the upload listener.
 */
public class AudioUploadManager {

    private static volatile AudioUploadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AudioUploadListener uploadListener;
    private String recordTag;
    private String funConfig;
    private String fileName;
    private File audioFile;
    private OutputStream output;

    public static AudioUploadManager getInstance() {
        if (instance == null) {
            synchronized (AudioUploadManager.class) {
                if (instance == null) {
                    instance = new AudioUploadManager();
                }
            }
        }
        return instance;
    }

    public interface AudioUploadListener {
        void onUploadResult(String json);
    }

    public void setUploadListener(AudioUploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Starts a new recording file named after the tag, e.g. "1700000000000.pcm".
     */
    public synchronized void setRecordTag(String recordTag) {
        closeOutput();
        this.recordTag = recordTag;
        this.fileName = recordTag + ".pcm";
        File dir = new File(AppLifecycleManager.getInstance().getApplication().getCacheDir(), "voice_upload");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        audioFile = new File(dir, fileName);
    }

    public void setFunConfig(String funConfig) {
        this.funConfig = funConfig;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * The recorder hands every chunk here; chunks without data (level only) are skipped.
     */
    public AudioRecordManager.AudioDataListener getDataListener() {
        return new AudioRecordManager.AudioDataListener() {
            @Override
            public void onAudioData(byte[] data, double level) {
                if (data != null && data.length > 0) {
                    write(data);
                }
            }
        };
    }

    private synchronized void write(byte[] data) {
        if (audioFile == null) {
            return;
        }
        try {
            if (output == null) {
                output = new FileOutputStream(audioFile, true);
            }
            output.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the recording and uploads it; the reply, or an empty result on failure, goes to the
     * listener on the main thread.
     */
    public void closeAudio() {
        final File file;
        synchronized (this) {
            closeOutput();
            file = audioFile;
        }
        if (file == null || !file.isFile()) {
            notifyResult("{\"result\":0}");
            return;
        }
        final Map<String, String> params = new HashMap<>();
        params.put("recordTag", recordTag == null ? "" : recordTag);
        params.put("funConfig", TextUtils.isEmpty(funConfig) ? "" : funConfig);
        ThreadPools.get().execute(new Runnable() {
            @Override
            public void run() {
                String reply;
                try {
                    Map<String, File> files = new HashMap<>();
                    files.put("file", file);
                    // path inferred
                    reply = HttpHelper.uploadFiles(ApiUrls.url("fun/upload-audio", null), params, files);
                } catch (Exception e) {
                    e.printStackTrace();
                    reply = "{\"result\":0}";
                }
                notifyResult(reply);
            }
        });
    }

    private void notifyResult(final String json) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uploadListener != null) {
                    uploadListener.onUploadResult(json);
                }
            }
        });
    }

    private void closeOutput() {
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            output = null;
        }
    }

    /**
     * Stops collecting and forgets the listener; a recording not yet uploaded stays on disk.
     */
    public synchronized void release() {
        closeOutput();
        uploadListener = null;
    }
}
