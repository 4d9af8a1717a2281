// Stand-in for the game's player entity (PlayerEntity): profile name, UUID and custom name.
package net.minecraft;

import java.util.UUID;

public class class_1657 {
    private final String name;
    private final UUID uuid;
    private class_2561 customName;

    public class_1657(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public void method_5665(class_2561 name) {
        customName = name;
    }

    // The name as the game shows it: the custom name where one is set.
    public class_2561 method_5476() {
        return customName != null ? customName : method_5477();
    }
}
