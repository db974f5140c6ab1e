package eu.mc.sync.platform;

import eu.mc.sync.logic.services.command.WhitelistFile;
import eu.mc.sync.logic.services.player.DiscordChatMutes;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * The five methods without a default must be implemented. Every other method falls back to the
 * defaults below.
 */
public interface PlatformAdapter {

    String getApiToken();

    void logInfo(String msg);

    void logSevere(String msg);

    void broadcast(String message);

    boolean getDevMode();

    /** update-mode from the config. */
    default String getUpdateMode() {
        // Used when the platform does not read update-mode from a config.
        return "install";
    }

    /**
     * command-mode from the config, {@code "whitelist"} by default. The allowlist that goes with it is
     * {@link #getAllowedCommands()}.
     */
    default String getCommandMode() {
        return "whitelist";
    }

    /** The allowed commands from the config. */
    default String getAllowedCommands() {
        // Empty by default. Its meaning depends on the command mode, which is "whitelist" by
        // default.
        return "";
    }

    /**
     * Runs a console command on the server and reports what it said. Unsupported by default.
     */
    default CommandOutcome executeConsoleCommand(String command) {
        return CommandOutcome.unsupported();
    }

    /** Where chat mutes are stored; in memory by default. */
    default DiscordChatMutes.Store muteStore() {
        return DiscordChatMutes.IN_MEMORY;
    }

    /** Names of the currently online players. Empty by default. */
    default List<String> onlinePlayers() {
        // The empty list is immutable; callers must not add to it.
        return Collections.emptyList();
    }

    /**
     * The whitelisted names, or {@code null} when they cannot be found out. The default reads
     * {@code whitelist.json} in the server's working directory.
     */
    default List<String> whitelistedPlayers() {
        // The relative path resolves against the process working directory, and the file is read
        // again on every call.
        return WhitelistFile.read(new File(WhitelistFile.NAME));
    }

    /** Player statistics, or "" when unavailable. */
    default String playerStatistics() {
        return "";
    }

    /** Live server status in the shared ServerReport shape, or "" when unavailable. */
    default String serverStatus() {
        return "";
    }

    /** The server icon, or "" when unavailable. */
    default String serverIcon() {
        return "";
    }
}
