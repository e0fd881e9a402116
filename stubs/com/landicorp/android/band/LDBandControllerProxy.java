// Stand-in for the Landi band SDK (com.landicorp.android.band.LDBandControllerProxy). The band's
// Bluetooth stack is not here: connecting always fails through onConnectBandFail.
package com.landicorp.android.band;

import android.content.Context;

import com.landicorp.android.band.interfaces.BandBtStateListener;

public class LDBandControllerProxy {

    private final Context context;

    public LDBandControllerProxy(Context context) {
        this.context = context;
    }

    public void connectBand(String address, BandBtStateListener listener) {
        if (listener != null) {
            listener.onConnectBandFail();
        }
    }

    public boolean isDeviceConnect() {
        return false;
    }

    public void disconnectBand() {
    }

    /**
     * Sends an operation command to the band and returns its answer; no band is ever connected
     * here, so there is never an answer (null).
     */
    public String sendCommand(int cmd) {
        return null;
    }
}
