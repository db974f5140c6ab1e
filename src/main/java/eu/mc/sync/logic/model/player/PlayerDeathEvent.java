package eu.mc.sync.logic.model.player;

/** A player died; the message is the game's death message. */
public record PlayerDeathEvent(String player, String message) {
}
