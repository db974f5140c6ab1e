// Stand-in for Minecraft's PlayerList.
package net.minecraft.server.players;

import net.minecraft.network.chat.Component;

public class PlayerList {
    /**
     * Prints only and ignores overlay.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) { System.out.println(message.getString()); }
}
