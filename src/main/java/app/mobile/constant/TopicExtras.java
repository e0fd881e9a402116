package app.mobile.constant;

import app.datalist.ListRequestCodes;

/**
 * Extras for opening a topic from a feed: the "from" key and whether the topic was recommended or
 * a normal one; the same values as ListRequestCodes.extraFrom, requestCode22 and requestCode23.
 */
public class TopicExtras {

    public static final String EXTRA_FROM = ListRequestCodes.extraFrom;

    public static final int FROM_RECOMMEND = 22;

    public static final int FROM_NORMAL = 23;
}
