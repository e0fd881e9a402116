package app.attachment.convert;

/**
 * Kinds of resource a group topic list can be opened for: the "type" a web page or the reader
 * passes along with groupInfo4Res.
 */
public class GroupResourceType {

    public static final String TYPE_1 = "1";
    public static final String TYPE_2 = "2";
    public static final String TYPE_3 = "3";

    /**
     * Resource type 3 of the web page; the topic list gets resourceType 3.
     */
    public static final String RESOURCE_TYPE_3 = "3";

    /**
     * Resource type 4 of the web page; the topic list gets resourceType 4.
     */
    public static final String RESOURCE_TYPE_4 = "4";
}
