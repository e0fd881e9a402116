/*
 * Downloads the app's promotion configuration, caches the raw JSON in preferences and applies it
 * to global flags. fetch sends an asynchronous request. On a successful response it stores the
 * body under a per-account key, hands the raw text to the optional callback, then parses it and
 * passes the PromotionData to apply. apply simply forwards to applyAndPreload, which sets three
 * AppConfig switches and starts a background thread that downloads every advert image through
 * Glide, preloading the splash-screen images.
 */
package app.startup;

import android.content.Context;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.activity.Ad;
import com.elnoren.mobile.activity.PromotionData;
import com.elnoren.study.account.AccountManager;

import app.json.GsonFactory;
import com.bumptech.glide.Glide;
import app.net.ApiClient;
import app.image3.PreferenceUtils;
import app.base2.util.StringUtils2;
import app.util2.AppConfig;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromotionHelper {

    /**
     * This is the base preference key. For signed-in users fetch prefixes it with the account's
     * fid and an underscore, so fid 42 gives 42_splash_promotion_data; guests use the key
     * unchanged.
     */
    public static final String promotionDataKey = "splash_promotion_data";

    public static void apply(Context cxt, PromotionData promotion) {
        applyAndPreload(cxt, promotion);
    }

    /**
     * promotion must be non-null here, since its getters are called directly. Each flag is true
     * only when its field equals exactly 1, so 0 or any other value clears it. The flags change on
     * the caller's thread before the preload thread starts.
     */
    public static void applyAndPreload(final Context cxt, final PromotionData promotion) {
        //是否禁止分享
        AppConfig.forbidShare = promotion.getForbidShare() == 1;
        //是否需要实名认证才能使用相册和拍照
        AppConfig.realnameForAlbumAndCamera = promotion.getRealnameForAlbumAndCamera() == 1;
        //是否需要实名认证才能使用云盘
        AppConfig.realnameForYunpan = promotion.getRealnameForYunpan() == 1;

        //预加载启动页广告图
        final Context finalContext = cxt.getApplicationContext();
        // Each image load blocks on get(), so the loads run on a new thread instead of the
        // caller's. The captured application context keeps an activity from being held by that
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null advert list means nothing is preloaded.
                if (promotion != null && promotion.getAd() != null) {
                    for (Ad ad : promotion.getAd()) {
                        for (String url : ad.getImgs()) {
                            try {
                                // submit().get() waits for each download in turn, so images load
                                // one at a time; a failure is printed and the loop moves on to the
                                // next URL.
                                Glide.with(finalContext)
                                        .asBitmap()
                                        .load(url).submit().get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    public static void fetch(Context cxt, final PromotionCallback callback) {
        // The application context is kept for the callback, which may run after the calling
        // component is gone.
        final Context finalContext = cxt.getApplicationContext();
        ApiClient.forBaseUrl(AppConfigApi.BASE_URL)
                .create(AppConfigApi.class)
                .fetchAppConfig()
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            // Only a 2xx response is handled; other statuses are dropped without
                            // storing anything or calling back.
                            if (response.isSuccessful()) {
                                String res = response.body();
                                // Guests share the plain key, while signed-in users get a
                                // fid-prefixed key, so the cached data is kept per account.
                                String promotionDataKey = !AccountManager.getInstance().isGuest() ?
                                        AccountManager.getInstance().getCurrentAccount().getFid() + "_" + PromotionHelper.promotionDataKey :
                                        PromotionHelper.promotionDataKey;
                                // The raw body is stored even if it is empty or later fails to
                                // parse.
                                PreferenceUtils.put(finalContext, promotionDataKey, res);

                                if (null != callback) {
                                    // The callback gets the raw JSON before parsing, so it has
                                    // already run if parsing or applying fails afterwards.
                                    callback.onResult(res);
                                }

                                if (StringUtils2.isNotEmpty(res)) {
                                    DataModel<PromotionData> dataModel = ((GsonFactory) null).fromJson(res,
                                            new TypeToken<DataModel<PromotionData>>() {
                                            }.getType());
                                    // A null wrapper skips apply; the inner data is passed on as
                                    // it is.
                                    if (dataModel != null) {
                                        PromotionHelper.apply(finalContext, dataModel.getData());
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // Any error from storing, the callback, parsing or applying is caught
                            // and printed here, so it never leaves onResponse.
                            e.printStackTrace();
                        }
                    }

                    // Network failures are ignored: nothing is cached and the callback is not
                    // invoked.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });

    }

    /**
     * Receives the raw response body of a successful fetch.
     */
    public interface PromotionCallback {
        void onResult(String json);
    }
}
