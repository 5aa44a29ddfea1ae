// Stand-in for Epic Fight's SkillDataManager: a container's skill data values so that PvP Loadout runs without the game.
package yesman.epicfight.skill;

import java.util.HashMap;
import java.util.Map;

import net.neoforged.neoforge.registries.DeferredHolder;

public class SkillDataManager {
    private final SkillContainer container;
    private final Map<DeferredHolder<SkillDataKey<?>, ?>, Object> data = new HashMap<>();

    public SkillDataManager(SkillContainer container) {
        this.container = container;
    }

    public <T> void setData(DeferredHolder<SkillDataKey<?>, ? extends SkillDataKey<T>> key, T value) {
        data.put(key, value);
    }

    // The real one also syncs the value to the other side; the stand-in has no other side.
    public <T> void setDataSync(DeferredHolder<SkillDataKey<?>, ? extends SkillDataKey<T>> key, T value) {
        setData(key, value);
    }
}
