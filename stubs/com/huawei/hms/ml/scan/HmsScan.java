// Stand-in for the Huawei scan kit (com.huawei.hms.ml.scan.HmsScan): one code found in a picture.
package com.huawei.hms.ml.scan;

public class HmsScan extends HmsScanBase {

    private final String originalValue;

    public HmsScan(String originalValue) {
        this.originalValue = originalValue;
    }

    public String getOriginalValue() {
        return originalValue;
    }
}
