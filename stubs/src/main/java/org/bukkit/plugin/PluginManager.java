// Stand-in for Paper's API: only what PaperWipe and the stand-in server call.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Enables and disables the plug-in, and passes events to its listeners in registration order. */
public final class PluginManager {

    private final Set<JavaPlugin> enabled = new HashSet<>();
    private final List<Map.Entry<Class<?>, Consumer<Object>>> handlers = new ArrayList<>();

    /** Calls onEnable; the plug-in counts as enabled while it runs, so it may disable itself. */
    public void enablePlugin(JavaPlugin plugin) {
        enabled.add(plugin);
        plugin.onEnable();
    }

    /** Calls onDisable once and drops the listeners (the stand-in loads one plug-in). */
    public void disablePlugin(JavaPlugin plugin) {
        if (enabled.remove(plugin)) {
            handlers.clear();
            plugin.onDisable();
        }
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are found and priority is ignored, where Bukkit also takes private
        // handlers and orders them by priority.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(Map.entry(method.getParameterTypes()[0], event -> invoke(method, listener, event)));
            }
        }
    }

    public void callEvent(Object event) {
        for (Map.Entry<Class<?>, Consumer<Object>> handler : List.copyOf(handlers)) {
            if (handler.getKey().isInstance(event)) {
                handler.getValue().accept(event);
            }
        }
    }

    private static void invoke(Method method, Listener listener, Object event) {
        try {
            method.invoke(listener, event);
        } catch (IllegalAccessException | InvocationTargetException ex) {
            throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + listener, ex);
        }
    }
}
