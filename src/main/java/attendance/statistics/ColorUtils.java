package attendance.statistics;

import android.graphics.Color;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Colours of the leave types in the statistics screens: assignColors gives each type name of a
 * statistic a colour from a fixed palette, in order, so a type keeps its colour in the header
 * grid and the ranking; release forgets them when the statistics screen closes.
 */
public class ColorUtils {

    public static final int[] PALETTE = {
            Color.parseColor("#3A8BFF"), Color.parseColor("#FF9F2F"), Color.parseColor("#22C18A"),
            Color.parseColor("#F55F5F"), Color.parseColor("#8D6CF6"), Color.parseColor("#2FC3D6"),
            Color.parseColor("#F5C12E"), Color.parseColor("#E06BB5")};
    public static final int DEFAULT_COLOR = Color.parseColor("#333333");

    public static final Map<String, Integer> typeColors = new HashMap<>();

    public static synchronized void assignColors(List<String> typeNames) {
        if (typeNames == null) {
            return;
        }
        for (String name : typeNames) {
            if (name != null && !typeColors.containsKey(name)) {
                typeColors.put(name, PALETTE[typeColors.size() % PALETTE.length]);
            }
        }
    }

    /**
     * The colour assigned to the type, or dark grey for a type not assigned yet.
     */
    public static synchronized int getTypeColor(String typeName) {
        Integer color = typeName == null ? null : typeColors.get(typeName);
        return color == null ? DEFAULT_COLOR : color;
    }

    public static synchronized void release() {
        typeColors.clear();
    }
}
