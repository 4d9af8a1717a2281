/*
 * Registers a key binding with key code 85 in its own category, and checks it at the end of every
 * client tick. With no screen open, a press opens the config screen without a parent. A press
 * while that config screen is showing sets the screen to null. Presses while any other screen is
 * open do nothing.
 */
package telrevia.tiertagger.config.keybindings;

import telrevia.tiertagger.config.HavocTierConfigScreen;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

public class HavocTierKeyBindings {
    public static class_304 openConfigKeyBinding;

    public static void register() {
        // Kept in a static field so the tick callback can poll the same binding.
        openConfigKeyBinding = KeyBindingHelper.registerKeyBinding(
                new class_304("key.havoctiertagger.open_config", class_3675.class_307.field_1668, 85, "category.havoctiertagger")
        );

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openConfigKeyBinding.method_1436()) {
                if (client.field_1755 == null) {
                    // Open config screen with no parent (the current screen is null here)
                    client.method_1507(new HavocTierConfigScreen(null));
                } else if (client.field_1755 instanceof HavocTierConfigScreen) {
                    // Close config screen
                    client.method_1507(null);
                }
            }
        });
    }
}
