// Stand-in for the Landi band SDK (com.landicorp.android.band.interfaces.BandBtStateListener): the band's
// Bluetooth connection events.
package com.landicorp.android.band.interfaces;

public interface BandBtStateListener {

    void onBandDisconnect();

    void onBandReconnectFail();

    void onBandReconnectSucc();

    void onBTSwitchOff();

    void onConnectBandFail();

    void onConnectBandSucc();
}
