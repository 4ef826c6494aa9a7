// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.event.ClickEvent;

import org.bukkit.entity.Player;

/** Whoever runs commands; this base class is the console, which has every permission. */
public class CommandSender implements Audience {

    private final String name;
    private final List<String> received = new ArrayList<>();

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean hasPermission(String permission) {
        return true;
    }

    /** Prints the message as plain text, each clickable part followed by the command it runs. */
    @Override
    public void sendMessage(Component message) {
        StringBuilder text = new StringBuilder();
        render(message, text);
        // Every message is kept for received(), which Paper's senders do not have.
        received.add(text.toString());
        System.out.println(this instanceof Player ? "[to " + name + "] " + text : text);
    }

    /** Every message sent to this sender so far, as printed. */
    public List<String> received() {
        return received;
    }

    private static void render(Component component, StringBuilder text) {
        if (component instanceof TextComponent part) {
            text.append(part.content());
        }
        component.children().forEach(child -> render(child, text));
        ClickEvent click = component.clickEvent();
        if (click != null) {
            text.append(" <").append(click.value()).append('>');
        }
    }
}
