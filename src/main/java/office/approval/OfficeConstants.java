/*
 * Holds the base addresses, app credentials and endpoint prefixes for the office approval-reminder
 * API.
 */
package office.approval;

public class OfficeConstants {
    public static final String BASE_URL = "http://support.office.bookcloud.example/";
    public static final String TEST_BASE_URL = "http://testapi.office.bookcloud.example/";
    public static final String APP_NAME = "YOUR_APP_ID";
    public static final String CREDENTIAL = "YOUR_APP_SECRET";

    /**
     * Each endpoint is BASE_URL plus a path ending in ?, so query parameters are appended directly
     * after it.
     */
    public static final String APPROVE_REMIND_LIST_URL = BASE_URL + "api/approve/remind/list?";

    public static final String APPROVE_REMIND_TIP_URL = BASE_URL + "api/approve/remind/tip?";

    public static final String APPROVE_REMIND_TIP_READ_UPDATE_URL = BASE_URL + "api/approve/remind/tip/read/update?";

    public static final String APPROVE_REMIND_STATUS_URL = BASE_URL + "api/approve/remind/status?";



}
