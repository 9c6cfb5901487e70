/*
 * Stand-in for the coin ticker server, which can't be had here: an HTTPS server on this machine
 * that answers GET /v1/ticker/ with the JSON array in the given file, read afresh on each
 * request, and 404 for anything else. Its key pair is the JVM's default key store
 * (-Djavax.net.ssl.keyStore=... -Djavax.net.ssl.keyStorePassword=...).
 *
 * Run: java -Djavax.net.ssl.keyStore=KEYS.p12 -Djavax.net.ssl.keyStorePassword=PASS \
 *          stubs/ticker/tickerstub/TickerServer.java PORT COINS.json
 */
package tickerstub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.net.ssl.SSLContext;

public class TickerServer {

    public static HttpsServer start(int port, final Path coins) throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            boolean ticker = "GET".equals(exchange.getRequestMethod())
                    && "/v1/ticker/".equals(exchange.getRequestURI().getPath());
            byte[] body = ticker ? Files.readAllBytes(coins) : new byte[0];
            exchange.sendResponseHeaders(ticker ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
    }
}
