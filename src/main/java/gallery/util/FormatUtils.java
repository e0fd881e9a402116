/*
 * Turns byte counts and millisecond durations into short display strings, and picks an album title
 * string resource from a type number.
 */
package gallery.util;

import android.content.Context;

import com.elnoren.gallery.R;

import java.util.Formatter;
import java.util.Locale;

public class FormatUtils {

    /**
     * 文件大小格式化
     */
    public static String formatSize(final long size) {
        // Units step at powers of 1024; bytes print as a whole number, larger units with one
        // decimal in the default locale. Example: 500 gives "500B", 1536 gives 1536/1024 = 1.5, so
        // "1.5K". Negative sizes fall in the first branch, e.g. "-5B".
        float showSize = size;
        String showResult;
        if (showSize < 1024) {
            showResult = size + "B";
        } else if (size < 1024 * 1024) {
            showSize = showSize / 1024;
            showResult = String.format("%.1f", showSize) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            showSize = showSize / (1024 * 1024);
            showResult = String.format("%.1f", showSize) + "M";
        } else {
            // Example: 3221225472 / 1073741824 = 3.0, giving "3.0G".
            showResult = String.format("%.1f", size / (1024.0 * 1024 * 1024)) + "G";
        }
        return showResult;
    }

    /**
     * 时长格式化
     */
    public static String formatDuration(final long duration) {
        // Zero, negative, and one day or longer all return "00:00".
        if (duration <= 0 || duration >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        String result;
        // Example: 3725000 ms is 3725 s, so ss = 5, mm = 2, hh = 1, giving "1:02:05"; 65000 ms has
        // hh = 0 and gives "01:05".
        long ss = duration / 1000 % 60;
        long mm = duration / 1000 / 60 % 60;
        long hh = duration / 1000 / 3600;
        StringBuilder durationStr = new StringBuilder();
        Formatter formatter = new Formatter(durationStr, Locale.getDefault());
        if (hh > 0) {
            result = formatter.format("%d:%02d:%02d", hh, mm, ss).toString();
        } else {
            result = formatter.format("%02d:%02d", mm, ss).toString();
        }
        return result;
    }

    /**
     * 文件夹名称格式化
     */
    public static String getAlbumTitle(Context context, int type) {
        String result;
        // Type 0 is images, 1 is videos, and any other value gives the all-media title.
        if (type == 0) {
            result = context.getResources().getString(R.string.cx_gallery_tag_album_image);
        } else if (type == 1) {
            result = context.getResources().getString(R.string.cx_gallery_tag_album_video);
        } else {
            result = context.getResources().getString(R.string.cx_gallery_tag_album_all);
        }
        return result;
    }
}
