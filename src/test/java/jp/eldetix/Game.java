package jp.eldetix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import jp.eldetix.example.ExampleHost;

/** Boots the mod through the example host (once per test JVM) in a game folder of its own. */
public final class Game {
    /**
     * One buffer for all output; run clears it first, so each call answers only what its own lines
     * printed.
     */
    private static final ByteArrayOutputStream OUT = new ByteArrayOutputStream();
    public static ExampleHost host;

    private Game() {
    }

    /** Boots with the given config files (name, content, name, content, ...) written before the mod starts. */
    public static ExampleHost boot(String testName, String... configFiles) {
        // Each test class gets its own folder, so config files written by one class never reach
        // another.
        Path dir = Path.of("target", "game", testName).toAbsolutePath();
        try {
            // Reverse order deletes files before the directories that hold them, which a plain
            // delete needs.
            if (Files.exists(dir)) try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
            Files.createDirectories(dir.resolve("config"));
            // Names and contents must come in pairs; an odd count throws on the missing content.
            for (int i = 0; i < configFiles.length; i += 2) {
                Files.writeString(dir.resolve("config").resolve(configFiles[i]), configFiles[i + 1]);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // config reads this property back, so config only works after boot.
        System.setProperty("eldetix.gameDir", dir.toString());
        // Autoflush makes every print reach the buffer at once.
        host = ExampleHost.boot(new PrintStream(OUT, true, StandardCharsets.UTF_8));
        return host;
    }

    /** Runs example lines and answers what they printed. */
    public static String run(String... lines) {
        OUT.reset();
        for (String line : lines) host.run(line);
        return OUT.toString(StandardCharsets.UTF_8);
    }

    /** Gives each player the first kit (`slot` in the `/loadout chest` menu) and seven typed skills. */
    public static String ready(String... names) {
        StringBuilder out = new StringBuilder();
        for (String n : names) {
            // "slot <name> 0" picks the first kit in the chest menu.
            out.append(run(n + " /loadout chest", "slot " + n + " 0"));
            for (String s : new String[] {"dodge 1 roll", "guard 1 guard", "passive 1 berserker", "passive 2 swordmaster",
                    "passive 3 technician", "identity 1 meteor_slam", "mobility 1 demolition_leap"})
                out.append(run(n + " /loadout selectskill " + s.replaceFirst(" (\\w+)$", " epicfight:$1")));
        }
        return out.toString();
    }

    public static Path config(String name) {
        return Path.of(System.getProperty("eldetix.gameDir"), "config", name);
    }
}
