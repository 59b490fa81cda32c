/*
 * Runs EvtHelper.httpsRequest against two local servers started for each test: an HTTPS server
 * keyed from the lin.p12 resource and a plain HTTP server, both answering /x with BODY. The second
 * argument of httpsRequest turns on verification against the pinned certificate. A successful call
 * returns the response bytes, and every failure returns null. stopServers shuts both servers down
 * after each test.
 */
package xgame;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bradalix.lib.EvtHelper;
import org.junit.After;
import org.junit.Test;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

/** HTTPS request with the pinned certificate (lin.cer), against local servers on 127.0.0.1. */
public class HttpsTest extends GameTest {
    /**
     * These are the exact bytes both servers send for /x and that a successful request must
     * return.
     */
    private static final byte[] BODY = "pinned".getBytes(StandardCharsets.UTF_8);
    private HttpsServer https;
    private HttpServer http;

    /** With verification on, the pinned certificate lets the request through and the body comes back. */
    @Test
    public void pinnedServerAnswersWithTheBody() throws Exception {
        launch();
        startServers();
        assertArrayEquals(BODY, EvtHelper.httpsRequest(url("https", https, "/x"), true));
    }

    /** A non-200 status, a plain-http URL and (without the pin) the self-signed server give null. */
    @Test
    public void otherAnswersGiveNull() throws Exception {
        launch();
        startServers();
        assertNull(EvtHelper.httpsRequest(url("https", https, "/missing"), true));
        assertNull(EvtHelper.httpsRequest(url("http", http, "/x"), true));
        assertNull(EvtHelper.httpsRequest(url("https", https, "/x"), false));
    }

    private void startServers() throws Exception {
        // The store holds the server's key and certificate. It is opened with its store password,
        // and the same password unlocks the key.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = HttpsTest.class.getResourceAsStream("/lin.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given because the server presents its certificate and asks for no
        // client certificate.
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 takes any free port, and url reads the port that was actually bound.
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        HttpHandler body = exchange -> {
            // The content length is BODY's size, so the client reads the whole body and the
            // exchange then ends.
            exchange.sendResponseHeaders(200, BODY.length);
            exchange.getResponseBody().write(BODY);
            exchange.close();
        };
        https.createContext("/x", body);
        http.createContext("/x", body);
        https.createContext("/missing", exchange -> {
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        https.start();
        http.start();
    }

    private static String url(String scheme, HttpServer server, String path) {
        return scheme + "://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @After
    public void stopServers() {
        if (https != null) {
            // stop(0) closes the server at once, without waiting for open exchanges.
            https.stop(0);
        }
        if (http != null) {
            http.stop(0);
        }
    }
}
