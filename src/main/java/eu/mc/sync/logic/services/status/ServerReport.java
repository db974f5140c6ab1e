/*
 * Collects status fields in one Gson JsonObject through chained setters that each return the same
 * builder, and build serializes it. A field that is set twice keeps its last value, and fields
 * that are never set are left out. iconFromFile is separate from the builder: it encodes a file's
 * bytes as a base64 PNG data URL.
 */
package eu.mc.sync.logic.services.status;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

/**
 * Builds the live server status, {@code {"motd","version","players","maxPlayers","names":[...]}}, and reads
 * the server icon as a data URL.
 */
public final class ServerReport {

    private final JsonObject json = new JsonObject();

    public static ServerReport builder() {
        return new ServerReport();
    }

    /** {@code data:image/png;base64,...} of {@code file}, or "" when it is missing or unreadable. */
    public static String iconFromFile(File file) {
        try {
            // The bytes 1, 2, 3 become "data:image/png;base64,AQID".
            return "data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            // A missing file and any other read failure both give the empty string.
            return "";
        }
    }

    public ServerReport motd(String motd) {
        json.addProperty("motd", motd);
        return this;
    }

    public ServerReport version(String version) {
        json.addProperty("version", version);
        return this;
    }

    public ServerReport players(int players) {
        json.addProperty("players", players);
        return this;
    }

    public ServerReport maxPlayers(int maxPlayers) {
        json.addProperty("maxPlayers", maxPlayers);
        return this;
    }

    public ServerReport names(List<String> names) {
        JsonArray array = new JsonArray();
        names.forEach(array::add);
        json.add("names", array);
        return this;
    }

    public String build() {
        return json.toString();
    }
}
