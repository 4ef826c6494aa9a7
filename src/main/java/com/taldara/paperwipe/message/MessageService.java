package com.taldara.paperwipe.message;

import com.taldara.paperwipe.config.ConfigManager;
import com.taldara.paperwipe.util.Text;

import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;

/**
 * The single place plugin messages get sent from. Messages sent by path go out
 * with the configured prefix prepended, so callers pass only the message path and
 * any placeholder values.
 */
public final class MessageService {

    private final ConfigManager configs;

    public MessageService(ConfigManager configs) {
        this.configs = configs;
    }

    /** The {@code {prefix}} value, already colourised. */
    public Component prefix() {
        return Text.colorize(configs.messages().prefix());
    }

    /** Sends the message at {@code path} to {@code to}, fully formatted. */
    public void send(CommandSender to, String path, Map<String, String> placeholders) {
        String raw = apply(configs.messages().get(path), placeholders);
        to.sendMessage(prefix().append(Text.colorize(raw)));
    }

    /**
     * Shorthand for a message with no placeholders; an empty map leaves the text unchanged apart
     * from stripping {prefix}.
     */
    public void send(CommandSender to, String path) {
        send(to, path, Map.of());
    }

    /** Sends an already-resolved raw message with the prefix prepended. */
    public void sendPrefixed(CommandSender to, String rawMessage) {
        to.sendMessage(prefix().append(Text.colorize(rawMessage)));
    }

    /** Sends an already-resolved raw message without any prefix. */
    public void sendRaw(CommandSender to, String rawMessage) {
        to.sendMessage(Text.colorize(rawMessage));
    }

    /** Returns the raw (un-prefixed) message at {@code path}. */
    public String raw(String path) {
        // Returned text still contains any {prefix} and placeholder markers; the caller must
        // substitute them before sending.
        return configs.messages().get(path);
    }

    /**
     * Placeholders are substituted in map iteration order, so a value that itself contains "{key}"
     * text may or may not be expanded again by a later entry.
     */
    private static String apply(String message, Map<String, String> placeholders) {
        // The prefix is always prepended as a component, so any {prefix}
        // placeholder inside the message text is stripped here.
        String result = message.replace("{prefix}", "");
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            result = result.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        return result;
    }
}
