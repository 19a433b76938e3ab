// Stand-in for Brigadier's literal node builder; the built node is the builder itself.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class LiteralArgumentBuilder<S> {
    private final String literal;
    private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement = source -> true;
    private Command<S> command;

    private LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        // A second child with the same literal replaces the first here; Brigadier merges their
        // children and command.
        children.put(child.literal, child);
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    /** Runs the words after this node; a node the source may not use is unknown to it. */
    public int execute(List<String> words, S source) throws CommandSyntaxException {
        if (words.isEmpty()) {
            if (command == null) throw new CommandSyntaxException("Incomplete command after '" + literal + "'");
            return command.run(new CommandContext<>(source));
        }
        LiteralArgumentBuilder<S> child = children.get(words.get(0));
        // Only literal words match here; Brigadier also parses typed arguments.
        if (child == null || !child.requirement.test(source)) throw new CommandSyntaxException("Unknown command '" + words.get(0) + "'");
        return child.execute(words.subList(1, words.size()), source);
    }
}
