package media.subtitle.format;

/**
 * 字幕时间点，毫秒
 */
public class CueTime {

    public int millis;

    public CueTime(int millis) {
        this.millis = millis;
    }

    /**
     * 解析 "hh:mm:ss,ms" / "hh:mm:ss.ms" / "h:mm:ss.cs"（ASS，百分之一秒）
     */
    public static CueTime parse(String value) {
        value = value.trim();
        String[] parts = value.split(":");
        int h = Integer.parseInt(parts[0].trim());
        int m = Integer.parseInt(parts[1].trim());
        String secPart = parts[2].trim().replace(',', '.');
        int s;
        int ms = 0;
        int dot = secPart.indexOf('.');
        if (dot >= 0) {
            s = Integer.parseInt(secPart.substring(0, dot));
            String fraction = secPart.substring(dot + 1);
            if (fraction.length() > 3) {
                fraction = fraction.substring(0, 3);
            }
            while (fraction.length() < 3) {
                fraction = fraction + "0";
            }
            ms = Integer.parseInt(fraction);
        } else {
            s = Integer.parseInt(secPart);
        }
        return new CueTime(((h * 60 + m) * 60 + s) * 1000 + ms);
    }

    /**
     * 由时、分、秒、帧和帧率得到时间
     */
    public static CueTime fromFrames(int h, int m, int s, int frames, float frameRate) {
        return new CueTime(((h * 60 + m) * 60 + s) * 1000 + (int) (frames * 1000 / frameRate));
    }
}
