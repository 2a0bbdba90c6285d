/*
 * Exercises the Volley helpers against the local backend, which serves files written under its
 * folder and stores uploads there: text and typed GETs, a POST, XML, uploads, downloads with
 * progress, the loading dialog and cancelling. Each call reports into an Answer, and each test
 * runs the main looper until that is filled and no request is left in flight.
 */
package com.lanvaria.jxpx253778.volley;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.android.volley.VolleyError;
import com.lanvaria.jxpx253778.MainLooper;
import com.lanvaria.jxpx253778.data.FileInfo;

import backend.Backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    private static File folder;
    private static Backend backend;
    private FragmentActivity activity;

    /** Keeps what a request answered. */
    static class Answer<T> implements RequestListener, RequestJsonListener<T> {
        /**
         * Holds a string, typed or parser answer alike, so callers cast it.
         */
        Object result;
        VolleyError error;

        @Override
        public void requestSuccess(String result) {
            this.result = result;
        }

        @Override
        public void requestSuccess(T result) {
            this.result = result;
        }

        @Override
        public void requestError(VolleyError error) {
            this.error = error;
        }

        /**
         * True once a success or an error has arrived; a success whose value is null would not
         * count.
         */
        boolean came() {
            return result != null || error != null;
        }
    }

    /**
     * Field names match course.json's keys so Gson fills them.
     */
    static class Course {
        String name;
        int price;
    }

    /**
     * Created once per class because the backend binds a fixed port; the files it serves live
     * under files/ in its folder.
     */
    @BeforeClass
    public static void startBackend() throws IOException {
        folder = Files.createTempDirectory("backend").toFile();
        new File(folder, "files").mkdir();
        Files.writeString(new File(folder, "files/hello.txt").toPath(), "你好");
        Files.writeString(new File(folder, "files/course.json").toPath(), "{\"name\":\"Java 入门\",\"price\":99}");
        Files.writeString(new File(folder, "files/course.xml").toPath(), "<course name=\"Java 入门\"/>");
        backend = Backend.start(folder);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void launch() {
        // A FragmentActivity is needed because the loading dialog is a support DialogFragment.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Runs the main looper, within MainLooper's ten-second limit, until the answer came and no
     * request remains.
     */
    private static <T> Answer<T> await(Answer<T> answer) {
        MainLooper.until(answer::came);
        return answer;
    }

    private static String message(Dialog dialog) {
        return shadowOf((ProgressDialog) dialog).getMessage().toString();
    }

    @Test
    public void textGetAndPost() {
        Answer<String> get = new Answer<String>();
        IRequest.get(activity, "files/hello.txt", get);
        assertEquals("你好", await(get).result);
        Map<String, String> params = new HashMap<String, String>();
        params.put("_studentId", "5");
        params.put("_comboId", "2");
        Answer<String> post = new Answer<String>();
        // Student 5 starts at the backend's opening 300.00; combo 2 costs 199.00, leaving the
        // 101.00 in the expected message.
        IRequest.post(activity, "androidManager/buyCourseByBYTZH.action", params, post);
        assertEquals("{\"msg\":\"已购买 Android 进阶，余额 101.00\"}", await(post).result);
    }

    @Test
    public void typedGetParsesJson() {
        Answer<Course> answer = new Answer<Course>();
        IRequest.get(activity, "files/course.json", Course.class, answer);
        Course course = (Course) await(answer).result;
        assertEquals("Java 入门", course.name);
        assertEquals(99, course.price);
    }

    @Test
    public void loadingDialogShowsItsMessageUntilTheAnswerOrError() {
        Answer<String> answer = new Answer<String>();
        IRequest.get(activity, "files/hello.txt", "加载中", answer);
        // Commits the DialogFragment now, so its dialog exists before it is inspected.
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("加载中", message(dialog));
        await(answer);
        assertFalse(dialog.isShowing());

        Answer<String> error = new Answer<String>();
        // The backend answers 404 for a file it lacks, and that error must also close the dialog.
        IRequest.get(activity, "files/missing.txt", "加载中", error);
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(await(error).error);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void xmlGetAnswersAParser() throws Exception {
        Answer<XmlPullParser> answer = new Answer<XmlPullParser>();
        IRequest.getXml(activity, "files/course.xml", answer);
        XmlPullParser parser = (XmlPullParser) await(answer).result;
        // The parser arrives unadvanced, so the first nextTag reaches the root element.
        assertEquals(XmlPullParser.START_TAG, parser.nextTag());
        assertEquals("Java 入门", parser.getAttributeValue(null, "name"));
    }

    @Test
    public void cancelAllKeepsTheListenerFromBeingCalled() {
        Answer<String> answer = new Answer<String>();
        IRequest.get(activity, "files/hello.txt", answer);
        // Cancelled right after being queued; the request may still run, but its listener must not
        // be called.
        RequestManager.cancelAll(activity);
        // The condition is already true, so this only waits for the in-flight count to reach zero.
        MainLooper.until(() -> true);
        assertFalse(answer.came());
    }

    @Test
    public void uploadSendsParamsAndFiles() throws IOException {
        File first = File.createTempFile("first", ".txt");
        File second = File.createTempFile("second", ".bin");
        Files.writeString(first.toPath(), "第一个文件");
        // Bytes such as 0, 255 and a CR LF pair check that binary content survives the multipart
        // framing unchanged.
        Files.write(second.toPath(), new byte[] {0, 1, 2, (byte) 255, 13, 10});
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", "作业");
        // A null value is expected back as an empty string in what the backend stored.
        params.put("note", null);
        Answer<String> answer = new Answer<String>();
        RequestManager.post("https://oa.example:8889/jxpx/app/upload.action", activity, params,
                Arrays.asList(new FileInfo("text", first.getPath()), new FileInfo("data", second.getPath())), "上传中", answer);
        String stored = (String) await(answer).result;
        assertTrue(stored, stored.contains("\"title\":\"作业\"") && stored.contains("\"note\":\"\""));
        // The backend saves each file into its folder under the file's own name.
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(new File(folder, first.getName()).toPath()));
        assertArrayEquals(Files.readAllBytes(second.toPath()), Files.readAllBytes(new File(folder, second.getName()).toPath()));
    }

    @Test
    public void downloadWritesTheFileAndShowsProgress() throws IOException {
        // 10000 bytes are written as 4096, 8192 and 10000, so the last progress shown is 100%.
        byte[] content = new byte[10000];
        Arrays.fill(content, (byte) 7);
        Files.write(new File(folder, "files/course.pdf").toPath(), content);
        String path = File.createTempFile("course", ".pdf").getPath();
        Answer<String> answer = new Answer<String>();
        // The backslash in this path is expected still to reach files/course.pdf.
        IRequest.download(activity, "files\\course.pdf", path, answer);
        assertEquals(path, await(answer).result);
        assertArrayEquals(content, Files.readAllBytes(new File(path).toPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("100%", message(dialog));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadOfAMissingFileIsAnError() throws IOException {
        Answer<String> answer = new Answer<String>();
        IRequest.download(activity, "files/missing.pdf", File.createTempFile("missing", ".pdf").getPath(), answer);
        // Only the error listener should fire; no path is delivered.
        assertNotNull(await(answer).error);
        assertNull(answer.result);
    }
}
