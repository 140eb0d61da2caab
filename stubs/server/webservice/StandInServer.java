/*
 * Stand-in for the app's web service, which can't be had here: a small HTTP server on this
 * machine that keeps its state in memory, seeded from seed.json beside it, and does each
 * endpoint's work on that state. Every answer is HTTP 200 with the envelope the app parses:
 * {"HasError": bool, "Msg": text, "EntityDictionary": [{"Value": text}, ...]}, but while a test
 * has set state.unreachable, which stands for a broken network.
 * Run alone: see the README.
 */
package webservice;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {

    /** The port that the app's webservice_url names. */
    public static final int PORT = 8765;
    public static final String BASE = "http://localhost:" + PORT;

    private static StandInServer running;

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
    /** The service's state; replaced by reset(). */
    public volatile State state;

    interface Endpoint {
        JsonObject answer(State state, Request request);
    }

    /** One call: its headers and JSON body ({} when there is none). */
    static class Request {
        final HttpExchange exchange;
        final JsonObject body;

        Request(HttpExchange exchange, JsonObject body) {
            this.exchange = exchange;
            this.body = body;
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        String text(String key) {
            JsonElement value = body.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    private StandInServer(int port) throws IOException {
        state = State.seeded();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        Endpoints.register(endpoints);
        http.createContext("/api/", this::handleApi);
        http.createContext("/files/", this::handleFile);
        http.start();
    }

    /**
     * The running stand-in, started on first use, with its state seeded afresh. Robolectric may
     * load this class once per sandbox: the one that holds the port is stopped through the system
     * properties (a Runnable is the same type in every class loader) before this one starts.
     */
    public static synchronized StandInServer fresh() {
        Object holder = System.getProperties().get(STOP_KEY);
        if (running == null || holder != running.stopper) {
            if (holder instanceof Runnable) ((Runnable) holder).run();
            try {
                running = new StandInServer(PORT);
            } catch (IOException e) {
                throw new IllegalStateException("cannot start the web-service stand-in on port " + PORT, e);
            }
            System.getProperties().put(STOP_KEY, running.stopper);
        }
        running.state = State.seeded();
        return running;
    }

    private static final String STOP_KEY = "webservice.StandInServer.stop";
    private final Runnable stopper = () -> stop();

    public void stop() {
        http.stop(0);
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        if (state.unreachable) {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
            return;
        }
        JsonObject answer;
        try {
            String name = exchange.getRequestURI().getPath().substring("/api/".length());
            Endpoint endpoint = endpoints.get(name);
            if (endpoint == null) {
                answer = Endpoints.error("Unknown service " + name);
            } else {
                JsonObject body = readBody(exchange.getRequestBody());
                synchronized (this) {
                    answer = endpoint.answer(state, new Request(exchange, body));
                }
            }
        } catch (RuntimeException e) {
            answer = Endpoints.error("Request failed: " + e.getMessage());
        }
        send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void handleFile(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/files/".length());
        State.StoredFile file = state.files.get(name);
        if (file == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, file.contentType, file.bytes);
    }

    private static JsonObject readBody(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        JsonElement parsed = JsonParser.parseString(text);
        return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        fresh();
        System.out.println("Web-service stand-in on " + BASE + "/api/ (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    static final Gson GSON = new Gson();

    static JsonObject seedJson() {
        try (InputStream in = StandInServer.class.getResourceAsStream("seed.json")) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
