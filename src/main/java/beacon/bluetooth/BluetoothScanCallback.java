package beacon.bluetooth;

import com.elnoren.beacon.BluetoothDeviceEntity;

import java.util.List;

/**
 * 蓝牙扫描回调
 */
public interface BluetoothScanCallback {

    /**
     * 扫描到设备
     *
     * @param devices
     */
    void onDevicesFound(List<BluetoothDeviceEntity> devices);

    /**
     * 扫描状态变化
     *
     * @param isScanning 是否扫描中
     */
    void onScanStateChanged(boolean isScanning);
}
