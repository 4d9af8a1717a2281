// Stand-in for the game client and Fabric Loader: it loads the mods named by fabric.mod.json on the
// classpath, then reads typed lines as a player's input (see README). It draws nothing: text is printed
// with its colours as ANSI codes. Mixins are not applied.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_638;
import net.minecraft.class_746;

public final class GameClient {
    public static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();

    private GameClient() {
    }

    // The loader's part, on the game thread: each client entrypoint of each fabric.mod.json, then the
    // command registration.
    public static void loadMods() throws Exception {
        class_310.method_1551().thread = Thread.currentThread();
        // Unlike Fabric Loader, only client entrypoints run here, with no main entrypoints before
        // them, no dependency checks and no language adapter; an object entry's adapter key is
        // ignored.
        for (URL url : Collections.list(GameClient.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (InputStreamReader reader = new InputStreamReader(url.openStream())) {
                JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has("client")) {
                    continue;
                }
                for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
                    String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                    ((ClientModInitializer) Class.forName(name).getDeclaredConstructor().newInstance()).onInitializeClient();
                }
            }
        }
        // Fabric passes a CommandRegistryAccess where this passes null, and fires this event on
        // joining a world rather than once after loading.
        ClientCommandRegistrationCallback.EVENT.listeners().forEach(listener -> listener.register(DISPATCHER, null));
    }

    // Joins a world holding the local player and the others, then runs the JOIN listeners.
    public static void join(class_746 local, class_1657... others) {
        class_310 client = class_310.method_1551();
        List<class_1657> players = new ArrayList<>(List.of(local));
        players.addAll(Arrays.asList(others));
        client.field_1724 = local;
        client.field_1687 = new class_638(players);
        // Fabric passes the play network handler and a packet sender; both are null here.
        ClientPlayConnectionEvents.JOIN.listeners().forEach(listener -> listener.onPlayReady(null, null, client));
    }

    // One press of each key binding with this code, then one client tick.
    public static void key(int code) {
        KeyBindingHelper.REGISTERED.stream().filter(binding -> binding.code == code).forEach(class_304::press);
        // Only END_CLIENT_TICK listeners run, and only after a key line, whereas the game runs
        // START and END listeners on every tick.
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(class_310.method_1551()));
    }

    public static String ansi(class_2561 text) {
        StringBuilder out = new StringBuilder();
        render((class_5250) text, null, out);
        return out.append("\u001b[0m").toString();
    }

    // A part without a colour of its own takes its parent's.
    private static void render(class_5250 text, class_5251 inherited, StringBuilder out) {
        // Only colour reaches the output; bold, italics and the other style settings are dropped,
        // though the game draws them.
        class_5251 color = text.style.color != null ? text.style.color : inherited;
        out.append(color == null ? "\u001b[39m"
            : "\u001b[38;2;" + (color.rgb >> 16 & 255) + ";" + (color.rgb >> 8 & 255) + ";" + (color.rgb & 255) + "m");
        out.append(text.text);
        text.siblings.forEach(part -> render((class_5250) part, color, out));
    }

    // A UUID with or without its dashes.
    public static UUID uuid(String text) {
        return UUID.fromString(text.replaceFirst("^(\\w{8})(\\w{4})(\\w{4})(\\w{4})(\\w{12})$", "$1-$2-$3-$4-$5"));
    }

    public static void main(String[] args) throws Exception {
        loadMods();
        class_310 client = class_310.method_1551();
        FabricClientCommandSource source = message -> System.out.println(ansi(message));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(System.in)).lines().forEach(lines::add));
        reader.setDaemon(true);
        reader.start();
        System.out.println("Ready: /command, tab /command, join NAME:UUID ..., players, key CODE, screen, click N, quit");
        // The game loop: queued tasks, then any typed line, about twenty times a second.
        for (String line = ""; reader.isAlive() || !lines.isEmpty(); line = lines.poll(50, TimeUnit.MILLISECONDS)) {
            client.runTasks();
            if (line == null || line.isBlank()) {
                continue;
            } else if (line.trim().equals("quit")) {
                break;
            }
            String[] words = line.trim().split("\\s+");
            try {
                if (line.startsWith("/")) {
                    System.out.println("Result: " + DISPATCHER.execute(line.substring(1), source));
                } else if (words[0].equals("tab") && words.length > 1) {
                    System.out.println(String.join("  ", DISPATCHER.getSuggestions(line.substring(line.indexOf('/') + 1), source)));
                } else if (words[0].equals("join") && words.length > 1) {
                    class_1657[] others = new class_1657[words.length - 2];
                    for (int i = 2; i < words.length; i++) {
                        String[] player = words[i].split(":");
                        others[i - 2] = new class_1657(player[0], uuid(player[1]));
                    }
                    String[] local = words[1].split(":");
                    join(new class_746(local[0], uuid(local[1])), others);
                    System.out.println("Joined a world with " + (words.length - 1) + " players.");
                } else if (words[0].equals("players") && client.field_1687 != null) {
                    client.field_1687.method_18456().forEach(player -> System.out.println(ansi(player.method_5476())));
                } else if (words[0].equals("key") && words.length == 2) {
                    key(Integer.parseInt(words[1]));
                    printScreen(client.field_1755);
                } else if (words[0].equals("screen") || words[0].equals("click") && words.length == 2) {
                    if (client.field_1755 != null && words[0].equals("click")) {
                        client.field_1755.children.get(Integer.parseInt(words[1]) - 1).press();
                    }
                    printScreen(client.field_1755);
                } else {
                    System.out.println("Not understood: " + line);
                }
            } catch (CommandSyntaxException | RuntimeException e) {
                System.out.println("\u001b[38;2;255;85;85m" + e.getMessage() + "\u001b[0m");
            }
        }
        System.exit(0);
    }

    private static void printScreen(class_437 screen) {
        if (screen == null) {
            System.out.println("No screen is open.");
            return;
        }
        System.out.println("Screen: " + ansi(screen.title));
        List<class_4185> buttons = screen.children;
        for (int i = 0; i < buttons.size(); i++) {
            System.out.println("  " + (i + 1) + ". [" + ansi(buttons.get(i).message) + "]");
        }
    }
}
