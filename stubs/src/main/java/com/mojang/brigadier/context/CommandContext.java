// Stand-in for Mojang's brigadier: only what PaperWipe and the stand-in server call.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source of a parsed line and the words given for its argument nodes. */
public final class CommandContext<S> {

    private final S source;
    private final Map<String, String> arguments;

    public CommandContext(S source, Map<String, String> arguments) {
        this.source = source;
        this.arguments = arguments;
    }

    public S getSource() {
        return source;
    }

    public <V> V getArgument(String name, Class<V> type) {
        if (!arguments.containsKey(name)) {
            throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        }
        // A wrong type throws ClassCastException, unlike brigadier.
        return type.cast(arguments.get(name));
    }
}
