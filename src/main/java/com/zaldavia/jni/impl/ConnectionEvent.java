/*
 * Receives WebRTC peer-connection callbacks for the call held in zaldaViaJNIImpl.callInfo and
 * turns them into call-state changes and notifications. Most callbacks post their work onto
 * zaldaViaJNIImpl.looperExecutor, while gathering timers run on their own Timer thread. As ICE
 * gathers, candidates are spliced into the stored local SDP. That SDP is reported once gathering
 * completes or a 3 s timer fires, either through reInviteWithSDP after a network change or as
 * listener event 100. close() blocks until the closed callback wakes it.
 */
package com.zaldavia.jni.impl;

import android.text.TextUtils;

import com.zaldavia.jni.impl.CallInfo.CallState;
import com.zaldavia.jni.impl.CallInfo.WebRtcState;
import com.zaldavia.jni.interfaces.RKCallStatisticalCallBack;
import com.calvodor.foundation.common.util.ZalveToLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.appspot.apprtc.PeerConnectionEvents;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public class ConnectionEvent implements PeerConnectionEvents {
	/**
	 * Fallback delay after gathering starts: if COMPLETE has not arrived within this time, the SDP
	 * gathered so far is reported anyway.
	 */
	public static final long GATHERING_TIMEOUT = 3 * 1000; //3s
	
    public String TAG = ConnectionEvent.class.getSimpleName();
    
    public final ZaldaViaJNIImpl zaldaViaJNIImpl;
    public Timer timer;
    /**
     * Set once the SDP for the current gathering round has been reported, so that COMPLETE and the
     * timeout do not both report; cleared when a new GATHERING state begins.
     */
    public AtomicBoolean isReportSDP  = new AtomicBoolean(false);
    /**
     * Also the monitor for close(): false while close() waits for the closed callback, true
     * otherwise.
     */
    public AtomicBoolean isReport  = new AtomicBoolean(true);
    
    public  ConnectionEvent(ZaldaViaJNIImpl zaldaViaJNIImpl){
        this.zaldaViaJNIImpl = zaldaViaJNIImpl;
    }
    
    public void cancelTimer(){
    	if(timer != null){
    		timer.cancel();
    		timer = null;
    	}
    }
    
    /**
     * Blocks the caller until onPeerConnectionClosed sets isReport back to true. Clearing the flag
     * first is what makes that callback take its wake-up path instead of hanging up and reporting
     * the call free. Returns at once when no client exists.
     */
    public void close(){
    	if(zaldaViaJNIImpl.callInfo.peerConnectionClient == null){
    		return;
    	}
    	
    	isReport.set(false);
    	zaldaViaJNIImpl.callInfo.peerConnectionClient.close();
    	ZalveToLog.i(TAG, "--wait peerconnection closeed end.");
    	synchronized (isReport) {
			try {
				while (!isReport.get()) {
					isReport.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
    	ZalveToLog.i(TAG, "--wait peerconnection closeed end.");
    }
    
    @Override
    public void onIceCandidate(final IceCandidate candidate) {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
	            @Override
	            public void run() {
	            	ZalveToLog.i(TAG, "--onIceCandidate--mid = " + candidate.sdpMid +",  sdp = " + candidate.sdp);
	            	
		        	String newsdp = zaldaViaJNIImpl.callInfo.localSdp;
		        	if(TextUtils.isEmpty(newsdp)){
		        		ZalveToLog.w(TAG, "--Local SDP was null--");
		        		return;
		        	}
		        	
		        	//can not use '\n' !!!
		        	int mLineNum = -1;
		        	if(candidate.sdpMid.compareTo("audio") == 0){
		        		mLineNum = newsdp.indexOf("m=audio");
		        	}
		        	
		        	if(candidate.sdpMid.compareTo("video") == 0){
		        		mLineNum = newsdp.indexOf("m=video");
		        	}
		        	
		        	
		        	// Only an sdpMid of audio or video is spliced; any other mid, or a missing m=
		        	// section, writes the SDP back unchanged.
		        	if(mLineNum > 0){
						// From the m= line, three CRLF searches land on the end of that section's
						// third line, and the loop then steps past each following a=candidate
						// line. With lines m=audio, c=IN, a=rtcp, a=candidate:1, the splice point
						// becomes the end of a=candidate:1, so candidates stay grouped in arrival
						// order.
						int sindex = newsdp.indexOf("\r\n", newsdp.indexOf("\r\n", newsdp.indexOf("\r\n",mLineNum) + 2) + 2); /* get m=audio line 3 '\n' index*/
						while(newsdp.substring(sindex + 2, sindex + 13).compareTo("a=candidate") == 0){
							sindex = newsdp.indexOf("\r\n", sindex + 2);
						}
						
						// candidate.sdp lacks the a= prefix, so it is added here to form an
						// attribute line.
						newsdp = newsdp.substring(0, sindex + 2)+"a="+candidate.sdp+"\r\n"+newsdp.substring(sindex + 2, newsdp.length());
					}
		        	
					zaldaViaJNIImpl.callInfo.localSdp = newsdp;
	            }
		});
    }
    
    @Override
    public void onIceConnected() {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
			@Override
			public void run() {
				ZalveToLog.i(TAG, "--onIceConnected-");
				
				zaldaViaJNIImpl.notifyIceConnected();
								
				if(zaldaViaJNIImpl.callInfo.peerConnectionClient != null){
					// The state changes only for a call with a number. notifyInAnswer fires once,
					// on the first transition into the connected state, so a later ICE reconnect
					// does not repeat it.
					if(zaldaViaJNIImpl.callInfo.veCallNo > -1){
						zaldaViaJNIImpl.callInfo.webrtcState = WebRtcState.STATE_CONNECTED;
						if(zaldaViaJNIImpl.callInfo.callState != CallState.CALL_CONNECTED_STATE){
							zaldaViaJNIImpl.callInfo.callState = CallState.CALL_CONNECTED_STATE;
							zaldaViaJNIImpl.notifyInAnswer();
						}
					}
				}
			}
		});
    }

    @Override
    public void onIceDisconnected() {

    }

    @Override
    public void onPeerConnectionClosed()  { 
        // A pending close() has cleared isReport, so this branch only marks the state closed and
        // wakes it, skipping the hang-up below. Otherwise the close came from elsewhere, so the
        // call is hung up on the executor and reported free.
        synchronized (isReport) {
			if(!isReport.get()){
				isReport.set(true);
				zaldaViaJNIImpl.callInfo.webrtcState = WebRtcState.STATE_CLOSED;
				ZalveToLog.i(TAG, "onPeerConnectionClosed was called notifyAll.");
				isReport.notifyAll();
				return;
			}
		}
        
        zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
            @Override
            public void run() {
            	ZalveToLog.i(TAG, "--onPeerConnectionClosed--");
            	zaldaViaJNIImpl.callInfo.webrtcState = WebRtcState.STATE_CLOSED;
				
				if(zaldaViaJNIImpl.callInfo.veCallNo > -1){
					ZalveToLog.i(TAG, "--rk_hangup--" + zaldaViaJNIImpl.callInfo.veCallNo);
					zaldaViaJNIImpl.zaldaViaSipJni.rk_hangup(zaldaViaJNIImpl.callInfo.veCallNo);
					zaldaViaJNIImpl.callInfo.veCallNo = -1;
				}
				
				zaldaViaJNIImpl.notifyCallFree();
            }
		});
    }
    

    @Override
    public void onLocalDescription(final SessionDescription sdp) {
    	zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				zaldaViaJNIImpl.callInfo.localSdp = sdp.description;
				ZalveToLog.i(TAG, "--onLocalDescription sdp : "+ zaldaViaJNIImpl.callInfo.localSdp);
				
			}
		});
	    
	}
    
    @Override
    public void onIceGatheringStateChange(final PeerConnection.IceGatheringState state){
    	
    	zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
    		@Override
            public void run() {
	    		ZalveToLog.i(TAG, "--onIceGatheringStateChange--state--" + state);
	    		zaldaViaJNIImpl.callInfo.iceGatheringState = state;
	    		
	    		// After a network change the gathered SDP goes to reInviteWithSDP; otherwise it is
	    		// handed to the listener as event 100, and only while a client exists.
	    		if(zaldaViaJNIImpl.callInfo.netWorkChanged){
	    			if(state == PeerConnection.IceGatheringState.COMPLETE){
	    				if(isReportSDP.get()){
		            		return;
		            	}
	    				
	    				isReportSDP.set(true);
						
	    				if(timer != null){
							timer.cancel();
							timer = null;
						}
						
						zaldaViaJNIImpl.reInviteWithSDP();
	    			} else if(PeerConnection.IceGatheringState.GATHERING == state){
						isReportSDP.set(false);
						
	        			// Each new gathering round replaces any earlier timer, so only the latest
	        			// round's timeout can report.
	        			if(timer != null){
	        				timer.cancel();
						}
	        			timer = new Timer();
	        			timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								if(isReportSDP.get()){
			                		return;
			                	}
								isReportSDP.set(true);
								zaldaViaJNIImpl.reInviteWithSDP();
								
							}
						}, GATHERING_TIMEOUT);
					}
	    		}else{
	    			if(state == PeerConnection.IceGatheringState.COMPLETE){
		            	if(isReportSDP.get()){
		            		return;
		            	}
		            	
		            	isReportSDP.set(true);
						
		            	if(timer != null){
							timer.cancel();
							timer = null;
						}
						
		            	String localSdp = zaldaViaJNIImpl.callInfo.localSdp;
						if(zaldaViaJNIImpl.listener != null && zaldaViaJNIImpl.callInfo.peerConnectionClient != null){
							zaldaViaJNIImpl.listener.onEvent(100, localSdp);
						}
		            	
		            }else if(PeerConnection.IceGatheringState.GATHERING == state){
		            	isReportSDP.set(false);
		            	
	        			if(timer != null){
	        				timer.cancel();
						}
	        			timer = new Timer();
	        			timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								if(isReportSDP.get()){
		                    		return;
		                    	}
								isReportSDP.set(true);
								
								String localSdp = zaldaViaJNIImpl.callInfo.localSdp;
								if(zaldaViaJNIImpl.listener != null && zaldaViaJNIImpl.callInfo.peerConnectionClient != null){
									zaldaViaJNIImpl.listener.onEvent(100, localSdp);
								}
						        
							}
						}, GATHERING_TIMEOUT);
		            	
					} 
	    		}
	    		
            }
        });
    }
    
    @Override
    public void onPeerConnectionError(final String description) {
		zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
            @Override
            public void run() {
            	ZalveToLog.i(TAG, "--onPeerConnectionError--" + description);
            	
            	
            	int vecallno = -1;
            	// veCallNo is read under the callInfo lock to choose between hanging up a live
            	// call and reporting an ICE failure.
            	synchronized (zaldaViaJNIImpl.callInfo) {
					vecallno = zaldaViaJNIImpl.callInfo.veCallNo;
				}
            	
				if(vecallno > -1){
					zaldaViaJNIImpl.hangup(zaldaViaJNIImpl.callInfo.veCallNo);
				}else{
					//no active call: only report the ICE failure to the app level
					ZalveToLog.i(TAG, "--recive ice error, report app level");
					zaldaViaJNIImpl.notifyIceConnectfailed();
				}
            }
        });
    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
    	zaldaViaJNIImpl.looperExecutor.execute(new Runnable() {
    		@Override
            public void run() {
    			// Stats are forwarded only when a statistics callback is registered; otherwise the
    			// reports are dropped.
    			RKCallStatisticalCallBack statisticalCallBack = zaldaViaJNIImpl.rkCallStatisticalCallBack;
    			if (statisticalCallBack != null) {
    				statisticalCallBack.onStatisticalDataReciver(reports);
				}
            }
        });
    }

}
