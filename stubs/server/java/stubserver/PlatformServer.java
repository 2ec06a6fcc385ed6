// Stand-in for the course platform's server: the JDK's HTTP server on a free loopback port, which
// answers every address the app calls (re-addressed to it with path and query kept) through Platform,
// and records each request for tests. Start command: run main, which prints the address.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PlatformServer {

    /** A received request: method, path without the leading "/", and its query and body fields. */
    public static final class Request {
        public final String method, path;
        /** Query fields, then form, multipart or JSON-body fields over them; a repeated field is joined with ",". */
        public final Map<String, String> params;
        /** File names of the multipart file parts. */
        public final List<String> files = new ArrayList<>();
        /** The multipart file parts: field name, file name. */
        public final Map<String, String> fileParts = new LinkedHashMap<>();
        /** The request body as sent (an object's bytes for a PUT). */
        public byte[] body;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private final HttpServer http;
    private final Platform platform;
    private final List<Request> received = new ArrayList<>();

    private PlatformServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        platform = new Platform(url());
        http.createContext("/", this::handle);
        http.start();
    }

    public static PlatformServer start() throws IOException {
        return new PlatformServer();
    }

    /** "http://127.0.0.1:port", the address the app is pointed at. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The requests received so far on this path ("mv2/user/info/detail"; a leading "/" is ignored). */
    public synchronized List<Request> requests(String path) {
        List<Request> out = new ArrayList<>();
        for (Request r : received) if (r.path.equals(path.replaceAll("^/+", ""))) out.add(r);
        return out;
    }

    /** The last SMS code "sent" to this mobile and not used yet, or null. */
    public synchronized String smsCode(String mobile) {
        return platform.codes.get(mobile);
    }

    /** The text of the image captcha issued under this key and not used yet, or null. */
    public synchronized String captcha(String key) {
        return platform.captchas.get(key);
    }

    /** Marks a pending order paid, as only the payment provider could, and grants what it bought. */
    public synchronized void markPaid(String orderNum) {
        platform.markPaid(orderNum);
    }

    /** Turns down the user's handed-in application for a certificate, as the platform's reviewers would. */
    public synchronized void reject(String token, String certId, String remark) {
        platform.reject(token, certId, remark);
    }

    /** Publishes a new app version, as the platform's operators would; older apps are then offered it. */
    public synchronized void release(String version, String url, String... notes) {
        platform.release(version, url, notes);
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start().url());
    }

    private void handle(HttpExchange ex) throws IOException {
        Platform.Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = new LinkedHashMap<>(), form = new LinkedHashMap<>();
            form(params, ex.getRequestURI().getRawQuery());
            Request r = new Request(ex.getRequestMethod(), ex.getRequestURI().getPath().replaceAll("^[/\\s]+|/+$", ""), params);
            r.body = body;
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")), text = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("multipart/")) multipart(r, form, body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
            else if (text.trim().startsWith("{"))
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet())
                    form.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            else if (!r.method.equals("PUT") || type.contains("x-www-form-urlencoded")) form(form, text);
            params.putAll(form);
            synchronized (this) {
                received.add(r);
                reply = platform.answer(r);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Platform.Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
        ex.getResponseHeaders().add("Content-Type", reply.type());
        if (reply.cookie() != null) ex.getResponseHeaders().add("Set-Cookie", reply.cookie());
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        ex.getResponseBody().write(reply.body());
        ex.close();
    }

    private static void form(Map<String, String> into, String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.merge(k, v, (a, b) -> a + "," + b);
        }
    }

    private static void multipart(Request r, Map<String, String> into, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            Matcher name = NAME.matcher(head), file = FILE.matcher(head);
            if (file.find()) {
                r.files.add(file.group(1));
                if (name.find()) r.fileParts.put(name.group(1), file.group(1));
            } else if (name.find()) {
                String v = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
                into.merge(name.group(1), new String(v.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), (a, b) -> a + "," + b);
            }
        }
    }
}
