package httpdns;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the HTTP-DNS server: a local HTTP server on 127.0.0.1 that answers
 * /d?dn=NAME from its own table with the addresses joined by ";" (an empty body for an unknown
 * name), echoing the Check-Number header and sending the body again as Query-Result. Its own
 * host name maps to its own address (with its port, since it does not listen on port 80).
 */
public class HttpDnsServer {
    private final HttpServer server;
    private final Map<String, String> table = new ConcurrentHashMap<String, String>();

    public HttpDnsServer(String ownHostName) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        table.put(ownHostName, address());
        server.createContext("/d", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                String name = query != null && query.startsWith("dn=") ? URLDecoder.decode(query.substring(3), "UTF-8") : "";
                String ips = table.containsKey(name) ? table.get(name) : "";
                System.out.println("[http-dns] " + name + " -> " + ips);
                byte[] body = ips.getBytes("UTF-8");
                String check = exchange.getRequestHeaders().getFirst("Check-Number");
                if (check != null) {
                    exchange.getResponseHeaders().add("Check-Number", check);
                }
                exchange.getResponseHeaders().add("Query-Result", ips);
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                exchange.close();
            }
        });
        server.start();
    }

    /** host:port of this server, what the resolver's server setting takes. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Adds a name with its addresses (";" between them) to the table. */
    public void put(String name, String ips) {
        table.put(name, ips);
    }

    public void stop() {
        server.stop(0);
    }
}
