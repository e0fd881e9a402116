package app.study.mobile.constant;

import app.datalist.ListRequestCodes;

/**
 * Intent extras for opening a note screen from a course: the "from" key and where it came from.
 */
public class Constants {

    public static final String EXTRA_FROM = ListRequestCodes.EXTRA_FROM;

    /**
     * Opened as the teaching plan of a course; outside the values of ListRequestCodes.
     */
    public static final int FROM_TEACH_PLAN = 299;
}
