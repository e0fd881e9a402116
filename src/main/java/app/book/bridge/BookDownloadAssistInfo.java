/*
 * Plain holder for four string fields describing a book download (dx number, unit id, ss id and an
 * extra value), each reachable through public fields or matching getters and setters, with nothing
 * checked or derived.
 */
package app.book.bridge;

/**
 * 图书下载辅助信息
 */
public class BookDownloadAssistInfo {

    public String dxNumber;
    public String unitId;
    public String ssId;
    public String extra;

    public String getExtra() {
        return extra;
    }

    public String getDxNumber() {
        return dxNumber;
    }

    public String getSsId() {
        return ssId;
    }

    public String getUnitId() {
        return unitId;
    }

    @Override
    public String toString() {
        // The labels differ from the field names: unitId prints as "unitid", ssId as "ssid" and
        // extra as "d".
        return "BookDownloadAssistInfo [dxNumber=" + dxNumber + ", unitid="
                + unitId + ", ssid=" + ssId + ", d=" + extra + "]";
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setDxNumber(String dxNumber) {
        this.dxNumber = dxNumber;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
