/*
 * Sends form POSTs and multipart uploads through a single, lazily created Volley queue. Every
 * request goes through add, which turns off caching and retries before queueing it. The queue's
 * HurlStack runs each URL through rewriteUrl when the request is sent, so changing the api.server
 * system property redirects later requests without rebuilding the queue. Response bodies are
 * decoded by bodyText and then either parsed into the caller's type with the shared Gson or handed
 * over as text.
 */
package com.belrimex.volley.net;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.belrimex.eatinczmerchant.base.BaseApplication;
import com.belrimex.util.FileUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VolleyUtil {
    /**
     * Created on first use under the class lock and not replaced afterwards.
     */
    private static RequestQueue requestQueue;
    private static final Gson gson = new Gson();

    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            // The application context keeps the queue from holding an Activity.
            requestQueue = Volley.newRequestQueue(BaseApplication.getContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String url) {
                    return VolleyUtil.rewriteUrl(url);
                }
            }));
        }
        return requestQueue;
    }

    /**
     * 设置了系统属性 api.server（如 http://127.0.0.1:8090）时，用它替换地址的协议和主机
     */
    public static String rewriteUrl(String url) {
        String server = System.getProperty("api.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        // The search starts after "://", so the first slash found begins the path, with the query
        // included.
        int pathStart = url.indexOf('/', hostStart + 3);
        return pathStart < 0 ? server : server + url.substring(pathStart);
    }

    /**
     * 公共参数
     */
    public static Map<String, String> getRequestMap(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("device_type", "android");
        // If the package lookup fails, the map goes out with device_type only.
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (versionName != null) {
                map.put("version", versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return map;
    }

    /**
     * POST 表单，应答按 type 用 Gson 解析后回调
     */
    public static <T> void postObjectApi(String url, final Map<String, String> params, final Type type,
                                         final ResponseListener<T> listener) {
        add(new Request<String>(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Copies params and drops null values, so only real values are form-encoded and
                // the caller's map is left as given.
                Map<String, String> map = new HashMap<String, String>(params);
                Iterator<String> it = map.values().iterator();
                while (it.hasNext()) {
                    if (it.next() == null) it.remove();
                }
                return map;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The cache entry is null, which matches the caching turned off in add.
                return Response.success(bodyText(response), null);
            }

            @Override
            protected void deliverResponse(String response) {
                // Volley calls this on the main thread. Malformed JSON is logged, and the listener
                // is still called, with null.
                T result = null;
                try {
                    result = gson.fromJson(response, type);
                } catch (JsonParseException e) {
                    e.printStackTrace();
                }
                listener.onResponse(result);
            }
        });
    }

    /**
     * 上传文件（multipart），files 都用同一个字段名 fileKey，应答原文回调
     */
    public static void postMultparamiApi(String url, final Map<String, String> params, final String fileKey,
                                         final List<File> files, final Response.Listener<String> listener,
                                         Response.ErrorListener errorListener) {
        // The boundary is taken from the current time; the parts split correctly only if the body
        // does not contain it.
        final String boundary = "----" + System.currentTimeMillis();
        add(new Request<String>(Request.Method.POST, url, errorListener) {
            @Override
            public String getBodyContentType() {
                return "multipart/form-data; boundary=" + boundary;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The whole body, files included, is built in memory each time Volley asks for it.
                try {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    writeMultipart(bos, boundary, params, fileKey, files);
                    return bos.toByteArray();
                } catch (IOException e) {
                    // getBody may throw only AuthFailureError, so a file read failure is wrapped
                    // in one and reaches errorListener as a request error.
                    throw new AuthFailureError("读取上传文件失败", e);
                }
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(bodyText(response), null);
            }

            @Override
            protected void deliverResponse(String response) {
                listener.onResponse(response);
            }
        });
    }

    /**
     * 写 multipart 正文：先写 params，再把 files 都用字段名 fileKey 写入
     */
    public static void writeMultipart(OutputStream out, String boundary, Map<String, String> params, String fileKey,
                                      List<File> files) throws IOException {
        // Each field part is --boundary, a Content-Disposition line, a blank line, the value and
        // CRLF; null values are skipped.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() == null) continue;
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
                    + "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        // Every file becomes its own part under the same field name fileKey, with its file name
        // and a generic binary type, and is followed by CRLF.
        for (File file : files) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey
                    + "\"; filename=\"" + file.getName()
                    + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = new FileInputStream(file);
            FileUtils.copy(in, out);
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The closing delimiter ends with two dashes, and it is written even when params and files
        // are both empty.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
    }

    private static void add(Request<?> request) {
        // POST 不走缓存、不重发
        request.setShouldCache(false);
        // 15-second timeout, no retries and a backoff multiplier of 1.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        getRequestQueue().add(request);
    }

    /**
     * 应答未声明字符集时按 UTF-8 解码
     */
    private static String bodyText(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or UTF-8 if the header names none;
            // an unsupported name falls back to the platform default charset.
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }
}
