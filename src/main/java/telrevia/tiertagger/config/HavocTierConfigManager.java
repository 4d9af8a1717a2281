/*
 * Reads and writes the one shared HavocTierConfig held in the static CONFIG field, using a
 * pretty-printing Gson. loadConfig swaps in the parsed object, or, when the file is absent, calls
 * saveConfig to write the current defaults. saveConfig writes whatever CONFIG holds at that
 * moment. Read and write failures are only logged, so a failed load keeps the previous CONFIG.
 */
package telrevia.tiertagger.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the config in config/havoctiertagger.json, relative to the working directory like the
 * cache files. A missing file leaves the defaults and is written.
 */
public class HavocTierConfigManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(HavocTierConfigManager.class);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File CONFIG_FILE = new File("config/havoctiertagger.json");

    public static HavocTierConfig CONFIG = new HavocTierConfig();

    public static void loadConfig() {
        if (!CONFIG_FILE.exists()) {
            saveConfig();
            return;
        }
        try (FileReader reader = new FileReader(CONFIG_FILE)) {
            HavocTierConfig loaded = GSON.fromJson(reader, HavocTierConfig.class);
            // Gson gives null for an empty file, which leaves the current CONFIG in place and does
            // not rewrite the file.
            if (loaded != null) {
                CONFIG = loaded;
            }
        } catch (Exception e) {
            LOGGER.error("Error loading config from " + CONFIG_FILE.getPath(), e);
        }
    }

    public static void saveConfig() {
        try {
            CONFIG_FILE.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
                GSON.toJson(CONFIG, writer);
            }
        } catch (Exception e) {
            LOGGER.error("Error saving config to " + CONFIG_FILE.getPath(), e);
        }
    }
}
