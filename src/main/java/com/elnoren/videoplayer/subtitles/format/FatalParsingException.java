package com.elnoren.videoplayer.subtitles.format;

/**
 * 字幕文件无法解析
 */
public class FatalParsingException extends Exception {

    public FatalParsingException(String message) {
        super(message);
    }
}
