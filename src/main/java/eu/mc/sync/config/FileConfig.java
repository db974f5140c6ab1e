package eu.mc.sync.config;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.function.Consumer;

/**
 * The mod's settings, a properties file that is written with the defaults when it is missing.
 */
public final class FileConfig {

    /**
     * Every key a getter reads needs a default here: get() trims the value and would throw for a
     * key absent from both the file and these defaults.
     */
    private static final String DEFAULTS = "api-token=\ndev-mode=false\nupdate-mode=install\n"
            + "command-mode=whitelist\nallowed-commands=\n";

    private final Properties values;

    private FileConfig(Properties values) {
        this.values = values;
    }

    /**
     * Reads {@code path}, or writes it with the defaults when it is missing. A file that cannot be read or
     * written is reported through {@code errorLog}, and the defaults are used.
     */
    public static FileConfig loadOrCreate(Path path, Consumer<String> errorLog) {
        Properties defaults = new Properties();
        try {
            defaults.load(new StringReader(DEFAULTS));
            if (Files.notExists(path)) {
                // A bare file name has no parent, so the path is made absolute first.
                Files.createDirectories(path.toAbsolutePath().getParent());
                Files.writeString(path, DEFAULTS);
            }
            // Keys in the file win; keys it lacks fall back to the defaults.
            Properties values = new Properties(defaults);
            try (Reader reader = Files.newBufferedReader(path)) {
                values.load(reader);
            }
            return new FileConfig(values);
        } catch (IOException | RuntimeException e) {
            errorLog.accept("Could not use " + path + ", the defaults apply: " + e);
            return new FileConfig(defaults);
        }
    }

    public String getApiToken() {
        return get("api-token");
    }

    public boolean isDevMode() {
        return Boolean.parseBoolean(get("dev-mode"));
    }

    public String getUpdateMode() {
        return get("update-mode");
    }

    public String getCommandMode() {
        return get("command-mode");
    }

    public String getAllowedCommands() {
        return get("allowed-commands");
    }

    private String get(String key) {
        return values.getProperty(key).trim();
    }
}
