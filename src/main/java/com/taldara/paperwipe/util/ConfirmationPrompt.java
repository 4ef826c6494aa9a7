/*
 * Sends one chat line whose first two bracketed segments become clickable confirm and cancel
 * labels, and schedules an expiry task. The two click callbacks and the scheduled task share one
 * AtomicBoolean, so whichever of them reaches it first runs its Runnable and the others do
 * nothing. Placeholders are substituted before brackets are searched, so a substituted value
 * containing brackets can change which segments are picked.
 */
package com.taldara.paperwipe.util;

import com.taldara.paperwipe.PaperWipePlugin;
import com.taldara.paperwipe.message.MessageService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickCallback;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

/**
 * One-time clickable confirm/cancel prompts built from compact {@code [like this]}
 * markers in {@code messages.yml}.
 */
public final class ConfirmationPrompt {

    /**
     * Matches '[' then any run of non-bracket characters then ']', so nested brackets never match
     * as one segment; for "[a[b]]" only "[b]" matches.
     */
    private static final Pattern BRACKETED_SEGMENT = Pattern.compile("\\[[^\\[\\]]*]");

    private ConfirmationPrompt() {
    }

    /**
     * Sends {@code promptPath} as one chat line. The first two {@code [...]}
     * segments become the confirm and cancel labels.
     *
     * @return {@code false} when the prompt cannot be built (template error logged).
     *         The caller must not report an accepted success in that case.
     */
    public static boolean send(PaperWipePlugin plugin,
                               MessageService messages,
                               CommandSender sender,
                               String promptPath,
                               Map<String, String> placeholders,
                               long timeoutSeconds,
                               Runnable onConfirm,
                               Runnable onCancel,
                               Runnable onExpire) {
        // The prefix is appended as a component when the line is sent, so the text marker is
        // stripped here.
        String raw = messages.raw(promptPath).replace("{prefix}", "");
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            raw = raw.replace("{" + entry.getKey() + "}", entry.getValue());
        }

        Matcher matcher = BRACKETED_SEGMENT.matcher(raw);
        List<int[]> spans = new ArrayList<>();
        while (matcher.find()) {
            spans.add(new int[]{matcher.start(), matcher.end()});
        }
        // Segments after the second are left in the trailing text as plain, unclickable
        // characters.
        if (spans.size() < 2) {
            plugin.log().warning(promptPath
                    + " needs two [bracketed] segments (confirm, then cancel) to build a clickable prompt.");
            return false;
        }

        AtomicBoolean resolved = new AtomicBoolean(false);
        // Each callback gets its own single use and lifetime, so these options alone would not
        // stop both confirm and cancel from firing; the shared flag does that.
        ClickCallback.Options options = ClickCallback.Options.builder()
                .uses(1)
                .lifetime(Duration.ofSeconds(timeoutSeconds))
                .build();

        int[] confirmSpan = spans.get(0);
        int[] cancelSpan = spans.get(1);

        Component confirmPart = Text.colorize(raw.substring(confirmSpan[0], confirmSpan[1]))
                .clickEvent(ClickEvent.callback(audience -> {
                    if (resolved.compareAndSet(false, true)) {
                        onConfirm.run();
                    }
                }, options));

        Component cancelPart = Text.colorize(raw.substring(cancelSpan[0], cancelSpan[1]))
                .clickEvent(ClickEvent.callback(audience -> {
                    if (resolved.compareAndSet(false, true)) {
                        onCancel.run();
                    }
                }, options));

        // find() returns matches left to right, so confirmSpan ends before cancelSpan starts and
        // every substring range here is valid.
        sender.sendMessage(messages.prefix()
                .append(Text.colorize(raw.substring(0, confirmSpan[0])))
                .append(confirmPart)
                .append(Text.colorize(raw.substring(confirmSpan[1], cancelSpan[0])))
                .append(cancelPart)
                .append(Text.colorize(raw.substring(cancelSpan[1]))));

        // The delay is in ticks at 20 per second, so 30 seconds gives 600; a zero or negative
        // timeout is clamped to 1 tick.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            if (resolved.compareAndSet(false, true)) {
                onExpire.run();
            }
        }, Math.max(1L, timeoutSeconds * 20L));
        return true;
    }
}
