/*
 * Holds resultStatus and result from an Alipay pay call. A null map or a missing key leaves the
 * empty default, which BaseActivity.payByAlipay treats as a failure.
 */
package com.vellalor.client.presenter;

import java.util.Map;

/**
 * 支付宝支付结果
 */
public class PayResult {
    private String resultStatus = "";
    private String result = "";

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        if (rawResult.containsKey("resultStatus")) resultStatus = rawResult.get("resultStatus");
        if (rawResult.containsKey("result")) result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
