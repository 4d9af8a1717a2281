// Stand-in for Brigadier's syntax error: an unknown command, a missing or wrong argument.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
