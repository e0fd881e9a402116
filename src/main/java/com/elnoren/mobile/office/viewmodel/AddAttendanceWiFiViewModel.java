/*
 * Exposes two Wi-Fi repository queries to the UI as LiveData. Each post method packs its arguments
 * into an Object array and posts it to a trigger LiveData. switchMap then turns each new array
 * into a fresh repository request, whose result replaces the previous one in the exposed LiveData.
 * The arrays are read back by position, so the order built in the post methods must match the
 * casts in the switchMap lambdas, or a ClassCastException follows.
 */
package com.elnoren.mobile.office.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Transformations;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.support.annotation.NonNull;

import com.elnoren.mobile.office.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.office.apiresponse.WiFiListBeanResponse;

import app.net.Resource2;
import app.office.attendance.WiFiRemindRepository;

import java.util.List;

public class AddAttendanceWiFiViewModel extends AndroidViewModel {

    public final MutableLiveData<Object[]> wifiListArgs = new MutableLiveData<>();
    public final MutableLiveData<Object[]> wifiBaseArgs = new MutableLiveData<>();

    public final WiFiRemindRepository repository = WiFiRemindRepository.getInstance();

    public final LiveData<Resource2<WiFiListBeanResponse>> wifiListResult =
            Transformations.switchMap(wifiListArgs, input -> {
                Context context = getApplication().getApplicationContext();
                String wifiName = (String) input[0];
                String wifiMac = (String) input[1];
                List<ScanResult> results = (List<ScanResult>) input[2];
                return repository.requestWifiList(context, wifiName, wifiMac, results);
            });

    public final LiveData<Resource2<WiFiBaseResponse>> wifiBaseResult =
            Transformations.switchMap(wifiBaseArgs, input -> {
                String wifiName = (String) input[0];
                String wifiBSSID = (String) input[1];
                String wifiMacAddress = (String) input[2];
                return repository.requestOffice(wifiName, wifiBSSID, wifiMacAddress);
            });

    public AddAttendanceWiFiViewModel(@NonNull Application application) {
        super(application);
    }

    public void postWifiListQuery(String wifiName, String wifiBSSID, List<ScanResult> results) {
        Object[] args = {wifiName, wifiBSSID, results};
        // postValue can be called off the main thread; if several posts arrive before the main
        // thread runs, only the last array reaches switchMap.
        wifiListArgs.postValue(args);
    }

    public LiveData<Resource2<WiFiListBeanResponse>> getWifiListResult() {
        return wifiListResult;
    }

    public void postWifiBaseQuery(String wifiName, String wifiBSSID, String wifiMacAddress) {
        Object[] args = {wifiName, wifiBSSID, wifiMacAddress};
        wifiBaseArgs.postValue(args);
    }

    public LiveData<Resource2<WiFiBaseResponse>> getWifiBaseResult() {
        return wifiBaseResult;
    }
}
