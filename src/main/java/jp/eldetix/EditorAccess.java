/*
 * Keeps a sorted set of lowercased player names that may edit the recommended builds, loaded from
 * a text file. canEdit grants access to operators at permission level 2, to the single-player
 * host, or to a listed name. add and remove normalize the name the same way and rewrite the file
 * only when the set actually changes. load fills the set, so until it runs only the first two
 * checks can pass.
 */
package jp.eldetix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.loading.FMLPaths;

/**
 * Players allowed to edit the recommended builds in game (besides operators).
 * Stored as one lowercased name per line in eldetix-editors.txt.
 */
public final class EditorAccess {
    private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("eldetix-editors.txt");
    /**
     * A TreeSet collapses duplicates and keeps alphabetical order, so the saved file is sorted.
     */
    private static final Set<String> NAMES = new TreeSet<>();

    private EditorAccess() {
    }

    public static void load() {
        NAMES.clear();
        try {
            Files.createDirectories(PATH.getParent());
            // A new file holds only comments, so the set stays empty.
            if (!Files.exists(PATH)) {
                Files.write(PATH, List.of(
                    "# Players (one name per line) who may edit the recommended builds in game.",
                    "# Operators (permission level 2+) can always edit. Use /loadout editor add <name> in game.",
                    ""
                ), StandardCharsets.UTF_8);
                return;
            }
            // Lines are stripped and lowercased with Locale.ROOT, so "Alice" and "alice" are one
            // entry.
            for (String raw : new String(Files.readAllBytes(PATH), StandardCharsets.UTF_8).lines().toList()) {
                String line = raw.strip();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    NAMES.add(line.toLowerCase(Locale.ROOT));
                }
            }
        } catch (IOException exception) {
            System.err.println("[PvP Loadout] Could not read editors list: " + exception.getMessage());
        }
    }

    /**
     * Rewrites the whole file from the fixed header and the set, so comments or blank lines added
     * by hand are lost.
     */
    private static void save() {
        List<String> lines = new ArrayList<>();
        lines.add("# Players (one name per line) who may edit the recommended builds in game.");
        lines.add("# Operators (permission level 2+) can always edit. Use /loadout editor add <name> in game.");
        lines.addAll(NAMES);
        try {
            Files.write(PATH, lines, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            System.err.println("[PvP Loadout] Could not save editors list: " + exception.getMessage());
        }
    }

    public static boolean canEdit(ServerPlayer player) {
        if (player.hasPermissions(2)) return true;
        if (player.server.isSingleplayerOwner(player.getGameProfile())) return true;
        // Access follows the current profile name, not the UUID.
        return NAMES.contains(player.getGameProfile().getName().toLowerCase(Locale.ROOT));
    }

    public static boolean add(String name) {
        // Returns false for a name already present, and then nothing is written.
        boolean added = NAMES.add(name.strip().toLowerCase(Locale.ROOT));
        if (added) save();
        return added;
    }

    public static boolean remove(String name) {
        boolean removed = NAMES.remove(name.strip().toLowerCase(Locale.ROOT));
        if (removed) save();
        return removed;
    }

    public static List<String> names() {
        // An unmodifiable snapshot, in sorted order.
        return List.copyOf(NAMES);
    }
}
