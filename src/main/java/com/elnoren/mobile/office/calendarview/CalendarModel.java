package com.elnoren.mobile.office.calendarview;

/**
 * One day cell of a calendar month page: its date, the lunar label shown under the day number, its
 * state (today, selected, in the shown month, after today) and the punch mark of that day.
 */
public class CalendarModel {
    public int year;
    /**
     * 1 to 12.
     */
    public int month;
    public int day;
    public String lunar = "";
    public boolean curMonth;
    public boolean toady;
    public boolean select;
    public boolean future;
    public SchemeModel schemeModel;

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public String getLunar() {
        return lunar;
    }

    public boolean isCurMonth() {
        return curMonth;
    }

    public boolean isToady() {
        return toady;
    }

    public boolean isSelect() {
        return select;
    }

    public boolean isFuture() {
        return future;
    }

    public SchemeModel getSchemeModel() {
        return schemeModel;
    }

    /**
     * The yyyy-MM-dd key that scheme marks are matched by (the clockinDate of the month list).
     */
    public String getKey() {
        return String.format(java.util.Locale.US, "%04d-%02d-%02d", year, month, day);
    }

    /**
     * Mark drawn on a day: a coloured dot for the day's punch result and/or a small text.
     */
    public static class SchemeModel {
        public String key;
        public boolean signSymbol;
        public int signSymbolColor;
        public boolean signText;
        public String text;
        public int result;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public boolean isSignSymbol() {
            return signSymbol;
        }

        public void setSignSymbol(boolean signSymbol) {
            this.signSymbol = signSymbol;
        }

        public int getSignSymbolColor() {
            return signSymbolColor;
        }

        public void setSignSymbolColor(int signSymbolColor) {
            this.signSymbolColor = signSymbolColor;
        }

        public boolean isSignText() {
            return signText;
        }

        public void setSignText(String text) {
            this.text = text;
            this.signText = text != null && text.length() > 0;
        }

        public String getSignText() {
            return text;
        }

        public int getResult() {
            return result;
        }

        public void setResult(int result) {
            this.result = result;
        }
    }
}
