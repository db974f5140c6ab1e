// Stand-in for NeoForge's PlayerEvent.
package net.neoforged.neoforge.event.entity.player;

import net.neoforged.bus.api.Event;

public abstract class PlayerEvent extends Event {
    private final Object entity;

    protected PlayerEvent(Object entity) { this.entity = entity; }

    /**
     * Returns Object, where NeoForge's version returns a Player.
     */
    public Object getEntity() { return entity; }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(Object entity) { super(entity); }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(Object entity) { super(entity); }
    }
}
