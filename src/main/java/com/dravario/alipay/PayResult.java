/*
 * Splits the raw result on semicolons and keeps only the status and result parts; the memo part is
 * dropped, and empty input leaves both fields null.
 */
package com.dravario.alipay;

import android.text.TextUtils;

/**
 * Reads the string the payment SDK hands back: "resultStatus={9000};memo={...};result={...}".
 * A part that is missing reads null.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // "resultStatus" must be tested first, since it also starts with "result" and would
            // otherwise land in the result field.
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part, "resultStatus");
            } else if (part.startsWith("result")) {
                result = getValue(part, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text between "key={" and the part's last "}": "resultStatus={9000}" gives
        // start 14 and end 18, so "9000".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    /**
     * "9000" paid, "8000" still being confirmed, anything else failed.
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
