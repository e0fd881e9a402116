/*
 * Receives either the parsed approval info or an error message.
 */
package office.approval;

import com.elnoren.mobile.mobileoa.approval.ApprovalInfo;

public interface ApprovalCallback {
    void onApprovalLoaded(ApprovalInfo gsonInfo);

    void onApprovalError(String entity);


}
