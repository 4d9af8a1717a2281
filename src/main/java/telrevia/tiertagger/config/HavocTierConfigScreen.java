/*
 * Builds a settings screen with two stacked option buttons and a Done button near the bottom.
 * Every option change writes into the shared HavocTierConfigManager.CONFIG and saves at once.
 * Toggling the flag re-runs each loaded player's name through Havoctiertagger.appendTier. A
 * gamemode change is passed to Havoctiertagger.applyGamemodeChange. Closing saves again and shows
 * the parent screen when one was given.
 */
package telrevia.tiertagger.config;

import java.util.Arrays;
import java.util.List;

import telrevia.tiertagger.Havoctiertagger;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class HavocTierConfigScreen extends class_437 {
    private final class_437 parent;
    private final int buttonWidth = 200;
    private final int buttonHeight = 20;
    private final int spacing = 5;

    private final List<String> gamemodes = Arrays.asList("Vanilla", "Sword");
    /**
     * Position of the current gamemode in gamemodes; the cycle button reads it through its index
     * supplier to pick the next option.
     */
    private int gamemodeIndex = 0;

    public HavocTierConfigScreen(class_437 parent) {
        super(class_2561.method_30163("Havoc Tier Config"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Rows start a quarter of the way down field_22790, and each next row moves down by
        // buttonHeight + spacing = 25.
        int y = field_22790 / 4;

        gamemodeIndex = gamemodes.indexOf(HavocTierConfigManager.CONFIG.gamemode);
        // An unknown stored gamemode gives -1 and falls back to 0. The button then shows Vanilla
        // while the config keeps the unknown value, and the first press moves to index 1, Sword.
        if (gamemodeIndex == -1) { 
            gamemodeIndex = 0;
        }

        method_37063(createToggleButton(xCenter(), y, buttonWidth, buttonHeight, "Enabled: ",
                () -> HavocTierConfigManager.CONFIG.enabled, val -> {
                    HavocTierConfigManager.CONFIG.enabled = val;
                    HavocTierConfigManager.saveConfig();
                    refreshAllPlayerTags();
                }));

        y += buttonHeight + spacing;

        method_37063(createCycleButton(xCenter(), y, buttonWidth, buttonHeight, "Gamemode: ", gamemodes,
                () -> HavocTierConfigManager.CONFIG.gamemode, val -> {
                    HavocTierConfigManager.CONFIG.gamemode = val;
                    // Keeps the index in step with the new value; without this every press would
                    // compute the same next index, for example 0 + 1 = 1 each time.
                    gamemodeIndex = gamemodes.indexOf(val);
                    HavocTierConfigManager.saveConfig();
                    Havoctiertagger.applyGamemodeChange(val);
                }, () -> gamemodeIndex));

        y += buttonHeight + spacing;

        // Placed 30 units above the bottom edge, independent of the running y.
        method_37063(class_4185.method_46430(class_2561.method_30163("Done"), button -> {
            HavocTierConfigManager.saveConfig();
            method_25419();
        }).method_46434(xCenter(), field_22790 - 30, buttonWidth, buttonHeight).method_46431());
    }

    private class_4185 createToggleButton(int x, int y, int width, int height, String label,
                                            BooleanSupplier getter, BooleanConsumer setter) {
        // Sets only the initial label; later labels are rewritten inside the click handler.
        boolean current = getter.getAsBoolean();
        String buttonText = label + (current ? "ON" : "OFF");

        return class_4185.method_46430(class_2561.method_30163(buttonText), button -> {
            // Reads the live value rather than the captured one, so repeated clicks keep
            // alternating.
            boolean newValue = !getter.getAsBoolean();
            setter.accept(newValue);
            button.method_25355(class_2561.method_30163(label + (newValue ? "ON" : "OFF")));
        }).method_46434(x, y, width, height).method_46431();
    }

    private class_4185 createCycleButton(int x, int y, int width, int height, String label,
                                           List<String> options, StringSupplier getter, StringConsumer setter,
                                           IntSupplier indexSupplier) {
        String current = getter.get();
        int currentIndex = options.indexOf(current);
        if (currentIndex == -1) currentIndex = 0;

        String buttonText = label + options.get(currentIndex);

        return class_4185.method_46430(class_2561.method_30163(buttonText), button -> {
            // With two options, index 1 gives (1 + 1) % 2 = 0 and wraps back to Vanilla; options
            // must not be empty.
            int nextIndex = (indexSupplier.getAsInt() + 1) % options.size();
            String newValue = options.get(nextIndex);
            setter.accept(newValue);
            button.method_25355(class_2561.method_30163(label + newValue));
        }).method_46434(x, y, width, height).method_46431();
    }

    private void refreshAllPlayerTags() {
        class_310 client = class_310.method_1551();
        // When field_1687 is null, nothing is refreshed.
        if (client.field_1687 != null) {
            client.field_1687.method_18456().forEach(player -> {
                player.method_5665(Havoctiertagger.appendTier(player, player.method_5477()));
            });
        }
    }

    @Override
    public void method_25419() {
        // Saves after the base close; a null parent, as the key binding passes, leaves no screen
        // reopened here.
        super.method_25419();
        HavocTierConfigManager.saveConfig();
        if (parent != null) {
            class_310.method_1551().method_1507(parent);
        }
    }

    private int xCenter() {
        // For example, a width of 400 gives (400 - 200) / 2 = 100.
        return (field_22789 - buttonWidth) / 2;
    }

    @FunctionalInterface
    interface BooleanSupplier {
        boolean getAsBoolean();
    }

    @FunctionalInterface
    interface BooleanConsumer {
        void accept(boolean value);
    }

    @FunctionalInterface
    interface StringSupplier {
        String get();
    }

    @FunctionalInterface
    interface StringConsumer {
        void accept(String value);
    }

    @FunctionalInterface
    interface IntSupplier {
        int getAsInt();
    }
}
