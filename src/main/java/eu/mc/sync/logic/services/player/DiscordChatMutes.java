package eu.mc.sync.logic.services.player;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The players whose chat is not relayed, as the MC-Sync service mutes them. Names are compared without case.
 */
public final class DiscordChatMutes {

    /** Keeps the muted names. */
    public interface Store {
        Set<String> load();

        void save(Set<String> names);
    }

    /** A store in memory. */
    public static final Store IN_MEMORY = new Store() {
        // Shared by every user of IN_MEMORY and lost when the JVM exits; load() hands out a copy.
        private final Set<String> names = new HashSet<>();

        @Override
        public synchronized Set<String> load() {
            return new HashSet<>(names);
        }

        @Override
        public synchronized void save(Set<String> saved) {
            names.clear();
            names.addAll(saved);
        }
    };

    private final Store store;
    private final Set<String> muted;

    public DiscordChatMutes(Store store) {
        this.store = store;
        // Loaded names are not lower-cased, so a store must hold them lower-cased for isMuted to
        // match.
        this.muted = store.load();
    }

    public synchronized boolean isMuted(String player) {
        return muted.contains(player.toLowerCase(Locale.ROOT));
    }

    public synchronized void mute(String player) {
        muted.add(player.toLowerCase(Locale.ROOT));
        store.save(muted);
    }

    public synchronized void unmute(String player) {
        muted.remove(player.toLowerCase(Locale.ROOT));
        store.save(muted);
    }
}
