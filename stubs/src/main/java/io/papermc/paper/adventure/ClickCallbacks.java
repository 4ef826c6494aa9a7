// Stand-in for the Paper server's click callbacks: only what PaperWipe and the stand-in server call.
package io.papermc.paper.adventure;

import java.time.Instant;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;

/**
 * Adventure's platform hook for {@link ClickEvent#callback}, found through ServiceLoader: each
 * callback becomes a click that runs {@code /paper:callback <id>}, which the server answers with
 * {@link #run}.
 */
public final class ClickCallbacks implements ClickCallback.Provider {

    private static final Map<String, Pending> PENDING = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    @Override
    public ClickEvent create(ClickCallback<Audience> callback, ClickCallback.Options options) {
        String id = String.valueOf(NEXT_ID.incrementAndGet());
        PENDING.put(id, new Pending(callback, new AtomicInteger(options.uses()),
                Instant.now().plus(options.lifetime())));
        return ClickEvent.runCommand("/paper:callback " + id);
    }

    /** Runs callback {@code id} for {@code clicker}, unless it is unknown, used up or expired. */
    public static void run(String id, Audience clicker) {
        Pending pending = PENDING.get(id);
        if (pending == null || Instant.now().isAfter(pending.expiry())) {
            PENDING.remove(id);
            return;
        }
        // A count that starts at UNLIMITED_USES (-1) never reaches zero.
        if (pending.uses().decrementAndGet() == 0) {
            PENDING.remove(id);
        }
        pending.callback().accept(clicker);
    }

    private record Pending(ClickCallback<Audience> callback, AtomicInteger uses, Instant expiry) {
    }
}
