package media.subtitle.format;

import com.elnoren.videoplayer.subtitles.format.FatalParsingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * SRT 字幕解析：序号行、"开始 --> 结束" 时间行、若干文本行、空行
 */
public class SrtParser {

    public Subtitles parseFile(String fileName, InputStream inputStream) throws IOException, FatalParsingException {
        Subtitles subtitles = new Subtitles();
        subtitles.fileName = fileName;
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = reader.readLine();
        int lineNumber = 0;
        while (line != null) {
            line = line.replace("\uFEFF", "").trim();
            lineNumber++;
            if (line.isEmpty()) {
                line = reader.readLine();
                continue;
            }
            // 序号行后面是时间行；没有序号时直接是时间行
            String timeLine = line.contains("-->") ? line : reader.readLine();
            if (timeLine == null) {
                break;
            }
            lineNumber++;
            if (!timeLine.contains("-->")) {
                subtitles.warnings.append("line ").append(lineNumber).append(": no time line\n");
                line = reader.readLine();
                continue;
            }
            String[] times = timeLine.split("-->");
            CueTime start;
            CueTime end;
            try {
                start = CueTime.parse(times[0]);
                end = CueTime.parse(times[1].trim().split(" ")[0]);
            } catch (RuntimeException e) {
                subtitles.warnings.append("line ").append(lineNumber).append(": bad time\n");
                line = reader.readLine();
                continue;
            }
            StringBuilder text = new StringBuilder();
            line = reader.readLine();
            while (line != null && !line.trim().isEmpty()) {
                lineNumber++;
                if (text.length() > 0) {
                    text.append("<br />");
                }
                text.append(line.trim());
                line = reader.readLine();
            }
            subtitles.addCue(new SubtitleCue(start, end, text.toString()));
        }
        if (subtitles.cues.isEmpty() && subtitles.warnings.length() > 0) {
            throw new FatalParsingException("no subtitle in " + fileName);
        }
        return subtitles;
    }
}
