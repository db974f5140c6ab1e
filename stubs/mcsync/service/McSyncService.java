// Stand-in for the MC-Sync service (the maker's server) on localhost:8080 for one token: prints each event and
// result it receives; its console queues actions.
package mcsync.service;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class McSyncService {
    private final String token;
    private final HttpServer http = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
    private JsonArray actions = new JsonArray();
    private int lastId;
    private Path jar;

    public McSyncService(String token) throws IOException {
        this.token = token;
        http.createContext("/", this::answer);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        McSyncService service = new McSyncService(args[0]);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            service.console(line);
        }
        service.stop();
    }

    /** Queues the action of one console line. */
    public synchronized void console(String line) {
        String[] words = line.split(" ");
        JsonObject action = new JsonObject();
        action.addProperty("type", words[0].equals("say") ? "message" : words[0].equals("run") ? "command" : words[0]);
        switch (words[0]) {
            case "say" -> action.addProperty("message", line.substring(4));
            case "run" -> {
                action.addProperty("id", ++lastId);
                action.addProperty("command", line.substring(4));
            }
            case "release" -> {
                action.addProperty("version", words[1]);
                action.addProperty("url", "http://localhost:8080/mc-sync.jar");
                jar = Path.of(words[2]);
            }
            default -> action.addProperty("player", words[1]);
        }
        actions.add(action);
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        byte[] body = new byte[0];
        int status = 200;
        if (exchange.getRequestURI().getPath().equals("/mc-sync.jar")) {
            status = Files.exists(jar) ? 200 : 404;
            body = status == 200 ? Files.readAllBytes(jar) : body;
        } else if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            System.out.println("Refused a request with another token");
            status = 401;
        } else if (exchange.getRequestURI().getPath().equals("/api/sync")) {
            JsonObject sync = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), UTF_8))
                    .getAsJsonObject();
            for (JsonElement event : sync.getAsJsonArray("events")) {
                System.out.println("Event " + event);
            }
            for (JsonElement result : sync.getAsJsonArray("results")) {
                System.out.println("Result " + result);
            }
            body = ("{\"actions\":" + actions + "}").getBytes(UTF_8);
            actions = new JsonArray();
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
