/*
 * Converts between date strings and java.util.Date values and fetches the server's current time.
 * Most helpers build a fresh SimpleDateFormat per call, while getStringDate and getStringDateTime
 * reuse the static sdf and reapply their pattern before each parse. Every parse method catches
 * failures, prints the stack trace and returns null instead of throwing. getServiceDate sends a
 * GET through IRequest and reports back through ServiceDateCallback, falling back to local time
 * when the request fails.
 */
package com.lanvaria.jxpx253778.util;

import android.util.Log;

import com.android.volley.VolleyError;
import com.lanvaria.jxpx253778.app.AppContext;
import com.lanvaria.jxpx253778.volley.IRequest;
import com.lanvaria.jxpx253778.volley.RequestListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

    /**
     * Parses in yyyy-MM-dd layout with a new formatter; an unparsable or null input is caught and
     * yields null.
     */
    public static Date stringToDate(String strDate) {
        Date date = null;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            date = df.parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Works like stringToDate but with a caller-supplied pattern; an invalid or null pattern makes
     * the constructor throw before the try block, so that error reaches the caller.
     */
    public static Date stringToUtilDate(String strDate, String pattern) {
        Date date = null;
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        try {
            date = df.parse(strDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    private static SimpleDateFormat sdf = new SimpleDateFormat();

    public static Date getStringDate(String date, String formatPattern) {
        Date tempDate = null;
        try {
            // A null or empty pattern falls back to yyyy-MM-dd, which is how the one-argument
            // getStringDate gets its default.
            formatPattern = (formatPattern == null || formatPattern.equals("")) ? "yyyy-MM-dd"
                    : formatPattern;
            sdf.applyPattern(formatPattern);
            tempDate = sdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempDate;


    }

    /**
     * 通过日期时间字符串取日期
     *
     * @param date
     * @param formatPattern
     * @return java.util.Date
     */
    public static Date getStringDateTime(String date, String formatPattern) {
        Date tempDate = null;
        try {
            // The default here is yyyy-MM-dd HH:mm:ss; the one-argument overload passes null to
            // reach it.
            formatPattern = (formatPattern == null || formatPattern.equals("")) ? "yyyy-MM-dd HH:mm:ss"
                    : formatPattern;
            sdf.applyPattern(formatPattern);
            tempDate = sdf.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempDate;
    }

    /**
     * 以默认形式yyyy-MM-dd HH:mm:ss取日期
     *
     * @param date
     * @return java.util.Date
     */
    public static Date getStringDateTime(String date) {
        return DateUtils.getStringDateTime(date, null);
    }

    /**
     * 以默认形式yyyy-MM-dd取日期
     *
     * @param date
     * @return java.util.Date
     */
    public static Date getStringDate(String date) {
        return DateUtils.getStringDate(date, null);
    }

    /**
     * 获取当前日期
     *
     * @param dateFormat
     * @return
     */
    public static String getCurrDate(String dateFormat) {
        Date date = new Date();
        SimpleDateFormat myDateFormat = new SimpleDateFormat(dateFormat);
        return myDateFormat.format(date);
    }

    /**
     * 获取当前日期
     */
    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * 得到当前日期
     *
     * @return 返回当前日期字符串,格式为：yyyy-MM-dd
     */
    public static String getCurDate() {
        Calendar c = new GregorianCalendar();
        c.setTime(new Date());
        SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return myDateFormat.format(c.getTime());
    }

    /**
     * 得到当前时间
     *
     * @return 返回当前日期时间字符串,格式为：yyyy-MM-dd HH:mm
     */
    public static String getCurDateTime() {
        // Formats the current moment to minute precision; this is also the fallback value
        // getServiceDate hands out on error.
        Calendar c = new GregorianCalendar();
        c.setTime(new Date());
        SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return myDateFormat.format(c.getTime());
    }

    public static String getFormatDate(Date date, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);

    }

    /**
     * Requests app/getServerTime.action with the application context as tag and makes one callback
     * per outcome: the server text on success or local time on any Volley error.
     */
    public static void getServiceDate(final ServiceDateCallback callback) {
        String url = "app/getServerTime.action";
        IRequest.get(AppContext.getContext(), url, new RequestListener() {
            @Override
            public void requestSuccess(String result) {
                Log.e("ServerTime>>>", result);
                // Removes every double-quote character from the body, so a quoted value reaches
                // the callback without its quotes.
                callback.getServiceDate(result.replace("\"",""));
            }

            @Override
            public void requestError(VolleyError error) {
                callback.getServiceDate(getCurDateTime());
            }

        });
    }

    public interface ServiceDateCallback {
        public void getServiceDate(String date);
    }

}
