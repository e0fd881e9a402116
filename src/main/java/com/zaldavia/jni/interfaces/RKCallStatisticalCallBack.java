package com.zaldavia.jni.interfaces;

import org.webrtc.StatsReport;

/**
 * Receives the peer connection's statistics while statistics are switched on with
 * ZaldaViaJNI.getStatisticalData.
 */
public interface RKCallStatisticalCallBack {
	void onStatisticalDataReciver(StatsReport[] reports);
}
