package eu.mc.sync.logic.services.command;

import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.PlatformAdapter;

/**
 * Decides what becomes of a console command the MC-Sync service sends: internal queries are answered,
 * other commands run as command-mode and allowed-commands say.
 */
public final class CommandGate {

    private CommandGate() {
    }

    public static CommandOutcome run(String command, PlatformAdapter platform) {
        // Internal queries are answered whatever command-mode says, even off.
        if (InternalQuery.is(command)) return CommandOutcome.of(true, InternalQuery.answer(command, platform));
        String mode = platform.getCommandMode();
        if (!allows(mode, platform.getAllowedCommands(), command)) {
            return CommandOutcome.failed("Refused by command-mode=" + mode + ": " + command);
        }
        return platform.executeConsoleCommand(command);
    }

    /** {@code all} allows any command, {@code whitelist} those whose first word is allowed, others none. */
    static boolean allows(String mode, String allowedCommands, String command) {
        if (mode.equals("all")) return true;
        // Trims, strips leading slashes and keeps the first word: " //SAY hi" gives "SAY"; a blank
        // command gives "" and is refused.
        String name = command.trim().replaceFirst("^/+", "").split("\\s+")[0];
        if (!mode.equals("whitelist") || name.isEmpty()) return false;
        // Entries are trimmed and compared without case; an empty list allows nothing.
        for (String allowed : allowedCommands.split(",")) {
            if (allowed.trim().equalsIgnoreCase(name)) return true;
        }
        return false;
    }
}
