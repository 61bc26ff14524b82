// Stand-in for the Alipay SDK (a billing service that can't be had): every payment answers unpaid (status 6001).
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** Blocks briefly like the payment screen, then reports the order as not paid. */
    public String pay(String orderInfo) {
        Log.i("PayTask", activity.getClass().getSimpleName() + " pay " + orderInfo);
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
