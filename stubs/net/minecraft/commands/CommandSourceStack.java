// Stand-in for Minecraft's CommandSourceStack.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

/**
 * Holds only the output source, unlike Minecraft's, which also carries position, level and
 * permission level.
 */
public record CommandSourceStack(CommandSource source) {
    public CommandSourceStack withSource(CommandSource source) { return new CommandSourceStack(source); }

    public void sendSystemMessage(Component message) { source.sendSystemMessage(message); }
}
