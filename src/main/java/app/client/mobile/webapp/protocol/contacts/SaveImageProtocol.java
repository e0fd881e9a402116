package app.client.mobile.webapp.protocol.contacts;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.webapp.Protocol;
import com.gartetor.ui.WebClient;

import d.g.w.filepicker.bridge.BaseProtocol;
import app.media.store.MediaStoreUtils;
import app.util2.StringUtils3;
import app.util2.ToastUtils2;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * Bridge handler for CLIENT_SAVE_IMAGE: saves the image at the page's "url" into the gallery and
 * answers the page with "result" 1 when stored, else 0.
 */
@Protocol(name = "CLIENT_SAVE_IMAGE")
public class SaveImageProtocol extends BaseProtocol {

    public SaveImageProtocol(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handle(String params) {
        if (StringUtils3.isEmpty(params)) {
            return;
        }
        final String url;
        try {
            url = new JSONObject(params).optString("url");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (StringUtils3.isEmpty(url)) {
            answer(url, 0);
            return;
        }
        final Context appContext = activity.getApplicationContext();
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                int result = 0;
                try {
                    // Glide's get() blocks, so this runs on the io scheduler.
                    File file = Glide.with(appContext)
                            .load(url)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                    if (file != null && file.exists()) {
                        Uri uri = MediaStoreUtils.saveImage(appContext, file, "IMG_" + System.currentTimeMillis() + ".jpg");
                        result = uri != null ? 1 : 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer result) throws Exception {
                        ToastUtils2.show(appContext, result == 1 ? "图片已保存到相册" : "图片保存失败");
                        answer(url, result);
                    }
                });
    }

    private void answer(String url, int result) {
        try {
            JSONObject json = new JSONObject();
            json.put("url", url);
            json.put("result", result);
            sendResult(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
