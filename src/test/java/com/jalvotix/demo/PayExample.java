/*
 * Runs the pay flow once by hand rather than as an assertion, so its output is read from the
 * console. The main looper is driven until a toast or a WeChat log appears and no request is in
 * flight, and the backend is stopped in finally so its fixed port is freed even when waiting times
 * out.
 */
package com.jalvotix.demo;

import com.lanvaria.jxpx253778.MainActivity;
import com.lanvaria.jxpx253778.MainLooper;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.Backend;

import java.nio.file.Files;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example (see README): starts the backend stand-in, launches MainActivity and pays as
 * the page's cordova.exec does, with -Dpay="userId comboId payType payByBytZH", then prints what came.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    @Test
    public void pay() throws Exception {
        // The property must hold four words split by single spaces, the first an integer; fewer
        // words throw ArrayIndexOutOfBoundsException.
        String[] args = System.getProperty("pay", "7 1 zfb 0").split(" ");
        Backend backend = Backend.start(Files.createTempDirectory("backend").toFile());
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            PluginManager pluginManager = ((SystemWebView) activity.findViewById(100)).getCordovaWebView().getPluginManager();
            // Order matters: user id as a number, then combo id, pay type and last flag as
            // strings, e.g. [7,"1","zfb","0"] by default.
            JSONArray payArgs = new JSONArray().put(Integer.parseInt(args[0])).put(args[1]).put(args[2]).put(args[3]);
            pluginManager.getPlugin("Demo").execute("pay", payArgs.toString(), new CallbackContext("Demo1", null) {
                @Override
                public void sendPluginResult(PluginResult result) {
                    // getStatus gives the ordinal that Status.values() turns back into a name such
                    // as OK or ERROR.
                    System.out.println("page: " + PluginResult.Status.values()[result.getStatus()] + " " + result.getStrMessage());
                }
            });
            // Which of the two appears depends on the pay type chosen, so either one ends the
            // wait.
            MainLooper.until(() -> ShadowToast.shownToastCount() > 0 || !ShadowLog.getLogsForTag(WXAPIFactory.TAG).isEmpty());
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(WXAPIFactory.TAG)) {
                System.out.println("WeChat: " + item.msg);
            }
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        } finally {
            backend.stop();
        }
    }
}
