/*
 * Provides the video detail screen's data operations. Each load reads the current account's puid
 * and delegates to the VideoRepository singleton. loadVideoItem maps the repository's Resource2
 * into a DataModel and turns errors into a DataModel that carries only a user-facing message.
 * saveImage writes a JPEG on a new thread, registers it with MediaStore, and reports the outcome
 * through LiveData. Nothing is held between calls, and each call returns a fresh LiveData.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.study.home.mainpage2.video.bean.PraiseData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.study.account.AccountManager;

import app.net.Resource2;
import app.video.repository.VideoRepository;
import app.ext.file.AppFileManager;
import errors.ErrorMessages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ZhiVideoDetailViewModel extends AndroidViewModel {

    public ZhiVideoDetailViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<DataModel<VideoItem>> loadVideoItem(String id, String url) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        VideoRepository videoRepository = VideoRepository.getInstance();
        LiveData<Resource2<DataModel<VideoItem>>> dataModelLiveData
                = videoRepository.loadVideoItem(puid, id, url);
        // The mapping runs for every repository emission. An error becomes a new DataModel with
        // only errorMsg set; any other state passes resource2.data through unchanged.
        return Transformations.map(dataModelLiveData, resource2 -> {
            if (resource2.isError()) {
                DataModel<VideoItem> dataModel = new DataModel<>();
                dataModel.setErrorMsg(ErrorMessages.toUserMessage(resource2.error));
                return dataModel;
            } else {
                return resource2.data;
            }
        });
    }

    public LiveData<Resource2<DataModel<PraiseData>>> loadPraise(String id) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        VideoRepository videoRepository = VideoRepository.getInstance();
        return videoRepository.loadPraise(puid, id);
    }

    /**
     * The result stays unset until the background thread posts true on success or false on any
     * Throwable. postValue is used because the write runs off the main thread.
     */
    public LiveData<Boolean> saveImage(Bitmap bitmap) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        new Thread(() -> {
            try {
                File file = AppFileManager.getInstance().getDirectory("images");
                if (!file.exists()) {
                    file.mkdirs();
                }
                // The name is the current time in milliseconds plus .jpg, inside the images
                // directory.
                File file1 = new File(file, System.currentTimeMillis() + ".jpg");
                if (!file1.exists()) {
                    file1.createNewFile();
                }
                BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file1));
                // Quality is 80 on the JPEG 0 to 100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
                outputStream.flush();
                outputStream.close();
                ContentValues mImageValues = new ContentValues();
                mImageValues.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                mImageValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // The DATA path lets the media store index the file just written, so it appears
                // among device images.
                mImageValues.put(MediaStore.Images.Media.DATA, file1.getAbsolutePath());
                getApplication().getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mImageValues);
                result.postValue(true);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                result.postValue(false);
            }

        }).start();
        return result;
    }

    /**
     * Like loadPraise, it delegates with the current puid and returns the repository LiveData as
     * is.
     */
    public LiveData<Resource2<DataModel<PraiseData>>> loadPraiseStatus(String id) {
        String puid = AccountManager.getInstance().getCurrentAccount().getPuid();
        VideoRepository videoRepository = VideoRepository.getInstance();
        return videoRepository.loadPraiseStatus(puid, id);
    }

    @Override
    public void onCleared() {
        super.onCleared();

    }
}
