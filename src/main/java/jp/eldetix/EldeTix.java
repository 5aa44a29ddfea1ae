/*
 * Acts as the mod's entry point: the constructor wires event listeners, creates any missing config
 * files and loads the saved sets and the editor list. commonSetup reports whether two optional
 * third-party skill classes carry an injected marker method. registerCommands builds the /loadout,
 * /duel and /pvb trees. Each player-only branch checks that the source entity is a ServerPlayer
 * and returns 0 otherwise, so console or command-block runs do nothing. Many branches call
 * reloadConfigs first, so edits to the files on disk take effect without a restart. The static
 * helpers at the end open the menus and do the configured teleports.
 */
package jp.eldetix;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.lang.reflect.Method;

import jp.eldetix.net.LoadoutNet;

import net.minecraft.ResourceLocationException;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Mod class that NeoForge constructs once at load; all its other members are static and need no
 * instance.
 */
@Mod(EldeTix.MOD_ID)
public class EldeTix {

	public static final String MOD_ID = "eldetix";

	public EldeTix(IEventBus modBus) {
		modBus.addListener(LoadoutNet::register);
		modBus.addListener(EldeTix::commonSetup);
		NeoForge.EVENT_BUS.register(EldeTix.class);
		NeoForge.EVENT_BUS.register(DuelManager.class);
		NeoForge.EVENT_BUS.register(PvpProtection.class);
		NeoForge.EVENT_BUS.register(PvbManager.class);
		NeoForge.EVENT_BUS.register(FoodGuard.class);
		// Creates the config files here, before any command can run a reload that reads them.
		KitConfig.ensureConfigExists();
		SkillConfig.ensureConfigExists();
		RecommendationConfig.ensureConfigExists();
		DuelConfig.ensureConfigExists();
		PvbConfig.ensureConfigExists();
		// These two are loaded rather than merely ensured, so their contents are in memory from
		// the start.
		MySetConfig.load();
		EditorAccess.load();     // おすすめ構成の編集許可リスト
	}

	/**
	 * Checks whether the crash fix was applied to WoM's
	 * PainAnticipationSkill / LatentRetributionSkill (detected by the
	 * injected "eldetix$skipOnClient" method) and prints the result
	 * to the console.
	 */
	private static void commonSetup(FMLCommonSetupEvent event) {
		// enqueueWork defers the check to run on the main thread after the parallel setup phase.
		event.enqueueWork(() -> {
			String[] targets = {
					"reascer.wom.skill.passive.PainAnticipationSkill",
					"reascer.wom.skill.passive.LatentRetributionSkill"};
			for (String fqn : targets) {
				String simple = fqn.substring(fqn.lastIndexOf('.') + 1);
				try {
					// Passing false for initialize loads the class without running its static
					// initializers, so the check itself has no side effects on the skill classes.
					Class<?> clazz = Class.forName(fqn, false,
							EldeTix.class.getClassLoader());
					boolean applied = false;
					for (Method m : clazz.getDeclaredMethods()) {
						// Matches any declared method whose name includes the marker, so a name
						// with extra text around it still counts as applied.
						if (m.getName().contains("eldetix$skipOnClient")) {
							applied = true;
							break;
						}
					}
					System.out.println("[PvP Loadout] WoM crash fix for "
							+ simple + ": "
							+ (applied ? "APPLIED" : "NOT APPLIED - add it to config/"
									+ "eldetix-skill-exclusions.txt"));
				} catch (ClassNotFoundException ignored) {
					// WoM not present: nothing to check.
				} catch (Throwable t) {
					// Any other Throwable, such as a linkage error, is logged, and the loop still
					// goes on to the next class name.
					System.out.println("[PvP Loadout] WoM crash fix check failed for "
							+ simple + ": " + t);
				}
			}
		});
	}

	/**
	 * Runs on each command registration event; all three roots are registered on the same
	 * dispatcher.
	 */
	@SubscribeEvent
	public static void registerCommands(RegisterCommandsEvent event) {
		event.getDispatcher().register(
				Commands.literal("loadout")
						.executes(ctx -> {
							if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
								// Reloads before opening, so the GUI shows the current file
								// contents.
								reloadConfigs(player);
								LoadoutNet.openGui(player, "kit");
								return 1;
							}
							return 0;
						})
						.then(Commands.literal("chest")
								.executes(ctx -> {
									if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
										reloadConfigs(player);
										// Page 0 is the first page of the chest-style kit menu.
										openKitMenu(player, 0);
										return 1;
									}
									return 0;
								})
								.then(Commands.literal("skills")
										.executes(ctx -> {
											if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
												reloadConfigs(player);
												KitConfig.Kit kit = KitConfig.getSelected(player.getUUID());
												// A null kit means none is selected; a kit that is
												// not ready counts the same, and the player is
												// pointed to /loadout.
												if (kit != null && kit.isReady()) {
													openSkillMenu(player, kit);
													return 1;
												}
												player.sendSystemMessage(Component.literal("先に /loadout からKitを設定してください。"));
												return 0;
											}
											return 0;
										})))
						.then(Commands.literal("skills")
								.executes(ctx -> {
									if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
										reloadConfigs(player);
										KitConfig.Kit kit = KitConfig.getSelected(player.getUUID());
										if (kit != null && kit.isReady()) {
											// Same check as the chest variant, but this opens the
											// network-driven GUI instead of the SkillMenu
											// container.
											LoadoutNet.openGui(player, "skills");
											return 1;
										}
										player.sendSystemMessage(Component.literal("先に /loadout からKitを設定してください。"));
										return 0;
									}
									return 0;
								}))
						.then(Commands.literal("editor")
								.requires(src -> src.hasPermission(2))
								.then(Commands.literal("add")
										.then(Commands.argument("name", StringArgumentType.word())
												.executes(ctx -> {
													// word() accepts a single token with no spaces, so a
													// name is exactly one argument.
													String name = StringArgumentType.getString(ctx, "name");
													ctx.getSource().sendSuccess(() -> Component.literal(
															EditorAccess.add(name)
																	? name + " をおすすめ構成の編集者に追加しました。"
																	: name + " は既に編集者です。"), false);
													// Returns 1 whether or not the name was new; only
													// the message tells the two cases apart.
													return 1;
												})))
								.then(Commands.literal("remove")
										.then(Commands.argument("name", StringArgumentType.word())
												.executes(ctx -> {
													String name = StringArgumentType.getString(ctx, "name");
													ctx.getSource().sendSuccess(() -> Component.literal(
															EditorAccess.remove(name)
																	? name + " を編集者から外しました。"
																	: name + " は編集者に登録されていません。"), false);
													return 1;
												})))
								.then(Commands.literal("list")
										.executes(ctx -> {
											// An empty list prints the note that OPs and the
											// single-player world owner can always edit.
											ctx.getSource().sendSuccess(() -> Component.literal(
													"おすすめ構成の編集者: "
															+ (EditorAccess.names().isEmpty()
																	? "(なし。OPと1人用ワールドの所有者は常に編集可能)"
																	: String.join(", ", EditorAccess.names()))), false);
											return 1;
										})))
						.then(Commands.literal("lobby").executes(ctx -> {
							if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
								// The target string becomes the key prefix used in
								// teleportConfigured, for example "lobby" reads "lobby_x".
								teleportConfigured(player, "lobby");
								return 1;
							}
							return 0;
						}))
						.then(Commands.literal("training").executes(ctx -> {
							if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
								teleportConfigured(player, "training");
								return 1;
							}
							return 0;
						}))
						.then(Commands.literal("reload").executes(ctx -> {
							if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
								reloadConfigs(player);
								player.sendSystemMessage(Component.literal("PvP LoadoutのConfigを再読み込みしました。"));
								return 1;
							}
							return 0;
						}))
						.then(Commands.literal("selectskill")
								.then(Commands.argument("category", StringArgumentType.word())
										.then(Commands.argument("slot", IntegerArgumentType.integer(1, 3))
												.then(Commands.argument("skill", StringArgumentType.greedyString())
														.executes(ctx -> {
															if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
																KitConfig.Kit kit = KitConfig.getSelected(player.getUUID());
																if (kit == null || !kit.isReady()) {
																	player.sendSystemMessage(Component.literal("先にKitを選択してください。"));
																	return 0;
																}
																// The skill config is reloaded before the category
																// is parsed and the slot is written, so setSlot
																// works on fresh data.
																SkillConfig.reload(player.server);
																SkillConfig.Category category = parseSkillCategory(StringArgumentType.getString(ctx, "category"));
																if (category == null) {
																	player.sendSystemMessage(Component.literal("不明なスキルカテゴリです。"));
																	return 0;
																}
																String id = StringArgumentType.getString(ctx, "skill");
																// Selections are stored per player UUID and per kit
																// id, so each kit keeps its own skill slots.
																SkillConfig.setSlot(player.getUUID(), kit.id(), category,
																		IntegerArgumentType.getInteger(ctx, "slot"), id);
																return 1;
															}
															return 0;
														})))))
						.then(Commands.literal("clearskill")
								.then(Commands.argument("category", StringArgumentType.word())
										.then(Commands.argument("slot", IntegerArgumentType.integer(1, 3))
												.executes(ctx -> {
													if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
														KitConfig.Kit kit = KitConfig.getSelected(player.getUUID());
														// Unlike selectskill, this branch fails silently
														// with no message when no kit is ready or the
														// category is unknown.
														if (kit == null || !kit.isReady()) return 0;
														SkillConfig.Category category = parseSkillCategory(StringArgumentType.getString(ctx, "category"));
														if (category == null) return 0;
														SkillConfig.clearSlot(player.getUUID(), kit.id(), category,
																IntegerArgumentType.getInteger(ctx, "slot"));
														return 1;
													}
													return 0;
												}))))
						.then(Commands.literal("apply").executes(ctx -> {
							if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
								KitConfig.Kit kit = KitConfig.getSelected(player.getUUID());
								if (kit != null && kit.isReady()) {
									SkillConfig.reload(player.server);
									// The slots must be complete before anything is applied; an
									// incomplete set stops here with a message, and nothing
									// changes.
									if (!SkillConfig.isComplete(player.getUUID(), kit.id())) {
										player.sendSystemMessage(Component.literal("スキル7枠をすべて選択してください。"));
										return 0;
									}
									SkillConfig.applySelected(player, kit.id());
									player.sendSystemMessage(Component.literal("選択中のスキルを適用しました。"));
									return 1;
								}
								player.sendSystemMessage(Component.literal("先にKitを選択してください。"));
								return 0;
							}
							return 0;
						}))
		);

		event.getDispatcher().register(
				Commands.literal("duel")
						.then(Commands.literal("spectate")
								.then(Commands.argument("player", StringArgumentType.word())
										.executes(ctx -> {
											if (ctx.getSource().getEntity() instanceof ServerPlayer p) {
												// getPlayerByName returns null for an offline name,
												// and this branch hands that result to
												// startSpectating as-is.
												ServerPlayer target = p.server.getPlayerList().getPlayerByName(
														StringArgumentType.getString(ctx, "player"));
												return DuelManager.startSpectating(p, target) ? 1 : 0;
											}
											return 0;
										}))
								.then(Commands.literal("free").executes(ctx ->
										ctx.getSource().getEntity() instanceof ServerPlayer p
												&& DuelManager.setSpectatorMode(p, "free") ? 1 : 0))
								.then(Commands.literal("a").executes(ctx ->
										ctx.getSource().getEntity() instanceof ServerPlayer p
												&& DuelManager.setSpectatorMode(p, "a") ? 1 : 0))
								.then(Commands.literal("b").executes(ctx ->
										ctx.getSource().getEntity() instanceof ServerPlayer p
												&& DuelManager.setSpectatorMode(p, "b") ? 1 : 0))
								.then(Commands.literal("stop").executes(ctx ->
										ctx.getSource().getEntity() instanceof ServerPlayer p
												&& DuelManager.stopSpectating(p, true) ? 1 : 0)))
						.then(Commands.literal("test").executes(ctx -> {
							if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
								return DuelManager.startSoloTest(player) ? 1 : 0;
							}
							return 0;
						}))
						.then(Commands.literal("invitetest")
								.requires(src -> src.hasPermission(2))
								.executes(ctx -> {
									if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
										DuelManager.sendTestInvite(player);
										return 1;
									}
									return 0;
								}))
						.then(Commands.argument("player", StringArgumentType.word())
								.executes(ctx -> {
									if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
										ServerPlayer target = player.server.getPlayerList().getPlayerByName(StringArgumentType.getString(ctx, "player"));
										if (target == null) {
											player.sendSystemMessage(Component.literal("そのプレイヤーはオンラインではありません。"));
											return 0;
										}
										DuelManager.request(player, target);
										return 1;
									}
									return 0;
								}))
						.then(Commands.literal("accept").executes(ctx ->
								ctx.getSource().getEntity() instanceof ServerPlayer p && DuelManager.accept(p) ? 1 : 0))
						.then(Commands.literal("decline").executes(ctx ->
								ctx.getSource().getEntity() instanceof ServerPlayer p && DuelManager.decline(p) ? 1 : 0))
						.then(Commands.literal("cancel").executes(ctx ->
								ctx.getSource().getEntity() instanceof ServerPlayer p && DuelManager.cancel(p) ? 1 : 0))
						.then(Commands.literal("reload").executes(ctx -> {
							if (ctx.getSource().getEntity() instanceof ServerPlayer player) {
								reloadConfigs(player);
								player.sendSystemMessage(Component.literal("PvP設定・スキル・おすすめ構成を再読み込みしました。"));
								return 1;
							}
							return 0;
						}))
		);

		event.getDispatcher().register(
				Commands.literal("pvb")
						.then(Commands.literal("start")
								.then(Commands.argument("boss", StringArgumentType.word())
										.suggests((ctx, builder) ->
												SharedSuggestionProvider.suggest(PvbConfig.ids(), builder))
										.executes(ctx -> ctx.getSource().getEntity() instanceof ServerPlayer p
												&& PvbManager.start(p, StringArgumentType.getString(ctx, "boss")) ? 1 : 0)))
						.then(Commands.literal("cancel").executes(ctx ->
								ctx.getSource().getEntity() instanceof ServerPlayer p && PvbManager.cancel(p) ? 1 : 0))
		);
	}

	/**
	 * Matches the given text against each category's key, ignoring case; an input in any mix of
	 * case finds the same category. Returns null when nothing matches, and both callers turn that
	 * into a failed command.
	 */
	private static SkillConfig.Category parseSkillCategory(String key) {
		for (SkillConfig.Category category : SkillConfig.Category.values()) {
			if (category.key().equalsIgnoreCase(key)) return category;
		}
		return null;
	}

	private static void teleportConfigured(ServerPlayer player, String target) {
		// For target "training" the keys read are "training_dimension", "training_x",
		// "training_y", "training_z", "training_yaw" and "training_pitch".
		String p = target + "_";
		String dimName = DuelConfig.string(p + "dimension");
		// A blank or missing dimension setting falls back to the overworld.
		if (dimName.isBlank()) dimName = "minecraft:overworld";
		try {
			// ResourceLocation.parse throws ResourceLocationException on a malformed id, which is
			// caught below and reported to the player.
			ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimName));
			// getLevel returns null for a well-formed key that names no loaded level, which is
			// reported separately from a malformed one.
			ServerLevel dim = player.server.getLevel(key);
			if (dim == null) {
				player.sendSystemMessage(Component.literal("移動先のディメンションが見つかりません: " + dimName));
				return;
			}
			// Coordinates come from the config as numbers; yaw and pitch are narrowed to float for
			// teleportTo.
			player.teleportTo(dim,
					DuelConfig.number(p + "x"),
					DuelConfig.number(p + "y"),
					DuelConfig.number(p + "z"),
					(float) DuelConfig.number(p + "yaw"),
					(float) DuelConfig.number(p + "pitch"));
			// Any target other than "lobby" gets the training message key.
			player.sendSystemMessage(Component.translatable(target.equals("lobby") ? "eldetix.teleport.lobby" : "eldetix.teleport.training"));
		} catch (ResourceLocationException e) {
			player.sendSystemMessage(Component.literal("移動先のディメンション設定が不正です: " + dimName));
		}
	}

	/**
	 * Rereads every file-backed config that the commands depend on. The first three take the
	 * server, while DuelConfig and PvbConfig reload without it. MySetConfig is loaded only in the
	 * constructor and is not reread here.
	 */
	public static void reloadConfigs(ServerPlayer player) {
		KitConfig.reload(player.server);
		SkillConfig.reload(player.server);
		RecommendationConfig.reload(player.server);
		DuelConfig.reload();
		PvbConfig.reload();
		EditorAccess.load();
	}

	public static void openKitMenu(ServerPlayer player, int page) {
		// The factory lambda captures page and builds a new KitMenu with the container id the
		// server assigns.
		player.openMenu(new SimpleMenuProvider((id, inv, p) -> new KitMenu(id, inv, page), Component.literal("PvP Kit")));
	}

	public static void openSkillMenu(ServerPlayer player, KitConfig.Kit kit) {
		// The state is sent before openMenu, so it goes out ahead of the menu-open packet.
		LoadoutNet.sendState(player); // the preview leaves out excluded skills
		player.openMenu(new SimpleMenuProvider((id, inv, p) -> new SkillMenu(id, inv, kit), Component.literal("Skill Loadout")));
	}

	public static void openSkillCategoryMenu(ServerPlayer player, KitConfig.Kit kit, SkillConfig.Category category, int page, int passiveTarget) {
		LoadoutNet.sendState(player); // the client lists the same skills (exclusions) as the menu
		// The category's display text becomes the menu title; page and passiveTarget are passed to
		// the menu unchanged.
		player.openMenu(new SimpleMenuProvider((id, inv, p) -> new SkillCategoryMenu(id, inv, kit, category, page, passiveTarget), Component.literal(category.display())));
	}

	public static void openRecommendationMenu(ServerPlayer player, KitConfig.Kit kit) {
		// Unlike the skill menus, this one opens without sending the loadout state first.
		player.openMenu(new SimpleMenuProvider((id, inv, p) -> new RecommendationMenu(id, inv, kit), Component.literal("Recommended Skills")));
	}
}
