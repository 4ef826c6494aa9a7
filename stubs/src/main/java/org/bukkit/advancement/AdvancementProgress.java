// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.advancement;

import java.util.Collection;
import java.util.List;

/** One player's awarded criteria of one advancement, live. */
public final class AdvancementProgress {

    private final List<String> awarded;

    public AdvancementProgress(List<String> awarded) {
        this.awarded = awarded;
    }

    public Collection<String> getAwardedCriteria() {
        return List.copyOf(awarded);
    }

    public boolean revokeCriteria(String criterion) {
        return awarded.remove(criterion);
    }
}
