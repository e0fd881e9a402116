/*
 * Holds the shared tag under which voice streaming code writes its logs.
 */
package app.dalvifen;

/**
 * 日志标签
 */
public final class VoiceLogTag {

    public final static String LOG_TAG = "voice_live_tag";
}
