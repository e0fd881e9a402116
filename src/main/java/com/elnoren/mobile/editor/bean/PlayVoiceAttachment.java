package com.elnoren.mobile.editor.bean;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;

/**
 * A voice attachment queued for playback, with the time marks (in seconds) the editor stored for
 * it.
 */
public class PlayVoiceAttachment {

    private Attachment attachment;
    private ArrayList<Integer> times;

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public ArrayList<Integer> getTimes() {
        return times;
    }

    public void setTimes(ArrayList<Integer> times) {
        this.times = times;
    }
}
