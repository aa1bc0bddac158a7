// Stand-in for the cloud servers the code names by host (pcs.baidu.com, openapi.baidu.com, api.iermu.com,
// aip.baidubce.com, api.map.baidu.com, www.camvendor.example, the bill server): one small server on 127.0.0.1,
// HTTPS on 443 and HTTP on 80. stubs/hosts maps the names here (-Djdk.net.hosts.file) and stubs/cloud.jks,
// whose certificate lists them, is the server's key and the JVM's trust store. Each service keeps its state in
// memory in its own class and registers its paths with route().
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudServer {
    /** A request as the services see it: host, path, method, query and form parameters, body. */
    public static class Request {
        public String host;
        public String path;
        public String method;
        public Map<String, String> params = new LinkedHashMap<String, String>();
        public byte[] body;
        public Map<String, java.util.List<String>> headers;

        public String param(String name) {
            return params.get(name);
        }
    }

    /** An answer: status code, content type and body. */
    public static class Response {
        public final int code;
        public final String type;
        public final byte[] body;

        public Response(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        public static Response json(int code, String json) {
            return new Response(code, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public interface Service {
        Response handle(Request request) throws Exception;
    }

    private static final Map<String, Service> routes = new ConcurrentHashMap<String, Service>();
    private static HttpServer http;
    private static HttpsServer https;

    /** Serves host + path (a path prefix) with the service; a later route for the same key replaces it. */
    public static void route(String host, String pathPrefix, Service service) {
        routes.put(host + pathPrefix, service);
    }

    /** Starts the server once; the services register their routes here. */
    public static synchronized void start() throws Exception {
        if (http != null) {
            return;
        }
        // each service registers its routes here
        PcsCloud.register();
        MapCloud.register();
        AipCloud.register();
        IermuCloud.register();
        BillServer.register();
        OAuthCloud.register();
        CameraLan.start();
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        };
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "stubs/cloud.jks"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext sc = SSLContext.getInstance("TLS");
        sc.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(address(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sc));
        https.createContext("/", handler);
        https.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        https.start();
        http = HttpServer.create(new InetSocketAddress(address(), 80), 0);
        http.createContext("/", handler);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
    }

    /** The loopback address the stand-ins listen on: -Dstandin.ip, 127.0.0.1 unless set (its hosts file must match). */
    public static String address() {
        return System.getProperty("standin.ip", "127.0.0.1");
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            https.stop(0);
            http = null;
            https = null;
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        Request request = new Request();
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        request.path = exchange.getRequestURI().getPath();
        request.method = exchange.getRequestMethod();
        request.headers = exchange.getRequestHeaders();
        request.body = readAll(exchange.getRequestBody());
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(request.body, StandardCharsets.UTF_8), request.params);
        }
        Service service = null;
        String best = "";
        for (Map.Entry<String, Service> e : routes.entrySet()) {
            String key = e.getKey();
            if ((request.host + request.path).startsWith(key) && key.length() > best.length()) {
                best = key;
                service = e.getValue();
            }
        }
        Response response;
        try {
            response = service == null
                    ? Response.json(404, "{\"error_code\":404,\"error_msg\":\"no such path\"}")
                    : service.handle(request);
        } catch (Exception e) {
            response = Response.json(500, "{\"error_code\":500,\"error_msg\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.type);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
