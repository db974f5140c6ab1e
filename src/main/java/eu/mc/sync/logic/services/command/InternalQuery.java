package eu.mc.sync.logic.services.command;

import eu.mc.sync.platform.PlatformAdapter;

import java.util.List;
import java.util.Locale;

/**
 * Read-only lookups that arrive as reserved console command names and are answered in-process by the
 * platform instead of being run as commands.
 *
 * <p>The names use the {@code mcsync:} namespace. Leading slashes and letter case are ignored.
 */
public final class InternalQuery {

    /** Online players, comma separated. */
    public static final String ONLINE_PLAYERS = "mcsync:players";
    /** The server's player statistics. */
    public static final String STATISTICS = "mcsync:stats";
    /** The live server status. */
    public static final String SERVER_STATUS = "mcsync:status";
    /** The server icon. */
    public static final String SERVER_ICON = "mcsync:icon";
    /** The whitelist as a {@code players=name,name} snapshot. */
    public static final String WHITELIST = "mcsync:whitelist";

    private static final String PLAYERS_KEY = "players=";

    private InternalQuery() {
    }

    /**
     * True only for the five reserved names after normalize, so "/MCSYNC:Players " counts as a
     * query and "mcsync:player" does not.
     */
    public static boolean is(String command) {
        String query = normalize(command);
        return ONLINE_PLAYERS.equals(query) || STATISTICS.equals(query) || SERVER_STATUS.equals(query)
                || SERVER_ICON.equals(query) || WHITELIST.equals(query);
    }

    /**
     * Answers are never null. A name that is not a query answers "", so call is() first to tell an
     * unknown name from an empty answer.
     */
    public static String answer(String command, PlatformAdapter platform) {
        String query = normalize(command);
        if (STATISTICS.equals(query)) return platform.playerStatistics();
        if (SERVER_STATUS.equals(query)) return platform.serverStatus();
        if (SERVER_ICON.equals(query)) return platform.serverIcon();
        if (WHITELIST.equals(query)) return whitelist(platform);
        if (!ONLINE_PLAYERS.equals(query)) return "";
        List<String> players = platform.onlinePlayers();
        return players == null || players.isEmpty() ? "" : String.join(",", players);
    }

    /**
     * A null list gives "", but an empty one gives "players=", so the two cases stay apart. Blank
     * names are dropped and the rest are trimmed.
     */
    private static String whitelist(PlatformAdapter platform) {
        List<String> players = platform.whitelistedPlayers();
        if (players == null) return "";
        StringBuilder out = new StringBuilder(PLAYERS_KEY);
        boolean first = true;
        for (String name : players) {
            if (name == null || name.trim().isEmpty()) continue;
            if (!first) out.append(',');
            out.append(name.trim());
            first = false;
        }
        return out.toString();
    }

    /**
     * Strips every leading slash and the spaces around it, so "/ /mcsync:icon" becomes
     * "mcsync:icon". Locale.ROOT keeps the lowercasing the same under any default locale. Null
     * becomes "", which matches no name.
     */
    private static String normalize(String command) {
        if (command == null) return "";
        String result = command.trim();
        while (result.startsWith("/")) {
            result = result.substring(1).trim();
        }
        return result.toLowerCase(Locale.ROOT);
    }
}
