package app.util.misc.sound;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.elnoren.mobile.R;

import app.swipeback.AppContext;

/**
 * Process-wide player for two short sounds. It is created eagerly when the class loads, which
 * needs AppContext to be ready.
 */
public class SoundPlayer implements SoundPool.OnLoadCompleteListener {
    public static SoundPlayer instance = new SoundPlayer();

    public SoundPool soundPool;
    public AudioManager audioManager;

    public int callSoundId;
    public int receiveSoundId;

    public SoundPlayer() {
        initSoundPool();
        audioManager = (AudioManager) AppContext.getContext().getSystemService(Context.AUDIO_SERVICE);
        loadSounds();
    }

    public static SoundPlayer getInstance() {
        return instance;
    }

    private void loadSounds() {
        // The loads are asynchronous. Calling play before onLoadComplete fires may play nothing.
        callSoundId = soundPool.load(AppContext.getContext(), R.raw.call_ding, 1);
        receiveSoundId = soundPool.load(AppContext.getContext(), R.raw.receive_message, 1);
    }

    public boolean isSilentMode() {
        int ringerMode = audioManager.getRingerMode();
        // Vibrate mode counts as silent, so incoming-message sounds are muted in that mode too.
        return ringerMode == AudioManager.RINGER_MODE_SILENT
                || ringerMode == AudioManager.RINGER_MODE_VIBRATE;
    }

    /**
     * The call sound ignores the ringer mode, unlike the receive sound.
     */
    public void playCallSound() {
        soundPool.play(callSoundId, 1, 1, 0, 0, 1);
    }

    public void playReceiveSound() {
        if (isSilentMode()) return;
        soundPool.play(receiveSoundId, 1, 1, 0, 0, 1);
    }

    private void initSoundPool() {
        // SoundPool.Builder and AudioAttributes require API 21. Older devices use the deprecated
        // constructor with the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(16)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else soundPool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(this);
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

    }
}
