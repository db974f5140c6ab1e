package eu.mc.sync.platform;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs work on the server thread and waits a bounded time for its outcome.
 */
public final class MainThread {

    /** Hands a task to the server thread. */
    public interface Scheduler {
        void run(Runnable task);
    }

    /** Makes the outcome on the server thread. */
    public interface Work {
        CommandOutcome call() throws Exception;
    }

    private MainThread() {
    }

    /** The outcome of the work; a failure when it throws or takes longer than {@code timeoutSeconds}. */
    public static CommandOutcome call(Scheduler scheduler, Work work, int timeoutSeconds) {
        CompletableFuture<CommandOutcome> outcome = new CompletableFuture<>();
        try {
            scheduler.run(() -> {
                try {
                    outcome.complete(work.call());
                } catch (Exception e) {
                    // A message can be null, and then so is the outcome's output.
                    outcome.complete(CommandOutcome.failed(e.getMessage()));
                }
            });
            // After a timeout the task may still run; its outcome is then discarded.
            return outcome.get(timeoutSeconds, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            return CommandOutcome.failed("The server thread did not answer within " + timeoutSeconds + " s.");
        } catch (Exception e) {
            // Also covers a scheduler that throws when handed the task.
            return CommandOutcome.failed(e.getMessage());
        }
    }
}
