// Stand-in for the WeChat SDK (com.tencent.mm.sdk.*), which can't be had here: WeChat's answer.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
