package conferenceapi;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for the app's own conference backend, which cannot be had here. It answers the calls of
 * api.ConferenceApi (getVersion, getAllConferences, getMultiConferences) and serves the image files
 * the data names (under images/). Every answer is read from the data directory on each request:
 * conference.json holds the whole conference data and its versionCode, so replacing that file is
 * how a new version appears. The apptoken header is not checked; there is one data file to serve.
 */
public class ConferenceApiServer {
    private static final String DATA_FILE = "conference.json";

    private final HttpServer server;
    private final Path dataDir;

    private ConferenceApiServer(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    public static ConferenceApiServer start(int port, Path dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final ConferenceApiServer api = new ConferenceApiServer(server, dataDir.toAbsolutePath().normalize());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                api.answer(exchange);
            }
        });
        server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        Path dataFile = dataDir.resolve(DATA_FILE);
        Path imageFile = dataDir.resolve(name).normalize();
        byte[] body = null;
        int status = 404;
        try {
            if (!"GET".equals(exchange.getRequestMethod())) {
                status = 405;
            } else if (name.equals("getVersion") && Files.isRegularFile(dataFile)) {
                String json = new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8);
                int versionCode = JsonParser.parseString(json).getAsJsonObject().get("versionCode").getAsInt();
                body = ("{\"versionCode\": " + versionCode + "}").getBytes(StandardCharsets.UTF_8);
            } else if ((name.equals("getAllConferences") || name.equals("getMultiConferences"))
                    && Files.isRegularFile(dataFile)) {
                body = Files.readAllBytes(dataFile);
            } else if (imageFile.startsWith(dataDir.resolve("images")) && Files.isRegularFile(imageFile)) {
                body = Files.readAllBytes(imageFile);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
        } catch (RuntimeException e) {
            // The data file is not valid JSON with a versionCode.
            status = 500;
        }
        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            }
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }
}
