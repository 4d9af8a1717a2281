// Stand-in for the game's client (MinecraftClient): its world, local player and open screen.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    public class_638 field_1687;
    public class_746 field_1724;
    public class_437 field_1755;

    public static class_310 method_1551() {
        return INSTANCE;
    }

    // Opens a screen in a window of 854 by 480, or with null closes the open one.
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.field_22789 = 854;
            screen.field_22790 = 480;
            screen.children.clear();
            screen.method_25426();
        }
    }
}
