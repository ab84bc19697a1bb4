/*
 * Serves the app's API from one in-memory JSON store on the loopback address until stop. handle
 * takes the route after /api/web/index.php/ wherever it sits in the path. It merges query
 * parameters with a form or multipart body, where a body value replaces a query value of the same
 * key and file parts go to uploads. It then hands them to MerchantApi under the server's lock,
 * which table, smsCode and system also take. A call that throws answers HTTP 500 with JSON status
 * 500, and any other API call answers HTTP 200. The seed's {base} and {day±N} placeholders are
 * filled at start, so seeded dates stay relative to today.
 */
package com.belrimex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the merchant API server the app talks to (every path under /api/web/index.php/ on
 * whatever host the app names), which can't be had here. Small and in memory: the JDK's
 * com.sun.net.httpserver and Gson, state seeded from seed.json beside this file, answers computed
 * from that state and the request (see MerchantApi). Uploaded files and the seed's pictures are
 * served under /files/; a name nobody uploaded answers a small solid-colour PNG.
 *
 * Seed logins (phone / password): 13800000000 / 123456 shop of role "0";
 * 13900000000 / 123456 shop of role "1"; 13700000000 / 123456 not yet reviewed (login answers 399);
 * 13600000000 / 123456 refused (login answers 388).
 *
 * In-process: MerchantServer.start(0) on a free port, baseUrl(), stop().
 * Alone: java -cp CLASSES:GSON_JAR com.belrimex.server.MerchantServer [port]   (default 8090)
 */
public class MerchantServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String API = "/api/web/index.php/";
    private static final Pattern DAY = Pattern.compile("\\{day([+-]\\d+)?\\}");

    private final HttpServer http;
    private final ExecutorService pool;
    private final String base;
    final JsonObject db;
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    private final MerchantApi api;

    private MerchantServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        db = loadSeed(base);
        api = new MerchantApi(this);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "merchant-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public static MerchantServer start(int port) {
        try {
            return new MerchantServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** 最近一次发给该手机号的验证码（没有则 null） */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** 活的数据表（shops, foods, gardens, orders, refunds, comments, money_logs, withdrawals, notices …） */
    public synchronized JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** 活的系统信息，含 shop_android_update_info */
    public synchronized JsonObject system() {
        return db.getAsJsonObject("system");
    }

    public static void main(String[] args) {
        MerchantServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("Merchant stand-in server at " + s.baseUrl() + API);
    }

    // 种子：{base} 换成本服务地址，{day}/{day-N}/{day+N} 换成相对今天的日期
    private static JsonObject loadSeed(String base) throws IOException {
        String text;
        try (InputStream in = MerchantServer.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IOException("seed.json not on the class path");
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        text = text.replace("{base}", base);
        Matcher m = DAY.matcher(text);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            long d = m.group(1) == null ? 0 : Long.parseLong(m.group(1).replace("+", ""));
            m.appendReplacement(sb, LocalDate.now().plusDays(d).toString());
        }
        m.appendTail(sb);
        return JsonParser.parseString(sb.toString()).getAsJsonObject();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
                return;
            }
            int i = path.indexOf(API);
            if (i < 0) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String route = path.substring(i + API.length());
            Map<String, String> params = new HashMap<>();
            Map<String, Upload> uploads = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, params, uploads);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            JsonObject res;
            synchronized (this) {
                res = api.call(route, params, uploads);
            }
            System.out.println("[server] " + route + " -> " + res.get("status"));
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            System.out.println("[server] " + ex.getRequestURI() + " failed: " + e);
            JsonObject res = new JsonObject();
            res.addProperty("status", 500);
            res.addProperty("message", "服务器错误：" + e.getMessage());
            send(ex, 500, "application/json; charset=utf-8", GSON.toJson(res).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    static final class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // multipart/form-data：文本字段进 params，带 filename 的进 uploads
    private static void parseMultipart(byte[] body, String type, Map<String, String> params, Map<String, Upload> uploads) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
        if (!bm.find()) return;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4, dataEnd = Math.max(dataStart, next - 2);
            byte[] data = java.util.Arrays.copyOfRange(body, dataStart, dataEnd);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                if (file.find()) uploads.put(name.group(1), new Upload(file.group(1), data));
                else params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** 保存上传的文件，返回 /files/ 下的名字 */
    String store(String original, byte[] bytes) {
        String ext = "";
        int dot = original == null ? -1 : original.lastIndexOf('.');
        if (dot >= 0) ext = original.substring(dot).toLowerCase().replaceAll("[^a-z0-9.]", "");
        if (ext.length() > 6) ext = "";
        String name = "up" + (files.size() + 1) + (ext.isEmpty() ? ".bin" : ext);
        files.put(name, bytes);
        return name;
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        byte[] b;
        synchronized (this) {
            b = files.get(name);
        }
        String type = "image/png";
        if (b == null) {
            b = solidPng(name.hashCode());
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (!name.endsWith(".png")) {
            type = "application/octet-stream";
        }
        send(ex, 200, type, b);
    }

    // 32x32 纯色 PNG，颜色由名字决定
    static byte[] solidPng(int seed) {
        int w = 32, h = 32;
        byte r = (byte) (0x40 + (seed & 0x7f)), g = (byte) (0x40 + ((seed >> 8) & 0x7f)), bl = (byte) (0x40 + ((seed >> 16) & 0x7f));
        byte[] raw = new byte[h * (1 + w * 3)];
        for (int y = 0; y < h; y++) {
            int o = y * (1 + w * 3);
            for (int x = 0; x < w; x++) {
                raw[o + 1 + x * 3] = r;
                raw[o + 2 + x * 3] = g;
                raw[o + 3 + x * 3] = bl;
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9))) {
                d.write(raw);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] ihdr = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
            chunk(out, "IHDR", ihdr);
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }
}
