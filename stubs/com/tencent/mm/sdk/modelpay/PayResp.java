// Stand-in for the WeChat SDK (com.tencent.mm.sdk.*), which can't be had here: WeChat's answer to a
// pay request (getType() 5).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public static final int TYPE_PAY = 5;

    @Override
    public int getType() {
        return TYPE_PAY;
    }
}
