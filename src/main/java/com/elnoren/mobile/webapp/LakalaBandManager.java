/*
 * Routes integer commands from a web page to a wearable band controller and reports results back
 * through one BandCallback, either as onCommandResult(cmd, 0 or 1) or as JSON text through
 * onMessage. dispatch stores each command in the shared Cmd. It then handles scanning, connecting,
 * disconnecting and the bind-file download and check itself, and forwards every other code to
 * RunCmdHandler. The connection listener reads command.cmd later to decide what a connect or
 * disconnect event means, so dispatch must record the command before the controller reports back.
 * getInstance keeps one process-wide manager built on the application context. release tears it
 * down and clears that instance.
 */
package com.elnoren.mobile.webapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.landicorp.android.band.LDBandControllerProxy;
import com.landicorp.android.band.interfaces.BandBtStateListener;
import com.landicorp.robert.comm.api.DeviceInfo;

import app.swipeback.AppContext;
import app.util2.Logger2;
import app.download.storage.DownloadListener;
import app.download.storage.DownloadManager;
import app.imaging.GsonProvider;
import app.util2.ToastUtils2;
import app.util2.Md5Utils;
import app.wallet.storage.WalletDirectories;
import app.base2.util.StringUtils2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手环控制器
 */
public class LakalaBandManager {
    public static final String TAG = "LakalaBandManager";
    public static final String HANDLER_THREAD_NAME = "handerThread";
    /**
     * Request code passed to startActivityForResult by enableBluetooth and matched again in
     * onActivityResult.
     */
    public static final int CODE_BT_ENABLE = 0xff00;
    public Context context;
    public LDBandControllerProxy controller;

    public RunCmdHandler handler;
    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds a fresh manager.
     */
    public static LakalaBandManager instance;
    public BandCallback callback;

    /**
     * Written by every dispatch call and read later by the listeners, which use cmd to interpret
     * asynchronous connection events.
     */
    public Cmd command = new Cmd();        // 操作命令

    /**
     * Replaced by connectDevice. The listeners reconnect to its identifier only when it is
     * non-null, so before the first connect a drop is not retried.
     */
    public DeviceInfo deviceInfo;

    /**
     * Addresses already passed to onDeviceFound. They are checked on the scan callback and added
     * on the main thread.
     */
    public List<String> foundAddresses = new ArrayList<>();

    /**
     * Name prefix a scanned device must carry to be reported. While it is empty, onLeScan reports
     * nothing.
     */
    public String bindName = "";

    public DownloadManager downloadManager;
    public DownloadTask downloadTask;

    /**
     * Receives output from RunCmdHandler, forwards its text results unchanged, and reconnects to
     * the last device when the handler reports a disconnect.
     */
    public RunCmdHandler.CmdListener commandListener = new RunCmdHandler.CmdListener() {
        @Override
        public void onResult(String s) {
            if (callback != null) {
                callback.onMessage(s);
            }
        }

        @Override
        public void onDisconnect() {
            if (!isInvalidDevice(deviceInfo)) connectDevice(deviceInfo.getIdentifier());
        }
    };

    /**
     * Passed to controller.connectBand, so every connect, reconnect and disconnect event arrives
     * here and is read against command.cmd.
     */
    public BandBtStateListener bandStateListener = new BandBtStateListener() {
        @Override
        public void onBandDisconnect() {
            // 65535 is the code dispatch routes to disconnect(). For any other current command a
            // drop is unexpected and triggers a reconnect. For 65535 the drop is the requested
            // result and is reported as success.
            if (command.cmd != 65535) {
                if (!isInvalidDevice(deviceInfo)) connectDevice(deviceInfo.getIdentifier());
            } else {
                notifyCallback(65535, 1);
            }
        }

        @Override
        public void onBandReconnectFail() {
            notifyCallback(command.cmd, 0);
        }

        @Override
        public void onBandReconnectSucc() {
            notifyCallback(command.cmd, 1);
        }

        @Override
        public void onBTSwitchOff() {

        }

        @Override
        public void onConnectBandFail() {
            notifyCallback(command.cmd, 0);
        }

        @Override
        public void onConnectBandSucc() {
            // After a connect succeeds, a command other than 65535, 65280 (connect) or 40966 is
            // dispatched again from its stored data. For example, a handler command 5 that caused
            // a reconnect runs again once the band is back. 65280 and 65535 report result 1, and
            // 40966 gets JSON with restart 1.
            if (command.cmd != 65535 && command.cmd != 65280
                    && command.cmd != 40966) {
                dispatch(command.data);
            } else {
                if (command.cmd == 40966) {
                    if (callback != null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cmd", command.cmd);
                            jsonObject.put("result", 1);
                            jsonObject.put("restart", 1);
                            callback.onMessage(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else
                    notifyCallback(command.cmd, 1);
            }
        }
    };

    /**
     * May be called off the main thread, so it only filters there and posts the list update and
     * the callback to the main looper.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (!foundAddresses.contains(device.getAddress())) {
                Logger2.debug(TAG, "Find one Le device = " + device.getAddress() + "  name = " + device.getName());
                // Devices with no name are skipped. With bindName "B1", a device named "B1-0042"
                // matches and one named "A1" does not.
                if (device.getName() != null && !TextUtils.isEmpty(bindName) && device.getName().startsWith(bindName)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            foundAddresses.add(device.getAddress());
                            if (callback != null) {
                                callback.onDeviceFound(device);
                            }
                        }
                    });                   
                }
            }
        }
    };

    /**
     * Shares the one controller with the handler and registers the listener before any command can
     * run.
     */
    public LakalaBandManager(Context context) {
        this.context = context;
        controller = new LDBandControllerProxy(context);
        handler = new RunCmdHandler(context, HANDLER_THREAD_NAME);
        handler.setController(controller);
        handler.setCmdListener(commandListener);
    }

    /**
     * Reports through onMessage whether the named bind file is present ("exit" 1 or 0, "result"
     * 1). It falls back to onCommandResult(cmd, 0) when there is no download config or the name
     * resolves outside the bind directory.
     */
    private void checkBindFile(ExecutorData data) {
        ExecutorData.DownloadDate dateConfig = data.getDownloadDate();
        if (dateConfig == null) {
            if (callback != null) {
                callback.onCommandResult(data.getCmd(), 0);
            }
            return;
        }
        File bindFile = resolveBindFile(dateConfig.name);
        if (bindFile == null) {
            if (callback != null) {
                callback.onCommandResult(data.getCmd(), 0);
            }
            return;
        }
        String filePath = bindFile.getAbsolutePath();
        if (callback != null) {
            boolean b = new File(filePath).exists();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cmd", data.getCmd());
                if (b) {
                    jsonObject.put("exit", 1);
                } else {
                    jsonObject.put("exit", 0);
                }
                jsonObject.put("result", 1);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    jsonObject.put("result", 0);
                    jsonObject.put("msg", "检查出错");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            callback.onMessage(jsonObject.toString());
        }
    }

    /**
     * Returns the file only if its canonical path lies inside the bind_date directory, otherwise
     * null, including when canonicalisation throws. A name like "../x" resolves to the parent and
     * is rejected. Appending the separator keeps a sibling such as "bind_date2" from passing a
     * bare prefix test against "bind_date".
     */
    private File resolveBindFile(String name) {
        File dir = WalletDirectories.getBankSubDirectory(context, "bind_date").getDirectory();
        File file = new File(dir, name);
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            if (target.startsWith(base.endsWith(File.separator) ? base : base + File.separator)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs a url and a name. It registers a progress listener for the task, then starts the
     * download only when the file is not already on disk. On Wi-Fi it starts at once, on other
     * networks it first asks through a dialog, and with no network it only shows a toast.
     */
    private void downloadBindFile(ExecutorData data) {
        ExecutorData.DownloadDate dateConfig = data.getDownloadDate();
        if (dateConfig == null || TextUtils.isEmpty(dateConfig.url) || TextUtils.isEmpty(dateConfig.name)) {
            if (callback != null) {
                callback.onCommandResult(data.getCmd(), 0);
            }
            return;
        }
        final File bindFile = resolveBindFile(dateConfig.name);
        if (bindFile == null) {
            if (callback != null) {
                callback.onCommandResult(data.getCmd(), 0);
            }
            return;
        }
        // The task id is derived from the url, so two requests for the same url share one id. The
        // listeners below compare the task id of each event against this id.
        String taskId = Md5Utils.md5Half(dateConfig.url);
        // Kept in a field so that the no-Wi-Fi dialog can start it later and release can pause and
        // remove it.
        downloadTask = new DownloadTask();
        downloadTask.setId(taskId);
        downloadTask.setUrl(dateConfig.url);
        downloadTask.setFileName(dateConfig.name);
        downloadTask.setFilePath(WalletDirectories.getBankSubDirectory(context, "bind_date").getDirectory().getAbsolutePath());
        downloadTask.setCateId(-2);
        downloadManager = DownloadManager.getInstance(AppContext.getContext());
        // One object is shared by the four listener methods. Each clears it before filling, so a
        // pause event never carries sizes left from a progress event. Status values are 1 start, 2
        // progress, 3 pause and 4 complete.
        final DownloadResult downloadResult = new DownloadResult();
        downloadManager.addListener(downloadTask, new DownloadListener() {
            @Override
            public void onWait(String eventTaskId) {

            }

            @Override
            public void onComplete(String filePath, String eventTaskId) {
                if (callback == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    if (taskId.equals(eventTaskId)) {
                        downloadResult.clear();
                        jsonObject.put("cmd", data.getCmd());
                        jsonObject.put("result", 1);
                        downloadResult.status = 4;
                        jsonObject.put("data", GsonProvider.getGson().toJson(downloadResult));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onMessage(jsonObject.toString());
            }

            @Override
            public void onStart(String eventTaskId) {
                if (callback == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    if (taskId.equals(eventTaskId)) {
                        downloadResult.clear();
                        jsonObject.put("cmd", data.getCmd());
                        jsonObject.put("result", 1);
                        downloadResult.status = 1;
                        jsonObject.put("data", GsonProvider.getGson().toJson(downloadResult));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onMessage(jsonObject.toString());
            }

            @Override
            public void onCancel(String eventTaskId) {

            }

            @Override
            public void onPause(String eventTaskId) {
                if (callback == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    if (taskId.equals(eventTaskId)) {
                        downloadResult.clear();
                        jsonObject.put("cmd", data.getCmd());
                        jsonObject.put("result", 1);
                        downloadResult.status = 3;
                        jsonObject.put("data", GsonProvider.getGson().toJson(downloadResult));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onMessage(jsonObject.toString());
            }

            @Override
            public void onProgress(long sizeCompleted, long sizeTotal, int percent, String eventTaskId) {
                if (callback == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    if (taskId.equals(eventTaskId)) {
                        downloadResult.clear();
                        jsonObject.put("cmd", data.getCmd());
                        jsonObject.put("result", 1);
                        downloadResult.finishedSize = sizeCompleted;
                        downloadResult.totalSize = sizeTotal;
                        // The speed field carries the percentage, so 512 of 1024 bytes is sent as
                        // speed 50.
                        downloadResult.speed = percent;
                        downloadResult.status = 2;
                        jsonObject.put("data", GsonProvider.getGson().toJson(downloadResult));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onMessage(jsonObject.toString());
            }
        });
        try {
            String filePath = bindFile.getAbsolutePath();
            // When the file already exists, no download starts and none of the listener events
            // that would report it are triggered.
            if (!new File(filePath).exists()) {
                if (StringUtils2.isWifiConnected(AppContext.getContext())) {
                    downloadManager.start(downloadTask);
                } else if (StringUtils2.isNetworkConnected(AppContext.getContext())) {
                    showNoWifiDialog();
                } else {
                    ToastUtils2.show(AppContext.getContext(), AppContext.getContext().getString(R.string.downloadres_Network_connection_exception));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   
    
    /**
     * Saves the name prefix, switches Bluetooth on if it is off, starts an LE scan and schedules
     * its stop. A scan time of 10 seconds becomes a 10000 ms delay.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startScan(ExecutorData data) {
        if (context == null)
            return;
        String bindName = data.getBindNameTag();

        if (TextUtils.isEmpty(bindName)) {
            return;
        }

        this.bindName = bindName;

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter adapter = bluetoothManager.getAdapter();
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        // new Handler() binds to the calling thread's looper, so startScan must be called on a
        // thread that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // On Android 10 and later, without fine location permission, stopLeScan is
                // skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                adapter.stopLeScan(scanCallback);
            }
        }, data.getScanTime() * 1000);

        adapter.startLeScan(scanCallback);
    }


    /**
     * Stores the application context rather than the caller's, so the singleton never holds on to
     * an Activity.
     */
    public static LakalaBandManager getInstance(Context context) {
        if (instance == null) {
            instance = new LakalaBandManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 下发指令到控制器
     */
    public void dispatch(ExecutorData data) {
        // lastCmd keeps the command that was current before this one. After this, listeners see
        // the new cmd and data.
        int cmd = data.getCmd();
        command.lastCmd = command.cmd;
        command.cmd = cmd;
        command.data = data;

        if (cmd == 65281) {
            startScan(data);
        } else if (cmd == 65535) {
            disconnect();
        } else if (cmd == 65282) {
            // true makes stopScan report onCommandResult(65282, 1).
            stopScan(true);
        } else if (cmd == 65280) {
            connectDevice(data.getAddress());
        } else if (cmd == 65286) {
            downloadBindFile(data);
        } else if (cmd == 65287) {
            checkBindFile(data);
        } else {
            runCommand(cmd, data);
        }
    }

    /**
     * Does nothing when no band is connected. Otherwise the result arrives through
     * onBandDisconnect.
     */
    private void disconnect() {
        if (controller != null && controller.isDeviceConnect())
            controller.disconnectBand();
    }

    private boolean isInvalidDevice(DeviceInfo info) {
        return info == null;
    }

    private void runCommand(int command, ExecutorData data) {
        if (handler == null)
            return;
        handler.runCmd(command, data);
    }

    /**
     * An empty address only shows a toast, and no callback result is sent. Otherwise it stops
     * scanning quietly, remembers the address for reconnects and connects. The outcome is reported
     * through bandStateListener.
     */
    private void connectDevice(String address) {
        if (TextUtils.isEmpty(address)) {
            ToastUtils2.show(context, "服务端传递的设备地址为空!!");
            return;
        }
        stopScan(false);
        this.deviceInfo = new DeviceInfo();
        deviceInfo.setIdentifier(address);
        if (controller != null)
            controller.connectBand(address, bandStateListener);
    }

    /**
     * 显示没有wifi弹出框
     **/
    private void showNoWifiDialog() {
        if (context == null) {
            return;
        }
        CustomerDialog dialog = new CustomerDialog(context);
        dialog.setMessage(R.string.comment_no_wifi_message_without_size);
        // Starts the task prepared by downloadBindFile when the user confirms.
        dialog.setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (downloadTask != null) {
                    if (downloadManager != null) {
                        downloadManager.start(downloadTask);
                    }
                }
            }
        });
        dialog.setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void stopScan(boolean mainThread) {
        if (context == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = bluetoothManager.getAdapter();
        adapter.stopLeScan(scanCallback);
        if (callback != null && mainThread) {
            callback.onCommandResult(65282, 1);
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // quit is called before the handler reference is cleared. Afterwards runCommand and the
        // scan methods return at their null checks. An unfinished download is paused before
        // removal.
        handler.quit();
        context = null;
        handler = null;
        controller = null;
        instance = null;
        if (downloadManager != null && downloadTask != null) {
            if (downloadTask.getDownloadState() != DownloadState.FINISHED) {
                downloadManager.pause(downloadTask);
            }
            downloadManager.remove(downloadTask);
        }
    }

    private void notifyCallback(int command, int data) {
        if (callback != null)
            callback.onCommandResult(command, data);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void requestEnable(Activity activity, int cmd) {
        BluetoothManager btManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            adapter = btManager.getAdapter();
        if (adapter == null) {
            notifyCallback(cmd, 0);
            ToastUtils2.show(activity, "系统版本过低");
            return;
        }
        if (adapter.isEnabled())
            notifyCallback(cmd, 1);
        else {
            enableBluetooth(activity, adapter);
        }
    }

    private void enableBluetooth(Activity activity, BluetoothAdapter adapter) {
        // Tries a silent enable first. If enable() returns true, nothing is reported here. Only
        // the fallback system prompt leads to onActivityResult.
        if (adapter.enable()) {
            return;
        }
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, CODE_BT_ENABLE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (requestCode == CODE_BT_ENABLE) {
            // The result is reported against the current command, not against the cmd passed to
            // requestEnable.
            if (resultCode == Activity.RESULT_OK)
                notifyCallback(command.cmd, 1);
            else notifyCallback(command.cmd, 0);
        }
    }

    /**
     * Sink for all results. It is set through setCallback, and each use checks it for null, so
     * events are dropped while it is unset.
     */
    public interface BandCallback {
        void onCommandResult(int command, int result);

        void onMessage(String data);

        void onDeviceFound(BluetoothDevice info);
    }

    public void setCallback(BandCallback callback) {
        this.callback = callback;
    }

    /**
     * Payload for download events, serialised with Gson into the "data" field. The Parcelable form
     * writes and reads the four fields in the same order.
     */
    public static class DownloadResult implements Parcelable {

        public long finishedSize;

        public long totalSize;
        public int speed;

        public int status;

        public DownloadResult() {
        }

        public void clear() {
            finishedSize = 0;
            totalSize = 0;
            speed = 0;
            status = 0;
        }

        public static final Creator<DownloadResult> CREATOR = new Creator<DownloadResult>() {
            @Override
            public DownloadResult createFromParcel(Parcel in) {
                return new DownloadResult(in);
            }

            @Override
            public DownloadResult[] newArray(int size) {
                return new DownloadResult[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order must match the Parcel constructor below, or values land in the wrong
            // fields.
            dest.writeLong(finishedSize);
            dest.writeLong(totalSize);
            dest.writeInt(speed);
            dest.writeInt(status);
        }

        public DownloadResult(Parcel in) {
            this.finishedSize = in.readLong();
            this.totalSize = in.readLong();
            this.speed = in.readInt();
            this.status = in.readInt();
        }
    }
}
