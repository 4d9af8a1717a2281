/*
 * Adds tier labels in front of player names on a Fabric client, keeping two in-memory tier tables,
 * one per gamemode, each keyed by player UUID and paired with a color derived from the tier. At
 * startup it loads the config, registers the /tiertagger and /swaptier client commands, and starts
 * a background bulk load of both gamemodes from the tier API. Each raw bulk response is written to
 * a per-gamemode JSON cache file. On every join it reloads those files and fetches per-UUID tiers
 * for players missing one, patching the matching cache entry for each result. appendTier reads the
 * tables for the gamemode held in currentGamemode, and refreshAllPlayerTags reapplies it to every
 * player after any change to the tables or the gamemode.
 */
package telrevia.tiertagger;

import static com.mojang.brigadier.arguments.StringArgumentType.getString;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommandManager.literal;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import telrevia.tiertagger.config.HavocTierConfigManager;
import telrevia.tiertagger.config.keybindings.HavocTierKeyBindings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Havoctiertagger implements ClientModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger(Havoctiertagger.class);
    private static final Gson GSON = new Gson();
    // The tier API and profile API bases can be pointed elsewhere with these system properties.
    private static final String API_BASE = System.getProperty("havoctiertagger.api", "https://tiers.example");
    private static final String MOJANG_API_BASE = System.getProperty("havoctiertagger.mojang", "https://api.mojang.com");
    /**
     * Callers append an undashed UUID and then an "&gamemode=" part, so this base already ends
     * with the uuid parameter.
     */
    private static final String HAVOC_API_URL = API_BASE + "/api.php?uuid=";
    /**
     * The vanilla list is requested as gamemode=cpvp, and its per-user data is keyed the same way,
     * which is why the parsers read "cpvp" for vanilla.
     */
    private static final String PRELOAD_API_URL_VANILLA = API_BASE + "/mod.php?gamemode=cpvp";
    private static final String PRELOAD_API_URL_SWORD = API_BASE + "/mod.php?gamemode=sword";
    /**
     * Cached pool: the preload, join handling, command lookups and every per-player fetch run as
     * separate tasks, idle threads are reused, and concurrent fetches are not capped at a fixed
     * count.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * Rank and color maps of a gamemode are written together at every put site, the color computed
     * from the rank by getRankColorHex; concurrent maps because executor tasks write while
     * appendTier reads.
     */
    private static final Map<UUID, String> vanillaRanks = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> vanillaColors = new ConcurrentHashMap<>();

    /**
     * Same layout for sword; entries are only added or overwritten, and are removed only by
     * clearCaches.
     */
    private static final Map<UUID, String> swordRanks = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> swordColors = new ConcurrentHashMap<>();

    /**
     * Held lowercase; any value other than "sword" makes appendTier use the vanilla tables.
     */
    private static String currentGamemode = "vanilla";

    /**
     * Lowercases without checking the value, and unlike swapTierCommand it neither validates it
     * nor writes the config.
     */
    public static void applyGamemodeChange(String newGamemode) {
        currentGamemode = newGamemode.toLowerCase(Locale.ROOT);
        refreshAllPlayerTags();
    }

    @Override
    public void onInitializeClient() {
        // The config must be loaded before CONFIG.gamemode is read below; the stored form is
        // capitalized, e.g. "Sword", hence the lowercasing.
        HavocTierConfigManager.loadConfig();
        // Set currentGamemode from config
        currentGamemode = HavocTierConfigManager.CONFIG.gamemode.toLowerCase(Locale.ROOT);

        HavocTierKeyBindings.register();

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registry) -> {
            // /tiertagger <player> looks one player up by name; the work is handed to the
            // executor, so the command returns at once.
            dispatcher.register(literal("tiertagger")
                .then(argument("player", StringArgumentType.string())
                    .executes(this::manualFetchSinglePlayer)));

            // Suggestions are capitalized, but swapTierCommand lowercases its input, so either
            // case is accepted.
            dispatcher.register(literal("swaptier")
                .then(argument("gamemode", StringArgumentType.string())
                    .suggests((ctx, b) -> {
                        b.suggest("Vanilla");
                        b.suggest("Sword");
                        return b.buildFuture();
                    })
                    .executes(this::swapTierCommand)));
        });

        // Each join reloads the cache files and queues fetches for players lacking a tier; this
        // runs on the executor because it reads files and makes network calls.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            EXECUTOR.execute(this::loadCachedTiersAndFetchMissing);
        });

        // The bulk preload starts at init, independent of joining, so it can still be running when
        // a join handler runs.
        EXECUTOR.execute(this::preloadTiers);
    }

    // -----------------------------------------------------------
    // PLAYER NAME TAG SUPPORT
    // -----------------------------------------------------------
    public static class_2561 appendTier(class_1657 player, class_2561 original) {
        // Check if the mod is enabled
        if (!HavocTierConfigManager.CONFIG.enabled) {
            return original; // Do nothing if disabled
        }

        UUID uuid = player.method_5667();
        String gm = currentGamemode; // use global currentGamemode from command

        String rank;
        int rankColor;
        // Only an exact "sword" selects the sword tables; every other gamemode falls to vanilla.
        // The 0xFFFFFF default applies only if a rank exists without a color.
        if (gm.equals("sword")) {
            rank = swordRanks.get(uuid);
            rankColor = swordColors.getOrDefault(uuid, 0xFFFFFF);
        } else {
            // vanilla
            rank = vanillaRanks.get(uuid);
            rankColor = vanillaColors.getOrDefault(uuid, 0xFFFFFF);
        }

        // A player with no entry, e.g. after clearCaches, gets the original text back unchanged.
        if (rank == null || rank.isEmpty()) {
            return original; // No tier data
        }

        // The prefix symbol follows the same sword/vanilla split as the table choice above.
        String emoji = gm.equals("sword") ? "\ud83d\udde1" : "\u2726";
        int gmColor = 0x1E90FF; // Dodger Blue for the gamemode emoji

        // Joins symbol, space, rank, separator and then the original passed through method_27661,
        // each part with its own color; e.g. vanilla rank "HT3" before the name "Alex" gives the
        // vanilla symbol followed by " HT3 | Alex", with HT3 in 0xDAA520.
        class_5250 modifiedName = class_2561.method_43473()
            // Gamemode emoji with its color
            .method_10852(class_2561.method_43470(emoji).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(gmColor))))
            .method_10852(class_2561.method_43470(" ").method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0xFFFFFF)))) // Initial space in white
            .method_10852(class_2561.method_43470(rank).method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(rankColor))))
            .method_10852(class_2561.method_43470(" | ").method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0xAAAAAA)))) // Separator in Gray
            .method_10852(original.method_27661().method_10862(class_2583.field_24360.method_27703(class_5251.method_27717(0xFFFFFF))));

        return modifiedName;
    }

    // -----------------------------------------------------------
    // COMMANDS
    // -----------------------------------------------------------
    private int manualFetchSinglePlayer(CommandContext<FabricClientCommandSource> ctx) {
        FabricClientCommandSource source = ctx.getSource();
        String playerName = getString(ctx, "player");
        source.sendFeedback(class_2561.method_43470("Fetching " + playerName + "'s tiers...").method_27692(class_124.field_1080));
        // The lookup runs off the command thread with the source captured, so results are sent
        // back later; 1 is returned because the outcome is only known asynchronously.
        EXECUTOR.execute(() -> fetchByName(playerName, source));
        return 1;
    }

    private int swapTierCommand(CommandContext<FabricClientCommandSource> ctx) {
        FabricClientCommandSource source = ctx.getSource();
        String gamemodeInput = getString(ctx, "gamemode").toLowerCase(Locale.ROOT);
        // Input was lowercased above, so "Vanilla" and "SWORD" pass; anything else returns 0 and
        // changes neither the gamemode nor the config.
        if (!gamemodeInput.equals("vanilla") && !gamemodeInput.equals("sword")) {
            source.sendFeedback(class_2561.method_43470("Invalid gamemode: " + gamemodeInput)
                .method_27694(x -> x.method_10977(class_124.field_1061)));
            return 0;
        }
        // Set before the save and the refresh, so the queued refresh already sees the new
        // gamemode.
        currentGamemode = gamemodeInput;

        // Update config and save
        HavocTierConfigManager.CONFIG.gamemode = capitalizeFirstLetter(gamemodeInput);
        // Persisted capitalized, the same form onInitializeClient lowercases on load.
        HavocTierConfigManager.saveConfig();

        // Refresh all player tags to reflect the new gamemode tier
        refreshAllPlayerTags();

        source.sendFeedback(class_2561.method_43470("Swapped to " + capitalizeFirstLetter(gamemodeInput) + " gamemode for everyone.")
            .method_27694(x -> x.method_10977(class_124.field_1060)));
        return 1;
    }

    // -----------------------------------------------------------
    // INITIAL PRELOAD LOGIC
    // -----------------------------------------------------------
    private void preloadTiers() {
        try {
            LOGGER.info("Starting to preload tiers from PHP endpoints...");
            long startTime = System.currentTimeMillis();

            // Run one after the other on this executor thread; each call catches its own errors,
            // so a vanilla failure does not stop the sword preload.
            preloadTiersForGamemode("vanilla", PRELOAD_API_URL_VANILLA);
            preloadTiersForGamemode("sword", PRELOAD_API_URL_SWORD);

            long endTime = System.currentTimeMillis();
            LOGGER.info("Preloading completed in " + (endTime - startTime) + " ms.");

            // A single refresh after both gamemodes, so every visible name picks up both tables.
            refreshAllPlayerTags();
        } catch (Exception e) {
            LOGGER.error("Error during preloading tiers from PHP endpoints.", e);
        }
    }

    private void preloadTiersForGamemode(String gamemode, String urlStr) {
        try {
            LOGGER.info("Preloading " + gamemode + " tiers from " + urlStr);
            HttpURLConnection connection = (HttpURLConnection) new URL(urlStr).openConnection();
            connection.setRequestMethod("GET");
            // Ten-second timeouts for the bulk lists, double the five seconds used for
            // single-player requests.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);

            int responseCode = connection.getResponseCode();
            // Any status other than 200 leaves both the tables and the cache file as they were.
            if (responseCode != 200) {
                LOGGER.error("Failed to preload " + gamemode + " tiers. HTTP response code: " + responseCode);
                return;
            }

            StringBuilder responseBuilder = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                String line;
                while ((line = br.readLine()) != null) {
                    // Lines are joined without separators, which the JSON parse tolerates.
                    responseBuilder.append(line);
                }
            }

            // Parse main <users> object
            JsonObject mainJson = GSON.fromJson(responseBuilder.toString(), JsonObject.class);
            // Expected shape is {"users": {"<undashed uuid>": {...}}}; a missing "users" key gives
            // null, handled below.
            JsonObject users = mainJson.getAsJsonObject("users");

            // Returning here also skips saveCachedTiers, so an empty list does not overwrite an
            // earlier cache file.
            if (users == null || users.entrySet().isEmpty()) {
                LOGGER.warn("No user data found in the " + gamemode + " PHP response.");
                return;
            }

            // users object maps an undashed UUID to its tiers, e.g. { "cpvp": "LT3" }
            for (Map.Entry<String, JsonElement> userEntry : users.entrySet()) {
                String rawUuid = userEntry.getKey();
                UUID uuid;
                try {
                    // A key that is not a UUID is skipped on its own; the rest of the list still
                    // loads.
                    uuid = formatUuid(rawUuid);
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Invalid UUID format for user: " + rawUuid);
                    continue;
                }

                JsonObject userData = userEntry.getValue().getAsJsonObject();
                if (userData == null) continue;

                String tier = "";
                if (gamemode.equals("vanilla")) {
                    // For vanilla gamemode, use "cpvp"
                    tier = userData.has("cpvp") ? userData.get("cpvp").getAsString() : "";
                } else {
                    // For other gamemodes, use the actual key
                    tier = userData.has(gamemode) ? userData.get(gamemode).getAsString() : "";
                }

                // Users without a tier for this gamemode are skipped, so any in-memory entry they
                // already had stays.
                if (tier.isEmpty()) continue;

                if (gamemode.equals("sword")) {
                    swordRanks.put(uuid, tier);
                    swordColors.put(uuid, getRankColorHex(tier));
                } else if (gamemode.equals("vanilla")) {
                    vanillaRanks.put(uuid, tier);
                    vanillaColors.put(uuid, getRankColorHex(tier));
                }
            }

            // The count is the whole table's size, which includes entries from earlier loads and
            // fetches, not only this response.
            LOGGER.info("Successfully preloaded " + gamemode + " tiers for " +
                (gamemode.equals("sword") ? swordRanks.size() : vanillaRanks.size()) + " users.");

            // The raw text is stored only after it parsed and held users, so the loader can read
            // it back with the same parsing.
            saveCachedTiers(gamemode, responseBuilder.toString());

        } catch (Exception e) {
            LOGGER.error("Error during preloading " + gamemode + " tiers from PHP endpoint.", e);
        }
    }

    /**
     * Synchronized like the other two cache-file methods, so on this instance a save never
     * interleaves with a load or with updateCachedTier's rewrite.
     */
    private synchronized void saveCachedTiers(String gamemode, String data) {
        try {
            // Relative path, resolved against the process working directory; the loader and
            // updateCachedTier rebuild the same path.
            File cacheDir = new File("config/havoctiertagger/tier_data");
            if (!cacheDir.exists()) {
                boolean dirsCreated = cacheDir.mkdirs();
                if (!dirsCreated) {
                    LOGGER.error("Failed to create cache directory at " + cacheDir.getPath());
                    return;
                }
            }
            String fileName = gamemode + "_tiers.json";
            File cacheFile = new File(cacheDir, fileName);
            // createNewFile covers only a missing file; FileWriter below truncates an existing
            // one, so each save replaces the whole file.
            if (!cacheFile.exists()) {
                boolean fileCreated = cacheFile.createNewFile();
                if (!fileCreated) {
                    LOGGER.error("Failed to create cache file at " + cacheFile.getPath());
                    return;
                }
            }
            try (FileWriter writer = new FileWriter(cacheFile)) {
                writer.write(data);
            }
            LOGGER.info("Successfully saved cached " + gamemode + " tiers to " + cacheFile.getPath());
        } catch (Exception e) {
            LOGGER.error("Error saving cached " + gamemode + " tiers.", e);
        }
    }

    /**
     * Vanilla first, then sword; each file is read on its own and a failure in one does not stop
     * the other.
     */
    private void loadCachedTiers() {
        loadCachedTiersForGamemode("vanilla");
        loadCachedTiersForGamemode("sword");
    }

    /**
     * Parses exactly as preloadTiersForGamemode does, so files from saveCachedTiers or
     * updateCachedTier load alike; loaded entries overwrite in-memory ones with the same UUID.
     */
    private synchronized void loadCachedTiersForGamemode(String gamemode) {
        try {
            String fileName = gamemode + "_tiers.json";
            File cacheFile = new File("config/havoctiertagger/tier_data/" + fileName);
            // On a first run no file exists yet, and the tables are left as they are.
            if (!cacheFile.exists()) {
                LOGGER.warn("Cache file not found at " + cacheFile.getPath() + ". No " + gamemode + " tiers loaded from cache.");
                return;
            }

            StringBuilder cacheBuilder = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new FileReader(cacheFile))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    cacheBuilder.append(line);
                }
            }

            JsonObject mainJson = GSON.fromJson(cacheBuilder.toString(), JsonObject.class);
            JsonObject users = mainJson.getAsJsonObject("users");

            if (users == null || users.entrySet().isEmpty()) {
                LOGGER.warn("No user data found in the cached " + gamemode + " tiers.");
                return;
            }

            for (Map.Entry<String, JsonElement> userEntry : users.entrySet()) {
                String rawUuid = userEntry.getKey();
                UUID uuid;
                try {
                    uuid = formatUuid(rawUuid);
                } catch (IllegalArgumentException e) {
                    LOGGER.warn("Invalid UUID format for user: " + rawUuid);
                    continue;
                }

                JsonObject userData = userEntry.getValue().getAsJsonObject();
                if (userData == null) continue;

                String tier = "";
                if (gamemode.equals("vanilla")) {
                    // For vanilla gamemode, use "cpvp"
                    tier = userData.has("cpvp") ? userData.get("cpvp").getAsString() : "";
                } else {
                    // For other gamemodes, use the actual key
                    tier = userData.has(gamemode) ? userData.get(gamemode).getAsString() : "";
                }

                if (tier.isEmpty()) continue;

                if (gamemode.equals("sword")) {
                    swordRanks.put(uuid, tier);
                    swordColors.put(uuid, getRankColorHex(tier));
                } else if (gamemode.equals("vanilla")) {
                    vanillaRanks.put(uuid, tier);
                    vanillaColors.put(uuid, getRankColorHex(tier));
                }
            }

            LOGGER.info("Successfully loaded cached " + gamemode + " tiers for " +
                (gamemode.equals("sword") ? swordRanks.size() : vanillaRanks.size()) + " users.");

        } catch (Exception e) {
            LOGGER.error("Error loading cached " + gamemode + " tiers.", e);
        }
    }

    /**
     * The cache is loaded on this executor thread before the player scan is queued, so players
     * found in the cache are not fetched again.
     */
    private void loadCachedTiersAndFetchMissing() {
        loadCachedTiers();
        class_310 client = class_310.method_1551();
        // The world's player list belongs to the game thread, so it is read there.
        client.execute(() -> {
            if (client.field_1687 != null) {
                for (class_1657 player : client.field_1687.method_18456()) {
                    UUID uuid = player.method_5667();
                    // A player missing either gamemode is fetched for both, since fetchByUuid
                    // always requests vanilla and sword.
                    boolean missingVanilla = !vanillaRanks.containsKey(uuid);
                    boolean missingSword = !swordRanks.containsKey(uuid);
                    if (missingVanilla || missingSword) {
                        // Each fetch is its own task; the player's name is read when that task
                        // runs.
                        EXECUTOR.execute(() -> fetchByUuid(uuid, player.method_5477().getString()));
                    }
                }
            }
        });
    }

    /**
     * Two requests in sequence; fetchTierForGamemode catches its own errors, so the refresh below
     * still runs when one or both fail.
     */
    private void fetchByUuid(UUID uuid, String playerName) {
        try {
            // The tier API takes the UUID as 32 hex digits with the dashes removed.
            String uuidStr = uuid.toString().replace("-", "");

            fetchTierForGamemode("vanilla", uuidStr, uuid, playerName);
            fetchTierForGamemode("sword", uuidStr, uuid, playerName);

            // Refresh this player's name on the game thread so the tag updates
            class_310 client = class_310.method_1551();
            client.execute(() -> {
                if (client.field_1687 != null) {
                    // Looked up by UUID on the game thread; when no such player is found, nothing
                    // is updated.
                    class_1657 targetPlayer = client.field_1687.method_18470(uuid);
                    if (targetPlayer != null) {
                        targetPlayer.method_5665(appendTier(targetPlayer, targetPlayer.method_5477()));
                    }
                }
            });

            LOGGER.info("Fetched and cached tiers for " + playerName + ".");
        } catch (Exception e) {
            LOGGER.error("Error fetching data for UUID " + uuid, e);
        }
    }

    /**
     * Vanilla is sent and read back as "cpvp", other gamemodes under their own name, e.g. sword
     * gives "...&gamemode=sword"; the reply is expected as {"rankings": {"<key>": "<tier>"}}.
     */
    private void fetchTierForGamemode(String gamemode, String uuidStr, UUID uuid, String playerName) {
        try {
            String mappedGamemode = gamemode.equals("vanilla") ? "cpvp" : gamemode;
            String havocUrl = HAVOC_API_URL + uuidStr + "&gamemode=" + mappedGamemode;
            HttpURLConnection havocConn = (HttpURLConnection) new URL(havocUrl).openConnection();
            havocConn.setRequestMethod("GET");
            havocConn.setConnectTimeout(5000);
            havocConn.setReadTimeout(5000);

            if (havocConn.getResponseCode() != 200) {
                LOGGER.warn("Havoc API error for UUID " + uuid + " gamemode " + gamemode + ": " + havocConn.getResponseCode());
                return;
            }

            StringBuilder havocResponse = new StringBuilder();
            try (BufferedReader responseReader = new BufferedReader(new InputStreamReader(havocConn.getInputStream()))) {
                String responseLine;
                while ((responseLine = responseReader.readLine()) != null) {
                    havocResponse.append(responseLine);
                }
            }

            // Now parse JSON:
            JsonObject mainJson = GSON.fromJson(havocResponse.toString(), JsonObject.class);
            JsonObject rankings = mainJson.getAsJsonObject("rankings");
            // Absent or empty rankings leave the tables and the cache file untouched for this
            // gamemode.
            if (rankings == null || rankings.entrySet().isEmpty()) {
                LOGGER.warn(playerName + " has no " + gamemode + " tiers.");
                return;
            }

            // Dynamically adjust to the appropriate mode key:
            // For "vanilla", use "cpvp". For others, use the actual gamemode name.
            String rank = "";
            if (gamemode.equals("vanilla")) {
                rank = rankings.has("cpvp") ? rankings.get("cpvp").getAsString() : "";
            } else {
                rank = rankings.has(gamemode) ? rankings.get(gamemode).getAsString() : "";
            }

            // An empty rank is treated like no rank, so nothing is stored.
            if (rank.isEmpty()) return;

            if (gamemode.equals("sword")) {
                swordRanks.put(uuid, rank);
                swordColors.put(uuid, getRankColorHex(rank));
            } else if (gamemode.equals("vanilla")) {
                vanillaRanks.put(uuid, rank);
                vanillaColors.put(uuid, getRankColorHex(rank));
            }

            // The cache file is patched only after a rank was stored in memory; without an
            // existing cache file the in-memory value is the only copy.
            updateCachedTier(gamemode, uuid, rank);
        } catch (Exception e) {
            LOGGER.error("Error fetching " + gamemode + " tier for UUID " + uuid, e);
        }
    }

    /**
     * Read-modify-write of the whole file, synchronized so concurrent fetch tasks on this instance
     * do not lose each other's entries.
     */
    private synchronized void updateCachedTier(String gamemode, UUID uuid, String rank) {
        try {
            String fileName = gamemode + "_tiers.json";
            File cacheFile = new File("config/havoctiertagger/tier_data/" + fileName);
            if (!cacheFile.exists()) {
                // Only a file already created by saveCachedTiers is updated; this method never
                // creates one.
                LOGGER.error("Cache file not found at " + cacheFile.getPath());
                return;
            }

            JsonObject mainJson;
            try (BufferedReader reader = new BufferedReader(new FileReader(cacheFile))) {
                mainJson = GSON.fromJson(reader, JsonObject.class);
            }

            // Gson yields null for an empty file, so an empty object is started instead.
            if (mainJson == null) {
                mainJson = new JsonObject();
            }

            JsonObject users = mainJson.has("users") ? mainJson.getAsJsonObject("users") : new JsonObject();

            // A fresh object replaces the user's whole entry and holds only this gamemode's key.
            JsonObject userData = new JsonObject();
            if (gamemode.equals("vanilla")) {
                // Store under "cpvp" for vanilla
                userData.addProperty("cpvp", rank);
            } else {
                // For other gamemodes, use the actual gamemode key
                userData.addProperty(gamemode, rank);
            }

            // Keyed by the undashed UUID, the same form the bulk list uses and formatUuid reads
            // back.
            users.add(uuid.toString().replace("-", ""), userData);
            mainJson.add("users", users);

            // Gson writes compact single-line JSON by default, which the line-joining loader reads
            // back unchanged.
            try (FileWriter writer = new FileWriter(cacheFile)) {
                GSON.toJson(mainJson, writer);
            }

            LOGGER.info("Updated cached " + gamemode + " tiers.json with data for UUID " + uuid + ".");
        } catch (Exception e) {
            LOGGER.error("Error updating cached " + gamemode + " tiers.", e);
        }
    }

    /**
     * Resolves the name to a UUID through the Mojang profile endpoint, runs the same two tier
     * fetches as fetchByUuid, then reports the tables' contents; a null source skips every message
     * but not the fetches.
     */
    private void fetchByName(String playerName, FabricClientCommandSource source) {
        try {
            String mojangUrl = MOJANG_API_BASE + "/users/profiles/minecraft/" + playerName;
            HttpURLConnection mojangConn = (HttpURLConnection) new URL(mojangUrl).openConnection();
            mojangConn.setRequestMethod("GET");
            mojangConn.setConnectTimeout(5000);
            mojangConn.setReadTimeout(5000);

            if (mojangConn.getResponseCode() != 200) {
                if (source != null) {
                    source.sendFeedback(class_2561.method_43470("Mojang profile not found for " + playerName + ".")
                        .method_27694(x -> x.method_10977(class_124.field_1061)));
                }
                return;
            }

            StringBuilder mojangResponse = new StringBuilder();
            try (BufferedReader br = new BufferedReader(new InputStreamReader(mojangConn.getInputStream()))) {
                String line;
                while ((line = br.readLine()) != null) {
                    mojangResponse.append(line);
                }
            }

            // The profile's "id" is the undashed UUID; it goes to the tier API undashed and
            // through formatUuid for the map keys.
            Map<String, String> mojangProfile = GSON.fromJson(mojangResponse.toString(), Map.class);
            String rawUuid = mojangProfile.get("id");
            if (rawUuid == null) {
                if (source != null) {
                    source.sendFeedback(class_2561.method_43470("No UUID found for " + playerName + ".")
                        .method_27694(x -> x.method_10977(class_124.field_1061)));
                }
                return;
            }

            // A malformed id throws IllegalArgumentException here, and the outer catch reports it
            // as an error message.
            UUID uuid = formatUuid(rawUuid);

            fetchTierForGamemode("vanilla", rawUuid, uuid, playerName);
            fetchTierForGamemode("sword", rawUuid, uuid, playerName);

            // The report reads the tables after both fetches, so a tier already held from the
            // cache or preload still shows when its fetch failed.
            if (source != null) {
                class_5250 tiersMessage = class_2561.method_43470("Tiers for " + playerName + ":\n")
                    .method_27694(x -> x.method_10977(class_124.field_1075));

                // Format the vanilla gamemode line
                if (vanillaRanks.containsKey(uuid)) {
                    // Each line is symbol, label, then the rank in its tier color; a gamemode with
                    // no entry shows "No Tier" instead.
                    String vanillaRank = vanillaRanks.get(uuid);
                    int vanillaColor = vanillaColors.getOrDefault(uuid, 0xFFFFFF);
                    String vanillaEmoji = "\u2726";
                    class_5250 vanillaLine = class_2561.method_43473()
                        .method_10852(class_2561.method_43470(vanillaEmoji + " "))
                        .method_10852(class_2561.method_43470("Vanilla: ").method_27694(x -> x.method_10977(class_124.field_1068)))
                        .method_10852(class_2561.method_43470(vanillaRank).method_27694(x -> x.method_27703(class_5251.method_27717(vanillaColor))));
                    tiersMessage.method_10852(vanillaLine).method_10852(class_2561.method_43470("\n"));
                } else {
                    tiersMessage.method_10852(class_2561.method_43470("Vanilla: No Tier\n")
                        .method_27694(x -> x.method_10977(class_124.field_1054)));
                }

                // Format the sword gamemode line
                if (swordRanks.containsKey(uuid)) {
                    String swordRank = swordRanks.get(uuid);
                    int swordColor = swordColors.getOrDefault(uuid, 0xFFFFFF);
                    String swordEmoji = "\ud83d\udde1\ufe0f"; // Sword emoji with a variation selector
                    class_5250 swordLine = class_2561.method_43473()
                        .method_10852(class_2561.method_43470(swordEmoji + " "))
                        .method_10852(class_2561.method_43470("Sword: ").method_27694(x -> x.method_10977(class_124.field_1068)))
                        .method_10852(class_2561.method_43470(swordRank).method_27694(x -> x.method_27703(class_5251.method_27717(swordColor))));
                    tiersMessage.method_10852(swordLine).method_10852(class_2561.method_43470("\n"));
                } else {
                    tiersMessage.method_10852(class_2561.method_43470("Sword: No Tier\n")
                        .method_27694(x -> x.method_10977(class_124.field_1054)));
                }

                source.sendFeedback(tiersMessage);
            }
        } catch (Exception e) {
            LOGGER.error("Error fetching data for player " + playerName, e);
            if (source != null) {
                // The exception's own message is shown to the user as-is.
                source.sendFeedback(class_2561.method_43470("Error: " + e.getMessage())
                    .method_27694(x -> x.method_10977(class_124.field_1061)));
            }
        }
    }

    /**
     * E.g. "sword" becomes "Sword"; null and empty strings come back unchanged.
     */
    private String capitalizeFirstLetter(String input) {
        if (input == null || input.isEmpty()) return input;
        return input.substring(0, 1).toUpperCase(Locale.ROOT) + input.substring(1);
    }

    private static int getRankColorHex(String rank) {
        // Matching ignores case through toUpperCase, so "ht1" and "HT1" share a color; unknown
        // tiers get 0xFFFFFF, the same fallback appendTier uses.
        switch(rank.toUpperCase()) {
            // The four R-prefixed tiers share one color.
            case "RHT1":
            case "RHT2":
            case "RLT1":
            case "RLT2":
                return 0x662B99;

            case "HT1":
                return 0xFF0000;

            case "HT2":
                return 0xFFA500;

            case "HT3":
                return 0xDAA520;

            case "HT4":
                return 0x006400;

            case "HT5":
                return 0x808080;

            case "LT1":
                return 0xFFB6C1;

            case "LT2":
                return 0xFFE4B5;

            case "LT3":
                return 0xEEE8AA;

            case "LT4":
                return 0x90EE90;

            case "LT5":
                return 0xd3d3d3;

            default:
                return 0xFFFFFF;
        }
    }

    /**
     * Inserts dashes after 8, 12, 16 and 20 hex digits, e.g. 0123456789abcdef0123456789abcdef
     * becomes 01234567-89ab-cdef-0123-456789abcdef; a dashed string does not match and passes
     * through, and non-UUID text makes UUID.fromString throw IllegalArgumentException, which every
     * caller catches.
     */
    private static UUID formatUuid(String raw) {
        return UUID.fromString(raw.replaceFirst(
            "(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}+)",
            "$1-$2-$3-$4-$5"
        ));
    }

    /**
     * Empties only the in-memory tables; the cache files remain, so the next join's
     * loadCachedTiersAndFetchMissing fills the tables again.
     */
    public static void clearCaches() {
        vanillaRanks.clear();
        vanillaColors.clear();
        swordRanks.clear();
        swordColors.clear();
        // field_1724 is dereferenced without a check, so this call needs it non-null.
        class_310.method_1551().field_1724.method_7353(
            class_2561.method_43470("[HavocTier] All caches have been cleared!")
                .method_27692(class_124.field_1060),
            false
        );
        // With every table empty, the refresh makes appendTier return each name unchanged.
        refreshAllPlayerTags();
    }

    /**
     * Runs on the game thread, queued there when called from another. Does nothing when
     * field_1687 is null. Otherwise every entry of method_18456 gets appendTier applied to its
     * method_5477 value.
     */
    private static void refreshAllPlayerTags() {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            if (client.field_1687 != null) {
                client.field_1687.method_18456().forEach(player -> {
                    player.method_5665(appendTier(player, player.method_5477()));
                });
            }
        });
    }
}
