/*
 * Plays call-progress sounds through one shared MediaPlayer: a looping ringback for outgoing
 * calls, a looping ring for incoming calls, and a one-shot hangup sound. startRingTone first
 * broadcasts a stop command to the system music player and then picks a play method by ring type.
 * Each play method sets the audio mode to normal, resets the player and selects the ring stream
 * before loading a source, so a new tone replaces whatever was playing. Ringback and ringing try
 * the asset named by ZalveToAVManager, then the bundled asset, then the device's default ringtone.
 * stopAudioPlayer halts playback but keeps the player for reuse.
 */
package com.calvodor.av.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.text.TextUtils;

import com.calvodor.av.ZalveToAVManager;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import java.io.IOException;

public class AVAudioHelper {
	/**
	 * Created lazily by getInstance; it is public and non-final, so other code can also read or
	 * replace it directly.
	 */
	public static AVAudioHelper mInstance = null;
	
	/**
	 * Asset names passed to AssetManager.openFd; the ringback and ringing names hold the same
	 * file, so both tones sound alike unless the manager names its own assets.
	 */
	public static final String PLAY_RINGBACK_PATH = "zalveto_av_ring.mp3";
	public static final String PLAY_RINGING_PATH = "zalveto_av_ring.mp3";
	public static final String PLAY_HANGUP_PATH = "zalveto_av_hangup.mp3";
	
	/**
	 * Values accepted by startRingTone; any other value only stops the system music player and
	 * plays nothing.
	 */
	public static final int RING_TYPE_RINGBACK 	= 1;
	public static final int RING_TYPE_NEWCALL 	= 2; 
	public static final int RING_TYPE_HANGUP	= 3; 
	
	public static final int DIAL_TONE_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	public static final int DIAL_TONE_RELATIVE_VOLUME_100 = 100;
	public static final int DIAL_TONE_RELATIVE_VOLUME_80 = 80;
	public static final int DIAL_TONE_RELATIVE_VOLUME_60 = 60;
	public static final int DIAL_TONE_LENGTH_MS = 200;
	
	public MediaPlayer mMediaPlayer = null;
	
	public static final String TAG = AVAudioHelper.class.getSimpleName();

	
    /**
     * The one MediaPlayer is created here and reused for every tone through reset, never released
     * by this class.
     */
    public AVAudioHelper() {
    	mMediaPlayer = new MediaPlayer();
    }
    
    public static AVAudioHelper getInstance() {
    	if(null == mInstance) {
    		mInstance = new AVAudioHelper();
    	}
    	
    	return mInstance;
    }
    
    /**
     * Non-looping and with no fallback: if the asset can't be opened, or has no descriptor or zero
     * length, nothing plays; an IOException is only logged.
     */
    private void playHandup() {
    	ZalveToLog.d(TAG, "----------playHandup--begin----------");
    	setModeToNormal();
    	// reset returns the player to the idle state, the only state where setDataSource is
    	// allowed, so a tone loaded earlier does not make the next load throw.
    	mMediaPlayer.reset();
    	mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
    	mMediaPlayer.setLooping(false);
		
    	try {
    		AssetFileDescriptor ringFile = ZalveTo.getContext().getResources().getAssets().openFd(PLAY_HANGUP_PATH);
    		if(null != ringFile && null != ringFile.getFileDescriptor() && ringFile.getLength() > 0) {
        	    // The start offset and length are needed because an asset descriptor can point
        	    // into the packaged archive, where the sound is one entry among many.
        	    mMediaPlayer.setDataSource(ringFile.getFileDescriptor(), ringFile.getStartOffset(), ringFile.getLength());
        	    // prepare is synchronous and blocks the caller until the source is ready to start.
        	    mMediaPlayer.prepare();
        	    mMediaPlayer.start();
    		}
    	} catch(IOException ex) {
    		ZalveToLog.w(TAG, "playHandup--exception, info=" + ex.getMessage());    		
    	}
    	ZalveToLog.d(TAG, "----------playHandup--end----------");
    }
    
    /**
     * Picks its source in three tiers: the manager's outgoing-ring asset, then the bundled
     * ringback asset, then the system default ringtone; failures in the first two only log and
     * fall through.
     */
    private void playRingBack() {
    	ZalveToLog.d(TAG, "----------playRingBack--begin----------");
    	setModeToNormal();
    	mMediaPlayer.reset();
    	mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
    	mMediaPlayer.setLooping(true);
    	
		// 播放回铃处理
    	boolean hasRingBack = false;
		// Shared by both asset tries; the second try overwrites it only when the first did not
		// yield a usable file.
		AssetFileDescriptor ringFile = null;
		
		try {
			String outCallRing = ZalveToAVManager.getInstance().getOutCallRing();
			if(!TextUtils.isEmpty(outCallRing)) {
				ringFile = ZalveTo.getContext().getResources().getAssets().openFd(outCallRing);
				if(ringFile != null && null != ringFile.getFileDescriptor() && ringFile.getLength() > 0) {
					hasRingBack = true;
	    		} 
			}
		} catch(Exception ex) {
    		ZalveToLog.w(TAG, "playRingBack--1--exception, info=" + ex.getMessage());
		}
		
    	if(!hasRingBack) {
    		try {
    			ringFile = ZalveTo.getContext().getResources().getAssets().openFd(PLAY_RINGBACK_PATH);
        		if(null != ringFile && null != ringFile.getFileDescriptor() && ringFile.getLength() > 0) {
    				hasRingBack = true;
        		} 
    		} catch(Exception ex) {
        		ZalveToLog.w(TAG, "playRingBack--2--exception, info=" + ex.getMessage());
    		}
    	}
    	
		try {
			if(hasRingBack) {
				mMediaPlayer.setDataSource(ringFile.getFileDescriptor(), ringFile.getStartOffset(), ringFile.getLength());
			} else {
				// Reached when neither asset was usable; the default ringtone URI from
				// RingtoneManager is loaded by context and URI instead of a file descriptor.
				mMediaPlayer.setDataSource(ZalveTo.getContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			}
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception ex) {
    		ZalveToLog.w(TAG, "playRingBack--3--exception, info=" + ex.getMessage());
		}
		ZalveToLog.d(TAG, "----------playRingBack--end----------");
    }
    
    /**
     * Same three-tier choice as playRingBack, but it starts from the manager's incoming-ring
     * asset.
     */
    private void playRinging() {
    	ZalveToLog.d(TAG, "----------playRinging--begin----------");
    	setModeToNormal();
    	mMediaPlayer.reset();
    	mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
    	mMediaPlayer.setLooping(true);
    	
    	boolean hasRinging = false;
		AssetFileDescriptor ringFile = null;
		try {
			String inCallRing = ZalveToAVManager.getInstance().getInCallRing();
			if(!TextUtils.isEmpty(inCallRing)) {
				ringFile = ZalveTo.getContext().getResources().getAssets().openFd(inCallRing);
				if(ringFile != null && null != ringFile.getFileDescriptor() && ringFile.getLength() > 0) {
					hasRinging = true;
	    		} 
			}
    	} catch(Exception ex) {
    		ZalveToLog.w(TAG, "playRinging--1--exception, info=" + ex.getMessage());
    	}
		
		if(!hasRinging) {
			try {
    			ringFile = ZalveTo.getContext().getResources().getAssets().openFd(PLAY_RINGING_PATH);
        		if(null != ringFile && null != ringFile.getFileDescriptor() && ringFile.getLength() > 0) {
    				hasRinging = true;
        		} 
    		} catch(Exception ex) {
        		ZalveToLog.w(TAG, "playRinging--2--exception, info=" + ex.getMessage());
    		}
		}
		
		try {
			if(hasRinging) {
				mMediaPlayer.setDataSource(ringFile.getFileDescriptor(), ringFile.getStartOffset(), ringFile.getLength());
			} else {
				mMediaPlayer.setDataSource(ZalveTo.getContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			}
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (Exception ex) {
    		ZalveToLog.w(TAG, "playRinging--3--exception, info=" + ex.getMessage());
		}
		ZalveToLog.d(TAG, "----------playRinging--end----------");
    }
	
	/**
	 * Runs before every tone so that a communication or in-call mode left from earlier does not
	 * stay in force while the tone plays.
	 */
	private void setModeToNormal() {
		AudioManager audioManager = (AudioManager)(ZalveTo.getContext().getSystemService(Context.AUDIO_SERVICE));
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
	
	/**
	 * Fire-and-forget broadcast carrying a "stop" command extra; nothing checks whether any
	 * receiver acted on it.
	 */
	private void stopSystemMusicPlayer() {
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "stop");
		ZalveTo.getContext().sendBroadcast(i);
	}

	/**
	 * The music stop is always sent first, even for an unknown ring type.
	 */
	public void startRingTone(int ringType) {
		stopSystemMusicPlayer();
        switch (ringType) {
		case RING_TYPE_RINGBACK:
			playRingBack();
			break;
		case RING_TYPE_NEWCALL:// 打开响铃
			playRinging();
			break;
		case RING_TYPE_HANGUP:
			playHandup();
			break;
		}
	}
	
	/**
	 * Calls stop only while the player is playing, so a player that is prepared but not playing is
	 * left as it is; stop failures are logged and swallowed.
	 */
	public void stopAudioPlayer() {
		ZalveToLog.d(TAG, "----------stopAudioPlayer--begin----------");
		if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			try {
				ZalveToLog.d(TAG, "----------stopAudioPlayer--realy 1----------");
				mMediaPlayer.stop();
				ZalveToLog.d(TAG, "----------stopAudioPlayer--realy 2----------");
			} catch(Exception ex) {
				ZalveToLog.d(TAG, "stopAudioPlayer--exception info:" + ex.getMessage());
			}
		}
		ZalveToLog.d(TAG, "----------stopAudioPlayer--end----------");
	}
}
