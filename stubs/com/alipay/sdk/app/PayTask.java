// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). No payment can be made here: payV2 answers
// resultStatus "6001" (user cancelled), so an order is never paid. Only a test in this package may set
// another answer, through setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static Map<String, String> resultForTest;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For tests only: the answer payV2 gives next; null brings back the unpaid answer. */
    static void setResultForTest(Map<String, String> result) {
        resultForTest = result;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        if (resultForTest != null) {
            return new HashMap<>(resultForTest);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "user cancelled: payment not available");
        return result;
    }
}
