/*
 * Sends BaseGsonRequestInterface requests through RequestManager to a local HTTP server that is
 * started for each test, then waits for the listener callbacks. The server answers a POST with 200
 * and echoes its body, so an Item serialised by Gson comes back mapped into an Item. Any other
 * method gets a 500 with a JSON error, which has to reach the error listener as a VolleyError
 * carrying that status code. Both listeners write into the shared answer field, which send resets
 * and then polls.
 */
package com.evrelia.appbaselibrary;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrelia.appbaselibrary.volleyUtils.BaseGsonRequestInterface;
import com.evrelia.appbaselibrary.volleyUtils.RequestManager;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaseGsonRequestInterfaceTest {

    public static class Item {
        String name;
        int count;
    }

    private HttpServer server;
    private String base;
    private Object answer;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // POST echoes the JSON body back; GET fails.
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Copies until read returns 0 or -1, and for a GET the body is empty.
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
                boolean post = "POST".equals(exchange.getRequestMethod());
                byte[] reply = post ? body.toByteArray() : "{\"error\":\"failed\"}".getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
                // The length given is the reply's byte count, which is what the body write must
                // match.
                exchange.sendResponseHeaders(post ? 200 : 500, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Must run before any send, since the requests go through RequestManager.
        RequestManager.initializeWith(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void postMapsTheAnswerAndGetErrorReachesTheErrorListener() throws Exception {
        Item item = new Item();
        item.name = "velox";
        item.count = 3;
        send(new BaseGsonRequestInterface<>(item, base + "/item", new Gson(), Item.class));
        assertEquals("velox", ((Item) answer).name);
        assertEquals(3, ((Item) answer).count);

        // The body is empty; the test expects enableGet to make the request leave as something
        // other than POST, since only that draws the 500.
        BaseGsonRequestInterface<Item> get = new BaseGsonRequestInterface<>("", base + "/item", new Gson(), Item.class);
        get.enableGet();
        send(get);
        assertEquals(500, ((VolleyError) answer).networkResponse.statusCode);
    }

    private void send(BaseGsonRequestInterface<Item> request) throws InterruptedException {
        // Reset so the loop below waits for this request's callback and not the previous one.
        answer = null;
        request.setListeners(new Response.Listener<Item>() {
            @Override
            public void onResponse(Item response) {
                answer = response;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                answer = error;
            }
        });
        RequestManager.send(request);
        // Polls for up to ten seconds; idling the main looper lets Robolectric deliver callbacks
        // posted to it, and without that answer would stay null. On timeout answer stays null, and
        // the caller's casts and assertions then fail.
        for (long end = System.currentTimeMillis() + 10000; answer == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}
