package eu.mc.sync.logic.model.chat;

/** A chat message a player sent in game. */
public record ChatEvent(String player, String message) {
}
