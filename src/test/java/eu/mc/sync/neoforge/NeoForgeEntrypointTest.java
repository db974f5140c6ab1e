/*
 * Runs the mod end to end. Each test starts a local sync service for the token "secret" and a
 * server in dev mode, types lines on either console, and waits for lines on standard output, where
 * both print. System.out is teed into CONSOLE once per class, and after each test the server and
 * service stop and CONSOLE is cleared. The tests write config/mc-sync.properties, server-icon.png,
 * whitelist.json and new.jar in the working directory.
 */
package eu.mc.sync.neoforge;

import mcsync.service.McSyncService;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod's jobs, read off the stand-ins' console. */
class NeoForgeEntrypointTest {

    static final Path CONFIG = Path.of("config", "mc-sync.properties");
    /**
     * A StringBuffer is synchronized, which matters because the server thread, the link thread and
     * the HTTP server threads all print to it.
     */
    static final StringBuffer CONSOLE = new StringBuffer();

    McSyncService service;
    MinecraftServer server;

    @BeforeAll
    static void watchConsole() {
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                // Each byte becomes one char, so the text reads correctly only for ASCII.
                CONSOLE.append((char) b);
                out.write(b);
            }
        }, true));
    }

    @AfterEach
    void stop() {
        // The server stops before the service so anything it sends while stopping still reaches a
        // running service.
        if (server != null) server.stop();
        if (service != null) service.stop();
        CONSOLE.setLength(0);
    }

    /** Starts the service and the server linked to it in dev mode. */
    void start(String config) throws Exception {
        // The service listens on localhost:8080, the address dev mode points at.
        service = new McSyncService("secret");
        Files.createDirectories(CONFIG.getParent());
        // The extra config comes last, and Properties keeps the later value of a key, so
        // "api-token=other\n" overrides the secret token.
        Files.writeString(CONFIG, "dev-mode=true\napi-token=secret\n" + config);
        // The server is built after the config is written, since building it starts the mod.
        server = new MinecraftServer();
    }

    /** Types each line on the server's console, or without its leading @ on the service's. */
    void type(String... lines) throws Exception {
        for (String line : lines) {
            if (line.startsWith("@")) {
                service.console(line.substring(1));
            } else {
                server.console(line);
            }
        }
    }

    /** Whether the console shows {@code text}, read with ' for " and \". */
    static boolean printed(String text) {
        // Both \" and " read as ', so {"output":"{\"motd\"..."} reads as {'output':'{'motd'...}.
        return CONSOLE.toString().replace("\\\"", "'").replace('"', '\'').contains(text);
    }

    static void await(String... texts) throws InterruptedException {
        for (String text : texts) {
            // Polls up to 200 times at 50 ms intervals, about 10 s for each text.
            for (int i = 0; i < 200 && !printed(text); i++) {
                Thread.sleep(50);
            }
            assertTrue(printed(text), text);
        }
    }

    @Test
    void firstStartWritesDefaultsAndStaysOff() throws Exception {
        // Removing the config makes the server write the defaults on its first start.
        Files.deleteIfExists(CONFIG);
        server = new MinecraftServer();
        assertEquals("api-token=\ndev-mode=false\nupdate-mode=install\ncommand-mode=whitelist\nallowed-commands=\n",
                Files.readString(CONFIG));
        // The default api-token is blank, so the link never starts.
        await("ERROR MC-Sync stays off: set api-token in config/mc-sync.properties");
    }

    @Test
    void eventsGoOutAndMessagesAndMutesComeBack() throws Exception {
        start("");
        // "@mute steve" is lowercase, yet it mutes Steve.
        type("join Steve", "chat Steve hello", "die Alex", "advance Steve minecraft:story/mine_stone",
                "@mute steve", "@say hello from discord");
        await("Event {'player':'Steve','type':'join'}", "{'player':'Steve','message':'hello','type':'chat'}",
                "{'player':'Alex','message':'Alex died','type':'death'}",
                "{'player':'Steve','advancement':'minecraft:story/mine_stone','type':'advancement'}",
                "hello from discord");
        type("chat Steve hi", "chat Alex bye", "@unmute Steve", "@say unmuted");
        await("'message':'bye'", "unmuted");
        // Alex's "bye" was sent after Steve's "hi", so if "hi" had been queued it would already
        // show.
        assertFalse(printed("'message':'hi'"));
        type("chat Steve hi", "quit Steve");
        // Stopping the server triggers a final sync, which sends the last chat and the quit.
        // Setting server to null keeps stop() from stopping it again.
        server.stop();
        server = null;
        await("{'player':'Steve','message':'hi','type':'chat'}", "{'player':'Steve','type':'quit'}");
    }

    @Test
    void refusedTokenStopsTheLink() throws Exception {
        start("api-token=other\n");
        await("ERROR MC-Sync refused the api-token");
        // Waits past one 2 s period; no new "Refused" line from the service proves the mod made no
        // further requests.
        CONSOLE.setLength(0);
        Thread.sleep(2500);
        assertFalse(printed("Refused"));
    }

    @Test
    void commandsRunAsCommandModeSays() throws Exception {
        start("allowed-commands=list\n");
        type("join Steve", "join Alex", "@run list", "@run stop");
        // Ids 1 and 2 come from the service's counter; stop is not on the allowed list.
        await("{'id':1,'success':true,'output':'There are 2 of a max of 20 players online: Steve, Alex'}",
                "{'id':2,'success':false,'output':'Refused by command-mode=whitelist: stop'}");
    }

    @Test
    void internalQueriesAreAnsweredWhenCommandsAreOff() throws Exception {
        // With commands off, list is refused while the mcsync: queries are still answered.
        start("command-mode=off\n");
        Files.write(Path.of("server-icon.png"), new byte[]{1, 2, 3});
        Files.writeString(Path.of("whitelist.json"), "[{\"name\":\"Steve\"},{\"name\":\"Alex\"}]");
        // "/MCSYNC:Status" is expected to work despite its slash and case.
        type("join Steve", "@run list", "@run mcsync:players", "@run /MCSYNC:Status", "@run mcsync:icon",
                "@run mcsync:whitelist");
        await("{'id':1,'success':false,'output':'Refused by command-mode=off: list'}",
                "{'id':2,'success':true,'output':'Steve'}", "{'id':3,'success':true,'output':'{'motd':'A Minecraft "
                + "Server','version':'1.21.1','players':1,'maxPlayers':20,'names':['Steve']}'}",
                "{'id':4,'success':true,'output':'data:image/png;base64,AQID'}",
                "{'id':5,'success':true,'output':'players=Steve,Alex'}");
        Files.delete(Path.of("server-icon.png"));
        type("@run mcsync:icon");
        // Once the icon is deleted, the query answers with an empty string.
        await("{'id':6,'success':true,'output':''}");
    }

    @Test
    void releaseIsInstalledInMods() throws Exception {
        start("");
        Path jar = Files.write(Path.of("new.jar"), new byte[]{4, 5, 6});
        // The service serves new.jar as /mc-sync.jar.
        type("@release 1.0.1 new.jar");
        await("a restart finishes the update");
        assertArrayEquals(Files.readAllBytes(jar), Files.readAllBytes(Path.of("mods", "mc-sync-1.0.1.jar")));
        type("@release 1.0.2 missing.jar");
        // missing.jar makes the service answer 404, which the mod logs.
        await("HTTP 404");
    }
}
