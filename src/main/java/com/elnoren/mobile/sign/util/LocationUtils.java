package com.elnoren.mobile.sign.util;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 百度定位的单例封装：保存最近一次成功的定位，把定位结果分发给已注册的页面回调。
 * 回调随页面生命周期注册，页面销毁时自动移除。
 */
public class LocationUtils {

    public static volatile LocationUtils instance;

    public final LocationClient client;
    public final List<LocationCallback> callbacks = new CopyOnWriteArrayList<>();
    public BDLocation location;

    private LocationUtils(Context context) {
        client = new LocationClient(context.getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(3000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setIsNeedLocationPoiList(true);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                dispatchLocation(bdLocation);
            }
        });
    }

    public static LocationUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (LocationUtils.class) {
                if (instance == null) {
                    instance = new LocationUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * 注册定位回调，owner 销毁时移除
     */
    public void registerCallback(LifecycleOwner owner, final LocationCallback callback) {
        callbacks.add(callback);
        owner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                callbacks.remove(callback);
            }
        });
    }

    public void startLocation() {
        if (client.isStarted()) {
            client.requestLocation();
        } else {
            client.start();
        }
    }

    public void stopLocation() {
        client.stop();
    }

    /**
     * 最近一次成功的定位，尚未定位成功时为 null
     */
    public BDLocation getLocation() {
        return location;
    }

    private void dispatchLocation(BDLocation bdLocation) {
        boolean success = bdLocation != null && isSuccess(bdLocation.getLocType());
        if (success) {
            location = bdLocation;
        }
        boolean stop = false;
        for (LocationCallback callback : callbacks) {
            if (success) {
                callback.onLocationReceived(bdLocation);
                stop |= callback.shouldStopOnFix();
            } else {
                callback.onLocationError(bdLocation);
            }
        }
        if (stop) {
            stopLocation();
        }
    }

    /**
     * GPS、网络和离线定位结果算成功
     */
    private static boolean isSuccess(int locType) {
        return locType == 61 || locType == 161 || locType == 66;
    }

    public interface LocationCallback {
        void onLocationReceived(BDLocation location);

        void onLocationError(BDLocation location);

        /**
         * 收到一次成功定位后是否停止定位
         */
        boolean shouldStopOnFix();
    }
}
