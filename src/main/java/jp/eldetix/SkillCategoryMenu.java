/*
 * Shows one skill category for a kit in a server-side six-row chest menu and turns slot clicks
 * into skill selections. The top five rows hold one page of up to 45 skills. The bottom row holds
 * the controls: previous page at 45, three passive-slot tabs at 46–48 (passive category only),
 * back at 49, a page header at 50 and next page at 53. build() fills the container from
 * SkillConfig and the player's saved selection. clicked() either reopens the menu through EldeTix
 * with a new page or passive target, or writes the choice through SkillConfig.setSlot/clearSlot.
 * It swallows every other click inside the 54 chest slots, so nothing can be taken out.
 */
package jp.eldetix;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class SkillCategoryMenu extends ChestMenu {

    /**
     * Five rows of nine, so skill slots are 0–44 and the last row (45–53) is free for controls.
     */
    private static final int PAGE_SIZE = 45;

    private final Container container;
    private final KitConfig.Kit kit;
    private final SkillConfig.Category category;
    private final int page;
    /**
     * Which of the three passive slots a click writes to; it only matters for the PASSIVE
     * category.
     */
    private final int passiveTarget;
    private final UUID playerId;
    /**
     * Fetched once in the constructor. The page arithmetic in build() and clicked() indexes into
     * this list, so both depend on the same order.
     */
    private final List<SkillConfig.Skill> skills;

    public SkillCategoryMenu(int id, Inventory inv, KitConfig.Kit kit, SkillConfig.Category category, int page, int passiveTarget) {
        // Fifty-four slots match the GENERIC_9x6 layout of six rows of nine.
        this(id, inv, new SimpleContainer(54), kit, category, page, passiveTarget);
    }

    private SkillCategoryMenu(int id, Inventory inv, Container container, KitConfig.Kit kit, SkillConfig.Category category, int page, int passiveTarget) {
        super(MenuType.GENERIC_9x6, id, inv, container, 6);
        this.container = container;
        this.kit = kit;
        this.category = category;
        // Negative pages clamp to 0, and out-of-range targets clamp into 1–3; for example, 0
        // becomes 1 and 5 becomes 3.
        this.page = Math.max(0, page);
        this.passiveTarget = Math.max(1, Math.min(3, passiveTarget));
        this.playerId = inv.player.getUUID();
        this.skills = SkillConfig.getSkills(category);
        build();
    }

    private void build() {
        // Every slot is emptied first, so items from a previous build, such as a next arrow that
        // no longer applies, do not linger after rebuild().
        for (int i = 0; i < 54; i++) container.setItem(i, ItemStack.EMPTY);
        // Page 1 with 50 skills gives start 45 and end 50, so skills 45–49 land in slots 0–4.
        int start = this.page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, skills.size());
        for (int i = start; i < end; i++) {
            SkillConfig.Skill skill = skills.get(i);
            // isSelected reads the saved selection again for each skill, so a rebuild reflects a
            // change made just before it.
            container.setItem(i - start, skill.displayStack(isSelected(skill.id())));
        }
        // The client screen reads the current page back from this item's name, so the header text
        // and slot 50 must stay in step with its parser.
        container.setItem(50, named(Items.BOOK, category.display() + " スキル選択  Page " + (page + 1)));
        if (page > 0) container.setItem(45, named(Items.ARROW, "前のページ"));
        if (category == SkillConfig.Category.PASSIVE) {
            container.setItem(46, named(Items.LIGHT_BLUE_WOOL, "Passive 1" + marker(1)));
            container.setItem(47, named(Items.LIGHT_BLUE_WOOL, "Passive 2" + marker(2)));
            container.setItem(48, named(Items.LIGHT_BLUE_WOOL, "Passive 3" + marker(3)));
        }
        container.setItem(49, named(Items.BARRIER, "スキル構成へ戻る"));
        // Shown only when skills remain past this page. The click handler checks the same
        // condition before it honours slot 53.
        if (end < skills.size()) container.setItem(53, named(Items.ARROW, "次のページ"));
    }

    private String marker(int slot) {
        // The client screen looks for this marker text in a tab's name to learn the active passive
        // target.
        return passiveTarget == slot ? " ←選択先" : "";
    }

    private boolean isSelected(String id) {
        // PASSIVE counts a skill as selected if it sits in any of the three passive slots, not
        // just the current target.
        SkillConfig.Selection s = SkillConfig.getSelection(playerId, kit.id());
        return switch (category) {
            case DODGE -> id.equals(s.dodge());
            case GUARD -> id.equals(s.guard());
            case IDENTITY -> id.equals(s.identity());
            case MOBILITY -> id.equals(s.mobility());
            case PASSIVE -> id.equals(s.passive1()) || id.equals(s.passive2()) || id.equals(s.passive3());
        };
    }

    private static ItemStack named(Item item, String name) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return stack;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Only the server acts; on the client the call returns without changing anything.
        if (!(player instanceof ServerPlayer sp)) return;
        if (category == SkillConfig.Category.PASSIVE && slotId == 46) {
            // Tabs reopen the whole menu with the same page and a new target, rather than editing
            // the current container.
            EldeTix.openSkillCategoryMenu(sp, kit, category, page, 1);
            return;
        }
        if (category == SkillConfig.Category.PASSIVE && slotId == 47) {
            EldeTix.openSkillCategoryMenu(sp, kit, category, page, 2);
            return;
        }
        if (category == SkillConfig.Category.PASSIVE && slotId == 48) {
            EldeTix.openSkillCategoryMenu(sp, kit, category, page, 3);
            return;
        }
        // On page 0 slot 45 is empty. The click falls through and is swallowed by the slot-range
        // check below.
        if (slotId == 45 && page > 0) {
            EldeTix.openSkillCategoryMenu(sp, kit, category, page - 1, passiveTarget);
            return;
        }
        if (slotId == 49) {
            EldeTix.openSkillMenu(sp, kit);
            return;
        }
        if (slotId == 53 && (page + 1) * PAGE_SIZE < skills.size()) {
            EldeTix.openSkillCategoryMenu(sp, kit, category, page + 1, passiveTarget);
            return;
        }
        if (slotId >= 0 && slotId < PAGE_SIZE) {
            // Turns the grid slot back into a list index; page 2, slot 3 gives index 93.
            int index = page * PAGE_SIZE + slotId;
            if (index < skills.size()) {
                SkillConfig.Skill skill = skills.get(index);
                if (category == SkillConfig.Category.PASSIVE) {
                    SkillConfig.Selection s = SkillConfig.getSelection(sp.getUUID(), kit.id());
                    String current = switch (passiveTarget) {
                        case 1 -> s.passive1();
                        case 2 -> s.passive2();
                        default -> s.passive3();
                    };
                    // Clicking the skill already in the targeted passive slot clears that slot;
                    // any other skill replaces it.
                    if (current.equals(skill.id())) SkillConfig.clearSlot(sp.getUUID(), kit.id(), category, passiveTarget);
                    else SkillConfig.setSlot(sp.getUUID(), kit.id(), category, passiveTarget, skill.id());
                } else {
                    SkillConfig.Selection s = SkillConfig.getSelection(sp.getUUID(), kit.id());
                    String current = switch (category) {
                        case DODGE -> s.dodge();
                        case GUARD -> s.guard();
                        case IDENTITY -> s.identity();
                        case MOBILITY -> s.mobility();
                        // Never reached, because PASSIVE is handled in the branch above; the case
                        // is present only to keep the switch exhaustive.
                        case PASSIVE -> "";
                    };
                    // Non-passive categories have a single slot, so slot number 1 is always used
                    // and the same click-again-to-clear toggle applies.
                    if (current.equals(skill.id())) SkillConfig.clearSlot(sp.getUUID(), kit.id(), category, 1);
                    else SkillConfig.setSlot(sp.getUUID(), kit.id(), category, 1, skill.id());
                    // After a single-slot choice the player is sent straight back to the kit's
                    // skill menu.
                    EldeTix.openSkillMenu(sp, kit);
                }
                // Passive choices stay on this page, so the container is refilled and pushed to
                // the client to update the selected markers.
                if (category == SkillConfig.Category.PASSIVE) rebuild();
            }
            return;
        }
        // Any other click on a chest slot, including empty control slots, is dropped so items
        // cannot be picked up.
        if (slotId >= 0 && slotId < 54) return;
        // Only clicks outside the chest slots, such as on the player's own inventory, reach the
        // vanilla handling.
        super.clicked(slotId, button, clickType, player);
    }

    /**
     * broadcastChanges sends the refilled slot contents to the viewing client.
     */
    private void rebuild() { build(); broadcastChanges(); }
    /**
     * Shift-clicks move nothing, keeping the display items in place.
     */
    @Override public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }
}
