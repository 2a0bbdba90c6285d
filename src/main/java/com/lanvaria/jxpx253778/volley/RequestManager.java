/*
 * Builds Volley requests for GET, form POST, multipart upload, file download and XML fetches, and
 * queues them all on one shared RequestQueue. Each public method wraps the caller's
 * RequestListener or RequestJsonListener in the success and error adapters below, then passes the
 * request to addRequest with the caller's tag so cancelAll(tag) can drop it later. Overloads that
 * take a message, and the upload and download methods, first show a LoadingFragment on the tag,
 * which must therefore be a FragmentActivity; the adapters dismiss that dialog when the response
 * or error arrives.
 */
package com.lanvaria.jxpx253778.volley;

import android.annotation.SuppressLint;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanvaria.jxpx253778.app.AppContext;
import com.lanvaria.jxpx253778.data.FileInfo;
import com.lanvaria.jxpx253778.util.FileUtils;
import com.lanvaria.jxpx253778.util.JsonUtils;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * 网络请求管理器 发送各种请求
 * 
 *
 */

@SuppressLint("NewApi")
public class RequestManager {

    /**
     * Created when the class is first loaded, using AppContext.getContext(), so that context must
     * be available before any request method runs; every request built here shares this queue.
     */
    public static RequestQueue mRequestQueue = Volley.newRequestQueue(AppContext.getContext());

    /**
     * Private constructor, since every member is static.
     */
    private RequestManager() {

    }

    /**
     * 发送get请求
     * 
     * @param url
     * @param tag Volley queue,可在后续根据此tag来取消Volley请求
     * @param listener 返回监听器
     */
    public static void get(String url, Object tag, RequestListener listener) {
        // Passing false with a null dialog tells both adapters there is no loading dialog to
        // dismiss.
        StringRequest request = new StringRequest(Request.Method.GET, url, responseSuccessListener(listener, false, null),
                responseError(listener, false, null));
        addRequest(request, tag);
    }

    /**
     * 发送get请求
     * 
     * @param url
     * @param tag Volley queue,可在后续根据此tag来取消Volley请求
     * @param message 加载框提示内容
     * @param listener 返回监听器
     */
    public static void get(String url, Object tag, String message, RequestListener listener) {
        final LoadingFragment dialog = new LoadingFragment();
        // The tag doubles as the host activity: the cast to FragmentActivity throws
        // ClassCastException for any other tag, including a plain Context.
        dialog.show(((FragmentActivity) tag).getSupportFragmentManager(), "Loading");
        dialog.setMsg(message);
        // Passing true with the dialog makes the adapters dismiss it on either success or error.
        StringRequest request = new StringRequest(Request.Method.GET, url, responseSuccessListener(listener, true, dialog),
                responseError(listener, true, dialog));
        addRequest(request, tag);
    }

    /**
     * 发送get请求,接受类型可自选
     * 
     * @param url
     * @param tag Volley queue,可在后续根据此tag来取消Volley请求
     * @param clazz 设置返回解析的类
     * @param listener 返回监听器
     */
    public static <T> void get(String url, Object tag, Class<T> clazz, RequestJsonListener<T> listener) {
        // Success goes through the JSON adapter, which converts the body into clazz with
        // JsonUtils.object before calling the listener.
        StringRequest request = new StringRequest(Request.Method.GET, url, responseSuccessListener(listener, clazz, false, null),
                responseError(listener, false, null));
        addRequest(request, tag);
    }

    /**
     * 发送get请求,接受类型可自选
     * 
     * @param url
     * @param tag Volley queue,可在后续根据此tag来取消Volley请求
     * @param clazz 设置返回解析的类
     * @param message 加载框提示内容
     * @param listener 返回监听器
     */
    public static <T> void get(String url, Object tag, Class<T> clazz, String message, RequestJsonListener<T> listener) {
        final LoadingFragment dialog = new LoadingFragment();
        dialog.show(((FragmentActivity) tag).getSupportFragmentManager(), "Loading");
        dialog.setMsg(message);
        StringRequest request = new StringRequest(Request.Method.GET, url, responseSuccessListener(listener, clazz, true, dialog),
                responseError(listener, true, dialog));
        addRequest(request, tag);
    }

    /**
     * 发送post请求
     * 
     * @param url
     * @param tag Volley queue,可在后续根据此tag来取消Volley请求
     * @param params 请求参数
     * @param listener 返回监听器
     */
    public static void post(String url, Object tag, final Map<String, String> params, RequestListener listener) {
        System.out.println("url>>>>>>>>>" + url);
        // The anonymous subclass overrides getParams so that Volley form-encodes the captured map
        // as the POST body when it sends the request. The map is read at that time rather than
        // copied here. Unlike the upload overload, null values are not replaced with empty
        // strings.
        StringRequest request = new StringRequest(Request.Method.POST, url, responseSuccessListener(listener, false, null),
                responseError(listener, false, null)) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        System.out.println("params>>>>>>>>>" + params);
        addRequest(request, tag);
    }

    /**
     * 发送post请求
     * 
     * @param url
     * @param tag Volley queue,可在后续根据此tag来取消Volley请求
     * @param params 请求参数
     * @param message 加载框提示内容
     * @param listener 返回监听器
     */
    public static void post(String url, Object tag, final Map<String, String> params, String message, RequestListener listener) {
        final LoadingFragment dialog = new LoadingFragment();
        dialog.show(((FragmentActivity) tag).getSupportFragmentManager(), "Loading");
        dialog.setMsg(message);

        System.out.println("url>>>>>>>>>" + url);
        StringRequest request = new StringRequest(Request.Method.POST, url, responseSuccessListener(listener, true, dialog),
                responseError(listener, true, dialog)) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        System.out.println("params>>>>>>>>>" + params);
        addRequest(request, tag);
    }

    /**
     * 发送post请求,接受类型可自选
     * 
     * @param url
     * @param tag Volley queue,可在后续根据此tag来取消Volley请求
     * @param clazz 设置返回解析的类
     * @param params 请求参数
     * @param listener 返回监听器
     */
    public static <T> void post(String url, Object tag, Class<T> clazz, final Map<String, String> params,
                                   RequestJsonListener<T> listener) {
        StringRequest request = new StringRequest(Request.Method.POST, url, responseSuccessListener(listener, clazz, false, null),
                responseError(listener, false, null)) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        addRequest(request, tag);
    }

    /**
     * 发送post请求,接受类型可自选
     * 
     * @param url 请求地址
     * @param tag Volley queue,可在后续根据此tag来取消Volley请求
     * @param clazz 设置返回解析的类
     * @param params 请求参数
     * @param message 加载框提示内容
     * @param listener 返回监听器
     */
    public static <T> void post(String url, Object tag, Class<T> clazz, final Map<String, String> params, String message,
                                   RequestJsonListener<T> listener) {
        final LoadingFragment dialog = new LoadingFragment();
        dialog.show(((FragmentActivity) tag).getSupportFragmentManager(), "Loading");
        dialog.setMsg(message);
        StringRequest request = new StringRequest(Request.Method.POST, url, responseSuccessListener(listener, clazz, true, dialog),
                responseError(listener, true, dialog)) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };
        addRequest(request, tag);
    }

    /**
     * 发送post请求,传送文件
     * 
     * @param url
     * @param tag Volley queue,可在后续根据此tag来取消Volley请求
     * @param params 请求参数
     * @param fileList 传送文件列表
     * @param message 加载框提示内容
     * @param listener 返回监听器
     */
    public static void post(String url, Object tag, Map<String, String> params, List<FileInfo> fileList, String message,
            RequestListener listener) {
        final LoadingFragment dialog = new LoadingFragment();
        dialog.show(((FragmentActivity) tag).getSupportFragmentManager(), "Loading");
        dialog.setMsg(message);
        // MultipartRequest receives the file list directly; the form fields are attached
        // separately through setParams.
        MultipartRequest request = new MultipartRequest(url, fileList, responseSuccessListener(listener, true, dialog),
                responseError(listener, true, dialog));
        // Only this upload path runs checkParams, so null values become empty strings here, and
        // the caller's own map is changed.
        request.setParams(checkParams(params));
        System.out.println("params>>>>>>>" + params);
        System.out.println("Url>>>>>>>" + request.getUrl());
        addRequest(request, tag);
    }

    /**
     * 文件下载
     * 
     * @param url 请求地址
     * @param tag Volley queue,可在后续根据此tag来取消Volley请求
     * @param downloadPath 文件保存地址
     * @param listener 返回监听器
     */
    public static void download(String url, Object tag, String downloadPath, RequestListener listener) {
        // Runs before the dialog or the request is created, and always uses FileUtils.RECPATH
        // whatever downloadPath is.
        FileUtils.createSDDir(FileUtils.RECPATH);
        final LoadingFragment dialog = new LoadingFragment();
        // The dialog starts without a message; the progress listener later fills it with the
        // percentage.
        dialog.show(((FragmentActivity) tag).getSupportFragmentManager(), "Loading");
        // Backslashes become forward slashes, so files\doc.pdf in the URL turns into
        // files/doc.pdf.
        url = url.replace("\\", "/");

        Log.e("url", url);
        Log.e("downloadPath", downloadPath);

        // DownloadRequest gets downloadPath as its save location and reports through the same
        // String adapters as a plain GET.
        DownloadRequest request = new DownloadRequest(url, downloadPath, responseSuccessListener(listener, true, dialog),
                responseError(listener, true, dialog));
        // Each progress callback rewrites the dialog text with the share of bytes received so far.
        request.setOnProgressListener(new ProgressListener() {

            @Override
            public void onProgress(long transferredBytes, long totalSize) {
                NumberFormat numberFormat = NumberFormat.getInstance();
                // Percentages keep at most two decimals, with separators taken from the device's
                // default locale.
                numberFormat.setMaximumFractionDigits(2);
                Log.d("DOWNLOAD", "transferredBytes>>" + transferredBytes);
                Log.d("DOWNLOAD", "totalSize>>" + totalSize);
                // Example: 512 of 2048 bytes gives 25, shown as 25%, and 1 of 3 gives 33.333…,
                // shown as 33.33%. A totalSize of 0 makes the double division produce a non-finite
                // value rather than throw.
                double result = (double) transferredBytes / totalSize * 100;
                Log.d("DOWNLOAD", "" + numberFormat.format(result));
                dialog.setMsg(numberFormat.format(result) + "%");
            }
        });
        System.out.println("Url>>>>>>>" + request.getUrl());
        addRequest(request, tag);
    }

    /**
     * 发送get请求,接受xml解析
     *
     * @param url
     * @param tag Volley queue,可在后续根据此tag来取消Volley请求
     * @param listener 返回监听器
     */
    public static void getXml(String url, Object tag, RequestJsonListener<XmlPullParser> listener) {
        // Applies the same backslash-to-slash normalisation as download.
        url = url.replace("\\", "/");
        // XML fetches show no loading dialog, so flag is false and the dialog is null; XMLRequest
        // hands an XmlPullParser to responseXMLListener.
        XMLRequest request = new XMLRequest(url, responseXMLListener(listener, false, null),
                responseError(listener, false, null));
        Log.e("url==============",request.getUrl());
        addRequest(request, tag);
    }


    /**
     * 验证params集合，防止params里存在value为null
     * 
     * @param map
     */
    private static Map<String, String> checkParams(Map<String, String> map) {
        // Walks the entries with an explicit iterator; replacing a value with put on an existing
        // key adds or removes no entries, so for map types such as HashMap the iteration continues
        // normally.
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> pairs = it.next();
            // Example: {name=null, id=7} becomes {name=, id=7}; a null map throws
            // NullPointerException at the iterator call.
            if (pairs.getValue() == null) {
                map.put(pairs.getKey(), "");
            }
        }
        // Returns the same map instance it was given, now changed.
        return map;
    }

    /**
     * Adapter for plain String listeners: when flag is set it dismisses the dialog if it is still
     * showing, then passes the raw response body to the listener unchanged.
     */
    protected static Response.Listener<String> responseSuccessListener(final RequestListener listener, final boolean flag,
            final LoadingFragment dialog) {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The flag is checked first, so a null dialog is never dereferenced on the paths
                // without a dialog.
                if (flag && dialog.getShowsDialog()) {
                    dialog.dismiss();
                }
                listener.requestSuccess(response);
            }
        };
    }

    /**
     * Json to Object
     * 
     * @param listener
     * @param flag
     * @param dialog
     * @return
     */
    protected static <T> Response.Listener<String> responseSuccessListener(final RequestJsonListener<T> listener, final Class<T> clazz,
            final boolean flag, final LoadingFragment dialog) {
        // Adapter for typed listeners: JsonUtils.object converts the body to clazz and the result
        // is delivered before the dialog is dismissed, the reverse of the plain adapter's order.
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.requestSuccess(JsonUtils.object(response, clazz));
                if (flag && dialog.getShowsDialog()) {
                    dialog.dismiss();
                }
            }
        };
    }

    /**
     * XML 响应监听
     *
     * @param listener
     * @param flag
     * @param dialog
     * @return
     */
    protected static Response.Listener<XmlPullParser> responseXMLListener(final RequestJsonListener<XmlPullParser> listener,
                                                                   final boolean flag, final LoadingFragment dialog) {
        // Adapter for XML: dismisses the dialog first when flag is set, then forwards the parser
        // Volley produced.
        return new Response.Listener<XmlPullParser>() {
            @Override
            public void onResponse(XmlPullParser xmlPullParser) {
                if (flag && dialog.getShowsDialog()) {
                    dialog.dismiss();
                }
                listener.requestSuccess(xmlPullParser);
            }
        };
    }


    /**
     * Error adapter for typed listeners, also used by getXml; it dismisses a showing dialog when
     * flag is set and forwards the VolleyError unchanged.
     */
    protected static <T> Response.ErrorListener responseError(final RequestJsonListener<T> listener, final boolean flag,
            final LoadingFragment dialog) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (flag && dialog.getShowsDialog()) {
                    dialog.dismiss();
                }
                listener.requestError(error);
            }
        };
    }

    /**
     * Error adapter for String listeners, with the same dismiss-then-forward order as the typed
     * one.
     */
    protected static Response.ErrorListener responseError(final RequestListener listener, final boolean flag,
            final LoadingFragment dialog) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (flag && dialog.getShowsDialog()) {
                    dialog.dismiss();
                }
                listener.requestError(error);
            }
        };
    }

    public static void addRequest(Request<?> request, Object tag) {
        // A null tag leaves the request untagged, so cancelAll can never target it.
        if (tag != null) {
            request.setTag(tag);
        }
        // Volley runs queued requests on its own threads and delivers the adapters' callbacks on
        // the main thread.
        mRequestQueue.add(request);
    }

    /**
     * Cancels every queued or in-flight request that carries this tag, so their listeners are not
     * called; Volley rejects a null tag here.
     */
    public static void cancelAll(Object tag) {
        mRequestQueue.cancelAll(tag);
    }
}
