// Stand-in for Mojang's brigadier: only what PaperWipe and the stand-in server call.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;

/** What a command node runs when a line ends on it. */
@FunctionalInterface
public interface Command<S> {

    int SINGLE_SUCCESS = 1;

    /**
     * Unlike brigadier, declares no CommandSyntaxException.
     */
    int run(CommandContext<S> context);
}
