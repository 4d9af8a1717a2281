// Stand-in for the game's text formatting (Formatting): only the colours the mod uses.
package net.minecraft;

public enum class_124 {
    field_1080(0xAAAAAA),
    field_1061(0xFF5555),
    field_1060(0x55FF55),
    field_1075(0x55FFFF),
    field_1068(0xFFFFFF),
    field_1054(0xFFFF55);

    public final int rgb;

    class_124(int rgb) {
        this.rgb = rgb;
    }
}
