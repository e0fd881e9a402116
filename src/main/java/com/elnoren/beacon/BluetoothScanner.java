/*
 * Runs a filtered Bluetooth LE scan and reports to a BluetoothScanCallback in one of two modes,
 * chosen by the JSON passed to startScan. Mode 0 collects named devices and reports them through
 * onDevicesFound. Mode 1 looks for a device whose address is on a configured whitelist and reports
 * true or false through onScanStateChanged. A tick task on the handler adds one to ticks each
 * second; the count gates early reports and forces a timeout. The scan callbacks, the tick task
 * and stopScan share the stopped flag, ticks and the result lists, and stopScan resets them and
 * cancels the ticks.
 */
package com.elnoren.beacon;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.json.GsonFactory;
import beacon.bluetooth.CollectionUtils;
import beacon.bluetooth.BluetoothScanCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BluetoothScanner implements LifecycleOwner {

	public static final String TAG = "BluetoothScanner";

	/**
	 * The tick task stops the scan once ticks exceeds this value, that is on the 14th tick, about
	 * 13 seconds after the first tick, which runs as soon as startScan posts it.
	 */
	public static final int SCAN_TIMEOUT_SECONDS = 13;
	/**
	 * In mode 0 a scan callback reports nothing before three ticks. Because the first tick runs at
	 * once and sets ticks to 1, that is about two seconds after start.
	 */
	public static final int MIN_SCAN_COUNT = 3;
	public static final int RESULT_COUNT_THRESHOLD = 10;
	/**
	 * After this many ticks, a scan callback that has nothing to report still stops the scan. Mode
	 * 0 then reports the entity list, which may be empty, and mode 1 reports false.
	 */
	public static final int SCAN_COUNT_LIMIT = 10;

	public BluetoothScanCallback listener;
	public final Context context;

	public boolean enabled;
	public boolean stopped;
	public int ticks = 0;
	public int scanMode;// 扫描模式，0:常规扫描发现所有蓝牙，1:白名单蓝牙扫描
	/**
	 * All raw results seen in mode 0 since the last start or stop, duplicates included; the
	 * entities are rebuilt from this list on each callback.
	 */
	public final List<ScanResult> scanResults = new ArrayList<>();
	/**
	 * Named devices with one entry per MAC address. The listener receives this same list instance,
	 * and the next startScan clears it.
	 */
	public final List<BluetoothDeviceEntity> deviceEntities = new ArrayList<>();
	/**
	 * The whitelist from the sign data, keyed by MAC address; only mode 1 reads it.
	 */
	public final HashMap<String, BluetoothDevices> deviceMap = new HashMap<>();
	public final LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the scanner, so
	 * construction must happen on a thread that has one, such as the main thread.
	 */
	public final Handler handler = new Handler();

	/**
	 * The lifecycle starts at CREATED. If the registry is later moved to DESTROYED, the observer
	 * removes itself and stops any running scan.
	 */
	public BluetoothScanner(Context context) {
		this.context = context;
		lifecycleRegistry.markState(Lifecycle.State.CREATED);
		lifecycleRegistry.addObserver(new GenericLifecycleObserver() {
			@Override
			public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
				if (event == Lifecycle.Event.ON_DESTROY) {
					source.getLifecycle().removeObserver(this);
					destroy();
				}
			}
		});
	}
	@NonNull
	@Override
	public Lifecycle getLifecycle() {
		return lifecycleRegistry;
	}

	public final ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onBatchScanResults(List<ScanResult> results) {
			super.onBatchScanResults(results);
			// Callbacks can still arrive after stopScan, and the stopped flag drops them so no
			// second report goes out.
			if (stopped) return;
			if (scanMode == 0) {
				// A batch replaces the results gathered so far instead of adding to them.
				scanResults.clear();
				scanResults.addAll(results);
				buildDeviceEntities(scanResults);
				// 标准扫描模式下，找到蓝牙设备则停止扫描并回调结果
				if (enabled && ticks >= MIN_SCAN_COUNT) {
					if (!CollectionUtils.isEmpty(deviceEntities)) {
						stopScan();
						if (isNonNull(listener)) {
							listener.onDevicesFound(deviceEntities);
						}
					} else if (ticks >= SCAN_COUNT_LIMIT) {
						stopScan();
						if (isNonNull(listener)) {
							listener.onDevicesFound(deviceEntities);
						}
					}
				}
			} else if (scanMode == 1) {
				boolean hasConfigDevice = hasWhitelistedDevice(results);
				if (isNonNull(listener) && hasConfigDevice) {
					stopScan();
					listener.onScanStateChanged(true);
				} else if (isNonNull(listener) && ticks > SCAN_COUNT_LIMIT) {
					stopScan();
					listener.onScanStateChanged(false);
				}
			}
		}

		@Override
		public void onScanFailed(int errorCode) {
			super.onScanFailed(errorCode);
			String info = "" + errorCode;
		}

		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			super.onScanResult(callbackType, result);
			if (stopped) return;
			if (scanMode == 0) {
				// Every result is appended, so a device that advertises repeatedly shows up many
				// times here; buildDeviceEntities reduces these to one entity per address.
				scanResults.add(result);
				buildDeviceEntities(scanResults);
				// 标准扫描模式下，找到蓝牙设备则停止扫描并回调结果
				if (enabled && ticks >= MIN_SCAN_COUNT) {
					if (!CollectionUtils.isEmpty(deviceEntities)) {
						stopScan();
						if (isNonNull(listener)) {
							listener.onDevicesFound(deviceEntities);
						}
					} else if (ticks >= SCAN_COUNT_LIMIT) {
						stopScan();
						if (isNonNull(listener)) {
							listener.onDevicesFound(deviceEntities);
						}
					}
				}
			} else if (scanMode == 1) {
				// The single result is wrapped in a list so that both callbacks can use the same
				// whitelist check.
				List<ScanResult> results = new ArrayList<>();
				results.add(result);
				boolean hasConfigDevice = hasWhitelistedDevice(results);
				if (isNonNull(listener) && hasConfigDevice) {
					stopScan();
					listener.onScanStateChanged(true);
				} else if (isNonNull(listener) && ticks >= SCAN_COUNT_LIMIT) {
					stopScan();
					listener.onScanStateChanged(false);
				}
			}
		}
	};

	/**
	 * Rebuilds deviceEntities from scratch. It keeps only devices whose name is non-empty and is
	 * not N/A in any letter case, and it adds one entity per MAC address because equals compares
	 * addresses only. Results for A, A and an unnamed B give one entity. Only the name and MAC are
	 * set.
	 */
	private void buildDeviceEntities(List<ScanResult> results) {
		deviceEntities.clear();
		BluetoothDeviceEntity entity;
		for (ScanResult result : results) {
			BluetoothDevice bluetoothDevice = result.getDevice();
			if (isNonNull(bluetoothDevice) && !TextUtils.isEmpty(bluetoothDevice.getName()) && !bluetoothDevice.getName().equalsIgnoreCase("N/A")) {
				entity = new BluetoothDeviceEntity();
				entity.setName(bluetoothDevice.getName());
				entity.setMacAddress(bluetoothDevice.getAddress());
				if (!deviceEntities.contains(entity)) {
					deviceEntities.add(entity);
				}
			}
		}
	}

	/**
	 * Returns true at the first result whose device address is a key in deviceMap. Results without
	 * a device are skipped, and an empty list gives false.
	 */
	private boolean hasWhitelistedDevice(List<ScanResult> scanResults) {
		boolean whitelisted = false;
		for (ScanResult scanResult : scanResults) {
			if (!isNonNull(scanResult.getDevice())) continue;
			if (isNonNull(deviceMap.get(scanResult.getDevice().getAddress()))) whitelisted = true;
			else whitelisted = false;
			if (whitelisted) break;
		}
		return whitelisted;
	}

	public final Runnable tickTask = new Runnable() {
		@Override
		public void run() {
			// tick count
			ticks++;
			// The next tick is posted before the timeout check so that stopScan, called below, can
			// remove that post. In the reverse order, the tick would keep running after the stop.
			handler.postDelayed(this, 1000);
			// Example: ticks reaches 14 about 13 seconds after start. Mode 1 then reports false,
			// and mode 0 reports whatever entities it collected, possibly none.
			if (!stopped && ticks > SCAN_TIMEOUT_SECONDS) {
				if (isNonNull(listener)) {
					stopScan();
					// 扫描超时则停止扫描并回调结果
					if (scanMode == 1) {
						listener.onScanStateChanged(false);
					} else {
						listener.onDevicesFound(deviceEntities);
					}
				}
			}
		}
	};

	private boolean isNonNull(Object object) {
		return object != null;
	}

	/**
	 * Parses the JSON into a BluetoothSignEntity and takes its type as scanMode. For type 1 the
	 * whitelist is rebuilt, and a later entry with the same address replaces an earlier one. Empty
	 * input or a parse failure leaves scanMode and deviceMap as they were, so mode 0 applies only
	 * if nothing set another mode earlier.
	 */
	private void parseSignData(String signData) {
		// 解析扫描白名单数据
		if (TextUtils.isEmpty(signData)) return;
		try {
			BluetoothSignEntity entity = GsonFactory.fromJson(signData, BluetoothSignEntity.class);
			if (isNonNull(entity)) {
				scanMode = entity.getType();
				if (scanMode == 1) {
					deviceMap.clear();
					List<BluetoothDevices> configs = entity.getData();
					for (BluetoothDevices config : configs) {
						deviceMap.put(config.getMacAddress(), config);
					}
				}
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * The sign data is parsed and the state is reset before the LE scan starts. This way the first
	 * callback already sees the right mode, the right whitelist and empty lists.
	 */
	public void startScan(String signData, BluetoothScanCallback callback) {
		lifecycleRegistry.markState(Lifecycle.State.RESUMED);
		parseSignData(signData);
		stopped = false;
		setEnabled(true);
		scanResults.clear();
		deviceEntities.clear();
		setListener(callback);
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (isNonNull(bluetoothManager) && isNonNull(bluetoothManager.getAdapter())) {
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
			if (isNonNull(scanner)) {
				List<ScanFilter> scanFilters = new ArrayList<>();
				// The scan reports only devices that match at least one of these seven
				// service-data filters.
				ScanFilter scanFilterOne = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("00001802-0000-1000-8000-00805f9b34fb"), null).build();
				ScanFilter scanFilterTwo = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000fff0-0000-1000-8000-00805f9b34fb"), null).build();
				ScanFilter scanFilterThree = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), null).build();
				ScanFilter scanFilterFour = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000fda5-0000-1000-8000-00805f9b34fb"), null).build();
				ScanFilter scanFilterFive = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000ab81-0000-1000-8000-00805f9b34fb"), null).build();
				ScanFilter scanFilterSix = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), null).build();
				ScanFilter scanFilterSeven = new ScanFilter.Builder().setServiceData(ParcelUuid.fromString("0000ffd1-0000-1000-8000-00805f9b34fb"), null).build();
				scanFilters.add(scanFilterOne);
				scanFilters.add(scanFilterTwo);
				scanFilters.add(scanFilterThree);
				scanFilters.add(scanFilterFour);
				scanFilters.add(scanFilterFive);
				scanFilters.add(scanFilterSix);
				scanFilters.add(scanFilterSeven);
				ScanSettings.Builder settingsBuilder = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
				// A zero delay asks for each result right away through onScanResult instead of in
				// batches.
				settingsBuilder.setReportDelay(0L);
				scanner.startScan(scanFilters, settingsBuilder.build(), scanCallback);
			}
		}
		// The tick task is posted even when no scanner could be started, so a listener that is set
		// still gets the timeout result.
		handler.post(tickTask);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setListener(BluetoothScanCallback listener) {
		this.listener = listener;
	}

	/**
	 * Resets ticks to 0 so that the next start counts from zero. It clears the raw results but
	 * keeps deviceEntities, which the listener may still hold.
	 */
	public void stopScan() {
		stopped = true;
		ticks = 0;
		scanResults.clear();
		lifecycleRegistry.markState(Lifecycle.State.RESUMED);
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (isNonNull(bluetoothManager) && isNonNull(bluetoothManager.getAdapter())) {
			BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
			BluetoothLeScanner scanner = bluetoothAdapter.getBluetoothLeScanner();
			if (isNonNull(scanner)) {
				scanner.stopScan(scanCallback);
			}
		}
		handler.removeCallbacks(tickTask);
		// This also drops every other pending message on this handler, not only the tick.
		handler.removeCallbacksAndMessages(null);
	}

	public void destroy() {
		stopScan();
	}
}
