/*
 * An AndroidViewModel for the watermark screen. It copies a picked Uri into the watermark cache
 * directory, loads the font list through the listener registered on CWatermark and marks fonts
 * already on disk, loads an image as a file through Glide, hands font downloads to FontDownloader
 * and decodes a page bitmap on a new thread. Results reach observers as LiveData filled with
 * postValue, so background threads can publish them. The fonts list is shared: loadFonts refills
 * it, findFontByUrl searches it, and fontsLiveData posts that same list instance.
 */
package com.elnoren.imageeditlibrary.watermark.ui.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.elnoren.android.file.UriFile;
import com.elnoren.imageeditlibrary.watermark.CWatermark;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.elnoren.library.data.DataModel;

import app.file.util.FileUtils2;
import app.imageeditor.WatermarkStorage;
import app.core.imageedit.download.Downloader;
import app.image2.BitmapUtils;
import app.watermark.cache.OperationResult;
import app.watermark.cache.PageBitmap;
import app.core.imageedit.watermark.ui.font.FontDownloader;
import app.base2.task.TaskExecutor;
import app.base2.task.TaskCallback;
import app.net.Resource2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WatermarkViewModel extends AndroidViewModel {

    public MediatorLiveData<OperationResult<File>> imageLiveData = new MediatorLiveData<>();
    public MediatorLiveData<List<WatermarkFont>> fontsLiveData = new MediatorLiveData<>();

    /**
     * The same instance is posted to observers every time; loadFonts clears and refills it in
     * place.
     */
    public List<WatermarkFont> fonts = new ArrayList<>();
    public FontDownloader fontDownloader = new FontDownloader();

    public WatermarkViewModel(@NonNull Application application) {
        super(application);
    }

    private LiveData<String> copyToCache(UriFile uriFile) {
        final MutableLiveData<String> result = new MutableLiveData<>();
        // A null file posts null at once, so observers get the same null that a failed copy gives.
        if (uriFile == null) {
            result.postValue(null);
            return result;
        }

        TaskExecutor.getInstance()
                .submit(() -> {

                    try {
                        // The cache name is "wm_", the current millis, "_" and the last path
                        // segment. For example "dir/b.png" gives "wm_<millis>_b.png". A null name
                        // is appended as the text "null".
                        File cacheFile = new File(WatermarkStorage.getWatermarkDir(getApplication()), "wm_" + System.currentTimeMillis() + "_" + lastPathSegment(uriFile.getName()));
                        FileUtils2.copyUriToFile(getApplication(), uriFile.getUri(), cacheFile);
                        return cacheFile.getAbsolutePath();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Reached only after a caught exception; onComplete then posts null, just as
                    // onError does.
                    return null;
                })
                .addCallback(new TaskCallback<String>() {
                    @Override
                    public void onComplete(String file) {
                        result.postValue(file);
                    }

                    @Override
                    public void onError(Throwable ex) {
                        result.postValue(null);
                    }

                });
        return result;
    }

    private static String lastPathSegment(String name) {
        if (name == null) {
            return null;
        }
        // Cuts at whichever of '/' or the platform separator comes last. With neither present,
        // max(-1, -1) + 1 = 0 keeps the whole name.
        return name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar)) + 1);
    }

    public void loadFonts() {
        // Without a registered listener, or when it returns null, nothing is posted at all.
        if (CWatermark.getInstance().getListener() != null) {
            LiveData<Resource2<DataModel<WatermarkFontData>>> listener = CWatermark.getInstance().getListener().loadFontList();
            if (listener != null) {
                fontsLiveData.addSource(listener, dataModelOperationResult -> {
                    // Loading states are skipped. The first final result removes the source, so
                    // later emissions from it are ignored.
                    if(dataModelOperationResult.isLoading()){
                        return;
                    }
                    fontsLiveData.removeSource(listener);
                    // The list is replaced only when the request succeeded and the result code is
                    // 1; otherwise the old contents stay and are still posted below.
                    if (dataModelOperationResult.isSuccess()
                            && dataModelOperationResult.data != null
                            && dataModelOperationResult.data.getResult() == 1) {
                        fonts.clear();
                        if (dataModelOperationResult.data.getData() != null
                                && dataModelOperationResult.data.getData().list != null) {
                            fonts.addAll(dataModelOperationResult.data.getData().list);
                        }
                        for (WatermarkFont fonty : fonts) {
                            // A font counts as downloaded when a file with its name exists in the
                            // font directory; its path is then set and its progress marked 100.
                            File file = new File(getFontPath(fonty.getName()));
                            if (file.exists()) {
                                fonty.setFontPath(file.getAbsolutePath());
                                fonty.setProgress(100);
                            }
                        }
                    }
                    fontsLiveData.postValue(fonts);
                });
            }
        }
    }

    private String getFontPath(String fontName) {
        // The font name is used unchanged as the file name directly under the font directory.
        return WatermarkStorage.getFontDir(getApplication()).getAbsolutePath() + "/" + fontName;
    }


    public LiveData<List<WatermarkFont>> getFontsLiveData() {
        return fontsLiveData;
    }

    public LiveData<OperationResult<File>> observeImage() {
        return imageLiveData;
    }

    /**
     * Holds only the most recent request, so cancelLoadImage can cancel just that one.
     */
    public Target<File> loadTarget;

    /**
     * 加载图片
     */
    public void loadImage(Activity activity, String path) {

        RequestManager requestManager = Glide.with(activity);
        RequestBuilder<File> requestBuilder = requestManager.asFile();

        RequestOptions imageOptions = new RequestOptions();
        imageOptions.dontTransform().dontAnimate();

        // These options become defaults on the activity's request manager, not only on this
        // request.
        requestManager.applyDefaultRequestOptions(imageOptions);

        loadTarget = requestBuilder.load(path).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                imageLiveData.postValue(OperationResult.failure("加载图片失败"));
                // Returning false lets Glide finish its normal handling after the result is
                // posted.
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                // The file must exist and be a regular file to count as success; anything else is
                // reported as failure.
                if (resource != null && resource.isFile() && resource.exists()) {
                    imageLiveData.postValue(OperationResult.success(resource));
                } else {
                    imageLiveData.postValue(OperationResult.failure("加载图片失败"));
                }
                return false;
            }
        }).submit();
    }

    public void cancelLoadImage(Activity activity) {
        if (loadTarget != null) {
            // Does nothing if no image was ever requested.
            Glide.with(activity).clear(loadTarget);
        }
    }

    public LiveData<String> resolveUri(Uri uri) {
        // Each UriFile emitted by the loader starts a new copyToCache, and the returned LiveData
        // follows the latest copy. The loader runs only while the result is observed.
        return Transformations.switchMap(
                UriFile.factory().createLoader().loadUriFile(getApplication(), uri),
                this::copyToCache);
    }

    public WatermarkFont findFontByUrl(String url) {
        // Returns the first font whose url matches, or null when none does or before the list is
        // loaded.
        for (WatermarkFont font : fonts) {
            if(font!=null && font.getUrl().equals(url)){
                return font;
            }
        }
        return null;
    }

    public void downloadFont(WatermarkFont font, Downloader.Listener callback) {
        fontDownloader.download(getApplication(),font,callback);
    }

    public LiveData<PageBitmap> renderWatermark(String imageFile, int colonSize, int measureWith, int backgroundColor) {
        final MutableLiveData<PageBitmap> result = new MutableLiveData<>();
        // Starts a new thread for each call and posts whatever loadImageInfo returns.
        new Thread(() -> {
            PageBitmap bitmap = BitmapUtils.loadImageInfo(imageFile, colonSize, measureWith, backgroundColor);
            result.postValue(bitmap);
        }).start();
        return result;
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Cancels the font downloader when the ViewModel is cleared.
        if(fontDownloader!=null){
            fontDownloader.cancel();
        }
    }
}
