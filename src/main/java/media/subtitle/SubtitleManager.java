/*
 * Loads subtitles from a local path, an assets path or a remote URL and keeps the parsed result
 * for lookup by playback position. Remote files are downloaded once into the cache directory under
 * an MD5-based name, then parsed like local files on a background task. Each new load bumps a
 * generation counter, and download and parse callbacks compare the value they captured against it
 * so results of older loads are dropped. getCueText and clear act on the single subtitles field
 * that those callbacks replace.
 */
package media.subtitle;

import android.content.Context;
import android.text.TextUtils;

import media.subtitle.format.Subtitles;
import media.subtitle.format.SubtitleCue;
import media.utils.StorageUtils;
import app.base2.task.BackgroundTask;
import app.base2.task.TaskCallback;
import app.base2.task.TaskExecutor;
import app.base2.util.StringUtils2;
import app.util.Md5Util;
import app.net.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the currently loaded subtitles. getCueText reads whatever the latest load stored.
 */
public class SubtitleManager {

    /**
     * Incremented by each accepted load request; volatile so callbacks on other threads read the
     * latest value.
     */
    private volatile int loadGeneration;

    // 字幕解析类
    public Subtitles subtitles;
    /**
     * Created lazily by getInstance, which is not synchronized.
     */
    public static SubtitleManager instance;

    /**
     * 获取单例
     */
    public static SubtitleManager getInstance() {
        if (instance == null) {
            instance = new SubtitleManager();
        }
        return instance;
    }

    private void resetState() {
    }

    /**
     * 加载字幕文件
     *
     * @param path 字幕路径
     */
    public void loadSubtitle(Context context, String path) {
        // With an empty file name, the extension of a remote file's cache name is taken from the
        // URL itself.
        loadSubtitleFile(context, path, "");
    }

    /**
     * 加载字幕文件
     */
    public void loadSubtitleFile(final Context context, String path, String fileName) {
        // Empty paths return before the generation bump, so an earlier load in flight still stores
        // its result.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        loadGeneration++;
        String localPath = path;
        boolean isLocalFile = true;
        if (path.startsWith("http") || path.startsWith("https")) {
            isLocalFile = false;
            String md5fileName = Md5Util.md5(path);
            if (StringUtils2.isEmpty(fileName)) {
                fileName = path.substring(path.lastIndexOf("."), path.length());
            }
            localPath = StorageUtils.getCacheDir(context) + md5fileName + fileName;
        }

        // 判断本地字幕文件是否存在   本地文件时：
        if (new File(localPath).exists() || path.startsWith("assets://")) {
            // A local path that does not exist and is not an assets path falls through both
            // branches and loads nothing.
            loadSubtitleAsync(context, localPath);
        } else if (!isLocalFile) {
            // 下载字幕并保存在指定路径下，如本地文件不存在，则先下载再读取
            downloadSubtitle(context, path, localPath);
        }
    }

    /**
     * 下载字幕并保存在指定路径下
     */
    public void downloadSubtitle(final Context context, String url, String path) {
        // A new client with the HOST_OVERRIDE interceptor is built per download.
        OkHttpClient mOkHttpClient = new OkHttpClient.Builder().addInterceptor(ApiClient.HOST_OVERRIDE).build();
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = mOkHttpClient.newCall(request);
        // Captures the generation at request time to compare when the response arrives.
        final int generation = loadGeneration;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // 字幕地址写入本地，如果response可以读取字幕信息，则写入
                    String fileName = writeResponse(response, path);
                    if (generation != loadGeneration) {
                        return;
                    }
                    if (TextUtils.isEmpty(fileName)) {
                        resetState();
                    } else {
                        loadSubtitleAsync(context, fileName);
                    }
                }
            }
        });
    }

    /**
     * 响应结果是文件，将其存储到本地
     */
    private String writeResponse(Response response, String path) {
        // Streams the body to the file in 1 KB chunks, creating parent directories first, and
        // returns the path on success.
        try {
            InputStream inputStream = response.body().byteStream();
            File saveFile = new File(path);
            if (!saveFile.getParentFile().exists()) {
                saveFile.getParentFile().mkdirs();
            }
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            OutputStream outputStream = new FileOutputStream(saveFile);
            byte[] buffer = new byte[1024];
            int byteread = 0;
            while ((byteread = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, byteread);
            }
            if (inputStream != null) {
                inputStream.close();
            }
            outputStream.close();
            return path;
        } catch (Exception e) {
            e.printStackTrace();
            // On any error the partly written file is deleted and "" is returned, so a broken file
            // is not reused as a cache hit.
            new File(path).delete();
            return "";
        }
    }

    /**
     * 异步任务加载字幕文件
     *
     * @param path 文件
     */
    private void loadSubtitleAsync(final Context context, final String path) {
        // Parsing runs in a background task. On completion, its result replaces the current
        // subtitles unless a newer load has started since.
        final int generation = loadGeneration;
        TaskExecutor.getInstance().execute(new BackgroundTask<Subtitles>() {
            @Override
            public Subtitles doInBackground() {
                Subtitles subtitles;
                // Assets paths go through loadAsset, which strips the prefix; any other path is
                // read as a file. Either may yield null.
                if (path.startsWith("assets://")) {
                    subtitles = SubtitleLoader.loadAsset(context, path);
                } else {
                    subtitles = SubtitleLoader.loadFile(path);
                }
                return subtitles;
            }
        }).subscribe(new TaskCallback<Subtitles>() {
            @Override
            public void onComplete(Subtitles result) {
                if (generation == loadGeneration) {
                    // A null result from a failed parse also replaces the current subtitles.
                    subtitles = result;
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * 获取进度包含的字幕
     */
    public String getCueText(int progress) {
        if (subtitles != null) {
            // The first cue whose range contains the position wins, in the iteration order of the
            // cues map.
            for (SubtitleCue cue : subtitles.cues.values()) {
                // Start is exclusive and end inclusive: for a cue from 1000 to 3000, positions
                // 1001 through 3000 match and 1000 does not.
                if (progress > cue.start.millis && progress <= cue.end.millis) {
                    if (cue != null && !StringUtils2.isEmpty(cue.content)) {
                        return cue.content;
                    } else {
                        return "";
                    }
                }
            }
        }
        return "";
    }

    /**
     * 清空字幕
     */
    public void clear() {
        // The generation counter is not changed, so a load still running can store its result
        // after this.
        subtitles = null;
    }
}
