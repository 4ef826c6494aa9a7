package com.taldara.paperwipe.custom;

import java.util.List;

/**
 * One user-defined wipe, as read from the main configuration.
 *
 * <p>This is plain data; building and registering the commands is the
 * {@linkplain CustomWipeRegistry registry}'s job.
 *
 * @param name the config key (case preserved); the identifier used by {@code /pwcustom} and by the
 *     {@code paperwipe:<name>} namespace
 * @param label the friendly name shown in messages and the audit log
 * @param permission the permission a sender needs to run it
 * @param promotedCommand the top-level command label, or blank to keep it {@code /pwcustom}-only
 * @param commands the commands to dispatch, in stored form
 */
public record CustomWipe(
    String name, String label, String permission, String promotedCommand, List<String> commands) {

    /**
     * @return {@code true} if this wipe gets a top-level command of its own ({@code /<promoted-command>}).
     */
    public boolean isPromoted() {
        // A blank or whitespace-only label counts as not promoted; a null one would throw here, so
        // config must supply a string.
        return !promotedCommand.isBlank();
    }
}
