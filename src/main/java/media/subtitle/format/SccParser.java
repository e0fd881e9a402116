package media.subtitle.format;

import com.elnoren.videoplayer.subtitles.format.FatalParsingException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * SCC（CEA-608）字幕解析：每行 "hh:mm:ss:ff" 加十六进制字节对；
 * 文字写入缓冲区，0x142F 显示缓冲内容，0x142C 清除屏幕
 */
public class SccParser {

    private static final float FRAME_RATE = 29.97f;

    public Subtitles parseFile(String fileName, InputStream inputStream) throws IOException, FatalParsingException {
        Subtitles subtitles = new Subtitles();
        subtitles.fileName = fileName;
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "ISO-8859-1"));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("Scenarist_SCC")) {
            throw new FatalParsingException("not a scc file: " + fileName);
        }
        StringBuilder buffer = new StringBuilder();
        String shownText = null;
        CueTime shownStart = null;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            String[] parts = line.split("\\s+");
            CueTime time;
            try {
                String[] t = parts[0].split("[:;]");
                time = CueTime.fromFrames(Integer.parseInt(t[0]), Integer.parseInt(t[1]),
                        Integer.parseInt(t[2]), Integer.parseInt(t[3]), FRAME_RATE);
            } catch (RuntimeException e) {
                subtitles.warnings.append("bad time: ").append(line).append('\n');
                continue;
            }
            for (int i = 1; i < parts.length; i++) {
                if (parts[i].length() != 4) {
                    continue;
                }
                int b1 = Integer.parseInt(parts[i].substring(0, 2), 16) & 0x7F;
                int b2 = Integer.parseInt(parts[i].substring(2, 4), 16) & 0x7F;
                if (b1 >= 0x10 && b1 <= 0x1F) {
                    // 控制码
                    if ((b1 == 0x14 || b1 == 0x1C) && b2 == 0x2F) {
                        // 显示缓冲内容
                        if (shownText != null) {
                            subtitles.addCue(new SubtitleCue(shownStart, time, shownText));
                        }
                        shownText = buffer.toString().trim();
                        shownStart = time;
                        buffer.setLength(0);
                    } else if ((b1 == 0x14 || b1 == 0x1C) && b2 == 0x2C) {
                        // 清除屏幕
                        if (shownText != null) {
                            subtitles.addCue(new SubtitleCue(shownStart, time, shownText));
                            shownText = null;
                        }
                    } else if ((b1 == 0x14 || b1 == 0x1C) && b2 == 0x2E) {
                        // 清除缓冲
                        buffer.setLength(0);
                    } else if (b2 >= 0x40 && buffer.length() > 0) {
                        // 换行（行首位置码）
                        buffer.append("<br />");
                    }
                    // 控制码通常重复发送一次，跳过重复的一对
                    if (i + 1 < parts.length && parts[i].equalsIgnoreCase(parts[i + 1])) {
                        i++;
                    }
                } else {
                    if (b1 >= 0x20) {
                        buffer.append((char) b1);
                    }
                    if (b2 >= 0x20) {
                        buffer.append((char) b2);
                    }
                }
            }
        }
        return subtitles;
    }
}
