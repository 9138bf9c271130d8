// Stands in for the company's three servers (URLManager's DJ, PT and ZC hosts), which cannot be had here: one HTTP
// server on 127.0.0.1 in the app's JVM serving them under /dj/, /pt/ and /zc/, state in memory seeded from seed.json.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wilddog.client.DataSnapshot;
import com.wilddog.client.SyncError;
import com.wilddog.client.ValueEventListener;
import com.wilddog.client.WilddogSync;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

    interface Api {
        JSONObject call(Map<String, String> p);
    }

    static final Map<String, Api> routes = new HashMap<>();
    private static String base;

    /** Starts the server once; returns its base URL, e.g. http://127.0.0.1:40123/ (the hosts are base + "dj/" etc.). */
    public static synchronized String start() {
        if (base != null) return base;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
            Company.load(JSON.parseObject(new String(readAll(StubServer.class.getResourceAsStream("seed.json")), StandardCharsets.UTF_8)), base);
            http.createContext("/", StubServer::serve);
            http.setExecutor(Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }));
            http.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (final String node : new String[]{"orders", "knight_orders", "car_orders", "drivers", "knights", "cardrivers", "drivers_online_baichuantong"}) {
            WilddogSync.getInstance().getReference(node).addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    synchronized (Company.class) {
                        Company.mirror(node, snapshot.getValue());
                    }
                }

                @Override
                public void onCancelled(SyncError error) {
                }
            });
        }
        return base;
    }

    /** The newest text the SMS gateway sent to this phone, or null. */
    public static String lastSms(String phone) {
        synchronized (Company.class) {
            return Company.sms.get(phone);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        byte[] out;
        String type = "application/json; charset=utf-8";
        int code = 200;
        String host = path.contains("/") ? path.substring(0, path.indexOf('/')) : "";
        String rest = path.substring(host.length()).replaceFirst("^/+", "");
        Api api = routes.get(path);
        if (rest.startsWith("files/") && Company.files.containsKey(rest.substring(6))) {
            out = Company.files.get(rest.substring(6));
            type = rest.endsWith(".png") ? "image/png" : rest.endsWith(".html") ? "text/html; charset=utf-8" : "application/vnd.android.package-archive";
        } else if (api != null) {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
            JSONObject answer;
            synchronized (Company.class) {
                answer = api.call(p);
            }
            out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
        } else {
            code = 404;
            out = Company.fail("message", "接口不存在").toJSONString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** application/x-www-form-urlencoded, as the app's form posts send it. */
    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) bos.write(buf, 0, n);
            return bos.toByteArray();
        }
    }
}
