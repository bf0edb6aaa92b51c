/*
 * Stand-in for the afinal library's FinalHttp: a small working replacement written for this
 * project. post() sends a real HTTP POST (form-urlencoded UTF-8, or multipart/form-data when the
 * params hold a file) on a background thread and answers the callback on the main thread.
 * When the system property "softoutfit.api" is set (e.g. http://127.0.0.1:8080), each request
 * goes to that scheme, host and port instead, keeping the URL's path and query.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class FinalHttp {

    public static final String API_PROPERTY = "softoutfit.api";

    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    /**
     * Each call here starts its own thread, while afinal runs its requests on a shared thread
     * pool.
     */
    public <T> void post(final String url, final AjaxParams params, final AjaxCallBack<T> callBack) {
        final Map<String, String> headers = new LinkedHashMap<>(mHeaders);
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String body;
                Throwable error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) targetUrl(url).openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(30000);
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        if (h.getValue() != null) {
                            conn.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    writeBody(conn, params == null ? new AjaxParams() : params);
                    status = conn.getResponseCode();
                    InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    body = in == null ? "" : readAll(in);
                    conn.disconnect();
                    if (status < 200 || status > 299) {
                        error = new IOException("HTTP " + status);
                    }
                } catch (IOException | RuntimeException e) {
                    error = e;
                    body = e.getMessage();
                }
                deliver(callBack, error, status, body);
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private <T> void deliver(final AjaxCallBack<T> callBack, final Throwable error, final int status,
                             final String body) {
        if (callBack == null) {
            return;
        }
        // Only onSuccess or onFailure is ever called here. Afinal also calls onStart before the
        // request and onLoading while the body arrives.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    callBack.onSuccess((T) body);
                } else {
                    callBack.onFailure(error, status, body);
                }
            }
        });
    }

    private static URL targetUrl(String url) throws IOException {
        URL given = new URL(url);
        // Rerouting through the softoutfit.api property exists only in this stub. Afinal sends
        // every request to the URL exactly as given.
        String api = System.getProperty(API_PROPERTY);
        if (api == null || api.isEmpty()) {
            return given;
        }
        URL base = new URL(api);
        return new URL(base.getProtocol(), base.getHost(), base.getPort(), given.getFile());
    }

    private static void writeBody(HttpURLConnection conn, AjaxParams params) throws IOException {
        byte[] body;
        if (params.getFiles().isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> f : params.getFields().entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(f.getValue() == null ? "" : f.getValue(), "UTF-8"));
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            body = sb.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            String boundary = "----FinalHttp" + System.currentTimeMillis();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Map.Entry<String, String> f : params.getFields().entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                        + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write((f.getValue() == null ? "" : f.getValue()).getBytes(StandardCharsets.UTF_8));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, File> f : params.getFiles().entrySet()) {
                File file = f.getValue();
                String type = URLConnection.guessContentTypeFromName(file.getName());
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                        + (type == null ? "application/octet-stream" : type) + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                InputStream in = new FileInputStream(file);
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            body = out.toByteArray();
        }
        conn.setFixedLengthStreamingMode(body.length);
        OutputStream os = conn.getOutputStream();
        try {
            os.write(body);
        } finally {
            os.close();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
