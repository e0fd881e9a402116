/*
 * Declares image picking, watermark image upload, saving of watermark settings and loading of the
 * font list. Upload, save and font loading return LiveData for callers to observe, and upload and
 * save also take a LifecycleOwner.
 */
package app.watermark;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.content.Intent;
import android.net.Uri;

import com.elnoren.imageeditlibrary.watermark.bean.WaterMarkUploadResult;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkData;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.elnoren.library.data.DataModel;

import app.net.Resource2;

import java.io.File;

public interface WatermarkRepository {


    void pickImage(Activity activity, int requestCode);

    Uri getImageUri(Intent data);

    LiveData<WaterMarkUploadResult> uploadWatermarkImage(LifecycleOwner owner, File file);

    // 保存水印设置
    LiveData<DataModel> saveWatermark(LifecycleOwner owner, WatermarkData data);

    LiveData<Resource2<DataModel<WatermarkFontData>>> loadFontList();
}
