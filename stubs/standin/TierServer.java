// Stand-in for the tier web API and Mojang's profile API: answers them on loopback from a players file
// such as {"players":[{"name":"Alice","uuid":"<32 hex digits>","cpvp":"HT2","sword":"LT3"}]}, read at start.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class TierServer {
    private static final String PROFILES = "/users/profiles/minecraft/";

    private TierServer() {
    }

    public static HttpServer start(Path playersFile, int port) throws IOException {
        JsonArray players = JsonParser.parseString(Files.readString(playersFile)).getAsJsonObject().getAsJsonArray("players");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // Every player with a rank for the gamemode, keyed by UUID.
        server.createContext("/mod.php", exchange -> {
            String gamemode = query(exchange).get("gamemode");
            JsonObject users = new JsonObject();
            for (JsonElement element : players) {
                JsonObject player = element.getAsJsonObject();
                if (player.has(gamemode)) {
                    JsonObject tiers = new JsonObject();
                    tiers.add(gamemode, player.get(gamemode));
                    users.add(player.get("uuid").getAsString(), tiers);
                }
            }
            JsonObject body = new JsonObject();
            body.add("users", users);
            send(exchange, 200, body.toString());
        });
        // One player's rank for the gamemode, or no rankings.
        server.createContext("/api.php", exchange -> {
            Map<String, String> query = query(exchange);
            String gamemode = query.get("gamemode");
            JsonObject rankings = new JsonObject();
            for (JsonElement element : players) {
                JsonObject player = element.getAsJsonObject();
                if (player.get("uuid").getAsString().equalsIgnoreCase(query.get("uuid")) && player.has(gamemode)) {
                    rankings.add(gamemode, player.get(gamemode));
                }
            }
            JsonObject body = new JsonObject();
            body.add("rankings", rankings);
            send(exchange, 200, body.toString());
        });
        // A profile by name, ignoring case, else 404.
        server.createContext(PROFILES, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(PROFILES.length());
            for (JsonElement element : players) {
                JsonObject player = element.getAsJsonObject();
                if (player.get("name").getAsString().equalsIgnoreCase(name)) {
                    JsonObject profile = new JsonObject();
                    profile.add("id", player.get("uuid"));
                    profile.add("name", player.get("name"));
                    send(exchange, 200, profile.toString());
                    return;
                }
            }
            // Mojang's API also answers an unknown name with 404, but with a JSON error body,
            // while this sends none.
            send(exchange, 404, "");
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Arguments: the players file, and a port (0, the default, picks a free one).
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Path.of(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Stand-in tier server on port " + server.getAddress().getPort());
    }
}
