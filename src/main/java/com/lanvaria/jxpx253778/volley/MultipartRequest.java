/*
 * Builds a multipart/form-data POST: getBodyContentType announces the boundary, and getBody writes
 * each text field, then each file as application/octet-stream with its whole content read into
 * memory, then the closing boundary. The reply reaches the listener as text through StringRequest.
 */
package com.lanvaria.jxpx253778.volley;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.lanvaria.jxpx253778.data.FileInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * multipart/form-data 上传文件的POST请求，返回文本
 */
public class MultipartRequest extends StringRequest {

    /**
     * Fixed once when the class loads, so every request in the process shares it; the header and
     * the body rely on this same value.
     */
    private static final String BOUNDARY = "----jxpxFormBoundary" + System.currentTimeMillis();

    private final List<FileInfo> fileList;
    private Map<String, String> params = new HashMap<String, String>();

    public MultipartRequest(String url, List<FileInfo> fileList, Response.Listener<String> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, url, listener, errorListener);
        this.fileList = fileList;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // A null value would be written as the text null through string concatenation.
            for (Map.Entry<String, String> param : params.entrySet()) {
                write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n");
            }
            for (FileInfo fileInfo : fileList) {
                // Only the path's last segment goes out as filename, e.g. /sdcard/a/b.txt gives
                // b.txt.
                File file = new File(fileInfo.getPath());
                write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileInfo.getName()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                body.write(Files.readAllBytes(file.toPath()));
                write(body, "\r\n");
            }
            write(body, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            // Volley's getBody may only throw AuthFailureError, so an unreadable file is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream body, String text) throws IOException {
        body.write(text.getBytes("UTF-8"));
    }
}
