// Stand-in for Minecraft's CombatTracker.
package net.minecraft.world.damagesource;

import net.minecraft.network.chat.Component;

public record CombatTracker(Component deathMessage) {
    /**
     * Returns a fixed message.
     */
    public Component getDeathMessage() { return deathMessage; }
}
