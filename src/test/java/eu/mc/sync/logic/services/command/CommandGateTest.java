/*
 * Checks CommandGate.allows. Mode all passes anything, whitelist compares only the first word and
 * ignores leading slashes, case and spaces around allowed names, and a blank command fails.
 */
package eu.mc.sync.logic.services.command;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CommandGateTest {

    @Test
    void allRunsAnyWhitelistOnlyTheFirstWordWithoutSlashesOrCase() {
        assertTrue(CommandGate.allows("all", "", "weather clear"));
        assertTrue(CommandGate.allows("whitelist", "list, Say", "//SAY hi"));
        assertFalse(CommandGate.allows("whitelist", "list", "stop list"));
        assertFalse(CommandGate.allows("whitelist", "", " "));
    }
}
