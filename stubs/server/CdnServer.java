package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the CDN that serves the app's configs and resources, on this machine: it serves
 * the files under one folder (stubs/cdn) by their path, for both the dispatch and the src
 * address, and ignores the query (?v=...). The app is pointed at it by storing its url() as
 * online_dispatch_url and online_src_url in the "cdn_sp_file" preferences.
 */
public class CdnServer {
    private final HttpServer http;
    private final File root;

    public CdnServer(File root, int port) throws IOException {
        this.root = root.getCanonicalFile();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
        boolean found = file.isFile() && file.getPath().startsWith(root.getPath() + File.separator);
        byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Serves stubs/cdn (or args[1]) on port args[0] (default 8080) until stopped. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        CdnServer server = new CdnServer(new File(args.length > 1 ? args[1] : "stubs/cdn"), port);
        System.out.println("CDN stand-in at " + server.url());
    }
}
