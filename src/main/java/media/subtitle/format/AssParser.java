package media.subtitle.format;

import com.elnoren.videoplayer.subtitles.format.FatalParsingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * ASS/SSA 字幕解析：读取 [Events] 段的 Format 与 Dialogue 行
 */
public class AssParser {

    public Subtitles parseFile(String fileName, InputStream inputStream) throws IOException, FatalParsingException {
        Subtitles subtitles = new Subtitles();
        subtitles.fileName = fileName;
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        boolean inEvents = false;
        int startIndex = 1;
        int endIndex = 2;
        int textIndex = 9;
        int fieldCount = 10;
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.replace("\uFEFF", "").trim();
            if (line.startsWith("[")) {
                inEvents = line.equalsIgnoreCase("[Events]");
                continue;
            }
            if (line.startsWith("Title:")) {
                subtitles.title = line.substring(6).trim();
                continue;
            }
            if (!inEvents) {
                continue;
            }
            if (line.startsWith("Format:")) {
                String[] fields = line.substring(7).split(",");
                fieldCount = fields.length;
                for (int i = 0; i < fields.length; i++) {
                    String field = fields[i].trim();
                    if (field.equalsIgnoreCase("Start")) {
                        startIndex = i;
                    } else if (field.equalsIgnoreCase("End")) {
                        endIndex = i;
                    } else if (field.equalsIgnoreCase("Text")) {
                        textIndex = i;
                    }
                }
            } else if (line.startsWith("Dialogue:")) {
                // 文本是最后一个字段，其中可以包含逗号
                String[] values = line.substring(9).split(",", fieldCount);
                if (values.length <= Math.max(textIndex, Math.max(startIndex, endIndex))) {
                    subtitles.warnings.append("bad dialogue: ").append(line).append('\n');
                    continue;
                }
                try {
                    CueTime start = CueTime.parse(values[startIndex]);
                    CueTime end = CueTime.parse(values[endIndex]);
                    String text = values[textIndex].replaceAll("\\{[^}]*\\}", "")
                            .replace("\\N", "<br />").replace("\\n", "<br />").replace("\\h", " ");
                    subtitles.addCue(new SubtitleCue(start, end, text.trim()));
                } catch (RuntimeException e) {
                    subtitles.warnings.append("bad time: ").append(line).append('\n');
                }
            }
        }
        if (subtitles.cues.isEmpty() && subtitles.warnings.length() > 0) {
            throw new FatalParsingException("no subtitle in " + fileName);
        }
        return subtitles;
    }
}
