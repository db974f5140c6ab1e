// Stand-in for Minecraft's command dispatcher.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public record Commands(MinecraftServer server) {
    /**
     * Knows only list and say; Minecraft dispatches every registered command through Brigadier.
     */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        Component feedback = Component.literal("Unknown or incomplete command: " + line);
        if (line.equals("list")) {
            feedback = Component.literal("There are " + server.getPlayerCount() + " of a max of "
                    + server.getMaxPlayers() + " players online: " + String.join(", ", server.getPlayerNames()));
        } else if (line.startsWith("say ")) {
            feedback = Component.literal("[Server] " + line.substring(4));
            server.getPlayerList().broadcastSystemMessage(feedback, false);
        }
        source.sendSystemMessage(feedback);
    }
}
