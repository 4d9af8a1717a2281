/*
 * Starts its own server whose tier requests fail and seeds both caches. It then joins Alice, loads
 * the mods and waits for the refresh that ends the preload. The failed preload must leave the
 * seeded Vanilla cache file unchanged and show Alice's plain name.
 */
package telrevia.tiertagger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static telrevia.tiertagger.TestGame.ALICE;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2561;
import net.minecraft.class_746;
import standin.GameClient;

class PreloadFailureTest {
    @Test
    void failedPreloadKeepsThePreviousCacheFile() throws Exception {
        // The tier API answers 404 under this path.
        TestGame.startServer("/missing");
        TestGame.writeCache("\"" + ALICE + "\":{\"cpvp\":\"LT1\"}", "\"" + ALICE + "\":{\"sword\":\"LT2\"}");
        String previous = Files.readString(TestGame.VANILLA_CACHE);
        CountDownLatch refreshed = new CountDownLatch(1);
        // The preload ends by refreshing the tags of the world's players.
        class_746 alice = new class_746("Alice", GameClient.uuid(ALICE)) {
            @Override
            public void method_5665(class_2561 name) {
                super.method_5665(name);
                refreshed.countDown();
            }
        };
        GameClient.join(alice);
        GameClient.loadMods();

        TestGame.await(() -> refreshed.getCount() == 0);
        assertEquals(previous, Files.readString(TestGame.VANILLA_CACHE));
        // The old file still lists Alice at LT1, yet no tag shows after this refresh.
        assertEquals("Alice", TestGame.shown(alice));
    }
}
