package com.taldara.paperwipe.wipe;

import java.util.Set;

/**
 * What a wipe operation actually did, split so the caller can message the sender
 * accurately and so one failing category never hides the rest.
 *
 * @param applied categories wiped immediately
 * @param queued  categories saved for application when an offline target rejoins
 * @param failed  categories that errored or whose commands didn't all dispatch
 */
public record WipeResult(Set<WipeCategory> applied, Set<WipeCategory> queued, Set<WipeCategory> failed) {

    /** True if any category failed. */
    public boolean hasFailures() {
        return !failed.isEmpty();
    }

    /**
     * Ignores queued, so a fully queued offline wipe still counts as nothing applied.
     */
    public boolean nothingApplied() {
        return applied.isEmpty();
    }
}
