/*
 * Keeps each player's named skill sets in memory and mirrors them to a tab-separated text file in
 * the config directory. load replaces the in-memory map with the file's contents. add, update and
 * remove change one player's list and, on success, rewrite the whole file through save. Because
 * save writes the entire map, calling a mutator before load replaces the file with only what is
 * held in memory.
 */
package jp.eldetix;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.neoforged.fml.loading.FMLPaths;

/**
 * マイセットの保存設定。プレイヤーごとの「名前付きスキル編成」を、
 * {@code config/eldetix-mysets.txt} へ独自形式で永続化する。
 *
 * 形式（コメント付きテーブル）:
 * <pre>
 * # コメント（行頭 # は読み込み時に無視）
 * [player=&lt;プレイヤーUUID&gt;]
 * set=&lt;id&gt;&lt;TAB&gt;&lt;名前&gt;&lt;TAB&gt;&lt;回避&gt;&lt;TAB&gt;&lt;防御&gt;&lt;TAB&gt;&lt;P1&gt;&lt;TAB&gt;&lt;P2&gt;&lt;TAB&gt;&lt;P3&gt;&lt;TAB&gt;&lt;特徴&gt;&lt;TAB&gt;&lt;運動&gt;
 * </pre>
 *
 * マイセットの所有者はプレイヤーUUID。セットIDはプレイヤー単位で一意。
 * 上限は {@link #MAX_PER_PLAYER}、名前は {@link #sanitizeName(String)} で検閲する。
 */
public final class MySetConfig {
  /** 1プレイヤー当たりのマイセット上限 */
  public static final int MAX_PER_PLAYER = 30;

  /** マイセット名の最大長（文字数） */
  public static final int MAX_NAME = 24;

  /** 1セットが記録するカテゴリ数（回避・防御・パッシブ×3・特徴・運動） */
  public static final int SKILL_COUNT = 7;

  private static final Path PATH = FMLPaths.CONFIGDIR.get().resolve("eldetix-mysets.txt");

  /**
   * Insertion order of players decides the order of their blocks in the saved file, and each list
   * keeps that player's set order.
   */
  private static final Map<UUID, List<MySet>> SETS = new LinkedHashMap<>();

  private MySetConfig() {}

  /**
   * マイセット1件分。
   *
   * @param skills 「回避・防御・P1・P2・P3・特徴・運動」の順のスキルID（空文字 = 未設定）
   */
  public record MySet(String id, String name, List<String> skills) {}

  public static void load() {
    SETS.clear();
    // A missing file leaves the map empty, with no error.
    if (!Files.exists(PATH)) return;
    try {
      UUID current = null;
      for (String raw : new String(Files.readAllBytes(PATH), StandardCharsets.UTF_8).lines().toList()) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) continue;
        // A header whose UUID does not parse sets current to null, so its set lines are skipped
        // until the next valid header; a repeated header for the same UUID appends to the existing
        // list.
        if (line.startsWith("[player=") && line.endsWith("]")) {
          try {
            current = UUID.fromString(line.substring("[player=".length(), line.length() - 1).strip());
          } catch (IllegalArgumentException badUuid) {
            current = null;
          }
          continue;
        }
        // The prefix is checked on the unstripped line, so a set line with leading whitespace is
        // skipped, as are set lines before any header.
        if (current == null || !raw.startsWith("set=")) continue;
        // Limit -1 keeps trailing empty fields, so unset final skills still count toward the nine
        // fields; shorter lines are dropped and extra fields ignored. Ids read from the file are
        // not checked for duplicates.
        String[] parts = raw.substring("set=".length()).split("\t", -1);
        if (parts.length < 2 + SKILL_COUNT) continue;
        List<String> skills = new ArrayList<>();
        for (int i = 0; i < SKILL_COUNT; i++) skills.add(parts[2 + i].strip());
        SETS.computeIfAbsent(current, k -> new ArrayList<>())
            .add(new MySet(parts[0].strip(), sanitizeName(parts[1]), skills));
      }
    } catch (IOException e) {
      // The read fails before any parsing, so the map stays empty after the message.
      System.err.println("[PvP Loadout] Could not read my sets: " + e.getMessage());
    }
  }

  private static void save() {
    List<String> out = new ArrayList<>();
    out.add("# PvP Loadout: My Sets (written by the mod - edit in game, not by hand)");
    out.add("# set=<id> TAB <name> TAB dodge TAB guard TAB passive1 TAB passive2 TAB passive3 TAB identity TAB mobility");
    for (Map.Entry<UUID, List<MySet>> entry : SETS.entrySet()) {
      // Players with empty lists, for example after their last set was removed, are left out of
      // the file entirely.
      if (entry.getValue().isEmpty()) continue;
      out.add("");
      out.add("[player=" + entry.getKey() + "]");
      for (MySet set : entry.getValue()) {
        StringBuilder sb = new StringBuilder("set=").append(set.id()).append('\t').append(set.name());
        for (int i = 0; i < SKILL_COUNT; i++) {
          // Missing slots are written as empty strings so every line still has nine fields for
          // load.
          sb.append('\t').append(i < set.skills().size() ? set.skills().get(i) : "");
        }
        out.add(sb.toString());
      }
    }
    try {
      Files.createDirectories(PATH.getParent());
      Files.write(PATH, out, StandardCharsets.UTF_8);
    } catch (IOException e) {
      System.err.println("[PvP Loadout] Could not save my sets: " + e.getMessage());
    }
  }

  public static List<MySet> list(UUID player) {
    // Callers get an unmodifiable copy and cannot change the stored list; an unknown player gets
    // an empty list.
    return List.copyOf(SETS.getOrDefault(player, List.of()));
  }

  /**
   * Returns null when the player or id is unknown.
   */
  public static MySet find(UUID player, String id) {
    for (MySet set : SETS.getOrDefault(player, List.of())) {
      if (set.id().equals(id)) return set;
    }
    return null;
  }

  /** @return 追加されたマイセット。上限超過なら null */
  public static MySet add(UUID player, String name, List<String> skills) {
    List<MySet> list = SETS.computeIfAbsent(player, k -> new ArrayList<>());
    // The 30th set is accepted; once 30 are stored, null is returned and nothing is saved.
    if (list.size() >= MAX_PER_PLAYER) return null;
    MySet set = new MySet(newId(list), sanitizeName(name), padded(skills));
    list.add(set);
    save();
    return set;
  }

  public static boolean update(UUID player, String id, String name, List<String> skills) {
    List<MySet> list = SETS.get(player);
    if (list == null) return false;
    for (int i = 0; i < list.size(); i++) {
      if (list.get(i).id().equals(id)) {
        // Replacing in place keeps the set's position and id.
        list.set(i, new MySet(id, sanitizeName(name), padded(skills)));
        save();
        return true;
      }
    }
    return false;
  }

  public static boolean remove(UUID player, String id) {
    List<MySet> list = SETS.get(player);
    // Removes every set with the id; when none matches, it returns false without saving.
    if (list == null || !list.removeIf(set -> set.id().equals(id))) return false;
    save();
    return true;
  }

  /**
   * マイセット名の検閲。制御文字（TAB・改行を含む）を除去し、
   * 前後の空白を取り、{@link #MAX_NAME} 文字に切り詰める。
   * 空になった場合は「マイセット」にフォールバックする。
   */
  public static String sanitizeName(String raw) {
    StringBuilder sb = new StringBuilder();
    for (char c : (raw == null ? "" : raw).toCharArray()) {
      // Drops every character below 0x20 and DEL, so "\tBurst\n" becomes "Burst" and a name can
      // never break the tab- and line-based format.
      if (c >= 0x20 && c != 0x7F) sb.append(c);
    }
    String name = sb.toString().strip();
    if (name.length() > MAX_NAME) name = name.substring(0, MAX_NAME);
    return name.isEmpty() ? "マイセット" : name;
  }

  /** スキルID一覧を {@link #SKILL_COUNT} 個にそろえ、TAB区切りの保存形式を壊さないようにする */
  private static List<String> padded(List<String> skills) {
    List<String> result = new ArrayList<>();
    for (int i = 0; i < SKILL_COUNT; i++) {
      // Null entries and missing slots become empty strings, and tabs become spaces; for example
      // ["a", null] yields ["a", "", "", "", "", "", ""].
      String id = i < skills.size() && skills.get(i) != null ? skills.get(i).strip() : "";
      result.add(id.replace('\t', ' '));
    }
    return result;
  }

  private static String newId(List<MySet> existing) {
    String id;
    boolean used;
    do {
      // Takes the first eight hex characters of a random UUID and retries only when it clashes
      // within this player's list, so another player may hold the same id.
      id = UUID.randomUUID().toString().substring(0, 8);
      used = false;
      for (MySet set : existing) {
        if (set.id().equals(id)) {
          used = true;
          break;
        }
      }
    } while (used);
    return id;
  }
}
