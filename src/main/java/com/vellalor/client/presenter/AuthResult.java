/*
 * Parses the map returned by an Alipay auth call. It copies resultStatus, then splits the result
 * string on '&' and keeps only the result_code and auth_code values. With removeBrackets set, a
 * value wrapped in double quotes has those quotes removed. Any key that is missing leaves its
 * field as an empty string.
 */
package com.vellalor.client.presenter;

import java.util.Map;

/**
 * 支付宝授权结果：result 形如 success="true"&result_code="200"&auth_code="xxx"
 */
public class AuthResult {
    private String resultStatus = "";
    private String resultCode = "";
    private String authCode = "";

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        if (rawResult.containsKey("resultStatus")) resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        for (String value : result.split("&")) {
            // Pairs without '=' are skipped. Splitting at the first '=' keeps any later '='
            // characters inside the value, so a=b=c gives the value b=c.
            int i = value.indexOf('=');
            if (i < 0) {
                continue;
            }
            String name = value.substring(0, i);
            String val = value.substring(i + 1);
            // The check that length is above 1 stops a lone quote from being treated as both the
            // opening and closing quote.
            if (removeBrackets && val.length() > 1 && val.startsWith("\"") && val.endsWith("\"")) {
                val = val.substring(1, val.length() - 1);
            }
            if (name.equals("result_code")) {
                resultCode = val;
            } else if (name.equals("auth_code")) {
                authCode = val;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
