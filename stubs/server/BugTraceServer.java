package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the bug-trace service that takes the CDN timing reports, on this machine. It keeps
 * each report it is sent (the request path and body) while it runs and answers 200. The app is
 * pointed at it by storing its url() as server_url in the "bugtrace" preferences.
 */
public class BugTraceServer {
    private final HttpServer http;
    private final List<String> reports = new CopyOnWriteArrayList<>();

    public BugTraceServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Each report as its path, a line break, then its body. */
    public List<String> reports() {
        return reports;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if ("POST".equals(exchange.getRequestMethod())) {
            reports.add(exchange.getRequestURI().getPath() + "\n" + body);
        }
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    /** Takes reports on port args[0] (default 8082) until stopped. */
    public static void main(String[] args) throws IOException {
        BugTraceServer server = new BugTraceServer(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
        System.out.println("bug-trace stand-in at " + server.url());
    }
}
