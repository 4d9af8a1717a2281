/*
 * Mutable settings holder: an on/off flag, on by default, and a gamemode name defaulting to
 * Vanilla.
 */
package telrevia.tiertagger.config;

public class HavocTierConfig {
    public boolean enabled = true;
    public String gamemode = "Vanilla";
}
