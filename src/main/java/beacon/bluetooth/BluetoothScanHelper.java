/*
 * Keeps one shared BluetoothScanner behind a lazily created singleton. getInstance uses
 * double-checked locking, so only the first caller's Context reaches the scanner. release stops
 * and destroys the scanner and clears instance, so the next getInstance builds a new one.
 */
package beacon.bluetooth;

import android.content.Context;

import com.elnoren.beacon.BluetoothScanner;

public class BluetoothScanHelper {

    public static BluetoothScanHelper instance;
    public final BluetoothScanner scanner;

    public static BluetoothScanHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BluetoothScanHelper.class) {
                if (instance == null) {
                    instance = new BluetoothScanHelper(context);
                }
            }
        }
        return instance;
    }

    public BluetoothScanHelper(Context context) {
        scanner = new BluetoothScanner(context);
    }

    public void startScan(String classMd5, BluetoothScanCallback callback) {
        scanner.startScan(classMd5, callback);
    }

    public void release() {
        scanner.stopScan();
        scanner.destroy();
        instance = null;
    }
}
