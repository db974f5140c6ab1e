// Stand-in for Minecraft's ServerPlayer.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.CombatTracker;

public class ServerPlayer {
    private final String name;

    public ServerPlayer(String name) { this.name = name; }

    public Component getName() { return Component.literal(name); }

    /**
     * Unlike Minecraft, returns a new tracker per call.
     */
    public CombatTracker getCombatTracker() { return new CombatTracker(Component.literal(name + " died")); }
}
