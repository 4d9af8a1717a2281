// Stand-in for the game's client world (ClientWorld): the players in it.
package net.minecraft;

import java.util.List;
import java.util.UUID;

public class class_638 {
    private final List<class_1657> players;

    public class_638(List<class_1657> players) {
        this.players = players;
    }

    public List<class_1657> method_18456() {
        return players;
    }

    public class_1657 method_18470(UUID uuid) {
        return players.stream().filter(player -> player.method_5667().equals(uuid)).findFirst().orElse(null);
    }
}
