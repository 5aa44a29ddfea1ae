/*
 * Runs the mod from a line-based script, with a real server object and the local client in one
 * JVM. The constructor builds the server, hooks every outgoing player packet into print, builds
 * the mod on a fresh mod bus, and posts the setup events in a fixed order so that payloads, setup,
 * key mappings and commands exist before any line runs. run() then turns each line into a server
 * call, a client input or a command. The client input is wrapped in PacketDistributor.fromClient.
 * screen() stores the rendered frame in a field, and click and scroll lines later look up their
 * text in that frame with find, centreX and centreY.
 */
package jp.eldetix.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import jp.eldetix.EldeTix;
import jp.eldetix.EldeTixClient;
import jp.eldetix.EldeTixClientEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.lwjgl.glfw.GLFW;
import yesman.epicfight.skill.SkillContainer;
import yesman.epicfight.skill.SkillSlots;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;

/** The example host: plays NeoForge's part (loads the mod on the stand-in server and client) and reads lines. */
public final class ExampleHost {
    /**
     * Key names are matched exactly and are case-sensitive, so "escape" is not found. Map.of
     * builds an immutable map that rejects duplicate names.
     */
    private static final Map<String, Integer> KEYS = Map.of("O", GLFW.GLFW_KEY_O, "Y", GLFW.GLFW_KEY_Y,
            "N", GLFW.GLFW_KEY_N, "F6", GLFW.GLFW_KEY_F6, "F7", GLFW.GLFW_KEY_F7, "F8", GLFW.GLFW_KEY_F8,
            "F9", GLFW.GLFW_KEY_F9, "ESCAPE", GLFW.GLFW_KEY_ESCAPE, "BACKSPACE", GLFW.GLFW_KEY_BACKSPACE);
    /**
     * Set once by the first boot and returned by every later call.
     */
    private static ExampleHost instance;

    public final MinecraftServer server;
    /**
     * The same client object the mod code gets from Minecraft.getInstance(), so the mod and the
     * host see the same screen, player and camera.
     */
    public final Minecraft mc = Minecraft.getInstance();
    private final PrintStream out;
    /**
     * Empty until the first screen() call, so a click or scroll line before any screen line finds
     * nothing and throws "not on screen".
     */
    private List<GuiGraphics.Drawn> frame = List.of();

    /**
     * Order matters. The packet listener is added before the mod is built, so messages sent during
     * setup are printed too. The command event gets the server's dispatcher, so commands
     * registered there can later be run by player lines.
     */
    private ExampleHost(PrintStream out) {
        this.out = out;
        server = new MinecraftServer();
        server.packetListeners.add(this::print);
        IEventBus modBus = BusBuilder.builder().build();
        new EldeTix(modBus);
        modBus.register(EldeTixClient.class);
        NeoForge.EVENT_BUS.register(EldeTixClientEvents.class);
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterKeyMappingsEvent());
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
    }

    /** The mod keeps its state in statics, so one JVM hosts it once; configs go under the game folder. */
    public static synchronized ExampleHost boot(PrintStream out) {
        // Set on every boot call, before the first construction, so loggers created while the mod
        // loads use log4j's simple context.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        // The null check runs under the class lock, so later calls get the first host and their
        // own stream is ignored.
        if (instance == null) instance = new ExampleHost(out);
        return instance;
    }

    public static void main(String[] args) throws Exception {
        ExampleHost host = boot(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Stops at end of input or at a line that trims to "quit". Leading whitespace is stripped
        // before run, so indented lines work.
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                host.run(line.stripLeading());
            } catch (RuntimeException e) {
                // A RuntimeException from a bad line (unknown player, missing word, bad number) is
                // printed, and the loop goes on to the next line. A checked exception from
                // readLine still ends main.
                System.out.println("[host] " + e);
            }
        }
    }

    /**
     * Only system chat and title text packets are printed, in the form "[player] text", followed
     * by the clickable parts when there are any. Other packet types are dropped silently.
     */
    private void print(ServerPlayer player, Packet<?> packet) {
        String name = player.getGameProfile().getName();
        if (packet instanceof ClientboundSystemChatPacket chat) {
            List<String> clicks = new ArrayList<>();
            collectClicks(chat.content(), clicks);
            out.println("[" + name + "] " + chat.content().getString() + (clicks.isEmpty() ? "" : "   " + clicks));
        } else if (packet instanceof ClientboundSetTitleTextPacket title) {
            out.println("[" + name + "] (title) " + title.text().getString());
        }
    }

    /**
     * Depth-first over the component and its siblings. Each part with a click event adds "its text
     * -> its click value". getString on a part includes its siblings' text as well.
     */
    private static void collectClicks(Component component, List<String> clicks) {
        ClickEvent click = component.getStyle().getClickEvent();
        if (click != null) clicks.add(component.getString() + " -> " + click.getValue());
        for (Component sibling : component.getSiblings()) collectClicks(sibling, clicks);
    }

    /** Runs one input line of the example (see README). */
    public void run(String line) {
        // Blank lines and lines starting with # are comments.
        if (line.isBlank() || line.startsWith("#")) return;
        String[] w = line.split("\\s+");
        // rest is everything after the first word, trimmed. For "click K1 @1", w[0] is "click" and
        // rest is "K1 @1". A line with too few words throws ArrayIndexOutOfBoundsException, which
        // main reports.
        String rest = line.substring(w[0].length()).trim();
        switch (w[0]) {
            case "join" -> {
                ServerPlayer player = server.getPlayerList().join(w[1]);
                // Only the first joined player becomes the local client player. Later joins exist
                // on the server only.
                if (mc.player == null) mc.joinWorld(player);
            }
            case "leave" -> server.getPlayerList().leave(player(w[1]));
            case "op" -> server.getPlayerList().op(player(w[1]));
            // Completion takes the text from the first '/' onward. A line without '/' makes
            // substring(-1) throw.
            case "complete" -> out.println("[host] " + server.getCommands()
                    .complete(player(w[1]).createCommandSourceStack(), line.substring(line.indexOf('/'))));
            case "hit" -> {
                // The target is resolved with no reference point. Then the attacker is resolved as
                // the nearest entity of its type to that target. If the target is not living,
                // nothing happens and nothing is printed.
                Entity target = entity(w[2], null);
                if (target instanceof LivingEntity living) {
                    Entity attacker = entity(w[1], target);
                    // The attacker is both the direct and the causing entity. Prints whether hurt
                    // returned true, then the health after the hit.
                    out.println("[host] hurt: " + living.hurt(new DamageSource(attacker, attacker), Float.parseFloat(w[3]))
                            + ", health " + living.getHealth());
                }
            }
            case "spawn" -> {
                // w[1] is an entity type id. An unknown id throws from orElseThrow, and the entity
                // is placed at x y z with zero rotation.
                Entity e = EntityType.byString(w[1]).orElseThrow().create(server.overworld());
                e.moveTo(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), 0, 0);
                server.overworld().addFreshEntity(e);
            }
            case "block" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                // With three coordinates the line prints the block state. A fourth word sets that
                // block id's default state with flag 3, which causes a block update and sends the
                // change to clients.
                if (w.length < 5) out.println("[host] block " + rest + ": " + server.overworld().getBlockState(pos));
                else server.overworld().setBlock(pos, BuiltInRegistries.BLOCK.get(ResourceLocation.parse(w[4])).defaultBlockState(), 3);
            }
            case "slot" -> {
                ServerPlayer p = player(w[1]);
                // Left-clicks slot w[2] of the player's open container with a PICKUP click,
                // through a client game mode bound to that player.
                PacketDistributor.fromClient(() -> new MultiPlayerGameMode(new ClientPacketListener(p))
                        .handleInventoryMouseClick(p.containerMenu.containerId, Integer.parseInt(w[2]), 0, ClickType.PICKUP, p));
            }
            case "food" -> player(w[1]).getFoodData().setFoodLevel(Integer.parseInt(w[2]));
            // A bare "tick" advances one tick.
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            // Seconds become ticks at 20 per second and are truncated. "wait 1.5" gives 30 ticks,
            // and "wait 0.01" gives 0.
            case "wait" -> tick((int) (Double.parseDouble(w[1]) * 20));
            case "screen" -> screen();
            case "click" -> {
                // The pointer is moved to the target's centre before the click, so code that
                // checks the hovered element sees the same spot. find runs again inside the lambda
                // on the same stored frame.
                mc.mouseX = (int) centreX(rest);
                mc.mouseY = (int) centreY(rest);
                PacketDistributor.fromClient(() -> mc.screen.mouseClicked(centreX(rest), centreY(rest), 0));
            }
            case "scroll" -> {
                // The last word is the scroll amount and the text before the last space is the
                // target. "scroll Page 1 -1" scrolls by -1 over "Page 1". With no space,
                // lastIndexOf gives -1 and substring throws.
                String text = rest.substring(0, rest.lastIndexOf(' '));
                PacketDistributor.fromClient(() -> mc.screen.mouseScrolled(centreX(text), centreY(text), 0, Double.parseDouble(w[w.length - 1])));
            }
            // rest is trimmed, so spaces at either end are not typed.
            case "type" -> PacketDistributor.fromClient(() -> rest.chars().forEach(c -> mc.charTyped((char) c)));
            case "press" -> PacketDistributor.fromClient(() -> {
                if (w[1].equals("MOUSE4")) mc.mousePress(4);
                else mc.keyPress(KEYS.get(w[1]), 0);
            });
            case "show" -> show(player(w[1]));
            default -> {
                // Any other first word is a player name followed by a command line starting with
                // '/'.
                if (!rest.startsWith("/")) throw new IllegalArgumentException("unknown line: " + line);
                ServerPlayer player = player(w[0]);
                // The local client player sends the command without its slash through its
                // connection, as if typed in chat. Any other player has the server run it directly
                // from that player's command source, with the slash kept for
                // performPrefixedCommand.
                if (mc.player != null && mc.player.getUUID().equals(player.getUUID())) {
                    mc.player.connection.sendCommand(rest.substring(1));
                } else {
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), rest);
                }
            }
        }
    }

    /**
     * Each step is one server tick followed by one client tick. A count of zero or less does
     * nothing.
     */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.tick();
            mc.tick();
        }
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        // Thrown as an unchecked exception, so main prints it and keeps reading.
        if (player == null) throw new IllegalArgumentException("no player " + name);
        return player;
    }

    /** A player by name, else the nearest entity of that type id to {@code near}. */
    private Entity entity(String name, Entity near) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        // Player names are checked first, so a player whose name equals a type id is picked over
        // entities.
        if (player != null) return player;
        EntityType<?> type = EntityType.byString(name).orElseThrow();
        List<Entity> found = new ArrayList<>();
        server.overworld().getAllEntities().forEach(e -> { if (e.getType() == type) found.add(e); });
        // Without a reference point every key is 0, and min keeps the first equal element, so the
        // first entity of that type in iteration order wins. No entity of the type throws
        // NoSuchElementException.
        return found.stream().min(Comparator.comparingDouble(e -> near == null ? 0
                : e.distanceToSqr(near.getX(), near.getY(), near.getZ()))).orElseThrow();
    }

    /** Renders a frame of the local client and prints its texts, top to bottom. */
    public List<GuiGraphics.Drawn> screen() {
        // Replaces the stored frame, so later click and scroll lines look up text in this render.
        frame = mc.render();
        out.println("[screen] " + (mc.screen == null ? "(none)" : mc.screen.getClass().getSimpleName()));
        // Blank texts are skipped. Lines are sorted by y, then x, and printed as "y,x text".
        frame.stream().filter(d -> d.text() != null && !d.text().isBlank())
                .sorted(Comparator.comparingInt(GuiGraphics.Drawn::y).thenComparingInt(GuiGraphics.Drawn::x))
                .forEach(d -> out.println("  " + d.y() + "," + d.x() + " " + d.text()));
        return frame;
    }

    private GuiGraphics.Drawn find(String text) {
        // "text @n" picks the n-th drawn element, counting from 1 in draw order, whose text
        // contains "text". "K1 @1" takes the first containing "K1", which could also be a "K10".
        // Without a suffix, the last exact match wins, else the last partial match. "@0" makes
        // skip(-1) throw.
        String[] at = text.split(" @(?=\\d+$)");
        if (at.length == 2) return frame.stream().filter(d -> d.text() != null && d.text().contains(at[0])).skip(Integer.parseInt(at[1]) - 1)
                .findFirst().orElseThrow(() -> new IllegalArgumentException("not on screen: " + text));
        return frame.stream().filter(d -> text.equals(d.text())).reduce((a, b) -> b)
                .or(() -> frame.stream().filter(d -> d.text() != null && d.text().contains(text)).reduce((a, b) -> b))
                .orElseThrow(() -> new IllegalArgumentException("not on screen: " + text));
    }

    private double centreX(String text) {
        GuiGraphics.Drawn d = find(text);
        // Half the width, with a width of at least 1, so a zero-width element still gives x + 0.5.
        // For example, x 10 and width 20 give 20.0.
        return d.x() + Math.max(1, d.w()) / 2.0;
    }

    private double centreY(String text) {
        GuiGraphics.Drawn d = find(text);
        return d.y() + Math.max(1, d.h()) / 2.0;
    }

    /**
     * Prints position, dimension, health, food and game mode, then every non-empty inventory slot
     * by index, then each skill slot whose container holds a skill, with its stack count.
     */
    private void show(ServerPlayer p) {
        out.printf("[host] %s at %.1f %.1f %.1f in %s, health %.1f/%.1f, food %d, %s%n", p.getGameProfile().getName(),
                p.getX(), p.getY(), p.getZ(), p.serverLevel().dimension().location(), p.getHealth(), p.getMaxHealth(),
                p.getFoodData().getFoodLevel(), p.gameMode.getGameModeForPlayer());
        Inventory inv = p.getInventory();
        // Indexes follow the vanilla inventory layout: 0 to 35 are the main slots, 36 to 39 are
        // feet to head armor, and 40 is the offhand.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty()) out.println("  slot " + i + ": " + stack.getCount() + " " + stack.getHoverName().getString());
        }
        for (SkillSlots slot : SkillSlots.values()) {
            SkillContainer c = EpicFightCapabilities.getServerPlayerPatch(p).getSkill(slot);
            if (c != null && c.hasSkill()) out.println("  skill " + slot + ": " + c.getSkill().getRegistryName() + " x" + c.getStack());
        }
    }
}
