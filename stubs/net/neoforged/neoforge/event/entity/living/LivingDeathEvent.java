// Stand-in for NeoForge's LivingDeathEvent.
package net.neoforged.neoforge.event.entity.living;

import net.neoforged.bus.api.Event;

public class LivingDeathEvent extends Event {
    /**
     * Untyped entity and no damage source.
     */
    private final Object entity;

    public LivingDeathEvent(Object entity) { this.entity = entity; }

    public Object getEntity() { return entity; }
}
