/*
 * Stand-in for the WeChat SDK's WXAPIFactory, a billing service that can't be had here.
 * The IWXAPI it makes pays nothing: sendReq logs, under the tag WXAPI, each field of the
 * request it would hand to WeChat, and answers false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    public static final String TAG = "WXAPI";

    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id);
                return true;
            }

            @Override
            public boolean sendReq(PayReq req) {
                Log.i(TAG, "sendReq appId=" + req.appId + " partnerId=" + req.partnerId + " prepayId=" + req.prepayId
                        + " packageValue=" + req.packageValue + " nonceStr=" + req.nonceStr
                        + " timeStamp=" + req.timeStamp + " sign=" + req.sign);
                return false;
            }
        };
    }
}
