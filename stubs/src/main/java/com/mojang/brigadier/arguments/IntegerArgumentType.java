package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/** Stand-in for brigadier's IntegerArgumentType: an integer within [minimum, maximum]. */
public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    /**
     * An empty word gives "Invalid integer" here, where brigadier throws its expected-integer
     * error, and Integer.parseInt also lets a leading plus sign through.
     */
    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        int v;
        try {
            v = Integer.parseInt(word);
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Invalid integer '" + word + "'");
        }
        if (v < minimum) throw new CommandSyntaxException("Integer must not be less than " + minimum + ", found " + v);
        if (v > maximum) throw new CommandSyntaxException("Integer must not be more than " + maximum + ", found " + v);
        return v;
    }
}
