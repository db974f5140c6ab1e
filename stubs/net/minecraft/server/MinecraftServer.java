// Stand-in for the Minecraft server and NeoForge loader: loads the mod; its console posts events or runs commands.
package net.minecraft.server;

import eu.mc.sync.neoforge.NeoForgeEntrypoint;

import java.io.*;
import java.util.List;
import java.util.concurrent.*;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent.AdvancementEarnEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent.*;
import net.neoforged.neoforge.event.server.*;

import static net.neoforged.neoforge.common.NeoForge.EVENT_BUS;

public class MinecraftServer implements CommandSource {
    private final ExecutorService thread = Executors.newSingleThreadExecutor(task -> new Thread(task, "Server thread"));
    private final List<String> players = new CopyOnWriteArrayList<>();
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands(this);
    private final NeoForgeEntrypoint mod = new NeoForgeEntrypoint();

    public MinecraftServer() { post(new ServerStartingEvent(this)); }

    public static void main(String[] args) throws IOException {
        MinecraftServer server = new MinecraftServer();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            server.console(line);
        }
        server.stop();
    }

    /** Runs one console line on the server thread and waits for it. */
    public void console(String line) {
        String[] words = line.split(" ", 3);
        ServerPlayer player = new ServerPlayer(words.length > 1 ? words[1] : "");
        if (words[0].equals("join")) players.add(words[1]);
        if (words[0].equals("quit")) players.remove(words[1]);
        switch (words[0]) {
            case "join" -> post(new PlayerLoggedInEvent(player));
            case "quit" -> post(new PlayerLoggedOutEvent(player));
            case "chat" -> post(new ServerChatEvent(player, Component.literal(words[2])));
            case "die" -> post(new LivingDeathEvent(player));
            case "advance" -> post(new AdvancementEarnEvent(player, new AdvancementHolder(words[2])));
            default -> run(() -> commands.performPrefixedCommand(createCommandSourceStack(), line));
        }
    }

    /** Posts ServerStoppingEvent and ends the server thread; the mod goes with the game. */
    public void stop() {
        post(new ServerStoppingEvent());
        EVENT_BUS.unregister(mod);
        thread.shutdown();
    }

    private void post(Event event) { run(() -> EVENT_BUS.post(event)); }

    private void run(Runnable task) { CompletableFuture.runAsync(task, thread).join(); }

    public void execute(Runnable task) { thread.execute(task); }

    /**
     * Prints to standard output, where Minecraft's server writes the message to its log.
     */
    @Override
    public void sendSystemMessage(Component message) { System.out.println(message.getString()); }

    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this); }

    public Commands getCommands() { return commands; }

    public PlayerList getPlayerList() { return playerList; }

    public String[] getPlayerNames() { return players.toArray(new String[0]); }

    public int getPlayerCount() { return players.size(); }

    /**
     * Fixed at 20 here; Minecraft takes it from the server's settings.
     */
    public int getMaxPlayers() { return 20; }

    /**
     * A fixed MOTD, not one read from server settings.
     */
    public String getMotd() { return "A Minecraft Server"; }

    /**
     * A fixed version string.
     */
    public String getServerVersion() { return "1.21.1"; }
}
