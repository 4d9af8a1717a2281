package telrevia.tiertagger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static telrevia.tiertagger.TestGame.ALICE;
import static telrevia.tiertagger.TestGame.BOB;
import static telrevia.tiertagger.TestGame.await;
import static telrevia.tiertagger.TestGame.json;
import static telrevia.tiertagger.TestGame.shown;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_5250;
import net.minecraft.class_746;
import standin.GameClient;
import telrevia.tiertagger.config.HavocTierConfigManager;
import telrevia.tiertagger.config.HavocTierConfigScreen;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class HavoctiertaggerTest {
    private static final CountDownLatch preloaded = new CountDownLatch(1);
    /**
     * Plain strings of each message passed to alice's method_7353; the clearCaches test reads the
     * newest one.
     */
    private static final List<String> chat = new CopyOnWriteArrayList<>();
    private static final List<class_2561> feedback = new CopyOnWriteArrayList<>();
    private static final class_746 alice = new class_746("Alice", GameClient.uuid(ALICE)) {
        @Override
        public void method_7353(class_2561 message, boolean overlay) {
            chat.add(message.getString());
        }
    };
    /**
     * Counts down when anything sets Bob's custom name, which startGame takes as a sign that the
     * preload's tag refresh has run.
     */
    private static final class_1657 bob = new class_1657("Bob", GameClient.uuid(BOB)) {
        @Override
        public void method_5665(class_2561 name) {
            super.method_5665(name);
            preloaded.countDown();
        }
    };
    private static final class_1657 dan = new class_1657("Dan", GameClient.uuid("dddddddddddddddddddddddddddddddd"));

    @BeforeAll
    static void startGame() throws Exception {
        TestGame.startServer("");
        // Already in a world when the mod loads, so the preload's tag refresh shows on these players.
        GameClient.join(alice, bob);
        GameClient.loadMods();
        // await runs the game thread's queued tasks between polls, so tasks queued from other
        // threads get done; it fails the setup after about 10 s.
        await(() -> preloaded.getCount() == 0);
    }

    @BeforeEach
    void reset() {
        // These fields are set directly and not saved. applyGamemodeChange is still needed so that
        // appendTier uses Vanilla ranks again after tests that switch to Sword.
        HavocTierConfigManager.CONFIG.enabled = true;
        HavocTierConfigManager.CONFIG.gamemode = "Vanilla";
        Havoctiertagger.applyGamemodeChange("Vanilla");
        feedback.clear();
    }

    private static int run(String command) throws CommandSyntaxException {
        // feedback::add acts as the command source and takes each reply. The return is the
        // command's own result, which in these tests is 1 on success and 0 for a bad gamemode.
        return GameClient.DISPATCHER.execute(command, feedback::add);
    }

    private static boolean saidAtSomePoint(String text) {
        // Prefix match over all replies so far, so "Tiers for Carol" matches the whole multi-line
        // listing. It is used with await because lookups reply after run returns.
        return feedback.stream().anyMatch(message -> message.getString().startsWith(text));
    }

    private static int color(class_2561 text, int part) {
        // Colour of one part of a tag. For Alice's Vanilla tag, part 0 is the glyph, 2 the rank, 3
        // the separator and 4 the name.
        return ((class_5250) ((class_5250) text).siblings.get(part)).style.color.rgb;
    }

    @Test
    @Order(1)
    void startupPreloadShowsTagsAndWritesBothCacheFiles() throws Exception {
        assertEquals("\u2726 LT5 | Bob", shown(bob));
        // Cache files key users by undashed UUID, with the rank under cpvp in the Vanilla file and
        // under sword in the Sword file.
        assertEquals("HT2", json(TestGame.VANILLA_CACHE).getAsJsonObject("users").getAsJsonObject(ALICE).get("cpvp").getAsString());
        assertEquals("HT1", json(TestGame.SWORD_CACHE).getAsJsonObject("users").getAsJsonObject(BOB).get("sword").getAsString());
    }

    @Test
    void joinFetchesAPlayerMissingFromTheCacheAndPatchesTheFile() throws Exception {
        Havoctiertagger.clearCaches();
        // Only Alice is cached, so Bob's tag must come from a fetch on join, which also has to add
        // him to the Vanilla file.
        TestGame.writeCache("\"" + ALICE + "\":{\"cpvp\":\"HT2\"}", "\"" + ALICE + "\":{\"sword\":\"LT3\"}");
        GameClient.join(alice, bob);

        await(() -> shown(bob).equals("\u2726 LT5 | Bob"));
        assertEquals("LT5", json(TestGame.VANILLA_CACHE).getAsJsonObject("users").getAsJsonObject(BOB).get("cpvp").getAsString());
    }

    @Test
    void tiertaggerListsBothTiersAndNoTier() throws Exception {
        assertEquals(1, run("tiertagger Carol"));
        await(() -> saidAtSomePoint("Tiers for Carol"));

        assertEquals("Fetching Carol's tiers...", feedback.get(0).getString());
        assertEquals("Tiers for Carol:\n\u2726 Vanilla: HT4\nSword: No Tier\n", feedback.get(1).getString());
    }

    @Test
    void swaptierShowsSwordRanksAndSavesTheConfig() throws Exception {
        assertEquals(1, run("swaptier sword"));

        assertEquals("Swapped to Sword gamemode for everyone.", feedback.get(0).getString());
        // The lower-case argument is accepted, and the gamemode is saved to the file at once.
        assertEquals("\ud83d\udde1 HT1 | Bob", shown(bob));
        assertEquals("Sword", json(TestGame.CONFIG_FILE).get("gamemode").getAsString());
    }

    @Test
    void nameTagIsGlyphColouredRankSeparatorAndName() {
        class_2561 tag = Havoctiertagger.appendTier(alice, alice.method_5477());
        assertEquals("\u2726 HT2 | Alice", tag.getString());
        // HT2 is orange; after the switch, Alice's LT3 is pale yellow, so the rank colour follows
        // the rank text.
        assertEquals(0x1E90FF, color(tag, 0));
        assertEquals(0xFFA500, color(tag, 2));
        assertEquals(0xAAAAAA, color(tag, 3));
        assertEquals(0xFFFFFF, color(tag, 4));

        Havoctiertagger.applyGamemodeChange("Sword");
        tag = Havoctiertagger.appendTier(alice, alice.method_5477());
        assertEquals("\ud83d\udde1 LT3 | Alice", tag.getString());
        assertEquals(0xEEE8AA, color(tag, 2));
    }

    @Test
    void keyUOpensAndClosesTheConfigScreen() {
        // 85 is GLFW's key code for U; a second press closes the screen.
        GameClient.key(85);
        assertInstanceOf(HavocTierConfigScreen.class, class_310.method_1551().field_1755);
        assertEquals("Havoc Tier Config", class_310.method_1551().field_1755.title.getString());

        GameClient.key(85);
        assertNull(class_310.method_1551().field_1755);
    }

    @Test
    void configScreenButtonsChangeTheTagsAndTheConfigFile() throws Exception {
        GameClient.key(85);
        List<class_4185> buttons = class_310.method_1551().field_1755.children;
        assertEquals(List.of("Enabled: ON", "Gamemode: Vanilla", "Done"), buttons.stream().map(b -> b.message.getString()).toList());

        // Each press takes effect and is saved at once, before Done is pressed.
        buttons.get(1).press();
        assertEquals("Gamemode: Sword", buttons.get(1).message.getString());
        assertEquals("\ud83d\udde1 HT1 | Bob", shown(bob));
        assertEquals("Sword", json(TestGame.CONFIG_FILE).get("gamemode").getAsString());
        buttons.get(1).press();
        assertEquals("\u2726 LT5 | Bob", shown(bob));
        assertEquals("Vanilla", json(TestGame.CONFIG_FILE).get("gamemode").getAsString());

        buttons.get(0).press();
        assertEquals("Enabled: OFF", buttons.get(0).message.getString());
        assertEquals("Bob", shown(bob));
        assertEquals(false, json(TestGame.CONFIG_FILE).get("enabled").getAsBoolean());
        buttons.get(0).press();
        assertEquals("\u2726 LT5 | Bob", shown(bob));

        buttons.get(2).press();
        assertNull(class_310.method_1551().field_1755);
        assertEquals(true, json(TestGame.CONFIG_FILE).get("enabled").getAsBoolean());
    }

    @Test
    void clearCachesEmptiesTheMapsUntilTheNextJoin() throws Exception {
        Havoctiertagger.clearCaches();

        assertEquals("[HavocTier] All caches have been cleared!", chat.get(chat.size() - 1));
        assertEquals("Bob", shown(bob));
        class_2561 name = bob.method_5477();
        // With no tier known, appendTier returns the very same object, which the await below uses
        // to spot the tiers coming back.
        assertSame(name, Havoctiertagger.appendTier(bob, name));

        // The cache files stay, so a join brings the tiers back.
        GameClient.join(alice, bob);
        await(() -> Havoctiertagger.appendTier(bob, name) != name);
    }

    // Rules and error paths

    @Test
    void unknownPlayerAndInvalidGamemodeAreReported() throws Exception {
        run("tiertagger Zed");
        await(() -> saidAtSomePoint("Mojang profile not found for Zed."));

        // A bad gamemode returns 0, replies in red and leaves the tags on Vanilla.
        assertEquals(0, run("swaptier creative"));
        class_2561 message = feedback.get(feedback.size() - 1);
        assertEquals("Invalid gamemode: creative", message.getString());
        assertEquals(0xFF5555, ((class_5250) message).style.color.rgb);
        assertEquals("\u2726 LT5 | Bob", shown(bob));
    }

    @Test
    void disabledModOrUnrankedPlayerKeepsTheOriginalName() {
        class_2561 name = alice.method_5477();
        HavocTierConfigManager.CONFIG.enabled = false;
        assertSame(name, Havoctiertagger.appendTier(alice, name));

        HavocTierConfigManager.CONFIG.enabled = true;
        class_1657 stranger = new class_1657("Stranger", UUID.randomUUID());
        assertSame(name, Havoctiertagger.appendTier(stranger, name));
    }

    @Test
    void rankColourIgnoresCaseAndAnUnlistedRankIsWhite() throws Exception {
        run("tiertagger Dan");
        await(() -> saidAtSomePoint("Tiers for Dan"));

        // Dan's Vanilla rank is stored as lt3 yet gets LT3's colour. His Sword rank ZZ9 is
        // unlisted and falls back to white.
        assertEquals(0xEEE8AA, color(Havoctiertagger.appendTier(dan, dan.method_5477()), 2));
        Havoctiertagger.applyGamemodeChange("Sword");
        class_2561 tag = Havoctiertagger.appendTier(dan, dan.method_5477());
        assertEquals("\ud83d\udde1 ZZ9 | Dan", tag.getString());
        assertEquals(0xFFFFFF, color(tag, 2));
    }

    @Test
    void tierDataKeyThatIsNotAUuidIsSkipped() throws Exception {
        Havoctiertagger.clearCaches();
        String eve = "eeeeeeeeeeeeeeeeeeeeeeeeeeeeeeee";
        // Eve is not on the tier server, so her tag can only come from this file. That shows the
        // bad key is skipped without dropping the entries after it.
        TestGame.writeCache("\"not-a-uuid\":{\"cpvp\":\"HT1\"},\"" + eve + "\":{\"cpvp\":\"LT4\"},\"" + BOB + "\":{\"cpvp\":\"LT5\"}",
            "\"" + eve + "\":{\"sword\":\"HT3\"},\"" + BOB + "\":{\"sword\":\"HT1\"}");
        class_1657 evePlayer = new class_1657("Eve", GameClient.uuid(eve));
        GameClient.join(alice, bob, evePlayer);

        await(() -> Havoctiertagger.appendTier(evePlayer, evePlayer.method_5477()).getString().equals("\u2726 LT4 | Eve"));
    }
}
