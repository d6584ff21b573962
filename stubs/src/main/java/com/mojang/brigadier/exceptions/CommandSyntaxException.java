package com.mojang.brigadier.exceptions;

/** Stand-in for brigadier's CommandSyntaxException: a command line that cannot be parsed or run. */
public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message, null, false, false);
    }
}
