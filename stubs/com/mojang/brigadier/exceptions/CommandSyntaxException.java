// Stand-in for Brigadier's CommandSyntaxException: a checked parse error so that PvP Loadout runs without the game.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final String input;
    private final int cursor;

    /**
     * Takes a String, unlike Brigadier, whose constructors take an exception type and a Message.
     */
    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message, null, false, false);
        this.input = input;
        this.cursor = cursor;
    }

    @Override
    public String getMessage() {
        if (input == null) {
            return super.getMessage();
        }
        int at = Math.min(input.length(), cursor);
        String seen = input.substring(Math.max(0, at - 10), at);
        return super.getMessage() + " at position " + at + ": " + (at > 10 ? "..." : "") + seen + "<--[HERE]";
    }
}
