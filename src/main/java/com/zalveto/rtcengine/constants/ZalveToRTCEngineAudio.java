package com.zalveto.rtcengine.constants;

/**
 * Where the room's sound is played: the earpiece, the loudspeaker or a Bluetooth headset.
 */
public enum ZalveToRTCEngineAudio
{
    PHONE,
    SPEAKER,
    BLUETOOTH
}
