package media.subtitle.format;

/**
 * 一条字幕
 */
public class SubtitleCue {

    public CueTime start;
    public CueTime end;
    // 字幕内容，多行以 <br /> 分隔
    public String content = "";

    public SubtitleCue(CueTime start, CueTime end, String content) {
        this.start = start;
        this.end = end;
        this.content = content;
    }
}
