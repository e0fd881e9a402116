/*
 * Implements the app's watermark repository by combining the album picker, the current account and
 * WatermarkService. Picking an image launches a single-selection album screen, and the activity
 * result is later parsed back into a Uri. Font loading and saving both use the current account's
 * puid. Saving flattens the watermark into form fields and reduces the network resource to a plain
 * response model.
 */
package d.g.w.watermark;

import android.app.Activity;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.imageeditlibrary.watermark.bean.WaterMarkUploadResult;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkData;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.elnoren.library.data.DataModel;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

import app.net.Resource2;
import app.base2.util.StringUtils2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WatermarkRepository implements app.watermark.WatermarkRepository {

    @Override
    public void pickImage(Activity activity, int requestCode) {
        AlbumSelector.builder()
                .setMode(0)
                .setMaxCount(1)
                .launchFromActivity((AppCompatActivity) activity, requestCode);
    }

    @Override
    public Uri getImageUri(Intent data) {
        AlbumResult albumResult = AlbumSelector.parseResult(data);
        if (!albumResult.getSelectedList().isEmpty()) {
            return albumResult.getSelectedList().get(0);
        }
        return null;
    }

    @Override
    public LiveData<Resource2<DataModel<WatermarkFontData>>> loadFontList() {
        Account account = AccountManager.getInstance().getCurrentAccount();
        return WatermarkService.getInstance().fetchFontList(account.getPuid());
    }

    @Override
    public LiveData<WaterMarkUploadResult> uploadWatermarkImage(LifecycleOwner lifecycleOwner, File file) {
        return WatermarkService.getInstance().uploadFile(lifecycleOwner, file);
    }

    @Override
    public LiveData<DataModel> saveWatermark(LifecycleOwner lifecycleOwner, WatermarkData watermarkData) {
        MediatorLiveData liveData = new MediatorLiveData<>();
        LiveData<Resource2<DataModel>> addAppMark = WatermarkService.getInstance().addAppMark(buildParams(watermarkData));
        liveData.addSource(addAppMark, (Observer<Resource2>) ret -> {
            if (ret.isError()) {
                liveData.postValue(null);
                return;
            }
            liveData.postValue(ret.data);
        });
        return liveData;
    }

    /**
     * Builds the form fields for addAppMark; WatermarkApi sends each key unchanged as a field
     * name.
     */
    private Map<String, Object> buildParams(WatermarkData watermarkData) {
        Map<String, Object> map = new HashMap<>();
        map.put("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        map.put("resId", watermarkData.getResId());
        map.put("objectId", watermarkData.getObjectId());
        map.put("tiled", watermarkData.getTiled());
        map.put("opacity", watermarkData.getOpacity());
        // An image mark adds its object id and scale; a text mark adds content, size and colour,
        // plus the font family only when that is non-empty. Rotation and position follow for both
        // kinds.
        if (watermarkData.isImageMark()) {
            map.put("imgObjectId", watermarkData.getMarkObjectId());
            map.put("scale", watermarkData.getScale());
        } else {
            map.put("content", watermarkData.getContent());
            map.put("fontsize", watermarkData.getFontsize());
            map.put("fontColor", watermarkData.getFontColor());
            if (StringUtils2.isNotEmpty(watermarkData.getFontfamily())) {
                map.put("fontfamily", watermarkData.getFontfamily());
            }
        }
        map.put("rotation", watermarkData.getRotation());
        map.put("pos", watermarkData.getPos());
        return map;
    }
}
