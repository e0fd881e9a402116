package app.attachment.convert.format;

import java.math.BigDecimal;

/**
 * Short texts for praise, reply and read counts: below 10000 the number itself, then tenths of
 * 万 (56789 becomes 5.7万), and anything over 100000 becomes 10万+.
 */
public class CountFormatter {

    public static String format(long count) {
        if (count < 10000) {
            return String.valueOf(Math.max(count, 0));
        }
        if (count > 100000) {
            return "10万+";
        }
        double num = new BigDecimal(count / 10000.0).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        return num + "万";
    }

    /**
     * Same as format, except that zero or below gives an empty text, so callers can show their
     * own label instead.
     */
    public static String formatCount(long count) {
        if (count <= 0) {
            return "";
        }
        return format(count);
    }
}
