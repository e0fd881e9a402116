/*
 * Catches committed text that matches EMOJI_LINK_PATTERN and, when a file observer is set, sends
 * the linked file to that observer instead of inserting the text. A cached copy is sent at once
 * with result 1. Otherwise a RESULT_LOADING notice is sent and the download is observed under the
 * lifecycle owner. If no file arrives, the original text is committed instead.
 */
package app.chat.message;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.inputmethod.InputConnection;

import com.gartetor.to.TData;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.common.file.PathUtils;
import app.util2.FileDownloader;

/**
 * 可感知生命周期的输入连接
 */
public class LifecycleInputConnection extends DeleteInterceptConnection {
    /**
     * Sent before a download starts to signal that loading has begun.
     */
    public static final int RESULT_LOADING = -5;
    /**
     * Group 1 captures the bracketed link, which must start with http. Because of the ^ and $
     * anchors, find() succeeds only when the whole committed text has this form.
     */
    public static final Pattern EMOJI_LINK_PATTERN = Pattern.compile("^点击\\[(http.+)\\]查看表情$");

    public LifecycleOwner lifecycleOwner;
    public Observer<TData<File>> fileObserver;

    public LifecycleInputConnection(InputConnection target, boolean mutable, LifecycleOwner lifecycleOwner) {
        super(target, mutable);
        this.lifecycleOwner = lifecycleOwner;
    }

    @Override
    public boolean performPrivateCommand(String action, Bundle data) {
        return super.performPrivateCommand(action, data);
    }

    @Override
    public boolean commitText(final CharSequence text, final int newCursorPosition) {
        if (fileObserver != null && text != null) {
            Matcher matcher = EMOJI_LINK_PATTERN.matcher(text);
            if (matcher.find()) {
                final String emojiLink = matcher.group(1);
                // Links under this prefix skip the file lookup and are inserted as ordinary text.
                if (emojiLink.startsWith("http://pinyin.cn/")) {
                    return super.commitText(text, newCursorPosition);
                }

                String key = PathUtils.getLocalPath(emojiLink);
                File cacheFile = new File(key);
                if (cacheFile.isFile()) {
                    TData<File> chatEmojiResult = new TData<>();
                    chatEmojiResult.setResult(1);
                    chatEmojiResult.setData(cacheFile);
                    fileObserver.onChanged(chatEmojiResult);
                    // Returning without calling super keeps the link text out of the editor.
                    return false;
                } else {
                    LiveData<TData<File>> result = FileDownloader.download(emojiLink, key, 10000L);
                    // A null result skips the loading notice and falls through to the plain text
                    // commit at the end of the method.
                    if (result != null) {
                        TData<File> loadingResult = new TData<>();
                        loadingResult.setResult(RESULT_LOADING);
                        fileObserver.onChanged(loadingResult);

                        // Observing with the lifecycle owner stops callbacks once the owner is
                        // destroyed, so a late download does not reach a finished screen.
                        result.observe(lifecycleOwner, new Observer<TData<File>>() {
                            @Override
                            public void onChanged(@Nullable TData<File> chatEmojiResult) {
                                // Every emission is forwarded first. Any emission that is null or
                                // lacks an existing file then commits the original text instead.
                                fileObserver.onChanged(chatEmojiResult);
                                if (chatEmojiResult != null) {
                                    File file = chatEmojiResult.getData();
                                    if (file != null && file.isFile()) {
                                        return;
                                    }
                                }
                                // 下载失败时，采用文本上屏
                                LifecycleInputConnection.super.commitText(text, newCursorPosition);
                            }
                        });
                        return false;
                    }
                }
            }
        }
        return super.commitText(text, newCursorPosition);
    }

    public void setFileObserver(Observer<TData<File>> fileObserver) {
        this.fileObserver = fileObserver;
    }
}
