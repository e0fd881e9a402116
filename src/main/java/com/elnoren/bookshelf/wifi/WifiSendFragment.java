/*
 * Runs the Wi-Fi transfer screen. When the device is on Wi-Fi, it creates a SimpleWebServer on the
 * device IP and shows the address a computer can open, then tracks incoming transfers. The server
 * reports through ServerListener callbacks. Each callback only posts a Message with a what code,
 * and messageHandler turns it into view updates on its looper's thread. A connectivity receiver,
 * registered in onCreate and unregistered in onDestroy, starts the server when Wi-Fi is connected
 * and stops it when Wi-Fi is lost. On Android Q and later, reading the Wi-Fi name or IP and
 * starting the server all depend on fine-location permission. onActivityCreated also checks GPS
 * and storage permission and closes the activity when they are missing.
 */
package com.elnoren.bookshelf.wifi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.bookshelf.wifi.util.CommonUtil;
import com.elnoren.core.widget.CustomerDialog;
import com.gartetor.R;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.core.book.server.ServerListener;
import app.util2.Logger2;
import app.util2.ToastUtils2;
import app.notes.BookDao;
import app.notes.ShelfDao;
import app.swipeback.BaseFragment;
import app.swipeback.ResourceUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

import java.io.IOException;

/**
 * wifi传输
 */
@NBSInstrumented
public class WifiSendFragment extends BaseFragment implements View.OnClickListener, ServerListener {
    /**
     * The activity, captured in onCreate. It serves resource lookups and both registering and
     * unregistering the receiver, so it must stay the same object throughout.
     */
    public Context context;
    /**
     * Built in onCreate because RxPermissions wraps this fragment; used in onActivityCreated.
     */
    public RxPermissions permissionRequester;
    /**
     * Non-null once a server has been created. startServer returns early while it is set;
     * onServerStopped and onDestroy clear it.
     */
    public SimpleWebServer webServer;
    public ImageView backButton;
    @Inject
    public BookDao bookDao;
    @Inject
    public ShelfDao bookShlefDao;
    public TextView pcInputView;
    public TextView serverAddressView;
    public TextView wifiStateView;
    public TextView wifiNameView;
    public TextView sendStateView;
    public TextView sendTipView;
    /**
     * Only handler cases 5 and 6 read these two counters, to fill the wifi_send_over string; case
     * 6 increments doneCount and case 5 increments totalCount.
     */
    public int doneCount = 0;
    public int totalCount = 0;
    public ProgressBar uploadProgressBar;
    public IntentFilter intentFilter;
    public LinearLayout wifiConnectLayout;
    public CirceScaleView circeView;
    public NBSTraceUnit traceUnit;
    /**
     * Created together with the fragment, registered in onCreate and unregistered in onDestroy.
     */
    public WebNetBroadcastReceiver networkReceiver = new WebNetBroadcastReceiver();

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {// Ip地址
                    // The port arrives boxed in obj, from onServerAddress.
                    int port = (Integer) msg.obj;
                    StringBuilder builder = new StringBuilder().append("已连接WI-FI名称为");
                    String ip = null;
                    String wifiName;
                    // On Q and later, the Wi-Fi name is read only when fine location is granted;
                    // otherwise wifiName stays null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        CustomerDialog dialog = new CustomerDialog(getContext());
                        dialog.setMessage("该功能需要开启定位权限");
                        dialog.setOkButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                            }
                        });
                        wifiName = null;
                    } else {
                        wifiName = CommonUtil.getWifiName(context);
                    }
                    wifiNameView.setText(builder.append(wifiName));
                    pcInputView.setText(ResourceUtils.getResourceId(context, "string", "pc_input"));
                    // The IP gets the same gate: without the permission on Q and later, ip keeps
                    // its initial null.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        CustomerDialog dialog = new CustomerDialog(getContext());
                        dialog.setMessage("该功能需要开启定位权限");
                        dialog.setOkButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                            }
                        });
                    } else {
                        ip = CommonUtil.getIpAddress(context);
                    }
                    serverAddressView.setText("http://" + ip + ":" + port);
                    break;
                }
                case 1:
                    // Shows the connection panel once the server reports that it is ready.
                    wifiConnectLayout.setVisibility(View.VISIBLE);
                    sendTipView.setText(getString(ResourceUtils.getResourceId(context, "string", "noclose")));
                    sendStateView.setText(ResourceUtils.getResourceId(context, "string", "wifi_connected"));
                    break;
                case 2:// 开始传输
                    circeView.start();
                    uploadProgressBar.setVisibility(View.VISIBLE);
                    // The maximum is 100 because case 4 sends a percentage.
                    uploadProgressBar.setMax(100);
                    break;
                case 3:// 状态码
                    String progress = (String) msg.obj;
                    sendStateView.setText(progress);
                    break;
                case 4:// 传输进度
                    int len = msg.arg1;
                    int total = msg.arg2;
                    // The division runs in double, so it is not floored to 0: len 512 of total
                    // 2048 gives 25.0, shown as 25. With total 0 the double division gives NaN or
                    // Infinity instead of throwing.
                    double percent = 100 * ((double) len / total);
                    uploadProgressBar.setProgress((int) percent);
                    break;
                case 5:// 传输失败
                    String err = (String) msg.obj;
                    // Hides the bar and stops the dots, as case 6 does, but leaves the progress
                    // value where it is.
                    uploadProgressBar.setVisibility(View.INVISIBLE);
                    circeView.stopAnimations();
                    sendStateView.setText("传输失败" + err);
                    // The format arguments are doneCount + totalCount and totalCount, so after 2
                    // completions and this first failure they are 3 and 1.
                    totalCount++;
                    sendTipView.setText(getString(ResourceUtils.getResourceId(context,
                            "string", "wifi_send_over"),
                            doneCount + totalCount, totalCount));
                    break;
                case 6:// 传输完成
                    circeView.stopAnimations();
                    uploadProgressBar.setVisibility(View.INVISIBLE);
                    uploadProgressBar.setProgress(0);
                    String name = (String) msg.obj;
                    sendStateView.setText("传输完成" + name);
                    // doneCount is incremented before formatting, so after the third completion
                    // with no failures the arguments are 3 and 0.
                    doneCount++;
                    sendTipView.setText(getString(ResourceUtils.getResourceId(context,
                            "string", "wifi_send_over"),
                            doneCount, totalCount));
                    break;
                case 7:// 可能网络断开
                    // The receiver posts this when Wi-Fi is no longer connected.
                    wifiStateView.setText("WIFI服务已关闭");
                    serverAddressView.setText("网络连接异常");
                    break;
            }
        }
    };

    @Override
    public void onServerReady() {
        // Callbacks only post messages; all view changes happen in messageHandler.
        messageHandler.sendEmptyMessage(1);
    }

    @Override
    public void onServerStopped() {
        // Clearing the field lets a later startServer, from the receiver or from refreshWifiState,
        // build a new server instead of returning early.
        webServer.closeAllConnections();
        webServer = null;
    }

    /**
     * 监听网络状态
     */
    public class WebNetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Uses the fragment's stored context, not the context passed in.
                if (CommonUtil.isWifiConnected(WifiSendFragment.this.context)) {
                    // startServer returns while webServer is non-null, so a server that is set but
                    // not alive is only replaced after onServerStopped or onDestroy clears the
                    // field.
                    if (null == webServer || !webServer.isAlive()) {
                        startServer();
                    }
                } else {
                    // 关闭wifi
                    if (null != webServer) {
                        // The field itself is not cleared here.
                        webServer.stop();
                    }
                    messageHandler.sendEmptyMessage(7);
                }
            }
        }
    }

    /**
     * Runs from onCreateView and again after location permission is granted; it needs the views
     * set up by bindViews.
     */
    public void refreshWifiState() {
        if (CommonUtil.isWifiConnected(context)) {
            pcInputView.setText("正在获取地址..");
            startServer();
        } else {
            pcInputView.setText("");
            wifiStateView.setText("WIFI服务未开启");
        }
    }

    public void startServer() {
        // Keeps a second server from being created while one is held.
        if (null != webServer) {
            return;
        }

        // On Q and later without fine location, shows a dialog whose OK button requests it with
        // request code 0, then returns without creating a server. onRequestPermissionsResult later
        // retries through refreshWifiState.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            CustomerDialog dialog = new CustomerDialog(getContext());
            dialog.setMessage("该功能需要开启定位权限");
            dialog.setOkButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
                }
            });
            dialog.show();
            return;
        }

        // 创建服务
        webServer = new SimpleWebServer(CommonUtil.getIpAddress(context),
                bookShlefDao, bookDao, this, uniqueId, context);
        // The new server gets the device IP, both DAOs, this fragment as listener, uniqueId and
        // the context. A new server is not alive yet, so start() runs. An IOException shows a
        // failure text in pcInputView; any other exception is only logged.
        if (!webServer.isAlive()) {
            try {
                webServer.start();
            } catch (IOException e) {
                e.printStackTrace();
                pcInputView.setText("创建服务失败");
            } catch (Exception e) {
                Logger2.log("server", e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Injected by name and passed to each new SimpleWebServer.
     */
    @Inject
    @Named("uniqueId")
    public String uniqueId;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so refreshWifiState may already have tried to
        // start the server before these permission prompts appear.
        if (isPieOrLater()) {
            // On Pie and later the screen needs GPS turned on; without it a toast is shown and the
            // activity closes.
            if (!isGpsEnabled(getContext())) {
                Context context = getContext();
                if (context != null) {
                    ToastUtils2.show(context, R.string.fz_gps);
                }

                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            } else {
                // RxPermissions emits true only when every requested permission is granted; any
                // denial shows a toast and closes the activity.
                permissionRequester
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe((Consumer<Boolean>) granted -> {
                            if (!granted) {
                                Context context = getContext();
                                if (context != null) {
                                    ToastUtils2.show(context, R.string.fz_permission_write_external_storage);
                                }

                                Activity activity = getActivity();
                                if (activity != null) {
                                    activity.finish();
                                }
                            }
                        });
            }
        } else {
            // Before Pie, only storage access is requested.
            permissionRequester
                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe((Consumer<Boolean>) granted -> {
                        if (!granted) {
                            Context context = getContext();
                            if (context != null) {
                                ToastUtils2.show(context, R.string.fz_permission_write_external_storage);
                            }

                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The back button id is looked up by name at runtime, like every view id in this fragment.
        if (v.getId() == ResourceUtils.getResourceId(context, "id", "btnBack")) {
            getActivity().finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(WifiSendFragment.class.getName());
        super.onCreate(savedInstanceState);
        // RxPermissions attaches to this fragment, so it is created here in onCreate.
        permissionRequester = new RxPermissions(this);
        context = getActivity();
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy, on the same context.
        context.registerReceiver(networkReceiver, intentFilter);
        NBSFragmentSession.fragmentOnCreateEnd(WifiSendFragment.class.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(WifiSendFragment.class.getName(),
                "com.elnoren.bookshelf.wifi.WifiSendFragment", container);
        // Inflated without a parent; the fragment transaction then places it in the activity's
        // container.
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(context, "wifi_send_fragment"), null);
        // Views must be bound before refreshWifiState writes to pcInputView and wifiStateView.
        bindViews(rootView);
        refreshWifiState();
        bindBackButton();
        NBSFragmentSession.fragmentOnCreateViewEnd(WifiSendFragment.class.getName(),
                "com.elnoren.bookshelf.wifi.WifiSendFragment");
        return rootView;
    }

    private void bindBackButton() {
        backButton.setOnClickListener(this);
    }

    private void bindViews(View rootView) {
        // Each id is looked up by name through ResourceUtils.
        backButton = (ImageView) findViewIn(rootView, ResourceUtils.getResourceId(context, "id", "btnBack"));
        pcInputView = (TextView) findViewIn(rootView, ResourceUtils.getResourceId(context, "id", "tv_pc_input"));
        serverAddressView = (TextView) findViewIn(rootView, ResourceUtils.getResourceId(context, "id", "tv_severAddress"));
        wifiStateView = (TextView) findViewIn(rootView, ResourceUtils.getResourceId(context, "id", "tv_wifi_open_state"));
        wifiNameView = (TextView) findViewIn(rootView, ResourceUtils.getResourceId(context, "id", "tv_wifi_name"));
        sendStateView = (TextView) findViewIn(rootView, ResourceUtils.getResourceId(context, "id", "tvSendState"));
        sendTipView = (TextView) findViewIn(rootView, ResourceUtils.getResourceId(context, "id", "tvSendTip"));
        uploadProgressBar = (ProgressBar) findViewIn(rootView, ResourceUtils.getResourceId(context, "id", "upload_proBar"));
        wifiConnectLayout = (LinearLayout) findViewIn(rootView, ResourceUtils.getResourceId(context, "id", "llWifi_connnect"));
        circeView = (CirceScaleView) findViewIn(rootView, ResourceUtils.getResourceId(context, "id", "circeView"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != webServer) {
            // Stops the server and clears the field before the receiver is removed.
            webServer.stop();
            webServer = null;
        }
        context.unregisterReceiver(networkReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 is the one the location dialogs use, and only the first result is
        // checked.
        if (requestCode == 0 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            refreshWifiState();
        }
    }

    @Override
    public void onServerAddress(int port) {// 服务器端口
        // The port is boxed into obj, and handler case 0 unboxes it.
        messageHandler.obtainMessage(0, port).sendToTarget();
    }

    @Override
    public void onStatusMessage(String msg) {// 状态信息
        messageHandler.obtainMessage(3, msg).sendToTarget();
    }

    @Override
    public void onTransferComplete(String file) {// 传送完成
        messageHandler.obtainMessage(6, file).sendToTarget();
    }

    private boolean isPieOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Returns false when no LocationManager is available.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
        return false;
    }

    @Override
    public void onTransferStart(long size) { // 传送开始
        // The size argument is not passed on; case 2 only starts the dots and shows the bar.
        messageHandler.sendEmptyMessage(2);
    }

    @Override
    public void onTransferProgress(long len, long total) { // 传送进度
        // Both longs are narrowed to int for arg1 and arg2, which keeps only their low 32 bits, so
        // values of 2^31 or more arrive changed.
        messageHandler.obtainMessage(4, (int) len, (int) total).sendToTarget();
    }

    @Override
    public void onTransferError(Throwable t, String file) {
        // Only the file name reaches the UI; the Throwable is not passed on.
        messageHandler.obtainMessage(5, file).sendToTarget();
    }

    @Override
    public void onIdle() {// 空闲
    }

    @Override
    public void onPause() {
        // Each lifecycle override reports to NBSFragmentSession around its super call, by class
        // name.
        NBSFragmentSession.getInstance().fragmentSessionPause(WifiSendFragment.class.getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(WifiSendFragment.class.getName(),
                "com.elnoren.bookshelf.wifi.WifiSendFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(WifiSendFragment.class.getName(),
                "com.elnoren.bookshelf.wifi.WifiSendFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(WifiSendFragment.class.getName(),
                        "com.elnoren.bookshelf.wifi.WifiSendFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(WifiSendFragment.class.getName(),
                "com.elnoren.bookshelf.wifi.WifiSendFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Passes the visibility hint to the instrumentation before the framework handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, WifiSendFragment.class.getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
