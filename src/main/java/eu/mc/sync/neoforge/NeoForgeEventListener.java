/*
 * Turns NeoForge server events into McSyncCommon callbacks, each reduced to plain strings: the
 * player name plus a death message, chat text or advancement id. The entrypoint registers an
 * instance on the NeoForge event bus when the server starts and unregisters it on stop. The shared
 * common object is fixed in the constructor. The join, quit, death and advancement handlers act
 * only when the entity is a ServerPlayer.
 */
package eu.mc.sync.neoforge;

import eu.mc.sync.logic.McSyncCommon;
import eu.mc.sync.logic.model.chat.ChatEvent;
import eu.mc.sync.logic.model.player.PlayerAdvancementDoneEvent;
import eu.mc.sync.logic.model.player.PlayerDeathEvent;
import eu.mc.sync.logic.model.player.PlayerJoinEvent;
import eu.mc.sync.logic.model.player.PlayerQuitEvent;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Forwards NeoForge player and chat events into the shared {@link McSyncCommon} event objects.
 */
public class NeoForgeEventListener {

    private final McSyncCommon common;

    public NeoForgeEventListener(McSyncCommon common) {
        this.common = common;
    }

    @SubscribeEvent
    public void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            common.onJoin(new PlayerJoinEvent(player.getName().getString()));
        }
    }

    @SubscribeEvent
    public void onPlayerQuit(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            common.onQuit(new PlayerQuitEvent(player.getName().getString()));
        }
    }

    @SubscribeEvent
    public void onPlayerDeath(LivingDeathEvent event) {
        // LivingDeathEvent fires for every living entity, so this check drops mob and animal
        // deaths.
        if (event.getEntity() instanceof ServerPlayer player) {
            String message = player.getCombatTracker().getDeathMessage().getString();
            common.onDeath(new PlayerDeathEvent(player.getName().getString(), message));
        }
    }

    @SubscribeEvent
    public void onChat(ServerChatEvent event) {
        // Chat takes the event's player directly, with no type check, and passes the message
        // component flattened to its string form.
        common.onChat(new ChatEvent(event.getPlayer().getName().getString(), event.getMessage().getString()));
    }

    @SubscribeEvent
    public void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The advancement id is rendered as namespace:path, for example
            // "minecraft:story/mine_stone".
            String key = event.getAdvancement().id().toString();
            common.onAdvancement(new PlayerAdvancementDoneEvent(player.getName().getString(), key));
        }
    }
}
