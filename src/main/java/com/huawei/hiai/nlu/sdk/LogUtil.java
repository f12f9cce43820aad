/*
 * Routes the SDK's log calls to android.util.Log under the single tag NLUSDK, gated by per-level
 * switches fixed at class load: verbose, debug and info are off, while warn and error are on. Each
 * public method joins the caller's tag and message as "tag: msg" and passes the text through
 * encodeLog, which escapes %, $, CR and LF and cuts off any text from a JSON exception name
 * onward. Debug text goes through printLongLog in 2000-character pieces. The error methods that
 * take a Throwable print a full stack trace only for exceptions that are neither JSON exceptions
 * nor matched by isSensitiveException.
 */
package com.huawei.hiai.nlu.sdk;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.security.acl.NotOwnerException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

/**
 * 日志工具类
 *
 */
public abstract class LogUtil {
    /**
     * 日志标签 NLUSDK <br>
     */
    public static final String TAG = "NLUSDK";

    /**
     * Level switches read by every logging method; nothing in this class changes them after init
     * runs.
     */
    private static boolean logi = false;

    private static boolean logd = false;

    private static boolean logv = false;

    private static boolean logw = true;

    private static boolean loge = true;

    static {
        // Runs after the field initializers, so the values set in init are the ones in force.
        init();
    }

    /**
     * 初始化函数.<br>
     */
    private static void init() {
        logi = false;
        logd = false;
        logv = false;

        logw = true;
        loge = true;
    }

    /**
     * 获取当前日志是否是可调试状态
     *
     * @return 是可调试返回true，否则返回false
     */
    public static boolean isDebugable() {
        // Reports the debug switch only; with the values set in init this is false.
        return logd;
    }

    /**
     * Log.v对外接口.
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     */
    public static void v(String tag, String msg) {
        if (logv) {
            Log.v(TAG, encodeLog(tag + ": " + msg));
        }
    }

    /**
     * Log.d对外接口.
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     */
    public static void d(String tag, String msg) {
        // Unlike the other levels, debug messages are split by printLongLog instead of being sent
        // in one call.
        if (logd) {
            String log = tag + ": " + msg;
            printLongLog(TAG, log);
        }
    }

    /**
     * Log.d对外接口.
     *
     * @param tag
     *            日志标签
     * @param tr
     *            日志内容
     */
    public static void d(String tag, Throwable tr) {
        if (logd) {
            Log.d(TAG, encodeLog(tag + ": "), tr);
        }
    }

    /**
     * Log.d对外接口.
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     * @param tr
     *            可抛出异常
     */
    public static void d(String tag, String msg, Throwable tr) {
        if (logd) {
            Log.d(TAG, encodeLog(tag + ": " + msg), tr);
        }
    }

    /**
     * Log.i对外接口.
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     */
    public static void i(String tag, String msg) {
        if (logi) {
            Log.i(TAG, encodeLog(tag + ": " + msg));
        }
    }

    /**
     * Log.i对外接口.
     *
     * @param tag
     *            日志标签
     * @param tr
     *            日志内容
     */
    public static void i(String tag, Throwable tr) {
        if (logi) {
            Log.i(TAG, encodeLog(tag + ": "), tr);
        }
    }

    /**
     * Log.i对外接口.
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     * @param tr
     *            可抛出异常
     */
    public static void i(String tag, String msg, Throwable tr) {
        if (logi) {
            Log.i(TAG, encodeLog(tag + ": " + msg), tr);
        }
    }

    /**
     * Log.w对外接口.
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     */
    public static void w(String tag, String msg) {
        if (logw) {
            Log.w(TAG, encodeLog(tag + ": " + msg));
        }
    }

    /**
     * Log.w对外接口.
     *
     * @param tag
     *            日志标签
     * @param tr
     *            日志内容
     */
    public static void w(String tag, Throwable tr) {
        if (logw) {
            Log.w(TAG, encodeLog(tag + ": "), tr);
        }
    }

    /**
     * Log.w对外接口.
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     * @param tr
     *            可抛出异常
     */
    public static void w(String tag, String msg, Throwable tr) {
        if (logw) {
            Log.w(TAG, encodeLog(tag + ": " + msg), tr);
        }
    }

    /**
     * Log.e对外接口.
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     */
    public static void e(String tag, String msg) {
        if (loge) {
            Log.e(TAG, encodeLog(tag + ": " + msg));
        }
    }

    /**
     * Log.e对外接口.
     *
     * @param tag
     *            日志标签
     * @param tr
     *            可抛出异常
     */
    public static void e(String tag, Throwable tr) {
        if (loge) {
            String prefix = tag + ": ";

            // A JSON exception is logged with only the prefix and a fixed suffix and no stack
            // trace, an exception matched by isSensitiveException is logged as its class name
            // only, and a null throwable is logged as the text null.
            if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
                Log.e(TAG, (encodeLog(prefix)) + " from JSONException!");
            } else if (tr != null && isSensitiveException(tr)) {
                Log.e(TAG, (encodeLog(prefix)) + tr.getClass());
            } else {
                if (tr != null) {
                    Log.e(TAG, encodeLog(prefix), tr);
                } else {
                    Log.e(TAG, encodeLog(prefix) + "null");
                }

            }

        }
    }

    /**
     * Log.e对外接口.
     *
     * @param tag
     *            日志标签
     * @param msg
     *            日志内容
     * @param tr
     *            可抛出异常
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (loge) {
            String log = tag + ": " + msg;
            // Same three-way choice as e(String, Throwable), with the message included in the
            // logged text.
            if (tr != null && JSONException.class.isAssignableFrom(tr.getClass())) {
                Log.e(TAG, (encodeLog(log)) + " from JSONException!");
            } else if (tr != null && isSensitiveException(tr)) {
                Log.e(TAG, (encodeLog(log)) + tr.getClass());
            } else {
                if (tr != null) {
                    Log.e(TAG, encodeLog(log), tr);
                } else {
                    Log.e(TAG, encodeLog(log) + "null");
                }
            }
        }
    }

    /**
     * Sends msg in slices of at most maxLength characters, one Log.d call each; a 4500-character
     * message gives slices 0-2000, 2000-4000 and 4000-4500, so three entries. An empty message
     * sends nothing. Each slice is encoded after slicing, so an escaped slice can grow past 2000
     * characters.
     */
    private static void printLongLog(String tag, String msg) {
        int maxLength = 2000;
        int start = 0;
        while (start < msg.length()) {
            String subStr;
            if (msg.length() <= start + maxLength) {
                subStr = msg.substring(start);
            } else {
                subStr = msg.substring(start, start + maxLength);
            }
            Log.d(tag, encodeLog(subStr));
            start += maxLength;
        }
    }

    /**
     * Escapes characters in log text and returns the result; for example "a%b$\nc" becomes
     * "a%25b%24%0Ac".
     */
    private static String encodeLog(String msg) {

        // The percent sign must be replaced first: if $ were replaced first, its %24 would then
        // become %2524.
        if (msg.indexOf('%') >= 0) {
            msg = msg.replace("%", "%25");
        }
        if (msg.indexOf('$') >= 0) {
            msg = msg.replace("$", "%24");
        }
        if (msg.indexOf('\r') >= 0) {
            msg = msg.replace("\r", "%0D");
        }
        if (msg.indexOf('\n') >= 0) {
            msg = msg.replace("\n", "%0A");
        }
        // Keeps only the text before the first occurrence of the JSON exception class name and
        // appends a fixed marker, so "x: org.json.JSONException: bad" becomes "x:  from
        // JSONException!".
        int idx = msg.indexOf("org.json.JSONException");
        if (-1 != idx) {
            msg = msg.substring(0, idx) + " from JSONException!";
        }
        return msg;
    }

    /**
     * Matches by assignability, so subclasses of the listed exceptions and errors count too; such
     * throwables are logged by class name only in the e methods.
     */
    private static boolean isSensitiveException(Throwable tr) {

        return (FileNotFoundException.class.isAssignableFrom(tr.getClass()))
                || (JarException.class.isAssignableFrom(tr.getClass()))
                || (MissingResourceException.class.isAssignableFrom(tr.getClass()))
                || (NotOwnerException.class.isAssignableFrom(tr.getClass()))
                || (ConcurrentModificationException.class.isAssignableFrom(tr.getClass()))
                || (BindException.class.isAssignableFrom(tr.getClass()))
                || (OutOfMemoryError.class.isAssignableFrom(tr.getClass()))
                || (StackOverflowError.class.isAssignableFrom(tr.getClass()));

    }
} // class LogUtil
