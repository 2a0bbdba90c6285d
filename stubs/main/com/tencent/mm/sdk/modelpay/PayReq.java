/* Stand-in for the WeChat SDK's PayReq (WeChat pay can't be had here): the fields the app sets. */
package com.tencent.mm.sdk.modelpay;

public class PayReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
