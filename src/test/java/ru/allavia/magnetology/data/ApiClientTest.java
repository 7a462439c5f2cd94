/*
 * Tests ApiClient.request against a loopback HttpServer. The server answers with the status named
 * by the request path's last segment and with whatever body the shared field holds. setUp points
 * the magnetology.forecast.url property at that server, and tearDown restores it. Each check sets
 * body, passes the status as the path, and compares the error_code of the returned JSON.
 */
package ru.allavia.magnetology.data;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

/** ApiClient's reply rules, against a server that answers each path's last part as its status. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    private HttpServer server;
    private String saved;
    /**
     * This field is volatile because the server's dispatcher thread reads it while the test thread
     * writes it before each request.
     */
    private volatile String body;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A path ending in /404 gives status 404, and the body length is sent as the content
            // length.
            exchange.sendResponseHeaders(Integer.parseInt(path.substring(path.lastIndexOf('/') + 1)), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // The old value is saved so that tearDown can put it back, or clear the property if it was
        // unset, instead of leaking the test URL into later tests.
        saved = System.getProperty("magnetology.forecast.url");
        System.setProperty("magnetology.forecast.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (saved == null) {
            System.clearProperty("magnetology.forecast.url");
        } else {
            System.setProperty("magnetology.forecast.url", saved);
        }
    }

    private JSONObject request(int status, String reply) {
        body = reply;
        // The status string is ApiClient's path argument, so it reaches the handler as the last
        // path segment, for example /200.
        return ApiClient.request(RuntimeEnvironment.getApplication(), Integer.toString(status), null);
    }

    @Test
    public void repliesByStatus() throws Exception {
        // The expected mapping is as follows. A 200 adds error_code 0 to the parsed body. A 400
        // keeps the body's own code. A 404 becomes error_code 404. The gateway-type 5xx statuses
        // become -4, and 501 becomes -2.
        JSONObject ok = request(200, "{\"kp\": 5}");
        assertEquals(0, ok.getInt("error_code"));
        assertEquals(5, ok.getInt("kp"));
        assertEquals("{\"error_code\":0}", request(200, "not json").toString());
        assertEquals(7, request(400, "{\"error_code\": 7}").getInt("error_code"));
        assertEquals(404, request(404, "{\"error_code\": 0}").getInt("error_code"));
        for (int status : new int[] {500, 502, 503, 504}) {
            assertEquals(-4, request(status, "{}").getInt("error_code"));
        }
        assertEquals(-2, request(501, "{}").getInt("error_code"));
    }

    @Test
    public void unreachableServerIsAnError() throws Exception {
        // Binding and then closing a socket yields a port that nothing listens on at that moment.
        // The connection is refused, and request reports -4, like the 5xx statuses.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        socket.close();
        System.setProperty("magnetology.forecast.url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        assertEquals(-4, ApiClient.request(RuntimeEnvironment.getApplication(), "main", null).getInt("error_code"));
    }
}
