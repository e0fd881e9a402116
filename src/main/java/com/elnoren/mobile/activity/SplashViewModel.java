/*
 * Holds the raw promotion JSON for the splash screen and turns it into at most one displayable ad.
 * loadPromotion, gated on consent or a signed-in account, starts a background read of the cached
 * copy and a network fetch; both write rawPromotionData. The cache read fills it only while it is
 * still null, so a fetch that completes first is not overwritten. parsePromotionAd later parses
 * whatever string is present and also updates three app-wide config flags.
 */
package com.elnoren.mobile.activity;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.content.Context;
import android.support.annotation.NonNull;

import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;

import app.image3.PreferenceUtils;
import app.startup.PromotionHelper;
import app.util2.AppConfig;
import app.util2.StringUtils3;

public class SplashViewModel extends AndroidViewModel {

    // state
    public String rawPromotionData;

    public SplashViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadPromotion() {
        final Context context = getApplication();
        if (PrivacyPolicyHelper.hasAgreed(context) || !AccountManager.getInstance().isGuest()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (rawPromotionData == null) {
                        // Signed-in users get a per-account key; for example fid "123" reads
                        // "123_splash_promotion_data".
                        String key = !AccountManager.getInstance().isGuest() ? AccountManager.getInstance().getCurrentAccount().getFid() + "_splash_promotion_data"
                                : "splash_promotion_data";
                        rawPromotionData = PreferenceUtils.getString(context, key, (String) null);
                    }
                }
            }).start();
            PromotionHelper.fetch(context, new PromotionHelper.PromotionCallback() {
                @Override
                public void onResult(String rawPromotion) {
                    rawPromotionData = rawPromotion;
                }
            });
        }
    }

    /**
     * Parsing runs only for a non-empty string, and status 1 marks success; each config flag
     * becomes true only when its field equals 1. Only the first ad is considered, and it is
     * returned only if its expire time in milliseconds is strictly later than now and it has at
     * least one image; otherwise the result is null.
     */
    public Ad parsePromotionAd() {
        PromotionData promotionData = null;
        String promotion = rawPromotionData;
        if (!StringUtils3.isEmpty(promotion)) {
            Result result = new Result();
            result.setRawData(promotion);
            DataParser.parseObject(getApplication(), result, PromotionData.class);
            if (result.getStatus() == 1) {
                promotionData = (PromotionData) result.getData();
                if (promotionData != null) {
                    AppConfig.forbidShare = promotionData.getForbidShare() == 1;
                    AppConfig.realnameForAlbumAndCamera = promotionData.getRealnameForAlbumAndCamera() == 1;
                    AppConfig.realnameForYunpan = promotionData.getRealnameForYunpan() == 1;
                }
            }
        }

        if (promotionData != null && promotionData.getAd() != null && !promotionData.getAd().isEmpty()) {
            long currentTime = System.currentTimeMillis();
            Ad ad = promotionData.getAd().get(0);
            if (ad.getExpire() > currentTime && ad.getImgs() != null && !ad.getImgs().isEmpty()) {
                return ad;
            }
        }
        return null;
    }
}
