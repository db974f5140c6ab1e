/*
 * Backs McSyncCommon with NeoForge config, Log4j logging, player lists, server status and console
 * command execution. Config is loaded from mc-sync.properties in the loader's config directory
 * when the adapter is constructed. The running server is attached later through setServer. Until
 * then, the methods that need the server return empty results, skip the broadcast, or return a
 * failed outcome. Commands are handed to the server thread through MainThread, and their feedback
 * is recorded by a ConsoleCapture built around the server's command source.
 */
package eu.mc.sync.neoforge;

import eu.mc.sync.config.FileConfig;
import eu.mc.sync.logic.services.status.ServerReport;
import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.ConsoleCapture;
import eu.mc.sync.platform.MainThread;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * NeoForge implementation of the platform adapter, logging through Log4j.
 */
public class NeoForgePlatformAdapter implements PlatformAdapter {

    private static final Logger LOGGER = LogManager.getLogger("MC-Sync");

    private final FileConfig config;
    /**
     * Null until setServer runs. Readers copy it into a local first, so one null check covers the
     * rest of the method.
     */
    private MinecraftServer server;

    public NeoForgePlatformAdapter() {
        // Config errors go through the Log4j LOGGER.
        this.config = FileConfig.loadOrCreate(FMLPaths.CONFIGDIR.get().resolve("mc-sync.properties"),
                LOGGER::error);
    }

    /**
     * Package-private; NeoForgeEntrypoint calls it right after construction, once the starting
     * server is known.
     */
    void setServer(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public String getApiToken() {
        return config.getApiToken();
    }

    @Override
    public void logInfo(String message) {
        LOGGER.info(message);
    }

    @Override
    public void logSevere(String message) {
        LOGGER.error(message);
    }

    @Override
    public void broadcast(String message) {
        // Sends the message to all online players over the server's player list.
        if (server != null && server.getPlayerList() != null) {
            server.getPlayerList().broadcastSystemMessage(Component.literal(message), false);
        }
    }

    @Override
    public boolean getDevMode() {
        return config.isDevMode();
    }

    @Override
    public String getUpdateMode() {
        return config.getUpdateMode();
    }

    @Override
    public String getCommandMode() {
        return config.getCommandMode();
    }

    @Override
    public String getAllowedCommands() {
        return config.getAllowedCommands();
    }

    /** Names of the currently online players. Empty before the server starts. */
    @Override
    public List<String> onlinePlayers() {
        MinecraftServer current = server;
        if (current == null) {
            return Collections.emptyList();
        }
        // getPlayerNames returns an array, and Arrays.asList wraps it as a fixed-size list.
        return Arrays.asList(current.getPlayerNames());
    }

    /** Live server status in the shared ServerReport shape. */
    @Override
    public String serverStatus() {
        MinecraftServer current = server;
        if (current == null) {
            return "";
        }
        return ServerReport.builder()
                .motd(current.getMotd())
                .version(current.getServerVersion())
                .players(current.getPlayerCount())
                .maxPlayers(current.getMaxPlayers())
                .names(onlinePlayers())
                .build();
    }

    @Override
    public String serverIcon() {
        // Resolved against the working directory, not the config directory.
        return ServerReport.iconFromFile(new File("server-icon.png"));
    }


    /**
     * Runs the line through the server command dispatcher on the server thread with a capturing source,
     * so the feedback the command sends comes back as the outcome's output.
     */
    @Override
    public CommandOutcome executeConsoleCommand(final String command) {
        final MinecraftServer current = server;
        if (current == null) {
            // Fails at once without scheduling anything, so no work is queued while no server is
            // attached.
            return CommandOutcome.failed("The Minecraft server is not running right now.");
        }
        // Command dispatch has to run on the server thread. The Scheduler posts the work to
        // current.execute, and MainThread.call returns the Work's result.
        return MainThread.call(new MainThread.Scheduler() {
            @Override
            public void run(Runnable task) {
                current.execute(task);
            }
        }, new MainThread.Work() {
            @Override
            public CommandOutcome call() {
                // A fresh capture for each call keeps one command's feedback separate from
                // another's.
                ConsoleCapture capture = ConsoleCapture.around(current.createCommandSourceStack(), current);
                // The cast holds because ConsoleCapture returns either a copy it has checked to be
                // the original's class or the original itself.
                current.getCommands().performPrefixedCommand((CommandSourceStack) capture.source(), command);
                // Marked true once dispatch returns. The output is the captured lines joined by
                // newlines, or empty when nothing was recorded.
                return CommandOutcome.of(true, capture.output());
            }
        }, 10);
    }
}
