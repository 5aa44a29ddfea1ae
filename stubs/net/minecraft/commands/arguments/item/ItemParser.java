// Stand-in for Minecraft's ItemParser: reads "ns:item[component=value,...]" so that PvP Loadout runs without the game.
package net.minecraft.commands.arguments.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.ItemLore;

/**
 * Reads an item id and an optional bracketed list holding only custom_name and lore, each at most
 * once, whose values are quoted strings or quoted JSON text cut down to its plain text field;
 * unlike Minecraft, any other component, SNBT value or styling is rejected or dropped, and the
 * registries argument is ignored, so items come from the built-in registry.
 */
public class ItemParser {
    public ItemParser(HolderLookup.Provider registries) {
    }

    public ItemResult parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String text = readId(reader);
        ResourceLocation id = ResourceLocation.tryParse(text);
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null) {
            reader.setCursor(start);
            throw reader.error(text.isEmpty() ? "Expected item id" : "Unknown item '" + text + "'");
        }
        DataComponentPatch.Builder patch = DataComponentPatch.builder();
        if (reader.canRead() && reader.peek() == '[') {
            reader.skip();
            Set<String> seen = new HashSet<>();
            skipSpaces(reader);
            while (!(reader.canRead() && reader.peek() == ']')) {
                int at = reader.getCursor();
                String name = readId(reader);
                String full = name.contains(":") ? name : "minecraft:" + name;
                if (!full.equals("minecraft:custom_name") && !full.equals("minecraft:lore")) {
                    reader.setCursor(at);
                    throw reader.error("Unknown component '" + name + "'");
                }
                if (!seen.add(full)) throw reader.error("Component '" + name + "' repeated");
                skipSpaces(reader);
                expect(reader, '=');
                skipSpaces(reader);
                if (full.equals("minecraft:custom_name")) {
                    patch.set(DataComponents.CUSTOM_NAME, readText(reader));
                } else {
                    expect(reader, '[');
                    List<Component> lines = new ArrayList<>();
                    skipSpaces(reader);
                    while (!(reader.canRead() && reader.peek() == ']')) {
                        lines.add(readText(reader));
                        skipSpaces(reader);
                        if (!(reader.canRead() && reader.peek() == ']')) expect(reader, ',');
                        skipSpaces(reader);
                    }
                    reader.skip();
                    patch.set(DataComponents.LORE, new ItemLore(lines));
                }
                skipSpaces(reader);
                if (!(reader.canRead() && reader.peek() == ']')) expect(reader, ',');
                skipSpaces(reader);
            }
            reader.skip();
        }
        return new ItemResult(Holder.direct(item), patch.build());
    }

    private static String readId(StringReader reader) {
        int start = reader.getCursor();
        while (reader.canRead() && "0123456789abcdefghijklmnopqrstuvwxyz_:/.-".indexOf(reader.peek()) >= 0) {
            reader.skip();
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    private static void skipSpaces(StringReader reader) {
        while (reader.canRead() && Character.isWhitespace(reader.peek())) reader.skip();
    }

    private static void expect(StringReader reader, char c) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != c) throw reader.error("Expected '" + c + "'");
        reader.skip();
    }

    // A quoted string; when it holds a JSON text ("..." or {"text":...}) its text is taken.
    private static Component readText(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != '"' && reader.peek() != '\'') throw reader.error("Expected quoted string");
        char quote = reader.read();
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (!reader.canRead()) throw reader.error("Unclosed quoted string");
            char c = reader.read();
            if (c == quote) break;
            sb.append(c == '\\' && reader.canRead() ? reader.read() : c);
        }
        String text = sb.toString().trim();
        if (text.startsWith("\"") || text.startsWith("{")) {
            try {
                JsonElement json = JsonParser.parseString(text);
                json = json.isJsonObject() ? json.getAsJsonObject().get("text") : json;
                if (json != null && json.isJsonPrimitive()) return Component.literal(json.getAsString());
            } catch (JsonParseException | IllegalStateException e) {
                throw reader.error("Invalid text component: " + e.getMessage());
            }
            throw reader.error("Invalid text component '" + text + "'");
        }
        return Component.literal(sb.toString());
    }

    public record ItemResult(Holder<Item> item, DataComponentPatch components) {
    }
}
