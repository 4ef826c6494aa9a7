// Stand-in for Mojang's brigadier: only what PaperWipe and the stand-in server call.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The registered command roots, and the walk of a line's words down their trees. */
public final class CommandDispatcher<S> {

    private final Map<String, CommandNode<S>> roots = new HashMap<>();

    public void register(String label, CommandNode<S> root) {
        // Labels are lower-cased here, so roots match in any case; brigadier compares literals
        // case-sensitively.
        roots.put(label.toLowerCase(Locale.ROOT), root);
    }

    /** @return whether {@code label} names a root that {@code source} may use */
    public boolean knows(String label, S source) {
        CommandNode<S> root = roots.get(label.toLowerCase(Locale.ROOT));
        return root != null && root.canUse(source);
    }

    /** Runs the line's words; {@code false} when they do not end on a node that executes. */
    public boolean execute(String[] words, S source) {
        Map<String, String> arguments = new HashMap<>();
        CommandNode<S> node = walk(words, words.length, source, arguments);
        if (node == null || node.getCommand() == null) {
            return false;
        }
        node.getCommand().run(new CommandContext<>(source, arguments));
        return true;
    }

    /** The completions of the last word, which may be empty. */
    public List<String> complete(String[] words, S source) {
        Map<String, String> arguments = new HashMap<>();
        CommandNode<S> node = walk(words, words.length - 1, source, arguments);
        List<String> completions = new ArrayList<>();
        if (node == null) {
            return completions;
        }
        String partial = words[words.length - 1];
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) {
                continue;
            }
            if (child instanceof LiteralCommandNode) {
                if (child.getName().startsWith(partial.toLowerCase(Locale.ROOT))) {
                    completions.add(child.getName());
                }
            } else if (child.getSuggestions() != null) {
                completions.addAll(child.getSuggestions().getSuggestions(
                        new CommandContext<>(source, arguments), new SuggestionsBuilder(partial)).join().getList());
            }
        }
        return completions;
    }

    private CommandNode<S> walk(String[] words, int end, S source, Map<String, String> arguments) {
        CommandNode<S> node = roots.get(words[0].toLowerCase(Locale.ROOT));
        if (node == null || !node.canUse(source)) {
            return null;
        }
        for (int i = 1; i < end && node != null; i++) {
            node = node.child(words[i], source, arguments);
        }
        return node;
    }
}
