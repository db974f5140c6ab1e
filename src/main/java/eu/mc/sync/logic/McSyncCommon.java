/*
 * Collects game events as JSON objects in a queue, and one daemon thread posts them, with any
 * pending command results, to the sync endpoint every two seconds. The reply's actions run on that
 * same thread: broadcasts, chat mutes that onChat then checks, console commands whose outcomes are
 * queued for the next post, and release downloads. Events are dropped unless init has started the
 * link and it is not shut down. shutdown runs one final sync on the caller's thread. Both queues
 * are guarded by the instance lock, and the HTTP call runs outside it.
 */
package eu.mc.sync.logic;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import eu.mc.sync.logic.model.chat.ChatEvent;
import eu.mc.sync.logic.model.player.PlayerAdvancementDoneEvent;
import eu.mc.sync.logic.model.player.PlayerDeathEvent;
import eu.mc.sync.logic.model.player.PlayerJoinEvent;
import eu.mc.sync.logic.model.player.PlayerQuitEvent;
import eu.mc.sync.logic.services.command.CommandGate;
import eu.mc.sync.logic.services.player.DiscordChatMutes;
import eu.mc.sync.platform.CommandOutcome;
import eu.mc.sync.platform.PlatformAdapter;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The platform-independent core. Queues the game's events for the MC-Sync service, syncs them every two
 * seconds on one daemon thread and carries out the actions the service answers with.
 */
public class McSyncCommon {

    private final PlatformAdapter platform;
    private final DiscordChatMutes mutes;
    private final HttpClient http = HttpClient.newHttpClient();
    /**
     * Events waiting to be sent; queue appends at the end and sync removes what it sent from the
     * front.
     */
    private final JsonArray events = new JsonArray();
    /**
     * Outcomes of command actions, which go out with the next sync.
     */
    private final JsonArray results = new JsonArray();
    /**
     * Stays null when init finds no token; its shutdown state also decides whether events are
     * queued and whether actions are carried out.
     */
    private ScheduledExecutorService link;
    private URI endpoint;
    private String token;
    /**
     * Set after a failed sync so that a run of failures logs only once; a 200 answer resets it.
     */
    private boolean failing;

    public McSyncCommon(PlatformAdapter platform) {
        this.platform = platform;
        // The mutes are loaded from the platform's store here, at construction, before init runs.
        this.mutes = new DiscordChatMutes(platform.muteStore());
    }

    /** Starts the link, unless the api-token is blank. */
    public void init() {
        token = platform.getApiToken();
        // With no token the link stays null, so every event is dropped and shutdown returns at
        // once.
        if (token == null || token.isBlank()) {
            platform.logSevere("MC-Sync stays off: set api-token in config/mc-sync.properties.");
            return;
        }
        String base = platform.getDevMode() ? "http://localhost:8080" : "https://api.mc-sync.eu";
        endpoint = URI.create(base + "/api/sync");
        // A daemon thread does not keep the JVM alive if shutdown is never called.
        link = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "MC-Sync link");
            thread.setDaemon(true);
            return thread;
        });
        // The first sync runs at once, and each later one starts 2 s after the previous one ends,
        // so a slow request of up to 10 s never overlaps the next.
        link.scheduleWithFixedDelay(this::sync, 0, 2, TimeUnit.SECONDS);
    }

    /** Stops the link after one last sync, so queued events and results still go out. */
    public void shutdown() {
        // This also covers init having returned early, and a second call to shutdown.
        if (link == null || link.isShutdown()) return;
        link.shutdown();
        try {
            // Waits up to 30 s for a sync that is in progress to finish.
            link.awaitTermination(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, and the final sync still runs.
            Thread.currentThread().interrupt();
        }
        // The link is already shut down here, so this sync sends what is queued but skips the
        // reply's actions.
        sync();
    }

    public void onJoin(PlayerJoinEvent event) {
        queue("join", event);
    }

    public void onQuit(PlayerQuitEvent event) {
        queue("quit", event);
    }

    public void onDeath(PlayerDeathEvent event) {
        queue("death", event);
    }

    /** Queues the message unless its player is muted. */
    public void onChat(ChatEvent event) {
        // Names match regardless of case, so a mute for "steve" also silences "Steve".
        if (!mutes.isMuted(event.player())) queue("chat", event);
    }

    public void onAdvancement(PlayerAdvancementDoneEvent event) {
        queue("advancement", event);
    }

    /** Queues the event's fields with its type while the link is up. */
    private synchronized void queue(String type, Record event) {
        // Gson turns the record's components into fields. For example, PlayerJoinEvent("Steve")
        // becomes {"player":"Steve","type":"join"}.
        JsonObject json = new Gson().toJsonTree(event).getAsJsonObject();
        json.addProperty("type", type);
        if (link != null && !link.isShutdown()) events.add(json);
    }

    /** Sends the queued events and results, drops them once taken and carries out the answer's actions. */
    private void sync() {
        JsonObject body = new JsonObject();
        // The queues are copied under the lock so the HTTP call does not hold it. Events queued
        // during the request stay behind for the next sync.
        synchronized (this) {
            body.add("events", events.deepCopy());
            body.add("results", results.deepCopy());
        }
        try {
            HttpResponse<String> response = http.send(HttpRequest.newBuilder(endpoint)
                    .timeout(Duration.ofSeconds(10)).header("Authorization", "Bearer " + token)
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(),
                    HttpResponse.BodyHandlers.ofString());
            // The link stops on these two codes, and from then on queue drops every new event.
            if (response.statusCode() == 401 || response.statusCode() == 403) {
                platform.logSevere("MC-Sync refused the api-token; the link is stopped.");
                link.shutdown();
                return;
            }
            // Any other status counts as a failure and leaves both queues in place to be sent
            // again.
            if (response.statusCode() != 200) throw new IOException("HTTP " + response.statusCode());
            synchronized (this) {
                // Removes exactly as many items as were sent, from the front. For example, if 3
                // events were sent and 2 more arrived during the request, the 2 newer ones remain.
                events.asList().subList(0, body.getAsJsonArray("events").size()).clear();
                results.asList().subList(0, body.getAsJsonArray("results").size()).clear();
            }
            failing = false;
            // The reply's actions are dropped if shutdown began during the request, and during the
            // final sync.
            if (link.isShutdown()) return;
            for (JsonElement action : JsonParser.parseString(response.body()).getAsJsonObject()
                    .getAsJsonArray("actions")) {
                // An exception here skips the rest of the reply's actions and ends in the catch
                // below.
                handle(action.getAsJsonObject());
            }
        } catch (Exception e) {
            if (!failing) platform.logSevere("MC-Sync could not sync, it keeps trying: " + e);
            failing = true;
        }
    }

    /** Carries out one action of the service; a command's outcome goes back with the next sync. */
    private void handle(JsonObject action) throws Exception {
        switch (action.get("type").getAsString()) {
            case "message" -> platform.broadcast(action.get("message").getAsString());
            case "mute" -> mutes.mute(action.get("player").getAsString());
            case "unmute" -> mutes.unmute(action.get("player").getAsString());
            case "command" -> {
                CommandOutcome outcome = CommandGate.run(action.get("command").getAsString(), platform);
                JsonObject result = new JsonObject();
                // The id is copied unchanged so the service can match this result to the command
                // it sent.
                result.add("id", action.get("id"));
                result.addProperty("success", outcome.isSuccess());
                result.addProperty("output", outcome.getOutput());
                synchronized (this) {
                    results.add(result);
                }
            }
            case "release" -> release(action.get("version").getAsString(), action.get("url").getAsString());
            // Action types that are not known are ignored.
            default -> { }
        }
    }

    /** Installs or announces a release that the service offers, as update-mode says. */
    private void release(String version, String url) throws Exception {
        // Any update-mode other than notify or install does nothing.
        switch (platform.getUpdateMode()) {
            case "notify" -> platform.logInfo("MC-Sync " + version + " is out: " + url);
            case "install" -> {
                // getFileName keeps only the last path element. For example, version "../x" gives
                // "mc-sync-../x.jar", which is saved as mods/x.jar.
                Path file = Path.of("mods", Path.of("mc-sync-" + version + ".jar").getFileName().toString());
                Files.createDirectories(file.getParent());
                // The download runs on the link thread, so no sync happens until it finishes.
                HttpResponse<byte[]> jar = http.send(HttpRequest.newBuilder(URI.create(url)).build(),
                        HttpResponse.BodyHandlers.ofByteArray());
                // The exception reaches sync's catch, which logs it, for example as "HTTP 404".
                if (jar.statusCode() != 200) throw new IOException("HTTP " + jar.statusCode());
                Files.write(file, jar.body());
                File running = new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
                // The current jar is deleted when the JVM exits, but only when the code runs from
                // a file rather than a classes directory.
                if (running.isFile()) running.deleteOnExit();
                platform.logInfo("Saved " + file + "; a restart finishes the update.");
            }
            default -> { }
        }
    }
}
