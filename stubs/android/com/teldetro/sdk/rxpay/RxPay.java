// Our own stand-in for the RxPay payment SDK (com.teldetro.sdk.rxpay), which no registry serves; the app's
// RxBus.kt shares the package. Written from the app's calls only: f = WeChat pay, d = Alipay.
//
// BILLING STAND-IN: it never contacts WeChat or Alipay and never takes money. After checking its argument it
// answers UNPAID (false). Only a test's own call of setPaidForTest(true) makes it answer paid; the app must never
// call that setter.
package com.teldetro.sdk.rxpay;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;

/** Starts a payment and emits whether it was paid (always false unless a test says otherwise). */
public class RxPay {

    private static final String[] WX_KEYS =
            {"prepayId", "nonceStr", "packageValue", "partnerId", "sign", "timeStamp"};

    private static volatile boolean paidForTest;

    /** The activity the real SDK would pay from; the stand-in opens no screen. */
    public RxPay(Activity activity) {
    }

    /** For tests only: makes later payments answer paid (true) or unpaid (false, the default). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /**
     * WeChat pay from a JSON string with the keys prepayId, nonceStr, packageValue, partnerId, sign
     * and timeStamp; an error when it is not such JSON.
     */
    public Observable<Boolean> f(String json) {
        if (json == null) {
            return Observable.error(new IllegalArgumentException("WeChat pay parameters are missing"));
        }
        try {
            JSONObject params = new JSONObject(json);
            for (String key : WX_KEYS) {
                if (!params.has(key)) {
                    return Observable.error(
                            new IllegalArgumentException("WeChat pay parameter missing: " + key));
                }
            }
        } catch (JSONException e) {
            return Observable.error(new IllegalArgumentException("WeChat pay parameters are not JSON", e));
        }
        return Observable.just(paidForTest);
    }

    /** Alipay from an order-info string; an error when it is empty. */
    public Observable<Boolean> d(String orderInfo) {
        if (orderInfo == null || orderInfo.isEmpty()) {
            return Observable.error(new IllegalArgumentException("Alipay order info is empty"));
        }
        return Observable.just(paidForTest);
    }
}
