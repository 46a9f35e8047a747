/*
 * The port is picked by the system when the constructor binds, so callers learn it from url().
 * received() returns a copy of the parameter maps gathered so far, one map per report.
 */
package crashreceiver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's crash-report receiver: a local HTTP server on 127.0.0.1 that accepts
 * each report, answers 200, prints its path and parameters and keeps them.
 */
public class CrashReceiver {
    private final HttpServer server;
    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public CrashReceiver() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = new LinkedHashMap<String, String>();
                String query = exchange.getRequestURI().getRawQuery();
                if (query != null) {
                    for (String pair : query.split("&")) {
                        int eq = pair.indexOf('=');
                        params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                received.add(params);
                System.out.println("[crash receiver] " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + params);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /** The URL that the reporter's "crashreporter.url" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/qos";
    }

    public List<Map<String, String>> received() {
        return new ArrayList<Map<String, String>>(received);
    }

    public void stop() {
        server.stop(0);
    }
}
