/*
 * Volley parses the body on its worker thread and then hands the object to the listener in
 * deliverResponse. PreferenceUtils holds the session between requests. getHeaders reads the stored
 * cookie for each outgoing request, and parseNetworkResponse overwrites it from any Set-Cookie
 * reply header. apiUrl can point every request at another scheme, host and port.
 */
package com.home.softoutfit.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.home.softoutfit.MainApplication;
import com.home.softoutfit.util.PreferenceUtils;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs the form params and parses the JSON answer into clazz with Gson.
 * Carries the session: sends the stored cookie and stores the one the server sets.
 */
public class GsonRequest<T> extends Request<T> {

    /**
     * One instance serves all requests; Gson is thread-safe, so concurrent parses on Volley's
     * threads can share it.
     */
    private static final Gson sGson = new Gson();

    private final Class<T> mClazz;
    private final Map<String, String> mParams;
    private final Response.Listener<T> mListener;

    public GsonRequest(String url, Class<T> clazz, Map<String, String> params,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.POST, apiUrl(url), errorListener);
        mClazz = clazz;
        mParams = params;
        mListener = listener;
        // Each POST always goes to the network; no reply is stored in or served from Volley's
        // cache.
        setShouldCache(false);
    }

    // the system property softoutfit.api (e.g. http://127.0.0.1:8080) replaces scheme, host and port
    private static String apiUrl(String url) {
        String api = System.getProperty("softoutfit.api");
        if (TextUtils.isEmpty(api)) {
            return url;
        }
        URI base = URI.create(api);
        URI target = URI.create(url);
        String query = target.getRawQuery() == null ? "" : "?" + target.getRawQuery();
        return base.getScheme() + "://" + base.getRawAuthority() + target.getRawPath() + query;
    }

    @Override
    protected Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        Context context = MainApplication.getContext();
        // Without an application context, or with the stored default empty string, no Cookie
        // header is sent.
        String cookie = context == null ? null : PreferenceUtils.getCookie(context);
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Runs before parsing, so the session is stored even when the body is not valid JSON.
        saveCookie(response);
        try {
            // Decodes as UTF-8 regardless of any charset the response declares.
            String json = new String(response.data, StandardCharsets.UTF_8);
            T result = sGson.fromJson(json, mClazz);
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonParseException e) {
            // Malformed JSON reaches the error listener as a ParseError instead of escaping as an
            // exception.
            return Response.error(new ParseError(e));
        }
    }

    private static void saveCookie(NetworkResponse response) {
        Context context = MainApplication.getContext();
        if (context == null || response.allHeaders == null) {
            return;
        }
        for (Header header : response.allHeaders) {
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                // Stores only the name=value part before the first ';', so "sid=abc; Path=/"
                // becomes "sid=abc". With several Set-Cookie headers, each overwrites the last, so
                // the final one wins.
                PreferenceUtils.setCookie(context, header.getValue().split(";")[0].trim());
            }
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }
}
