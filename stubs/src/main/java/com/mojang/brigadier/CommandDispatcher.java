/*
 * Each argument gets exactly one space-separated word, and when nothing matches, the first parse
 * error met is thrown. Brigadier instead lets an argument type read from a StringReader, so quoted
 * or multi-word arguments parse there.
 */
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

/**
 * Stand-in for brigadier's CommandDispatcher: a tree of registered commands. execute splits the input
 * on spaces and walks the tree (literals before arguments, backtracking), skipping nodes the source
 * may not use, then runs the command of the node the input ends on.
 */
public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, null, s -> true);

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        String trimmed = input.trim();
        String[] words = trimmed.isEmpty() ? new String[0] : trimmed.split(" +");
        Map<String, Object> args = new LinkedHashMap<>();
        CommandSyntaxException[] error = {null};
        CommandNode<S> end = walk(root, words, 0, source, args, error);
        if (end == null) {
            throw error[0] != null ? error[0] : new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return end.getCommand().run(new CommandContext<>(source, input, args));
    }

    private CommandNode<S> walk(CommandNode<S> node, String[] words, int i, S source, Map<String, Object> args,
                                CommandSyntaxException[] error) {
        if (i == words.length) return node.getCommand() != null ? node : null;
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() != null || !child.getName().equals(words[i]) || !child.canUse(source)) continue;
            CommandNode<S> end = walk(child, words, i + 1, source, args, error);
            if (end != null) return end;
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child.getType() == null || !child.canUse(source)) continue;
            try {
                args.put(child.getName(), child.getType().parse(words[i]));
            } catch (CommandSyntaxException e) {
                if (error[0] == null) error[0] = e;
                continue;
            }
            CommandNode<S> end = walk(child, words, i + 1, source, args, error);
            if (end != null) return end;
            args.remove(child.getName());
        }
        return null;
    }
}
