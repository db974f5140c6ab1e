package eu.mc.sync.logic.services.command;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the server whitelist ({@code whitelist.json}), a {@code [{"name":"..."}]} list. Only the names
 * are read; every other field of an entry is skipped.
 */
public final class WhitelistFile {

    /** File name of the whitelist in the server working directory. */
    public static final String NAME = "whitelist.json";

    /** Bounds the memory a bad file can cost, see {@link #read}. */
    static final long MAX_BYTES = 4L * 1024L * 1024L;
    /**
     * Names past this count are left unread rather than treated as an error. A file within
     * MAX_BYTES can still hold more entries than this.
     */
    static final int MAX_NAMES = 20_000;

    private WhitelistFile() {
    }

    /**
     * The names listed in {@code file}, or {@code null} when it is missing, unreadable, malformed or
     * larger than {@link #MAX_BYTES}. At most {@link #MAX_NAMES} names are read.
     */
    public static List<String> read(File file) {
        // The size is checked before the file is opened, so an oversized file is never read.
        if (file == null || !file.isFile() || file.length() > MAX_BYTES) return null;
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
            return names(reader);
        } catch (Exception ignored) {
            // Any read or parse failure gives null, the same answer as a missing file.
            return null;
        } finally {
            close(reader);
        }
    }

    /** Streams the entries instead of loading one document. */
    static List<String> names(Reader source) throws Exception {
        JsonReader json = new JsonReader(source);
        // Lenient mode also accepts input that strict JSON rejects, such as comments or unquoted
        // names.
        json.setLenient(true);
        try {
            if (json.peek() != JsonToken.BEGIN_ARRAY) return null;
        } catch (EOFException empty) {
            return null;
        }

        List<String> names = new ArrayList<String>();
        json.beginArray();
        while (json.hasNext() && names.size() < MAX_NAMES) {
            String name = nameOfEntry(json);
            // Blank names are dropped. Duplicates are kept.
            if (name != null && name.trim().length() > 0) names.add(name.trim());
        }
        return names;
    }

    private static String nameOfEntry(JsonReader json) throws Exception {
        // Entries that are not objects are skipped whole, so the walk over the array stays in
        // step.
        if (json.peek() != JsonToken.BEGIN_OBJECT) {
            json.skipValue();
            return null;
        }
        String name = null;
        json.beginObject();
        while (json.hasNext()) {
            // Only a string "name" is taken, and a later one in the same entry replaces an earlier
            // one.
            if ("name".equals(json.nextName()) && json.peek() == JsonToken.STRING) {
                name = json.nextString();
            } else {
                json.skipValue();
            }
        }
        json.endObject();
        return name;
    }

    private static void close(Reader reader) {
        if (reader == null) return;
        try {
            reader.close();
        } catch (Exception ignored) {
        }
    }
}
