// Stand-in for the iFlytek speech SDK (com.iflytek.cloud.SpeechConstant): parameter names of the recognizer.
package com.iflytek.cloud;

public class SpeechConstant {

    public static final String PARAMS = "params";
    public static final String CLOUD_GRAMMAR = "cloud_grammar";
    public static final String SUBJECT = "subject";
    public static final String RESULT_TYPE = "result_type";
    public static final String ENGINE_TYPE = "engine_type";
    public static final String LANGUAGE = "language";
    public static final String ACCENT = "accent";
    public static final String VAD_BOS = "vad_bos";
    public static final String VAD_EOS = "vad_eos";
    public static final String ASR_PTT = "asr_ptt";
    public static final String ASR_DWA = "asr_dwa";
    public static final String AUDIO_SOURCE = "audio_source";
    public static final String AUDIO_FORMAT = "audio_format";
    public static final String ASR_SOURCE_PATH = "asr_source_path";
    public static final String ASR_AUDIO_PATH = "asr_audio_path";
    public static final String SAMPLE_RATE = "sample_rate";
}
