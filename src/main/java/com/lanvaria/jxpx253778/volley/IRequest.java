package com.lanvaria.jxpx253778.volley;

import android.content.Context;

import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 请求发起类，利用此类完成各种请求
 *
 */
public class IRequest {

    /**
     * 发送get请求
     *
     * @param context
     * @param url
     * @param listener
     */
    public static void get(Context context, String url, RequestListener listener) {
        RequestManager.get("https://oa.example:8889/jxpx/" + url, context, listener);
    }

    /**
     * 发送get请求
     *
     * @param context
     * @param url
     * @param message 加载框提示内容
     * @param listener
     */
    public static void get(Context context, String url, String message, RequestListener listener) {
        RequestManager.get("https://oa.example:8889/jxpx/" + url, context, message, listener);
    }

    /**
     * 发送get请求,接受类型可自选
     *
     * @param context
     * @param url
     * @param clazz 设置返回解析的类
     * @param listener
     */
    public static <T> void get(Context context, String url, Class<T> clazz, RequestJsonListener<T> listener) {
        RequestManager.get("https://oa.example:8889/jxpx/" + url, context, clazz, listener);
    }

    /**
     * 发送get请求,接受类型可自选
     *
     * @param context
     * @param url
     * @param clazz 设置返回解析的类
     * @param message 加载框提示内容
     * @param listener
     */
    public static <T> void get(Context context, String url, Class<T> clazz, String message, RequestJsonListener<T> listener) {
        RequestManager.get("https://oa.example:8889/jxpx/" + url, context, clazz, message, listener);
    }


    /**
     * 发送post请求
     *
     * @param context
     * @param url
     * @param params 请求参数
     * @param listener
     */
    public static void post(Context context, String url, Map<String, String> params, RequestListener listener) {
        RequestManager.post("https://oa.example:8889/jxpx/" + url, context, params, listener);
    }

    /**
     * 发送post请求
     *
     * @param context
     * @param url
     * @param params 请求参数
     * @param message 加载框提示内容
     * @param listener
     */
    public static void post(Context context, String url, Map<String, String> params, String message, RequestListener listener) {
        RequestManager.post("https://oa.example:8889/jxpx/" + url, context, params, message, listener);
    }

    /**
     * 发送post请求,接受类型可自选
     *
     * @param context
     * @param url
     * @param clazz 设置返回解析的类
     * @param params 请求参数
     * @param listener
     */
    public static <T> void post(Context context, String url, Class<T> clazz, Map<String, String> params,
                                RequestJsonListener<T> listener) {
        RequestManager.post("https://oa.example:8889/jxpx/" + url, context, clazz, params, listener);
    }

    /**
     * 发送post请求,接受类型可自选
     *
     * @param context
     * @param url
     * @param clazz 设置返回解析的类
     * @param params 请求参数
     * @param message 加载框提示内容
     * @param listener
     */
    public static <T> void post(Context context, String url, Class<T> clazz, Map<String, String> params,
                                String message, RequestJsonListener<T> listener) {
        RequestManager.post("https://oa.example:8889/jxpx/" + url, context, clazz, params, message, listener);
    }

    /**
     * 文件下载
     *
     * @param context
     * @param url
     * @param savePath 文件保存地址
     * @param listener
     */
    public static void download(Context context, String url, String savePath, RequestListener listener) {
        RequestManager.download("https://oa.example:8889/jxpx/" + url, context, savePath, listener);
    }

    /**
     * 发送get请求,接受xml解析
     *
     * @param context
     * @param url
     * @param listener
     */
    public static void getXml(Context context, String url, RequestJsonListener<XmlPullParser> listener) {
        RequestManager.getXml("https://oa.example:8889/jxpx/" + url, context, listener);
    }

}
