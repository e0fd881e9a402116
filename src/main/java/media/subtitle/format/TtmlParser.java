package media.subtitle.format;

import android.util.Xml;

import com.elnoren.videoplayer.subtitles.format.FatalParsingException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

/**
 * TTML 字幕解析：读取 body 中带 begin/end（或 dur）的 p 元素
 */
public class TtmlParser {

    public Subtitles parseFile(String fileName, InputStream inputStream) throws IOException, FatalParsingException {
        Subtitles subtitles = new Subtitles();
        subtitles.fileName = fileName;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(inputStream, null);
            String begin = null;
            String end = null;
            String dur = null;
            StringBuilder text = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                String name = localName(parser.getName());
                if (event == XmlPullParser.START_TAG) {
                    if ("title".equals(name) && text == null) {
                        subtitles.title = parser.nextText();
                    } else if ("p".equals(name)) {
                        begin = parser.getAttributeValue(null, "begin");
                        end = parser.getAttributeValue(null, "end");
                        dur = parser.getAttributeValue(null, "dur");
                        text = new StringBuilder();
                    } else if ("br".equals(name) && text != null) {
                        text.append("<br />");
                    }
                } else if (event == XmlPullParser.TEXT && text != null) {
                    text.append(parser.getText().replaceAll("\\s+", " "));
                } else if (event == XmlPullParser.END_TAG && "p".equals(name) && text != null) {
                    try {
                        CueTime start = parseTime(begin);
                        CueTime stop = end != null ? parseTime(end) : new CueTime(start.millis + parseTime(dur).millis);
                        subtitles.addCue(new SubtitleCue(start, stop, text.toString().trim()));
                    } catch (RuntimeException e) {
                        subtitles.warnings.append("bad time: ").append(begin).append('\n');
                    }
                    text = null;
                }
                event = parser.next();
            }
        } catch (XmlPullParserException e) {
            throw new FatalParsingException("bad ttml: " + e.getMessage());
        }
        return subtitles;
    }

    private static String localName(String name) {
        if (name == null) {
            return null;
        }
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    /**
     * 时间格式 "hh:mm:ss.fff" 或带单位的 "12.5s" / "1500ms"
     */
    private static CueTime parseTime(String value) {
        value = value.trim();
        if (value.endsWith("ms")) {
            return new CueTime((int) Double.parseDouble(value.substring(0, value.length() - 2)));
        } else if (value.endsWith("s")) {
            return new CueTime((int) (Double.parseDouble(value.substring(0, value.length() - 1)) * 1000));
        }
        return CueTime.parse(value);
    }
}
