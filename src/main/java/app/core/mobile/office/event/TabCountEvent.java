package app.core.mobile.office.event;

/**
 * Posted by a daily absentee page with the server's count of people who have not punched, for
 * the clock-in tab (clockIn true) or the clock-out tab.
 */
public class TabCountEvent {

    private final int count;
    private final boolean clockIn;

    public TabCountEvent(int count, boolean clockIn) {
        this.count = count;
        this.clockIn = clockIn;
    }

    public int getCount() {
        return count;
    }

    public boolean isClockIn() {
        return clockIn;
    }
}
