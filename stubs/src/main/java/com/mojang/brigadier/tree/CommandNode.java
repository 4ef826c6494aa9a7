// Stand-in for Mojang's brigadier: only what PaperWipe and the stand-in server call.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

/** A node of a command tree; this base class is an argument node that takes one word. */
public class CommandNode<S> {

    private final String name;
    private final Command<S> command;
    private final Predicate<S> requirement;
    private final SuggestionProvider<S> suggestions;
    private final Map<String, CommandNode<S>> children = new LinkedHashMap<>();

    public CommandNode(String name, Command<S> command, Predicate<S> requirement,
            SuggestionProvider<S> suggestions) {
        this.name = name;
        this.command = command;
        this.requirement = requirement;
        this.suggestions = suggestions;
    }

    public String getName() {
        return name;
    }

    public Command<S> getCommand() {
        return command;
    }

    public SuggestionProvider<S> getSuggestions() {
        return suggestions;
    }

    public Collection<CommandNode<S>> getChildren() {
        return children.values();
    }

    public void addChild(CommandNode<S> node) {
        // A same-name child replaces the old; brigadier merges them.
        children.put(node.getName(), node);
    }

    public boolean canUse(S source) {
        return requirement.test(source);
    }

    /**
     * The child that {@code word} leads to: a usable literal of that name wins over a usable
     * argument node, which records the word under its name. Null when neither exists.
     */
    public CommandNode<S> child(String word, S source, Map<String, String> arguments) {
        CommandNode<S> literal = children.get(word);
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            return literal;
        }
        // Unlike brigadier, tried even when an unusable literal matched the word.
        for (CommandNode<S> child : children.values()) {
            if (!(child instanceof LiteralCommandNode) && child.canUse(source)) {
                arguments.put(child.getName(), word);
                return child;
            }
        }
        return null;
    }
}
