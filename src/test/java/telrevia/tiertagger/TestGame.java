/*
 * Shared fixtures: undashed UUIDs for Alice and Bob, the paths of both cache files and the config
 * file, and helpers to seed caches, read JSON back, read a shown name and poll a condition.
 * startServer points the mod at a local TierServer through the havoctiertagger.api and
 * havoctiertagger.mojang properties, then empties the config folder.
 */
package telrevia.tiertagger;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1657;
import net.minecraft.class_310;
import standin.TierServer;

// Starts the stand-in server and the working folder for a test class; the game is started by the test.
final class TestGame {
    static final String ALICE = "0123456789abcdef0123456789abcdef";
    static final String BOB = "11111111222233334444555555555555";
    static final Path VANILLA_CACHE = Path.of("config/havoctiertagger/tier_data/vanilla_tiers.json");
    static final Path SWORD_CACHE = Path.of("config/havoctiertagger/tier_data/sword_tiers.json");
    static final Path CONFIG_FILE = Path.of("config/havoctiertagger.json");

    private TestGame() {
    }

    // The tier API lies under apiPath on the server; the profile API at its root.
    static void startServer(String apiPath) throws Exception {
        Path players = Files.createTempFile("players", ".json");
        Files.writeString(players, "{\"players\":["
            + "{\"name\":\"Alice\",\"uuid\":\"" + ALICE + "\",\"cpvp\":\"HT2\",\"sword\":\"LT3\"},"
            + "{\"name\":\"Bob\",\"uuid\":\"" + BOB + "\",\"cpvp\":\"LT5\",\"sword\":\"HT1\"},"
            + "{\"name\":\"Carol\",\"uuid\":\"cccccccccccccccccccccccccccccccc\",\"cpvp\":\"HT4\"},"
            + "{\"name\":\"Dan\",\"uuid\":\"dddddddddddddddddddddddddddddddd\",\"cpvp\":\"lt3\",\"sword\":\"ZZ9\"}]}");
        HttpServer server = TierServer.start(players, 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("havoctiertagger.api", base + apiPath);
        System.setProperty("havoctiertagger.mojang", base);
        // Removes what an earlier test class left, then recreates the cache folder so that
        // writeCache needs to create no folders of its own.
        delete(new File("config"));
        Files.createDirectories(VANILLA_CACHE.getParent());
    }

    private static void delete(File file) {
        // listFiles gives null for a file or a missing path, which ends the recursion. Children go
        // first because File.delete only removes empty folders.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static void writeCache(String vanillaUsers, String swordUsers) throws Exception {
        // Callers pass the inside of the users object: comma-joined entries of the form
        // "uuid":{...}.
        Files.writeString(VANILLA_CACHE, "{\"users\":{" + vanillaUsers + "}}");
        Files.writeString(SWORD_CACHE, "{\"users\":{" + swordUsers + "}}");
    }

    static JsonObject json(Path file) throws Exception {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }

    static String shown(class_1657 player) {
        return player.method_5476().getString();
    }

    // Waits a bounded time for the mod's background work, running the game thread's queued tasks.
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms. The condition is checked once more after the loop, so a
        // change in the last round still passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            class_310.method_1551().runTasks();
        }
        assertTrue(condition.getAsBoolean(), "not reached in 10 s");
    }
}
