// A stand-in for Mintegral's MBridgeSDKFactory (com.mbridge.msdk.oversea), which can't be had here.
package com.mbridge.msdk.out;

import com.mbridge.msdk.system.MBridgeSDKImpl;

public final class MBridgeSDKFactory {

    private static final MBridgeSDKImpl sdk = new MBridgeSDKImpl();

    public static MBridgeSDKImpl getMBridgeSDK() {
        return sdk;
    }
}
