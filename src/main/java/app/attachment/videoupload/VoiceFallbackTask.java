/*
 * Main-thread step that passes the owner's voice and upload attachment to attachVoice when no
 * stored note matched.
 */
package app.attachment.videoupload;

public class VoiceFallbackTask implements Runnable {
    public final VoiceUpdateTask owner;

    public VoiceFallbackTask(VoiceUpdateTask owner) {
        this.owner = owner;
    }

    public void run() {
        VoiceUploadManager.attachVoice(owner.voice, owner.attachment);
    }
}
