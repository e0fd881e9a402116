/*
 * Talks to the attendance service about punch Wi-Fi networks. For the list request, it combines
 * the reply with a local scan. requestOffice and requestOfficeAndPost submit a Wi-Fi entry for the
 * current account's department; the second wraps the result in a MediatorLiveData that forwards it
 * with postValue. requestWifiList installs a parser that reads the server list, scans for networks
 * when the caller passed none, and returns only the scanned networks the server does not already
 * have. One lazily created instance is shared through getInstance.
 */
package app.office.attendance;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.util.Log;

import com.elnoren.mobile.office.apiresponse.WiFiBaseResponse;
import com.elnoren.mobile.office.apiresponse.WiFiListBeanResponse;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.elnoren.mobile.office.bean.WiFiListBean;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import attendance.api.AttendanceApi;
import attendance.statistics.DeptIdProvider;
import app.net.ApiClient;
import app.net.Resource2;
import app.cache.store.Logger2;
import app.imaging.GsonProvider;
import app.image3.CollectionUtils;
import app.net.retrofit.ResponseParser;
import app.punch.quick.WifiUtils;
import app.util2.StringUtils3;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class WiFiRemindRepository {
    public static final String TAG = "b";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    public static volatile WiFiRemindRepository instance;

    public static WiFiRemindRepository getInstance() {
        if (instance == null) {
            synchronized (WiFiRemindRepository.class) {
                if (instance == null) {
                    instance = new WiFiRemindRepository();
                }
            }
        }
        return instance;
    }

    /**
     * The server list is used only as a filter. The returned response holds scanned networks, and
     * no other field of the server reply is carried over.
     */
    private WiFiListBeanResponse buildResponse(List<WiFiBean> originList, List<ScanResult> scanResults) {
        List<WiFiBean> wiFiList = filterNewWifi(originList, scanResults);
        WiFiListBeanResponse response = new WiFiListBeanResponse();
        WiFiListBean data = new WiFiListBean();
        data.setWifiList(wiFiList);
        response.setData(data);
        return response;
    }

    public LiveData<Resource2<WiFiBaseResponse>> requestOffice(String timeKey, String signature, String wiFiArgs) {
        // Each call sets both timeouts to 50 * 1000 ms, that is 50 seconds, and sets the base URL
        // on the ApiClient from getInstance before it creates the API.
        return ApiClient.getInstance()
                .setConnectTimeout(50 * 1000)
                .setReadTimeout(50 * 1000)
                .setBaseUrl("https://support-office.example")
                .create(AttendanceApi.class)
                .addPunchWifi(timeKey, String.valueOf(DeptIdProvider.getDeptId()),
                        "officeApp", AccountManager.getInstance().getCurrentAccount().getPuid(), signature, wiFiArgs);
    }

    public MediatorLiveData<Resource2<WiFiBaseResponse>> requestOfficeAndPost(String timeKey, String signature, String wiFiArgs) {
        MediatorLiveData<Resource2<WiFiBaseResponse>> liveData = new MediatorLiveData<>();
        LiveData<Resource2<WiFiBaseResponse>> source = ApiClient.getInstance()
                .setConnectTimeout(50 * 1000)
                .setReadTimeout(50 * 1000)
                .setBaseUrl("https://support-office.example")
                .create(AttendanceApi.class)
                .addPunchWifi(timeKey, String.valueOf(DeptIdProvider.getDeptId()),
                        "officeApp", AccountManager.getInstance().getCurrentAccount().getPuid(), signature, wiFiArgs);
        // postValue allows the source to emit from any thread. LiveData may merge posts that
        // arrive close together, so only the last one gets delivered. The source is observed only
        // while the mediator has an active observer.
        liveData.addSource(source, liveData::postValue);
        return liveData;
    }

    public LiveData<Resource2<WiFiListBeanResponse>> requestWifiList(final Context context, String timeKey, String signature,
                                                                     final List<ScanResult> scanResults) {
        return ApiClient.getInstance()
                .setResponseParser(new ResponseParser<WiFiListBeanResponse>() {
                    @Override
                    public WiFiListBeanResponse parse(ResponseBody body) throws IOException {
                        String json = body.string();
                        // When the caller passed a null or empty list, a fresh scan is used
                        // instead. It runs inside the parser, on whatever thread parses the
                        // response.
                        List<ScanResult> results = scanResults;
                        if (CollectionUtils.isEmpty(results)) {
                            results = WifiUtils.scanWifiNetworks(context);
                        }
                        List<ScanResult> pResults = results;
                        return WiFiRemindRepository.this.buildResponse(NBSGsonInstrumentation.fromJson(GsonProvider.getGson(), json, WiFiListBeanResponse.class).getData().getWifiList(), pResults);
                    }
                })
                .setConnectTimeout(50 * 1000)
                .setReadTimeout(50 * 1000)
                .setBaseUrl("https://support-office.example")
                .create(AttendanceApi.class)
                .getPunchWifiList(DeptIdProvider.getDeptId(), timeKey,
                        "officeApp", signature);
    }

    /**
     * Returns scanned networks whose BSSID matches no server entry and whose SSID is not empty.
     * For example, with one server MAC and three scan results, one of them matching, two remain;
     * one with a blank SSID would leave one. scanResults is modified in place, and null or empty
     * scan input gives an empty list.
     */
    private List<WiFiBean> filterNewWifi(List<WiFiBean> wifiList, List<ScanResult> scanResults) {
        List<WiFiBean> dataSource = new ArrayList<>();
        List<ScanResult> tmpSource = new ArrayList<>();
        try {
            if (!CollectionUtils.isEmpty(scanResults)) {
                if (!CollectionUtils.isEmpty(wifiList)) {
                    for (int i = 0; i < scanResults.size(); i++) {
                        for (int j = 0; j < wifiList.size(); j++) {
                            // Compares the server's MAC string with the normalized BSSID, ignoring
                            // case. A scan result that matches several server entries is added
                            // more than once, which is harmless because removeAll removes every
                            // equal element.
                            if (wifiList.get(j).getWifiMacAddressString().equalsIgnoreCase(WifiUtils.normalizeMac(scanResults.get(i).BSSID))) {
                                tmpSource.add(scanResults.get(i));
                            }
                        }
                    }
                }
                if (!CollectionUtils.isEmpty(tmpSource)) {
                    // The caller's list itself loses the matched results. In requestWifiList that
                    // list may be the one passed in.
                    scanResults.removeAll(tmpSource);
                }
                for (int i = 0; i < scanResults.size(); i++) {
                    ScanResult scanResult = scanResults.get(i);
                    WiFiBean wiFiBean = new WiFiBean();
                    // Entries with an empty SSID are dropped even when they are unmatched. The
                    // stored MAC is the raw BSSID, not the normalized form.
                    if (!StringUtils3.isEmpty(scanResult.SSID)) {
                        wiFiBean.setWifiName(scanResult.SSID);
                        wiFiBean.setWifiMacAddress(scanResult.BSSID);
                        dataSource.add(wiFiBean);
                    }
                }
            }
        } catch (Exception e) {
            // On any exception the method returns what dataSource held so far, which may be
            // partial or empty.
            Logger2.getLogger().error(TAG, Log.getStackTraceString(e));
        }
        return dataSource;
    }

}
