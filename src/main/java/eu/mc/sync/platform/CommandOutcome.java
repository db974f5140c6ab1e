package eu.mc.sync.platform;

/**
 * Whether a console command ran, with what it said or why it failed.
 */
public record CommandOutcome(boolean isSuccess, String getOutput) {

    /**
     * Components are named like getters, so the accessors read isSuccess() and getOutput().
     */
    public static CommandOutcome of(boolean success, String output) {
        return new CommandOutcome(success, output);
    }

    public static CommandOutcome failed(String message) {
        return new CommandOutcome(false, message);
    }

    public static CommandOutcome unsupported() {
        return failed("This platform cannot run console commands.");
    }
}
