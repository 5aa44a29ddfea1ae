// Stand-in for Minecraft's Commands: the server's command dispatcher so that PvP Loadout runs without the game.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.network.chat.Component;

/**
 * Registers only /place structure with an id and x, y, z at permission level 2; unlike Minecraft,
 * it places nothing and only reports success, and the id argument takes any run of lowercase
 * letters, digits and _:./- without checking that such a structure exists.
 */
public class Commands {
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        ArgumentType<String> structureId = reader -> {
            int start = reader.getCursor();
            while (reader.canRead() && "abcdefghijklmnopqrstuvwxyz0123456789_:./-".indexOf(reader.peek()) >= 0) {
                reader.skip();
            }
            if (start == reader.getCursor()) {
                throw reader.error("Expected a structure id");
            }
            return reader.getString().substring(start, reader.getCursor());
        };
        IntegerArgumentType coordinate = IntegerArgumentType.integer(-30000000, 30000000);
        dispatcher.register(literal("place").requires(s -> s.hasPermission(2))
                .then(literal("structure").then(argument("structure", structureId)
                        .then(argument("x", coordinate).then(argument("y", coordinate).then(argument("z", coordinate)
                                .executes(ctx -> {
                                    String id = StringArgumentType.getString(ctx, "structure");
                                    int x = IntegerArgumentType.getInteger(ctx, "x");
                                    int y = IntegerArgumentType.getInteger(ctx, "y");
                                    int z = IntegerArgumentType.getInteger(ctx, "z");
                                    ctx.getSource().sendSuccess(() -> Component.literal(
                                            "Placed structure " + id + " at " + x + ", " + y + ", " + z), true);
                                    return 1;
                                })))))));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command: " + e));
        }
    }

    public List<String> complete(CommandSourceStack source, String partial) {
        return dispatcher.complete(partial.startsWith("/") ? partial.substring(1) : partial, source);
    }
}
