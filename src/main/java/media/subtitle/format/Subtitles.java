package media.subtitle.format;

import java.util.TreeMap;

/**
 * 一个字幕文件的全部字幕，按开始时间排序
 */
public class Subtitles {

    public String title = "";
    public String fileName = "";
    public TreeMap<Integer, SubtitleCue> cues = new TreeMap<>();
    // 解析中的警告
    public StringBuilder warnings = new StringBuilder();

    /**
     * 加入一条字幕，开始时间相同时顺延 1 毫秒避免覆盖
     */
    public void addCue(SubtitleCue cue) {
        int key = cue.start.millis;
        while (cues.containsKey(key)) {
            key++;
        }
        cues.put(key, cue);
    }
}
