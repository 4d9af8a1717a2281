// Stand-in for the game's local player (ClientPlayerEntity): its chat messages are printed.
package net.minecraft;

import java.util.UUID;

import standin.GameClient;

public class class_746 extends class_1657 {
    public class_746(String name, UUID uuid) {
        super(name, uuid);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println(GameClient.ansi(message));
    }
}
