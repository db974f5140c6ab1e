// Stand-in for NeoForge's AdvancementEvent.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.advancements.AdvancementHolder;

public abstract class AdvancementEvent extends PlayerEvent {
    private final AdvancementHolder advancement;

    /**
     * Takes any object as the player, where NeoForge requires a Player.
     */
    protected AdvancementEvent(Object entity, AdvancementHolder advancement) {
        super(entity);
        this.advancement = advancement;
    }

    public AdvancementHolder getAdvancement() { return advancement; }

    public static class AdvancementEarnEvent extends AdvancementEvent {
        public AdvancementEarnEvent(Object entity, AdvancementHolder advancement) { super(entity, advancement); }
    }
}
