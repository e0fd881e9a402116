package com.elnoren.mobile.chat.bean;

/**
 * The answer of a voice-to-text conversion: the recognized text.
 */
public class VoiceToTextResult {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
