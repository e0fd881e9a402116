/*
 * Posted when no draft matches; passes the owner's voice and upload attachment to attachVoice on
 * the main thread.
 */
package app.attachment.videoupload;

public class VoiceRetryTask implements Runnable {
    public final VoiceUpdateTask owner;

    public VoiceRetryTask(VoiceUpdateTask owner) {
        this.owner = owner;
    }

    public void run() {
        VoiceUploadManager.attachVoice(owner.voice, owner.attachment);
    }
}
