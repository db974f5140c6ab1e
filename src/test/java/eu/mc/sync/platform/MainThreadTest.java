package eu.mc.sync.platform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class MainThreadTest {

    @Test
    void workThatTimesOutOrThrowsFails() {
        assertEquals(CommandOutcome.failed("The server thread did not answer within 1 s."),
                MainThread.call(task -> { }, () -> CommandOutcome.of(true, "late"), 1));
        assertEquals(CommandOutcome.failed("boom"), MainThread.call(Runnable::run, () -> {
            throw new IllegalStateException("boom");
        }, 1));
    }

    @Test
    void captureKeepsThirtyLinesAndForwardsAll() {
        List<Component> forwarded = new ArrayList<>();
        CommandSource sink = forwarded::add;
        ConsoleCapture capture = ConsoleCapture.around(new CommandSourceStack(sink), sink);
        for (int i = 0; i < 40; i++) {
            ((CommandSourceStack) capture.source()).sendSystemMessage(Component.literal("line " + i));
        }
        assertEquals(40, forwarded.size());
        assertEquals(30, capture.output().split("\n").length);
    }
}
