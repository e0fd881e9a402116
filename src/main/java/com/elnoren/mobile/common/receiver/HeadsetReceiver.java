/*
 * Listens for wired headset plugging and for Bluetooth adapter, headset and A2DP connection
 * broadcasts, and forwards each of them to BluetoothScoHelper.onHeadsetChanged. checkActionType
 * first maps the action string to an internal type code. onReceive then reacts to every known code
 * in the same way. An unrecognised action maps to TYPE_UNKNOWN and is ignored.
 */
package com.elnoren.mobile.common.receiver;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.image3.BluetoothScoHelper;

/**
 * 耳机监听广播
 */
public class HeadsetReceiver extends BroadcastReceiver {
    /**
     * Type codes for the broadcasts this receiver handles; TYPE_UNKNOWN stands for any other
     * action.
     */
    private static final int TYPE_UNKNOWN = -1;
    private static final int TYPE_HEADSET_PLUG = 0;
    private static final int TYPE_CONNECTION_STATE_CHANGED_BLUETOOTH = 1;
    private static final int TYPE_CONNECTION_STATE_CHANGED_HEADSET = 2;
    private static final int TYPE_CONNECTION_STATE_CHANGED_A2DP = 3;
    private static final int TYPE_BLUETOOTH_DISCONNECTED_OR_CONNECTED = 4;

    /**
     * Limits ints annotated with HeadSetAction to the codes listed here; with SOURCE retention the
     * check happens only at build time through lint.
     */
    @IntDef({
            TYPE_UNKNOWN,
            TYPE_HEADSET_PLUG,
            TYPE_CONNECTION_STATE_CHANGED_BLUETOOTH,
            TYPE_CONNECTION_STATE_CHANGED_HEADSET,
            TYPE_CONNECTION_STATE_CHANGED_A2DP,
            TYPE_BLUETOOTH_DISCONNECTED_OR_CONNECTED
    })
    @Retention(RetentionPolicy.SOURCE) // 标注注解保留的范围
    private @interface HeadSetAction {
    }

    /**
     * 将广播 action 映射为对应的类型
     */
    @HeadSetAction
    private int checkActionType(String action) {
        @HeadSetAction int type;
        switch (action) {
            case BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED:
                type = TYPE_CONNECTION_STATE_CHANGED_BLUETOOTH;
                break;
            case BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED:
                type = TYPE_CONNECTION_STATE_CHANGED_HEADSET;
                break;
            // The A2DP action is matched by its literal string value, not through a platform
            // constant.
            case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED":
                type = TYPE_CONNECTION_STATE_CHANGED_A2DP;
                break;
            case Intent.ACTION_HEADSET_PLUG:
                type = TYPE_HEADSET_PLUG;
                break;
            // Adapter on and off changes are handled in the same way as a device connecting or
            // disconnecting.
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                type = TYPE_BLUETOOTH_DISCONNECTED_OR_CONNECTED;
                break;
            default:
                type = TYPE_UNKNOWN;
                break;
        }
        return type;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        @HeadSetAction int type = checkActionType(intent.getAction());
        // All five known types share one handler, and the helper is not told which event fired.
        switch (type) {
            case TYPE_HEADSET_PLUG:
            case TYPE_CONNECTION_STATE_CHANGED_BLUETOOTH:
            case TYPE_CONNECTION_STATE_CHANGED_HEADSET:
            case TYPE_CONNECTION_STATE_CHANGED_A2DP:
            case TYPE_BLUETOOTH_DISCONNECTED_OR_CONNECTED:
                BluetoothScoHelper.onHeadsetChanged();
                break;
        }
    }
}
