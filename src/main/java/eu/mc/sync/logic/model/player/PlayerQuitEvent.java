package eu.mc.sync.logic.model.player;

/** A player left the server. */
public record PlayerQuitEvent(String player) {
}
