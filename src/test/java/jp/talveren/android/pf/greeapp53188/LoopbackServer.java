/*
 * A local HTTP server for tests, registered as the JVM's HTTP proxy so that requests to the code's
 * fixed hosts arrive here with absolute URIs. The handler records each exchange under the list's
 * lock and wakes any waiter, then answers with the current status and body. await scans that list
 * until a deadline. status, body and cutShort are volatile so a test can change them while the
 * server's own threads read them. close stops the server and moves the proxy setting to a closed
 * port, so later requests are refused rather than sent onward.
 */
package jp.talveren.android.pf.greeapp53188;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A loopback HTTP server that the JVM's proxy setting points the code's fixed hosts at:
 * it answers every request with one status and body, and keeps the requests.
 */
public class LoopbackServer implements AutoCloseable {
    public volatile int status;
    public volatile byte[] body;
    /** Whether the connection drops after the body, before the answer's end. */
    public volatile boolean cutShort;
    private final List<HttpExchange> requests = new ArrayList<HttpExchange>();
    private final HttpServer server;

    public LoopbackServer(int status, String body) throws IOException {
        this.status = status;
        this.body = body.getBytes("UTF-8");
        // Port 0 lets the system pick a free port. A backlog of 0 selects the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The lock and notifyAll pair with the wait in await, so a waiting test wakes as soon
            // as a request is recorded.
            synchronized (requests) {
                requests.add(exchange);
                requests.notifyAll();
            }
            // A length of 0 selects chunked transfer, so the client gets the body but never the
            // closing chunk. The thrown exception makes the server drop the connection.
            if (cutShort) {
                exchange.sendResponseHeaders(this.status, 0);
                exchange.getResponseBody().write(this.body);
                exchange.getResponseBody().flush();
                throw new IOException("connection dropped"); // the server closes it mid-answer
            }
            // An empty body must be announced as -1 (no body), because 0 would mean chunked
            // transfer.
            exchange.sendResponseHeaders(this.status, this.body.length == 0 ? -1 : this.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(this.body);
            }
        });
        server.start();
        // The proxy points here from construction on, so the server must exist before the code
        // under test makes its first request.
        proxyTo(server.getAddress().getPort());
    }

    /** Points the proxy setting at a port of this machine. */
    public static void proxyTo(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Points the proxy setting at a port where nothing answers. */
    public static void proxyToClosedPort() throws IOException {
        // The port was free a moment ago and is closed again on return, so a connection to it is
        // refused unless something else takes it meanwhile.
        try (ServerSocket socket = new ServerSocket(0)) {
            proxyTo(socket.getLocalPort());
        }
    }

    /** A request whose absolute URI holds the given part, or null when none came in 10 seconds. */
    public HttpExchange await(String uriPart) throws InterruptedException {
        // The deadline uses nanoTime, so clock changes cannot shorten or stretch the 10 seconds.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        synchronized (requests) {
            while (true) {
                for (HttpExchange exchange : requests) {
                    if (exchange.getRequestURI().toString().contains(uriPart)) {
                        return exchange;
                    }
                }
                // The <= 0 check also matters because wait(0) would block with no limit. Under 1
                // ms left rounds down to 0 and ends the wait.
                long left = TimeUnit.NANOSECONDS.toMillis(deadline - System.nanoTime());
                if (left <= 0) {
                    return null;
                }
                requests.wait(left);
            }
        }
    }

    public int requestCount() {
        synchronized (requests) {
            return requests.size();
        }
    }

    /** Stops the server; the proxy setting stays on this machine, for requests still under way. */
    @Override
    public void close() throws IOException {
        // A delay of 0 closes open exchanges at once instead of letting them finish.
        server.stop(0);
        proxyToClosedPort();
    }
}
