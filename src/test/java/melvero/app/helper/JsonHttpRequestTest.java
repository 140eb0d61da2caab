/*
 * Checks JsonHttpRequest against a real local HTTP server from the JDK. Before every test the
 * server starts on a free port. Its single handler records each exchange in last and its body in
 * lastBody. The assertions read headers through header(), so each check must come right after the
 * post it tests. The handler always answers the same two-line text, with status 500 only for the
 * path /fail. One server therefore covers both the text a good answer yields and the empty text
 * that an error status or an absent server yields.
 */
package melvero.app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;


import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsonHttpRequestTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String url;
    private HttpExchange last;
    private String lastBody;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and url is built from the real port afterwards.
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // Each request overwrites last and lastBody. A header asserted after the next post
            // therefore describes that later request, not the earlier one.
            last = exchange;
            lastBody = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = "{\"HasError\":false}\r\nsecond".getBytes(StandardCharsets.UTF_8);
            // Only the path decides the status: "/fail" gets 500 and every other path gets 200
            // with the same body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String header(String name) {
        return last.getRequestHeaders().getFirst(name);
    }

    @Test
    public void eachConstructorSendsItsHeadersAndTheBody() throws Exception {
        JSONObject body = new JSONObject().put("langId", 2);

        assertEquals("{\"HasError\":false}\nsecond\n",
                new JsonHttpRequest(url + "a", "ann", "Secret1@", body, context).post());
        assertEquals("POST", last.getRequestMethod());
        assertEquals("application/json; charset=UTF-8", header("Content-Type"));
        assertEquals("ann", header("username"));
        assertEquals("Secret1@", header("password"));
        assertEquals("{\"langId\":2}", lastBody);

        // A null body is expected to send no bytes at all. The username header must also be
        // absent, so headers from the earlier request must not carry over.
        new JsonHttpRequest(url + "b", "tok123", null, context).post();
        assertEquals("tok123", header("AuthenticationToken"));
        assertNull(header("username"));
        assertEquals("", lastBody);

        new JsonHttpRequest(url + "c", body, context, "hash42").post();
        assertEquals("hash42", header("authenticationHash"));
        assertNull(header("AuthenticationToken"));

        new JsonHttpRequest(url + "d", body, context).post();
        assertNull(header("authenticationHash"));
        assertEquals("{\"langId\":2}", lastBody);

        new JsonHttpRequest(url + "e", context).post();
        assertEquals("", lastBody);
    }

    @Test
    public void errorStatusOrNoServerGivesEmptyText() {
        assertEquals("", new JsonHttpRequest(url + "fail", context).post());
        // Stopping the server mid-test leaves nothing listening on the port. A failed connection
        // is then expected to give the same empty text as a 500 answer.
        server.stop(0);
        assertEquals("", new JsonHttpRequest(url + "gone", context).post());
    }
}
