/*
 * Binds a system-chosen port at construction and starts at once. Each path is recorded before the
 * delay and the lookup, so 404s also appear in requests(). A file is served only if its canonical
 * path starts with the root's, and HEAD gets the length without a body.
 */
package fileserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the image, file and APK servers: a local HTTP server on 127.0.0.1 that serves the
 * files of one folder (404 for anything else), prints each request and keeps the paths asked for.
 * A query "?delay=MS" holds the answer back MS milliseconds, as a slow server would.
 */
public class FileServer {
    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public FileServer(final File root) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                requests.add(path);
                String query = exchange.getRequestURI().getQuery();
                if (query != null && query.startsWith("delay=")) {
                    try {
                        Thread.sleep(Long.parseLong(query.substring(6)));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                File file = new File(root, path.substring(1));
                boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
                System.out.println("[file server] " + exchange.getRequestMethod() + " " + path + " " + (found ? 200 : 404));
                if (!found) {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, file.length());
                if (!"HEAD".equals(exchange.getRequestMethod())) {
                    InputStream in = new FileInputStream(file);
                    OutputStream out = exchange.getResponseBody();
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                    in.close();
                }
                exchange.close();
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The paths requested so far, in order. */
    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    public void stop() {
        server.stop(0);
    }
}
