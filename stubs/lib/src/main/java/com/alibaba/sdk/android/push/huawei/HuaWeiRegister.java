// Stand-in for the push SDK's phone-maker channel (the SDK is served by no registry): there is no
// such channel here, so registering does nothing and reports false.
package com.alibaba.sdk.android.push.huawei;

import android.content.Context;

public final class HuaWeiRegister {
    private HuaWeiRegister() {
    }

    public static boolean register(Context context) {
        return false;
    }
}
