/*
 * Stand-in for the Alipay SDK's PayTask, a billing service that can't be had here.
 * It pays nothing: pay() answers unpaid (6001, the user cancelled) unless a test's own
 * call to setResultStatus has asked for another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the status that the next pay() answers (9000, 8000, 4000, 6001, 6002). */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String result = "9000".equals(resultStatus) ? orderInfo + "&success=\"true\"" : "";
        return "resultStatus={" + resultStatus + "};memo={};result={" + result + "}";
    }

    public String getVersion() {
        return "alipay-stand-in-1.0";
    }
}
