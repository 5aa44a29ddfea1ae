// Stand-in for Brigadier's CommandDispatcher: parses and runs command lines so that PvP Loadout runs without the game.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", s -> true, null);

    public CommandNode<S> getRoot() {
        return root;
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    /**
     * Unlike Brigadier, whose execute also follows redirects and forks and reports results to a
     * consumer, this stub only runs the command of the last node reached.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> args = new HashMap<>();
        CommandNode<S> node = walk(reader, source, args);
        if (node.getCommand() == null) {
            throw reader.error("Unknown or incomplete command");
        }
        return node.getCommand().run(new CommandContext<>(source, args));
    }

    /**
     * Brigadier has no such method; it completes through getCompletionSuggestions on a parse
     * result, while this stub's own method walks every word but the last.
     */
    public List<String> complete(String partial, S source) {
        int start = partial.lastIndexOf(' ') + 1;
        Map<String, Object> args = new HashMap<>();
        TreeSet<String> out = new TreeSet<>();
        try {
            CommandNode<S> node = start == 0 ? root : walk(new StringReader(partial.substring(0, start - 1)), source, args);
            String typed = partial.substring(start).toLowerCase(Locale.ROOT);
            for (CommandNode<S> child : node.getChildren().values()) {
                if (!child.canUse(source)) {
                    continue;
                }
                if (child instanceof ArgumentCommandNode<S, ?> arg) {
                    if (arg.getCustomSuggestions() != null) {
                        arg.getCustomSuggestions().getSuggestions(new CommandContext<>(source, args),
                                new SuggestionsBuilder(partial, start)).join().getList().stream()
                                .map(Suggestion::getText).forEach(out::add);
                    }
                } else if (child.getName().toLowerCase(Locale.ROOT).startsWith(typed)) {
                    out.add(child.getName());
                }
            }
        } catch (CommandSyntaxException e) {
            return List.of();
        }
        return new ArrayList<>(out);
    }

    private CommandNode<S> walk(StringReader reader, S source, Map<String, Object> args) throws CommandSyntaxException {
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') {
                    throw reader.error("Expected whitespace to end one argument, but found trailing data");
                }
                reader.skip();
            }
            node = step(node, reader, source, args);
        }
        return node;
    }

    private CommandNode<S> step(CommandNode<S> node, StringReader reader, S source, Map<String, Object> args)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        String rest = reader.getRemaining();
        String word = rest.indexOf(' ') < 0 ? rest : rest.substring(0, rest.indexOf(' '));
        CommandNode<S> literal = node.getChildren().get(word);
        if (literal instanceof LiteralCommandNode && literal.canUse(source)) {
            reader.setCursor(start + word.length());
            return literal;
        }
        CommandSyntaxException error = null;
        for (CommandNode<S> child : node.getChildren().values()) {
            // A word that names a literal is that literal's, even when the source may not use it.
            if (child instanceof ArgumentCommandNode<S, ?> arg && child.canUse(source) && !(literal instanceof LiteralCommandNode)) {
                try {
                    Object value = arg.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw reader.error("Expected whitespace to end one argument, but found trailing data");
                    }
                    args.put(arg.getName(), value);
                    return child;
                } catch (CommandSyntaxException e) {
                    error = e;
                    reader.setCursor(start);
                }
            }
        }
        if (error != null) {
            throw error;
        }
        reader.setCursor(start + word.length());
        throw reader.error(node == root ? "Unknown or incomplete command" : "Incorrect argument for command");
    }
}
