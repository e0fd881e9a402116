package media.subtitle.format;

import com.elnoren.videoplayer.subtitles.format.FatalParsingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * EBU STL 字幕解析：1024 字节 GSI 头，其后每 128 字节一个 TTI 字幕块
 */
public class StlParser {

    public Subtitles parseFile(String fileName, InputStream inputStream) throws IOException, FatalParsingException {
        Subtitles subtitles = new Subtitles();
        subtitles.fileName = fileName;
        byte[] data = readAll(inputStream);
        if (data.length < 1024) {
            throw new FatalParsingException("not a stl file: " + fileName);
        }
        // 帧率：GSI 3-10 字节，例如 "STL25.01"、"STL30.01"
        String dfc = new String(data, 3, 8, "ISO-8859-1");
        float frameRate = dfc.startsWith("STL30") ? 30f : 25f;
        subtitles.title = new String(data, 16, 32, "ISO-8859-1").trim();
        StringBuilder pending = null;
        CueTime pendingStart = null;
        CueTime pendingEnd = null;
        for (int offset = 1024; offset + 128 <= data.length; offset += 128) {
            int cumulative = data[offset + 4] & 0xFF;
            CueTime start = CueTime.fromFrames(data[offset + 5] & 0xFF, data[offset + 6] & 0xFF,
                    data[offset + 7] & 0xFF, data[offset + 8] & 0xFF, frameRate);
            CueTime end = CueTime.fromFrames(data[offset + 9] & 0xFF, data[offset + 10] & 0xFF,
                    data[offset + 11] & 0xFF, data[offset + 12] & 0xFF, frameRate);
            int extension = data[offset + 3] & 0xFF;
            int comment = data[offset + 15] & 0xFF;
            if (comment == 1) {
                // 注释块
                continue;
            }
            String text = readText(data, offset + 16);
            if (pending == null) {
                pending = new StringBuilder(text);
                pendingStart = start;
                pendingEnd = end;
            } else {
                // 扩展块接在同一条字幕后面
                pending.append(text);
            }
            // 0xFF 表示最后一个扩展块
            if (extension == 0xFF) {
                subtitles.addCue(new SubtitleCue(pendingStart, pendingEnd, pending.toString().trim()));
                pending = null;
            }
        }
        if (pending != null) {
            subtitles.addCue(new SubtitleCue(pendingStart, pendingEnd, pending.toString().trim()));
        }
        return subtitles;
    }

    /**
     * 文本字段 112 字节：0x8A 换行，0x8F 为填充，其余控制码跳过
     */
    private static String readText(byte[] data, int start) {
        StringBuilder text = new StringBuilder();
        for (int i = start; i < start + 112; i++) {
            int b = data[i] & 0xFF;
            if (b == 0x8F) {
                break;
            } else if (b == 0x8A) {
                if (text.length() > 0) {
                    text.append("<br />");
                }
            } else if (b >= 0x20 && b < 0x7F) {
                text.append((char) b);
            }
        }
        return text.toString();
    }

    private static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
