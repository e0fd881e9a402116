package app.punch.quick;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.office.bean.WeekBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Week days of the punch reminders, numbered 1 (Monday) to 7 (Sunday); a reminder's repeat is a
 * comma separated list of them ("1,3,5").
 */
public class WeekUtils {

    /**
     * Today's week day, 1 (Monday) to 7 (Sunday).
     */
    public static int getCurrentWeekDay() {
        return toWeekDay(Calendar.getInstance());
    }

    private static int toWeekDay(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /**
     * The name of the week day of a "yyyy-MM-dd" date, or "" when it does not parse.
     */
    public static String getWeekDay(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date));
            String[] names = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
            return names[toWeekDay(calendar) - 1];
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * The seven week days, Monday first, none selected.
     */
    public static List<WeekBean> getWeekList(Context context) {
        String[] names = context.getResources().getStringArray(R.array.punch_week_days);
        List<WeekBean> weeks = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            weeks.add(new WeekBean(i + 1, names[i]));
        }
        return weeks;
    }

    /**
     * The text of a repeat: "every day" for all seven days, else the day names joined; "never"
     * when empty.
     */
    public static String formatRepeat(Context context, String repeat) {
        if (TextUtils.isEmpty(repeat)) {
            return context.getString(R.string.punch_remind_never);
        }
        String[] days = repeat.split(",");
        if (days.length == 7) {
            return context.getString(R.string.punch_remind_every_day);
        }
        String[] names = context.getResources().getStringArray(R.array.punch_week_days);
        StringBuilder sb = new StringBuilder();
        for (String day : days) {
            int index = Integer.parseInt(day.trim()) - 1;
            if (index < 0 || index >= names.length) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(names[index]);
        }
        return sb.toString();
    }
}
