/*
 * Lets the user pick a place on a map and hands it back to the calling screen as a one-item
 * attachment list in the result intent. On resume, the location permission is either assumed from
 * an intent extra or checked, and location updates start. The first fix centers the map and
 * reverse-geocodes the center into a nearby list sorted by distance; after that, every finished
 * pan or zoom refreshes it. Tapping the search bar swaps in a keyword suggestion list, and
 * isSearching decides which list's selection the confirm button uses. Confirming takes a map
 * snapshot, builds the attachment, and either uploads the snapshot first or returns at once; while
 * loadingView is visible, clicks are ignored.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.chat.widget.LocationMapView;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.sign.util.LocationUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.imaging.GsonProvider;
import app.util2.CommonUtils2;
import app.util2.ToastUtils2;
import app.base2.util.StringUtils2;
import app.list.KeyboardUtils;
import app.base.lifecycle.BaseActivity;
import chat.conversation.ui.LocationPermissionDialogListener;
import chat.conversation.ui.LocationSettingsDialogListener;
import chat.conversation.ui.PoiAdapter;
import app.datalist.ListRequestCodes;
import app.datalist.TitleProvider;
import lib.common.service.location.util.LocationPermissionUtils;
import app.image3.ImageUploadUtil;
import app.image3.PreferenceUtils;
import app.swipeback.view.ViewUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * 我的位置(百度地图)
 */
@NBSInstrumented
public class MyLocationMapActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, TitleProvider {

    public TitleBarView titleBar;
    /**
     * Read from the ListRequestCodes.extraFrom extra, defaulting to 0; when it equals
     * ListRequestCodes.requestCode32, the snapshot upload is skipped and the attachment is
     * returned without an icon URL.
     */
    public int fromType;

    public MapView mapView;
    public BaiduMap baiduMap;
    public LocationMapView locationMapView;
    public GeoCoder geoCoder;
    public TextView loadingText;
    public View loadingView;

    public ListView addressList;
    public PoiAdapter addressAdapter;

    public String searchKeyword; //搜索关键字
    public boolean isSearching; //是否在搜索

    public ListView searchResultList;
    public PoiAdapter searchAdapter;
    public View addressLayout;
    public View searchAddressLayout;
    public Button rightButton;
    public EditText searchEditText;
    public ImageView clearButton;
    public SuggestionSearch suggestionSearch;
    public SearchBar searchBar;

    /**
     * Backing list of addressAdapter, refilled by each reverse-geocode result; cleared and
     * refilled in place so the adapter keeps the same list instance.
     */
    public List<PoiInfo> nearbyPois = new ArrayList<>();
    /**
     * Backing list of searchAdapter, filled from suggestion results and cleared when the keyword
     * becomes empty or the search is reset.
     */
    public List<PoiInfo> searchPois = new ArrayList<>();
    /**
     * Set after the first location fix is handled, so later fixes only move the location marker
     * and do not re-center the map or add another status listener.
     */
    public boolean hasLocated = false;
    public ImageView locateButton;
    /**
     * City of the latest fix, used to scope suggestion searches; stays null until a fix arrives,
     * and searches then pass an empty city.
     */
    public String city;

    /**
     * Comes from the intent extra and is consumed by the first onResume: true starts location
     * directly, then it is reset so later resumes go through checkLocationPermission.
     */
    public boolean hasPermission;

    public static final int REQUEST_CODE_APP_SETTINGS = 16529;
    /**
     * Set while the permission-denied dialog is up and cleared on its dismiss, so repeated
     * onResume calls do not stack dialogs.
     */
    public boolean permissionDialogShowing;

    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing instrumentation brackets creation; the end call must stay after all setup work.
        NBSTraceEngine.startTracing(MyLocationMapActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location_map);

        // Views must be looked up before setupViews, because the listeners, adapters and map setup
        // all reference these fields.
        initViews();
        setupViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        titleBar = (TitleBarView) ViewUtils.findView(this, R.id.viewTitleBar);
        mapView = (MapView) ViewUtils.findView(this, R.id.bmapView);
        locationMapView = (LocationMapView) ViewUtils.findView(this, R.id.locationView);
        addressList = (ListView) ViewUtils.findView(this, R.id.lvAddress);
        searchResultList = (ListView) ViewUtils.findView(this, R.id.lvSearchAddress);

        clearButton = (ImageView) findViewById(R.id.iv_clear);
        searchEditText = (EditText) findViewById(R.id.et_keyword);
        rightButton = (Button) findViewById(R.id.btn_right);

        searchBar = (SearchBar) findViewById(R.id.search_bar);
        addressLayout = findViewById(R.id.ll_address);
        searchAddressLayout = findViewById(R.id.ll_search_address);

        loadingText = (TextView) ViewUtils.findView(this, R.id.tvLoading);
        locateButton = (ImageView) ViewUtils.findView(this, R.id.ivStartLocated);
        loadingView = ViewUtils.findView(this, R.id.viewLoading);
    }

    private void setupViews() {
        // initListeners runs before initMap, but both only need the views found in initViews; the
        // intent extras are read afterwards because neither of them uses fromType or
        // hasPermission.
        initListeners();
        initMap();
        hasPermission =  getIntent().getBooleanExtra("hasPermission",false);
        fromType = getIntent().getIntExtra(ListRequestCodes.extraFrom, 0);
        titleBar.backButton.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(R.string.attach_location);
        titleBar.forwardButton.setVisibility(View.VISIBLE);
        titleBar.forwardButton.setText(R.string.ok);
        titleBar.forwardButton.setOnClickListener(this);
        // The confirm button starts in one color and gets a different color once the first
        // location fix arrives; it is clickable from the start, but confirmSelection does nothing
        // while neither adapter has a selection.
        titleBar.forwardButton.setTextColor(0xFF999999);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void initMap() {
        addressAdapter = new PoiAdapter(nearbyPois);
        addressList.setAdapter(addressAdapter);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);

        // 显示地图上次缓存的位置
        String locationJson = PreferenceUtils.getString(this, "sp_my_location_data", "");
        // The last known position is stored in preferences as JSON of a LatLng; when it is
        // present, the map opens there at zoom 18 instead of the SDK default, before any new fix
        // arrives.
        if (!TextUtils.isEmpty(locationJson)) {
            Gson gson = GsonProvider.getGson();
            LatLng latLng = !(gson instanceof Gson) ? gson.fromJson(locationJson, LatLng.class)
                    : NBSGsonInstrumentation.fromJson(gson, locationJson, LatLng.class);
            if (latLng != null) {
                MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, 18);
                baiduMap.setMapStatus(mapStatusUpdate);
            }
        }

        // The callback is registered with this activity, and each fix updates the my-location
        // layer; the destroyed check drops fixes that arrive after the activity has gone.
        LocationUtils.getInstance(getApplicationContext()).registerCallback(this, new LocationUtils.LocationCallback() {
            @Override
            public void onLocationReceived(BDLocation loc) {
                if (CommonUtils2.isActivityDestroyed(MyLocationMapActivity.this)) {
                    return;
                }
                LatLng ll = new LatLng(loc.getLatitude(), loc.getLongitude());
                // Kept on every fix, so the city used for suggestion searches follows the latest
                // fix.
                city = loc.getCity();
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(loc.getRadius())
                        .direction(0)
                        .latitude(loc.getLatitude())
                        .longitude(loc.getLongitude())
                        .build();
                baiduMap.setMyLocationData(locData);
                // Only on the first fix: center at zoom 18, load the nearby list for that center,
                // and from then on reverse-geocode the new center each time a map move finishes.
                if (!hasLocated) {
                    titleBar.forwardButton.setTextColor(0xFF0099FF);
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(ll, 18);
                    baiduMap.setMapStatus(mapStatusUpdate);
                    reverseGeocodeCenter();
                    baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
                        @Override public void onMapStatusChangeStart(MapStatus status) {}
                        @Override public void onMapStatusChangeStart(MapStatus status, int reason) {}
                        @Override public void onMapStatusChange(MapStatus status) {
                        }
                        // Each finished pan or zoom, whether by gesture or by moveMapTo, triggers
                        // a new reverse-geocode of the center, which replaces the nearby list and
                        // its selection.
                        @Override public void onMapStatusChangeFinish(MapStatus status) {
                            reverseGeocodeCenter();
                        }
                    });
                    locationMapView.setVisibility(View.VISIBLE);
                    hasLocated = true;
                }
            }

            @Override
            public void onLocationError(BDLocation loc) {
            }

            @Override
            public boolean shouldStopOnFix() {
                return true;
            }
        });

        locateButton.setOnClickListener(this);
        addressList.setOnItemClickListener(this);
    }

    private void initListeners() {
        // The search adapter is created here, before any text-change callback can call
        // notifyDataSetChanged on it.
        searchAdapter = new PoiAdapter(searchPois);
        searchResultList.setAdapter(searchAdapter);

        searchBar.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down searches the current text and returns true so the key is
                // consumed; empty text is consumed without a search, and other keys pass through.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    String keyword = searchEditText.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        searchSuggestions(keyword);
                    }
                    return true;
                }
                return false;
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
            // A request goes out on every text change, and the list is emptied when the field
            // becomes empty, so resetSearch clearing the text also clears the results.
            @Override public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                if (!TextUtils.isEmpty(keyword)) {
                    searchSuggestions(keyword);
                } else {
                    searchPois.clear();
                    searchAdapter.notifyDataSetChanged();
                }
            }
        });

        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                PoiInfo poi = (PoiInfo) parent.getItemAtPosition(position);
                // Tapping the already-selected row does nothing; otherwise the row is selected and
                // the map moves to it at the current zoom.
                if (poi != null && poi != searchAdapter.getSelected()) {
                    searchAdapter.setSelected(poi);
                    moveMapTo(poi.location);
                    searchAdapter.notifyDataSetChanged();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    /**
     * 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
     */
    private void searchSuggestions(final String keyword) {
        // One SuggestionSearch instance is created lazily and reused; each call replaces its
        // listener with one that captures the new keyword.
        if (suggestionSearch == null) {
            suggestionSearch = SuggestionSearch.newInstance();
        }

        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult res) {
                if (CommonUtils2.isActivityDestroyed(MyLocationMapActivity.this)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                // On a null or failed result, the old suggestions stay in the list and only a
                // toast is shown; loadingView is hidden first in every case.
                if (res == null || res.error != SearchResult.ERRORNO.NO_ERROR) {
                    ToastUtils2.showToast(MyLocationMapActivity.this, "地址查询失败！");
                    return;
                }
                searchPois.clear();
                List<SuggestionResult.SuggestionInfo> infoList = res.getAllSuggestions();
                List<PoiInfo> poiList = new ArrayList<>();
                if (infoList != null && !infoList.isEmpty()) {
                    // Each suggestion becomes a PoiInfo built from its key, address and point, so
                    // the search list and the nearby list share one adapter type and one confirm
                    // path.
                    for (SuggestionResult.SuggestionInfo info: infoList) {
                        PoiInfo poi = new PoiInfo();
                        poi.setName(info.key);
                        poi.setAddress(info.address);
                        poi.setLocation(info.pt);
                        poiList.add(poi);
                    }
                }
                if (!poiList.isEmpty()) {
                    // Sorted nearest-first to the current map center, not to the device position;
                    // for example, items 300 m and 50 m from the center end up in the order 50 m,
                    // 300 m.
                    Collections.sort(poiList, new DistanceComparator(baiduMap.getMapStatus().target));
                    searchPois.addAll(poiList);
                }
                // The keyword is recorded only after a successful response, so getTitleText
                // reflects the last search that returned results.
                searchKeyword = keyword;
                searchAdapter.notifyDataSetChanged();
            }
        };

        suggestionSearch.setOnGetSuggestionResultListener(listener);
        loadingView.setVisibility(View.VISIBLE);
        // Falls back to an empty city when no fix has supplied one yet.
        String city = TextUtils.isEmpty(this.city) ? "" : this.city;
        SuggestionSearchOption option = new SuggestionSearchOption().city(city).keyword(keyword);
        suggestionSearch.requestSuggestion(option);
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyLocationMapActivity.class.getName());
        super.onResume();
        // MapView needs its lifecycle calls forwarded here, in onPause and in onDestroy.
        mapView.onResume();

        // The extra lets the caller skip the permission check once; because the flag is reset, a
        // return from the settings screen or from the background checks again.
        if (hasPermission) {
            LocationUtils.getInstance(getApplicationContext()).startLocation();
            hasPermission = false;
        } else {
            checkLocationPermission();
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Updates stop while paused; onResume restarts them through either branch above.
        LocationUtils.getInstance(getApplicationContext()).stopLocation();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyLocationMapActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyLocationMapActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyLocationMapActivity.class.getName());
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        PoiInfo poi = (PoiInfo) parent.getItemAtPosition(position);
        // Same rule as the search list: selecting a new nearby row moves the map to it, and a
        // repeat tap on the current row is ignored.
        if (poi != null && poi != addressAdapter.getSelected()) {
            addressAdapter.setSelected(poi);
            moveMapTo(poi.location);
            addressAdapter.notifyDataSetChanged();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // A visible loadingView means a suggestion search, snapshot or upload is in progress, and
        // every click is ignored until it hides.
        if (loadingView.getVisibility() == View.VISIBLE) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v == locateButton) {
            // Uses the last fix held by LocationUtils; if there is none yet, the tap does nothing.
            BDLocation loc = LocationUtils.getInstance(getApplicationContext()).getLocation();
            if (loc != null) {
                moveMapTo(new LatLng(loc.getLatitude(), loc.getLongitude()));
                // Returning to the current position also leaves search mode and reloads the nearby
                // list for the new center.
                resetSearch();
                reverseGeocodeCenter();
            }
        } else if (titleBar.forwardButton == v) {
            confirmSelection();
        } else if (v == searchBar) {
            // isSearching is set here and cleared only in resetSearch; confirmSelection uses it to
            // choose between the two adapters' selections.
            isSearching = true;
            addressLayout.setVisibility(View.GONE);
            searchAddressLayout.setVisibility(View.VISIBLE);
            KeyboardUtils.showKeyboard(searchEditText);
        } else if (v == clearButton) {
            searchEditText.getText().clear();
        } else if (v == rightButton) {
            resetSearch();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Leaves search mode: clears the keyword, the text (which also empties the list through the
     * text watcher) and the results, then shows the nearby list again.
     */
    private void resetSearch() {
        isSearching = false;
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        searchEditText.getText().clear();
        searchKeyword = null;
        searchPois.clear();
        searchAdapter.notifyDataSetChanged();
        searchAddressLayout.setVisibility(View.GONE);
        addressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reverse-geocodes whatever the map center is when called, so callers must move the map before
     * calling; the GeoCoder and its listener are created on the first call and reused.
     */
    public void reverseGeocodeCenter() {
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
            OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
                @Override
                public void onGetGeoCodeResult(GeoCodeResult res) {
                    if (res != null && res.error == SearchResult.ERRORNO.NO_ERROR) {
                    }
                }

                @Override
                public void onGetReverseGeoCodeResult(ReverseGeoCodeResult res) {
                    if (CommonUtils2.isActivityDestroyed(MyLocationMapActivity.this)) {
                        return;
                    }
                    // The result clears nearbyPois in all cases, so a failed lookup leaves the
                    // nearby list empty rather than showing a previous center's places.
                    loadingText.setVisibility(View.GONE);
                    nearbyPois.clear();
                    if (res == null || res.error != SearchResult.ERRORNO.NO_ERROR) {
                        ToastUtils2.showToast(MyLocationMapActivity.this, "地址查询失败！");
                    }
                    // The POI list is still read from a non-null result after the error toast, and
                    // is only added when present.
                    List<PoiInfo> poiList = res != null ? res.getPoiList() : null;
                    if (poiList != null) {
                        Collections.sort(poiList, new DistanceComparator(baiduMap.getMapStatus().target));
                        nearbyPois.addAll(poiList);
                    }
                    if (!nearbyPois.isEmpty()) {
                        // The nearest place is preselected, so confirming right after a pan sends
                        // the closest point without a tap; for example, with places 40 m and 120 m
                        // away, the 40 m one is selected.
                        addressAdapter.setSelected(nearbyPois.get(0));
                    }
                    addressAdapter.notifyDataSetChanged();
                }
            };
            geoCoder.setOnGetGeoCodeResultListener(listener);
        }
        // 根据经纬度反地理编码，结果回调onGetReverseGeoCodeResult
        loadingText.setVisibility(View.VISIBLE);
        // The request uses the center at call time; loadingText stays visible until the result
        // callback hides it.
        LatLng latLng = baiduMap.getMapStatus().target;
        ReverseGeoCodeOption option = new ReverseGeoCodeOption().location(latLng).newVersion(1);
        geoCoder.reverseGeoCode(option);
    }

    /**
     * Sends the selected place: the search selection in search mode, otherwise the nearby
     * selection; with nothing selected it returns without any effect.
     */
    public void confirmSelection() {
        PoiInfo poi;
        if (isSearching) {
            poi = searchAdapter.getSelected();
        } else {
            poi = addressAdapter.getSelected();
        }
        if (poi == null) {
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        // The my-location layer is switched off before the snapshot is requested, so the captured
        // image does not include it; the activity finishes on success, and the layer is not
        // re-enabled on failure.
        baiduMap.setMyLocationEnabled(false);
        baiduMap.snapshot(new SnapshotCallback(this, poi));
    }

    /**
     * Recenters on the given point while keeping the current zoom, unlike the initial centering,
     * which forces zoom 18.
     */
    public void moveMapTo(LatLng latLng) {
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(latLng, baiduMap.getMapStatus().zoom);
        baiduMap.setMapStatus(mapStatusUpdate);
    }

    /**
     * Uploads the snapshot; success with at least one URL returns the attachment, and an empty
     * list or a failure hides loadingView so the user can confirm again.
     */
    private void uploadSnapshot(Bitmap bitmap, final Attachment attachment) {
        ImageUploadUtil.uploadBitmap(this, bitmap, new ImageUploadUtil.UploadListCallback() {
            @Override
            public void onSuccess(List<String> imgUrls) {
                if (CommonUtils2.isActivityDestroyed(MyLocationMapActivity.this)) {
                    return;
                }
                // Only the first URL is used, as the attachment's icon URL, in returnAttachments.
                if (imgUrls != null && !imgUrls.isEmpty()) {
                    returnAttachments(imgUrls, attachment);
                } else {
                    ToastUtils2.showToast(MyLocationMapActivity.this, "发送失败！请稍后重试！");
                    loadingView.setVisibility(View.GONE);
                }   
            }

            @Override
            public void onFailure(String s) {
                if (CommonUtils2.isActivityDestroyed(MyLocationMapActivity.this)) {
                    return;
                }
                ToastUtils2.showToastById(MyLocationMapActivity.this, R.string.send_failure_please);
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the icon URL from the first uploaded URL when there is one, then returns RESULT_OK with
     * an "attachmentList" extra holding just this attachment, and finishes.
     */
    private void returnAttachments(List<String> imgUrls, Attachment attachment) {
        Intent intent = new Intent();

        // Guards imgUrls.get(0): the no-upload path passes an empty list, so the icon URL is left
        // unset.
        if (StringUtils2.isNotEmpty(imgUrls)) {
            attachment.getAtt_map_location().setIconUrl(imgUrls.get(0));
        }

        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        intent.putParcelableArrayListExtra("attachmentList", attachments);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Builds the location attachment from the selected place with a fresh random UUID as its id;
     * poi.location must be non-null because its latitude and longitude are read directly.
     */
    private Attachment buildAttachment(PoiInfo poi) {
        AttMapLocation location = new AttMapLocation();
        location.setId(UUID.randomUUID().toString());
        location.setLatitude(poi.location.latitude);
        location.setLongitude(poi.location.longitude);
        location.setName(poi.name);
        location.setAddress(poi.address);
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(33);
        attachment.setAtt_map_location(location);
        return attachment;
    }

    /**
     * Orders places by straight-line distance from a fixed target point, nearest first.
     */
    public static class DistanceComparator implements Comparator<PoiInfo> {
        public LatLng target;
        public DistanceComparator(LatLng target) {
            this.target = target;
        }

        @Override
        public int compare(PoiInfo poi1, PoiInfo poi2) {
            double dis1 = DistanceUtil.getDistance(poi1.location, target);
            double dis2 = DistanceUtil.getDistance(poi2.location, target);
            // Returns -1, 0 or 1 instead of subtracting the doubles, which could truncate small
            // differences; for example, 40.0 m against 120.5 m gives -1.
            return dis1 == dis2 ? 0 : (dis1 < dis2 ? -1 : 1);
        }
    }

    /**
     * True only if no listed permission is denied; with no permissions given it returns true, and
     * for example one granted and one denied gives false.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True as soon as any listed permission needs a rationale; with no permissions given it
     * returns false.
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return false;
        }
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After this request code, location starts when permission is now held or a rationale can
        // still be shown; otherwise the activity finishes.
        if (requestCode == 10500) {
            if (LocationPermissionUtils.hasLocationPermission(this)) {
                LocationUtils.getInstance(getApplicationContext()).startLocation();
            } else {
                if (LocationPermissionUtils.shouldShowRationale(this)) {
                    ToastUtils2.showToast(this, "");
                    LocationUtils.getInstance(getApplicationContext()).startLocation();
                } else {
                    ToastUtils2.showToast(this, "");
                    finish();
                }
            }
        } else if (requestCode == REQUEST_CODE_APP_SETTINGS) {
            // 返回后在onResume中重新检查权限
        } else if (requestCode == 10501) {
            // After this request code, location starts only if GPS is now on; otherwise a failure
            // toast is shown and the activity finishes.
            if (LocationPermissionUtils.isGpsEnabled(this)) {
                LocationUtils.getInstance(getApplicationContext()).startLocation();
            } else {
                ToastUtils2.showToastById(this, R.string.public_permission_get_location_failed);
                finish();
            }
        }
    }

    /**
     * Returns the last successful search keyword, or an empty string rather than null before any
     * search.
     */
    @Override
    public String getTitleText() {
    return searchKeyword != null ? searchKeyword : "";
    }

    private Bitmap processBitmap(Bitmap bitmap) {
        return bitmap;
    }

    /**
     * Runs after the snapshot arrives: it builds the attachment, then either returns it directly
     * or uploads the snapshot first, depending on fromType.
     */
    private static class SnapshotTask implements Runnable {
        private final SnapshotCallback callback;
        private final Bitmap snapshot;

        SnapshotTask(SnapshotCallback callback, Bitmap snapshot) {
            this.callback = callback;
            this.snapshot = snapshot;
        }

        @Override
        public void run() {
            Bitmap bitmap = callback.activity.processBitmap(snapshot);
            Attachment attachment = callback.activity.buildAttachment(callback.poi);
            // When fromType matches this code, no upload happens and an empty URL list is passed,
            // so the attachment goes back without an icon URL.
            if (callback.activity.fromType == ListRequestCodes.requestCode32) {
                callback.activity.returnAttachments(new ArrayList<>(), attachment);
            } else {
                callback.activity.uploadSnapshot(bitmap, attachment);
            }
        }
    }

    /**
     * Holds the activity and the chosen place until the map snapshot is ready, then hands both to
     * a SnapshotTask.
     */
    private static class SnapshotCallback implements BaiduMap.SnapshotReadyCallback {
        private final MyLocationMapActivity activity;
        private final PoiInfo poi;

        public SnapshotCallback(MyLocationMapActivity activity, PoiInfo poi) {
            this.activity = activity;
            this.poi = poi;
        }

        @Override
        public void onSnapshotReady(Bitmap snapshot) {
            // Snapshots delivered after the activity is destroyed are dropped; otherwise the work
            // runs on a new thread.
            if (CommonUtils2.isActivityDestroyed(activity)) {
                return;
            }
            // Process snapshot in a background thread
            new Thread(new SnapshotTask(this, snapshot)).start();
        }
    }

    /**
     * Opens this app's details screen in system settings; on return, the empty branch in
     * onActivityResult defers to onResume, which checks permissions again.
     */
    private void openAppSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_CODE_APP_SETTINGS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkLocationPermission() {
        if (permissionDialogShowing) { // 防止重复弹窗
            return;
        }
        
        // Both location permissions are requested as one combined result: granted only when both
        // are granted, and both denial outcomes lead to the same settings dialog.
        RxPermissions requester = new RxPermissions(this);
        requester.requestEachCombined(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe((Consumer<Permission>) result -> {
                    if (result.granted) {
                        //已授予权限
                        permissionDialogShowing = false;
                        // Permission is checked again through LocationPermissionUtils before
                        // starting; if that check fails, a rationale case starts location anyway,
                        // and otherwise a non-cancelable dialog asks the user to turn on location
                        // services.
                        if (LocationPermissionUtils.hasLocationPermission(this)) {
                            LocationUtils.getInstance(getApplicationContext()).startLocation();
                        } else {
                            if (LocationPermissionUtils.shouldShowRationale(this)) {
                                ToastUtils2.showToast(this, "");
                                LocationUtils.getInstance(getApplicationContext()).startLocation();
                            } else {
                                CustomerDialog dialog = new CustomerDialog(this);
                                dialog.setMessage("请开启位置信息服务，开启后如果依然无法定位，请检查位置信息服务为高精度模式后重试");
                                dialog.setOkButton(android.R.string.ok, new LocationPermissionDialogListener(this));
                                dialog.setCancelButton(android.R.string.cancel, new LocationSettingsDialogListener(this));
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        }
                    } else if (result.shouldShowRequestPermissionRationale) {
                        // 引导至应用设置
                        showPermissionDeniedDialog();
                    } else {
                        //权限被拒绝
                        showPermissionDeniedDialog();
                    }
                });
    }

    private void showPermissionDeniedDialog() {
        // Set before the dialog is shown and cleared only in its dismiss listener, so
        // checkLocationPermission skips while it is up.
        permissionDialogShowing = true;
        
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleResource(R.string.request_permission);
        dialog.setMessage(R.string.request_permission_location);
        dialog.setOkButton(R.string.go_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openAppSettings();
            }
        });
        dialog.setCancelButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // Clearing the flag on dismiss lets the next onResume request permissions again, for
        // example after the user returns from the settings screen.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                permissionDialogShowing = false;
            }
        });
        dialog.show();
    }

}
