/*
 * Drives the Demo plug-in's pay action under Robolectric against the local backend, with a fresh
 * MainActivity per test, and checks three outputs: the toast shown, what the page callback was
 * told, and the backend's order state. The backend lives for the whole class, so its orders and
 * balances carry over between tests. Each call waits through MainLooper until its toast or log
 * appears and no request remains.
 */
package com.jalvotix.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alipay.sdk.app.PayTask;
import com.lanvaria.jxpx253778.MainActivity;
import com.lanvaria.jxpx253778.MainLooper;
import com.lanvaria.jxpx253778.app.AppContext;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.Backend;
import demo.PayResult;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONException;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Shared by every test in the class: one backend on its fixed port, restarted only by
     * unreachableBackendShowsServerError.
     */
    private static File folder;
    private static Backend backend;
    private PluginManager pluginManager;
    /**
     * The result the plug-in last sent the page in the current call, or null if none has come.
     */
    private PluginResult told;

    @BeforeClass
    public static void startBackend() throws IOException {
        folder = Files.createTempDirectory("backend").toFile();
        backend = Backend.start(folder);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pluginManager = ((SystemWebView) activity.findViewById(100)).getCordovaWebView().getPluginManager();
    }

    /**
     * Puts PayTask back to 6001 after every test, so a status set by one test cannot leak into
     * zfbUnpaidIsCancelledAndNotReported, which sets none.
     */
    @After
    public void unpaid() {
        PayTask.setResultStatus("6001");
    }

    /** Calls the plug-in as the page's cordova.exec does, and answers the toast that it shows. */
    private String pay(String comboId, String payType) throws JSONException {
        // Counting toasts first makes the wait end on a new toast, so several calls in one test
        // each get their own.
        int shown = ShadowToast.shownToastCount();
        // Always student 7 and a last argument of 0, e.g. [7,"2","zfb","0"].
        exec("[7,\"" + comboId + "\",\"" + payType + "\",\"0\"]");
        MainLooper.until(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private void exec(String args) throws JSONException {
        // Cleared first so told() reports only this call's result.
        told = null;
        pluginManager.getPlugin("Demo").execute("pay", args, new CallbackContext("Demo1", null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                told = result;
            }
        });
    }

    /** What the page was told: its status and message, or null. */
    private String told() {
        return told == null ? null : PluginResult.Status.values()[told.getStatus()] + " " + told.getStrMessage();
    }

    @Test
    public void startRegistersDemoFromConfigXml() {
        // AppContext's static field must hold the running Application once the activity is set up.
        assertSame(RuntimeEnvironment.getApplication(), AppContext.getContext());
        assertTrue(pluginManager.getPlugin("Demo") instanceof Demo);
    }

    @Test
    public void wxSendsTheBackendsOrderToWeChat() throws JSONException {
        exec("[7,\"1\",\"wx\",\"0\"]");
        // Waits for the WeChat request itself, not just any WeChat log line.
        MainLooper.until(() -> ShadowLog.getLogsForTag(WXAPIFactory.TAG).toString().contains("sendReq"));
        String sent = ShadowLog.getLogsForTag(WXAPIFactory.TAG).toString();
        // The trailing space ensures the logged id ends there, so an id that merely starts with
        // the backend's one cannot pass.
        assertTrue(sent, sent.contains("prepayId=" + backend.lastOrder.prepayId + " "));
        assertTrue(sent, sent.contains("packageValue=Sign=WXPay"));
        assertTrue(sent, sent.contains("sign=" + backend.lastOrder.sign));
        // Even though sendReq is logged, the page is expected to be told of a failed send.
        assertEquals("ERROR 微信支付请求发送失败", told());
    }

    @Test
    public void zfbUnpaidIsCancelledAndNotReported() throws JSONException {
        assertEquals("您取消了支付！", pay("2", "zfb"));
        // The page gets the raw status as an error and the backend is never told, so its order
        // stays unpaid.
        assertEquals("ERROR 6001", told());
        assertFalse(backend.lastOrder.paid);
    }

    @Test
    public void zfbPaidIsReportedToTheBackend() throws JSONException {
        PayTask.setResultStatus("9000");
        assertEquals("支付成功！", pay("2", "zfb"));
        assertEquals("OK 成功", told());
        // The backend marks an order paid only when the reported result names that order's
        // out_trade_no and success="true".
        assertTrue(backend.lastOrder.paid);
    }

    @Test
    public void zfbOtherStatusesShowTheirToasts() throws JSONException {
        // Each status is set before its own call; pay waits for a new toast each time, so the
        // three answers do not mix.
        PayTask.setResultStatus("8000");
        assertEquals("正在处理中！", pay("1", "zfb"));
        PayTask.setResultStatus("4000");
        assertEquals("支付失败！", pay("1", "zfb"));
        PayTask.setResultStatus("6002");
        assertEquals("网络连接出错！", pay("1", "zfb"));
    }

    @Test
    public void balancePayShowsTheBackendsMsg() throws JSONException {
        // Combo 1 costs 99.00 from the opening 300.00, so the backend answers a purchase with
        // 201.00 left, and both toast and page carry its message.
        assertTrue(pay("1", "ye").contains("已购买 Java 入门"));
        assertTrue(told(), told().startsWith("OK \"已购买 Java 入门"));
    }

    @Test
    public void unknownComboShowsTheAnswer() throws JSONException {
        // The backend answers an unknown combo with plain text, and the toast is expected to show
        // it after 返回错误.
        assertEquals("返回错误no such combo: 99", pay("99", "wx"));
        assertEquals("ERROR 返回错误no such combo: 99", told());
    }

    @Test
    public void unreachableBackendShowsServerError() throws IOException, JSONException {
        // With the server down the connection fails, and the app is expected to show 服务器异常!.
        backend.stop();
        try {
            assertEquals("服务器异常!", pay("1", "zfb"));
            assertEquals("ERROR 服务器异常!", told());
        } finally {
            // Restarted in finally and stored in the static field, so later tests and stopBackend
            // use a live server.
            backend = Backend.start(folder);
        }
    }

    @Test
    public void sdkVersionShowsPayTasksVersion() {
        ((Demo) pluginManager.getPlugin("Demo")).getSDKVersion();
        // No looper run is needed: the toast is expected as soon as getSDKVersion returns.
        assertEquals(new PayTask(null).getVersion(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payResultSplitsItsParts() {
        // The semicolon and braces inside result must not split it, and the empty memo is skipped.
        PayResult result = new PayResult("resultStatus={9000};memo={};result={subject=\"a;b={c}\"&success=\"true\"}");
        assertEquals("9000", result.getResultStatus());
        assertEquals("subject=\"a;b={c}\"&success=\"true\"", result.getResult());
    }
}
