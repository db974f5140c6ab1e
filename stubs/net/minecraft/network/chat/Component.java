// Stand-in for Minecraft's chat Component.
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;

/**
 * Plain text only; Minecraft's Component is an interface with style and siblings.
 */
public record Component(String text) implements Message {
    public static Component literal(String text) { return new Component(text); }

    @Override
    public String getString() { return text; }
}
