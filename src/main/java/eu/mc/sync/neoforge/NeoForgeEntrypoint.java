package eu.mc.sync.neoforge;

import eu.mc.sync.logic.McSyncCommon;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * {@code @Mod} entry of the NeoForge peer. The platform adapter and the shared {@link McSyncCommon} are
 * wired up on the server starting event, once the server is available, and shut down when it stops.
 */
@Mod("mcsync")
public class NeoForgeEntrypoint {

    /** Non-null while the server is up; also guards the shutdown path. */
    private McSyncCommon common;
    private NeoForgeEventListener listener;

    public NeoForgeEntrypoint() {
        // Registering this instance is what delivers the server starting and stopping events to
        // the methods below.
        NeoForge.EVENT_BUS.register(this);
    }

    /** Creates the adapter for the starting server, initializes McSyncCommon and registers the event listener. */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        NeoForgePlatformAdapter adapter = new NeoForgePlatformAdapter();
        adapter.setServer(event.getServer());
        common = new McSyncCommon(adapter);
        common.init();
        // The listener is registered only after init, so no player event reaches common before it
        // is ready.
        NeoForge.EVENT_BUS.register(listener = new NeoForgeEventListener(common));
    }

    @SubscribeEvent
    public void onServerStopping(ServerStoppingEvent event) {
        // Only if the start event ran; otherwise there is nothing to shut down.
        if (common != null) {
            common.shutdown();
            // Each start registers a new listener. Without this, a later start would leave the old
            // one feeding the shut-down common.
            NeoForge.EVENT_BUS.unregister(listener);
            // Cleared so that a second stop does nothing.
            common = null;
        }
    }
}
