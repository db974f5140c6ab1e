package eu.mc.sync.logic.model.player;

/** A player earned an advancement, named by its key such as {@code minecraft:story/mine_stone}. */
public record PlayerAdvancementDoneEvent(String player, String advancement) {
}
