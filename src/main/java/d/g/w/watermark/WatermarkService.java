/*
 * Wraps the watermark endpoints and the cloud upload helper behind one lazily created shared
 * instance. The two API methods create the Retrofit interface against WatermarkApi.BASE_URL on
 * each call and return its LiveData. Uploading turns the file into a Uri, waits for the helper's
 * callback, and posts one WaterMarkUploadResult that carries either the object id or a message.
 */
package d.g.w.watermark;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.net.Uri;

import com.elnoren.imageeditlibrary.watermark.bean.WaterMarkUploadResult;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.gartetor.loader.Result;

import errors.ErrorMessages;
import app.net.ApiClient;
import app.net.Resource2;
import cloud.belrafen.upload.CloudUploadHelper;

import java.io.File;
import java.util.Map;

public class WatermarkService {
    public static volatile WatermarkService instance;

    public static WatermarkService getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads, and the second check inside the lock stops two threads from both creating one.
        if (instance == null) {
            synchronized (WatermarkService.class) {
                if (instance == null) {
                    instance = new WatermarkService();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<DataModel<WatermarkFontData>>> fetchFontList(String puid) {
        return ApiClient.withBaseUrl(WatermarkApi.BASE_URL).create(WatermarkApi.class).getFontList(puid);
    }

    public LiveData<Resource2<DataModel>> addAppMark(Map<String, Object> map) {
        return ApiClient.withBaseUrl(WatermarkApi.BASE_URL).create(WatermarkApi.class).addAppMark(map);
    }

    public LiveData<WaterMarkUploadResult> uploadFile(LifecycleOwner lifecycleOwner, File file) {
        MutableLiveData<WaterMarkUploadResult> data = new MutableLiveData<>();
        CloudUploadHelper.getInstance().uploadUri(lifecycleOwner, Uri.fromFile(file), response -> {
            WaterMarkUploadResult watermark = new WaterMarkUploadResult();
            // The result is set to 1 with an object id only when status is 1 and data is present;
            // otherwise it keeps its defaults. Any thrown error, such as a failed cast, becomes a
            // user message.
            try {
                if (response instanceof Result) {
                    Result result = (Result) response;
                    if (result.getStatus() == 1) {
                        DalneTiaFile1 file1 = (DalneTiaFile1) result.getData();
                        if (file1 != null) {
                            watermark.setResult(1);
                            watermark.setObjectId(file1.getObjectId());
                        }
                    }
                    watermark.setMessage(result.getMessage());
                }
            } catch (Throwable th) {
                watermark.setMessage(ErrorMessages.toUserMessage(th));
            }
            // postValue works from any thread, and it runs after both the normal and the
            // caught-error paths, so each callback yields exactly one value.
            data.postValue(watermark);
        });
        return data;
    }
}
