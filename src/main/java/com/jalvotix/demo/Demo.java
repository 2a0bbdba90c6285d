/*
 * Bridges a Cordova call from the web page to one of three payment paths and reports the outcome
 * back through the page's callback. execute copies user id, combo id, pay type and a fourth value
 * from the arguments into fields, then picks WeChat for "wx", Alipay for "zfb", or a balance
 * purchase for any other type. Each path posts those four fields to the server with IRequest and
 * answers the stored CallbackContext from the response listener. The Alipay path runs PayTask on a
 * worker thread and hands its raw result to mHandler, which reports to the page and, on status
 * 9000, posts the result and the order number kept by getPayInfo to a check endpoint.
 * callbackContext, jsonObject and orderNum are shared by these asynchronous steps, so each execute
 * call overwrites what earlier pending requests will use.
 */
package com.jalvotix.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.lanvaria.jxpx253778.app.AppContext;
import com.lanvaria.jxpx253778.pay.NewPayActivity;
import com.lanvaria.jxpx253778.util.JsonUtils;
import com.lanvaria.jxpx253778.volley.IRequest;
import com.lanvaria.jxpx253778.volley.RequestListener;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import demo.PayResult;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Its fields carry the arguments of the latest execute call into the asynchronous listeners and
 * handler below.
 */
public class Demo extends CordovaPlugin {

	/**
	 * Endpoint used by zhpay, the branch taken for any payType other than "wx" or "zfb".
	 */
	private String zhurl = "androidManager/buyCourseByBYTZH.action";
	
	/**
	 * Holds the most recently parsed server response; each success listener overwrites it before
	 * reading it.
	 */
	private JsonObject jsonObject = null;
	private AppContext appContext = AppContext.getContext();
	//支付火球调用的接口
	private String url =  "androidManager/getWeiXinPayInfo.action";
	//服务器端检测支付宝回调结果
	private String checkUrl = "androidManager/updateOrderBaseZfb.action";
	
	// 商户PID  
	public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";  
    // 商户收款账号  
    public static final String SELLER = "seller@mail.example";  
	
    public static NewPayActivity instance = null;
	private Activity act;
	
	/**
	 * Set from the server's out_trade_no in getPayInfo and later sent to checkUrl by mHandler, so
	 * it only holds an order after an Alipay order has been built; it starts empty.
	 */
	private String orderNum = "";
    
    /**
     * These four fields are filled by execute from argument positions 3, 2, 0 and 1 and read by
     * every payment method when building its request parameters.
     */
    private String payByBytZH;
    private String payType;
    private Integer _userId;
    private Integer _comboId;
    
    // 微信支付
    private IWXAPI msgApi;
    
    // 支付结果回传给页面
    private CallbackContext callbackContext;
    
	/**
	 * 重载CordovaPlugin类中的初始化方法
	 */
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	/**
	 * 在该方法中处理接受到的插件请求
	 * 
	 * @param action 插件与js交互是指定方法执行的方法名称
	 * @param args 接收页面传不来的参数对底层传过来的参数，都是json 
	 * @param callbackContext 字面意思是交互的上下文实例
	 * @return true 交互成功
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean execute(String action, final JSONArray args, CallbackContext callbackContext) throws JSONException {
		System.out.println("ZXXXX"+args);
		
		// Kept so the listeners, which run later, can report to this call; a new execute before a
		// response arrives sends that response to the newer callback.
		this.callbackContext = callbackContext;
		 final Intent intent = new Intent(cordova.getActivity(), NewPayActivity.class);
		// args[0] must already be an Integer and args[1] a numeric string, or the cast or
		// Integer.valueOf throws before any request is sent; args[3] may be any type because only
		// its toString is used.
		intent.putExtra("userId", (Integer)args.get(0));
		intent.putExtra("comboId", Integer.valueOf((String)args.get(1)));
		intent.putExtra("payType", (String)args.get(2));
		payType = (String)args.get(2);
		payByBytZH = args.get(3).toString();
		_userId =  (Integer)args.get(0);
		_comboId = Integer.valueOf((String)args.get(1));
		
		// 注册应用到微信业务
		msgApi = WXAPIFactory.createWXAPI(appContext, "YOUR_WX_APP_ID");
		
		// Read later by the Alipay worker thread to construct PayTask, and by getSDKVersion.
		act = cordova.getActivity();
		// The comparison is case-sensitive, so for example "WX" falls through to the balance
		// payment.
		if(payType.equals("wx")){
			//调用微信支付
	        wxpay();
		}else if(payType.equals("zfb")){
			//调用支付宝支付
	        zfbpay();
		}else{
        	//调用余额支付
        	zhpay();
        }
	 
	  // Returns true at once; the real outcome reaches the page later through success or error on
	  // the stored callback.
	  return true;
	}
	/**
	 * Balance purchase: posts the four fields to zhurl and passes the server's msg member back to
	 * the page as the success value.
	 */
	private void zhpay() {
		Map<String,String> params = new HashMap<String, String>();
		params.put("_studentId", String.valueOf(_userId));
		params.put("_comboId", String.valueOf(_comboId));
		params.put("_payType", String.valueOf(payType));
		params.put("_payByBytZH",payByBytZH);
		IRequest.post(appContext, zhurl,params , new RequestListener() {
			//请求成功
			@Override
			public void requestSuccess(String info) {
				// When parsing yields null, the raw response text is shown and returned as the
				// error instead.
				jsonObject = JsonUtils.fromJson(info, JsonObject.class);
				System.out.println("info>>>"+jsonObject);
				if(jsonObject!=null){
					// Concatenating with "" renders the JSON element as JSON text, so a string msg
					// keeps its double quotes.
					Toast.makeText(appContext,jsonObject.get("msg")+"",Toast.LENGTH_SHORT).show();
					callbackContext.success(jsonObject.get("msg")+"");
				}else{
					Log.d("PAY_GET", "返回错误"+info);
					Toast.makeText(appContext, "返回错误"+info, Toast.LENGTH_SHORT).show();
					callbackContext.error("返回错误"+info);
				}
			}
			//请求失败
			@Override
			public void requestError(VolleyError error) {
				Toast.makeText(appContext,"服务器异常!",Toast.LENGTH_SHORT).show();
				callbackContext.error("服务器异常!");
			}
		});
	}
	/**
	 * Asks the server for prepaid WeChat order fields and hands them to the WeChat app through
	 * msgApi.
	 */
	private void wxpay() {
		Map<String,String> params = new HashMap<String, String>();
		params.put("_studentId", String.valueOf(_userId));
		params.put("_comboId", String.valueOf(_comboId));
		params.put("_payType", String.valueOf(payType));
		params.put("_payByBytZH",payByBytZH);
		IRequest.post(appContext, url,params , new RequestListener() {
			//请求成功
			@Override
			public void requestSuccess(String info) {
				
				jsonObject = JsonUtils.fromJson(info, JsonObject.class);
				System.out.println("info>>>"+jsonObject);
				if(jsonObject!=null){
					PayReq req = new PayReq();
				
					//  微信支付
				    req.appId = String.valueOf(jsonObject.get("appId")).replaceAll("\"", "");
					// Each field is read as JSON text and stripped of every double quote; a
					// missing member becomes the text "null" because String.valueOf receives null.
					req.partnerId = String.valueOf(jsonObject.get("partnerId")).replaceAll("\"", "");
					req.prepayId = String.valueOf(jsonObject.get("prepayId")).replaceAll("\"", "");
					// A fixed package value, not taken from the server response.
					req.packageValue = "Sign=WXPay";
					req.nonceStr = String.valueOf(jsonObject.get("nonceStr")).replaceAll("\"", "");
					req.timeStamp = String.valueOf(jsonObject.get("timeStamp")).replaceAll("\"", "");
					req.sign = String.valueOf(jsonObject.get("sign")).replaceAll("\"", "");
					msgApi.registerApp("YOUR_WX_APP_ID");
					// Success is reported as soon as sendReq hands the request to WeChat; the
					// payment result itself is not awaited here.
					if(msgApi.sendReq(req)){
						callbackContext.success("成功");
					}else{
						callbackContext.error("微信支付请求发送失败");
					}
				}else{
					Log.d("PAY_GET", "返回错误"+info);
					Toast.makeText(appContext, "返回错误"+info, Toast.LENGTH_SHORT).show();
					callbackContext.error("返回错误"+info);
				}
			}
			//请求失败
			@Override
			public void requestError(VolleyError error) {
				Toast.makeText(appContext,"服务器异常!",Toast.LENGTH_SHORT).show();
				callbackContext.error("服务器异常!");
			}
		});
	}
	/**
	 * Message code that lets mHandler recognise the Alipay result posted by the worker thread.
	 */
	private static final int SDK_PAY_FLAG = 1;  
	
    /**  
     * 付款  
     */  
    public void zfbpay() {
    	Map<String,String> params = new HashMap<String, String>();
		params.put("_studentId", String.valueOf(_userId));
		params.put("_comboId", String.valueOf(_comboId));
		params.put("_payType", String.valueOf(payType));
		params.put("_payByBytZH",payByBytZH);
    	// The response must carry every member getPayInfo reads, or building the order string
    	// throws.
    	IRequest.post(appContext, url,params,new RequestListener() {

			@Override
			public void requestSuccess(String info) {
				
				jsonObject = JsonUtils.fromJson(info, JsonObject.class);
				System.out.println("info>>>"+jsonObject);
				if(jsonObject!=null){
						
					// 订单  
					final String payInfo = getPayInfo(jsonObject);  
					// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread
					// rather than inside the listener.
					Runnable payRunnable = new Runnable() {  
			  
			            @Override  
			            public void run() {  
			                // 构造PayTask 对象  
			                PayTask alipay = new PayTask(act);  
			                // 调用支付接口，获取支付结果  
			                String result = alipay.pay(payInfo,true);  
			  
			                // The raw result string travels to mHandler so it is processed on the
			                // handler's looper thread, where the toasts and callbacks are issued.
			                Message msg = new Message();  
			                msg.what = SDK_PAY_FLAG;  
			                msg.obj = result;  
			                mHandler.sendMessage(msg);  
			            }  
			        };  
			  
			        // 异步调用  
			        Thread payThread = new Thread(payRunnable);  
			        payThread.start();
					
				}else{
					Log.d("PAY_GET", "返回错误"+info);
					Toast.makeText(appContext, "返回错误"+info, Toast.LENGTH_SHORT).show();
					callbackContext.error("返回错误"+info);
				}
			}

			@Override
			public void requestError(VolleyError error) {
				Toast.makeText(appContext,"服务器异常!",Toast.LENGTH_SHORT).show();
				callbackContext.error("服务器异常!");
			}
		});
    }  
  
    /**  
     * 获取支付宝SDK版本号并提示  
     */  
    public void getSDKVersion() {  
        // Builds PayTask from act, so execute must have run first; act is null before that.
        PayTask payTask = new PayTask(act);  
        String version = payTask.getVersion();  
        Toast.makeText(appContext, version, Toast.LENGTH_SHORT).show();  
    }  
      
    /** 
     * create the order info. 创建订单信息 
     */  
    private String getPayInfo(JsonObject jsonObject) {  
  
    	// Builds key=value pairs joined by & in this fixed order; each value comes from
    	// JsonElement.toString, so string members keep their JSON quotes, e.g. partner "p1" yields
    	// partner="p1". A missing member makes get return null and the toString call throw.
    	String orderInfo = "partner=" + jsonObject.get("partner").toString();
    	orderInfo += "&seller_id="+ jsonObject.get("seller_id").toString();
    	// Stored here, quotes included, before the worker thread starts, so mHandler can send it
    	// to checkUrl once Alipay answers.
    	orderNum = jsonObject.get("out_trade_no").toString();
    	orderInfo += "&out_trade_no=" + jsonObject.get("out_trade_no").toString();
    	orderInfo += "&subject=" + jsonObject.get("subject").toString();
    	orderInfo += "&body=" + jsonObject.get("body").toString();
    	orderInfo += "&total_fee=" + jsonObject.get("total_fee").toString();
    	orderInfo += "&notify_url=" + jsonObject.get("notify_url").toString();
    	orderInfo += "&service=" + jsonObject.get("service").toString();
    	orderInfo += "&payment_type=" +jsonObject.get("payment_type").toString();
    	orderInfo += "&_input_charset=" +jsonObject.get("_input_charset").toString();
    	orderInfo += "&it_b_pay=" + jsonObject.get("it_b_pay").toString();
    	orderInfo += "&return_url=" + jsonObject.get("return_url").toString();
    	orderInfo += "&sign=" +jsonObject.get("sign").toString();
    	orderInfo += "&sign_type=" +jsonObject.get("sign_type").toString();
    	return orderInfo;
    }  
    
    /**
     * The no-argument constructor binds the handler to the looper of the thread that constructs
     * this plugin; the annotation only silences the lint warning about a non-static Handler.
     */
    @SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {  
    	  
        @Override
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case SDK_PAY_FLAG: {  
                // PayResult splits the raw Alipay string into the status code and result text read
                // below.
                PayResult payResult = new PayResult((String) msg.obj);  
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签  
                String resultInfo = payResult.getResult();  
                String resultStatus = payResult.getResultStatus();  
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档  
                if (TextUtils.equals(resultStatus, "9000")) {  
                	//支付成功，服务器处理
                	Map<String,String> params = new HashMap<String, String>();
            		params.put("_alipayResult", resultInfo);
            		params.put("_orderNum", orderNum);
                	// Reports the raw Alipay result and order number to checkUrl; the reply is
                	// ignored apart from a toast on a request error.
                	IRequest.post(appContext, checkUrl, params, new RequestListener() {
						
						@Override
						public void requestSuccess(String info) {
						}
						
						@Override
						public void requestError(VolleyError error) {
							Toast.makeText(appContext,"服务器异常!",Toast.LENGTH_SHORT).show();
						}
					});
                    Toast.makeText(appContext, "支付成功！", Toast.LENGTH_SHORT).show();  
                    // Success is sent to the page without waiting for the checkUrl request to
                    // finish.
                    callbackContext.success("成功");
                } else {  
                    // 判断resultStatus 为非“9000”则代表可能支付失败  
                    callbackContext.error(resultStatus);
                    // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准  
                    if (TextUtils.equals(resultStatus, "8000")) {  
                        Toast.makeText(appContext, "正在处理中！", Toast.LENGTH_SHORT).show();  
                    } else {  
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误  
                        if (TextUtils.equals(resultStatus, "4000")) {  
                            Toast.makeText(appContext, "支付失败！", Toast.LENGTH_SHORT).show();
                        }else if(TextUtils.equals(resultStatus, "6001")){
                        	Toast.makeText(appContext, "您取消了支付！", Toast.LENGTH_SHORT).show();
                        }else if(TextUtils.equals(resultStatus, "6002")){
                        	Toast.makeText(appContext, "网络连接出错！", Toast.LENGTH_SHORT).show();
                        }
                          
                    }  
                }  
                break;  
            }  
            // Messages with any other code are ignored.
            default:  
                break;  
            }  
        }  
    };  

  
}
