// Stand-in for the Alipay SDK (com.alipay.sdk.*), which can't be had here: the result of an
// intercepted H5 payment ("9000" paid, "8000" pending, "4000" failed, "6001" user cancelled).
package com.alipay.sdk.util;

public class H5PayResultModel {
    private final String resultCode;

    public H5PayResultModel(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultCode() {
        return resultCode;
    }
}
