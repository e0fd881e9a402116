/*
 * Outcome of a punch attempt: an immutable success flag and an optional punch record.
 */
package app.attendance;

import com.elnoren.mobile.office.bean.PunchRecord;

public class PunchResult {

    private final boolean success;
    private PunchRecord record;

    /**
     * Leaves record null, so getRecord returns null.
     */
    public PunchResult(boolean success) {
        this.success = success;
    }

    public boolean getSuccess() {
        return success;
    }

    public PunchResult(boolean success, PunchRecord record) {
        this.success = success;
        this.record = record;
    }

    public PunchRecord getRecord() {
        return record;
    }
}
