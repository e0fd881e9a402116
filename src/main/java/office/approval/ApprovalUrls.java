package office.approval;

import app.util2.HttpUtils2;

/**
 * Addresses of the office server's approval reminders.
 */
public class ApprovalUrls {

    /**
     * The reminder tip of the user's newest approval of the given type; the server answers
     * {"success":true,"data":"{\"approveNewest\":...}"}.
     */
    public static String build(String userId, String sessionKey, int approveType) {
        return OfficeConstants.APPROVE_REMIND_TIP_URL + "userId=" + HttpUtils2.encode(userId)
                + "&sessionKey=" + HttpUtils2.encode(sessionKey) + "&approveType=" + approveType;
    }
}
