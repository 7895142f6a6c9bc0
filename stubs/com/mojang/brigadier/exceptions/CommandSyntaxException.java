// Stand-in for Brigadier (stubs/, see README): an unknown, refused or failed command.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
