package eu.mc.sync.logic.model.player;

/** A player joined the server. */
public record PlayerJoinEvent(String player) {
}
