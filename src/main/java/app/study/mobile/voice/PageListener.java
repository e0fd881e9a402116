package app.study.mobile.voice;

/**
 * Progress callbacks of the voice player (VoiceHelper) for the page that shows it.
 */
public interface PageListener {

    /**
     * The last voice of the list finished.
     */
    void onComplete();

    /**
     * Position and duration of the voice playing, in milliseconds.
     */
    void onProgress(int position, int duration);
}
