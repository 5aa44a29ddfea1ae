// Stand-in for Epic Fight's Skill: id, category, resource and stacks as plain state so that PvP Loadout runs without the game.
package yesman.epicfight.skill;

import java.util.Arrays;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import yesman.epicfight.network.EpicFightNetworkManager;

public class Skill {
    public static final Skill EMPTY = new Skill(ResourceLocation.fromNamespaceAndPath("epicfight", "empty"), null, Resource.NONE, 0);

    private final ResourceLocation id;
    private final SkillCategory category;
    private final Resource resource;
    private final int maxStack;

    public enum Resource {
        NONE(0), WEAPON_CHARGE(30), COOLDOWN(20), STAMINA(4);

        final float cost;

        Resource(float cost) {
            this.cost = cost;
        }
    }

    public Skill(ResourceLocation id, SkillCategory category, Resource resource, int maxStack) {
        this.id = id;
        this.category = category;
        this.resource = resource;
        this.maxStack = maxStack;
    }

    public ResourceLocation getRegistryName() {
        return id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public SkillCategory getCategory() {
        return category;
    }

    public Resource getResourceType() {
        return resource;
    }

    public int getMaxStack() {
        return maxStack;
    }

    public String getTranslationKey() {
        return "skill." + id.getNamespace() + "." + id.getPath();
    }

    /**
     * Builds a literal name by capitalising each underscore-separated word of the path, so
     * meteor_slam shows as Meteor Slam, whereas Epic Fight gives a translatable name from the
     * translation key.
     */
    public Component getDisplayName() {
        return Component.literal(Arrays.stream(id.getPath().split("_"))
                .map(w -> w.isEmpty() ? w : Character.toUpperCase(w.charAt(0)) + w.substring(1))
                .collect(Collectors.joining(" ")));
    }

    public ResourceLocation getSkillTexture() {
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "textures/gui/skills/" + id.getPath() + ".png");
    }

    public void setStackSynchronize(SkillContainer container, int value) {
        container.stack = Math.max(0, Math.min(maxStack, value));
        if (container.getExecutor() != null && container.getExecutor().getOriginal() instanceof ServerPlayer player)
            EpicFightNetworkManager.sendToPlayer(container.createSyncPacketToLocalPlayer(), player);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
