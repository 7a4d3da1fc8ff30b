/*
 * Replacement for the app's server, which can't be had here. On JDK's HTTP server it answers the
 * requests that RequestUtil makes, from the data files in the folder it is given:
 *   /calendar?startTime=T0&endTime=T1  the days of calendar.json ({"calendar": [...]}) whose "date"
 *                                      (ms) lies in [T0, T1)
 *   /events?style=S&classify=C         events.json ({"topics": [...]})
 *   /daily                             daily.json ({"date": ms, "jumpUrl": ..., "news": [...]})
 *   /track?page=P&style=S&classify=C   recorded (tracked(), and a line on standard output)
 *   /files/NAME                        the file NAME in the folder, such as an image
 * Answers are {"data": ...}; a data file that is missing answers 404, a bad request 400.
 * Start: WidgetServer DIR [PORT]; the port defaults to 8808, where RequestUtil.baseUrl points.
 */
package widgetserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WidgetServer {
    private final File dir;
    private final HttpServer server;
    private final List<Map<String, String>> tracked = Collections.synchronizedList(new ArrayList<>());

    public WidgetServer(File dir, int port) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public static void main(String[] args) throws IOException {
        WidgetServer server = new WidgetServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8808);
        server.start();
        System.out.println("serving " + args[0] + " at http://127.0.0.1:" + server.getPort());
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The query of each tracking request, in the order they came. */
    public List<Map<String, String>> tracked() {
        return new ArrayList<>(tracked);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (path.equals("/calendar")) {
                long start = Long.parseLong(query.get("startTime"));
                long end = Long.parseLong(query.get("endTime"));
                JsonArray days = new JsonArray();
                for (JsonElement day : readJson("calendar.json").getAsJsonObject().getAsJsonArray("calendar")) {
                    long date = day.getAsJsonObject().get("date").getAsLong();
                    if (date >= start && date < end) {
                        days.add(day);
                    }
                }
                JsonObject calendar = new JsonObject();
                calendar.add("calendar", days);
                answerData(exchange, calendar);
            } else if (path.equals("/events")) {
                answerData(exchange, readJson("events.json"));
            } else if (path.equals("/daily")) {
                answerData(exchange, readJson("daily.json"));
            } else if (path.equals("/track")) {
                tracked.add(query);
                System.out.println("track " + query);
                answer(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                String name = new File(path.substring("/files/".length())).getName();
                answer(exchange, 200, Files.readAllBytes(new File(dir, name).toPath()));
            } else {
                answer(exchange, 404, new byte[0]);
            }
        } catch (NoSuchFileException e) {
            answer(exchange, 404, new byte[0]);
        } catch (RuntimeException e) {
            answer(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(dir, name).toPath()));
    }

    private static void answerData(HttpExchange exchange, JsonElement data) throws IOException {
        JsonObject response = new JsonObject();
        response.add("data", data);
        answer(exchange, 200, response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
