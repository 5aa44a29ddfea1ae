// Stand-in for NeoForge's RegisterKeyMappingsEvent: the mod-bus event that makes key mappings take key input so that PvP Loadout runs without the game.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterKeyMappingsEvent extends Event implements IModBusEvent {
    public void register(KeyMapping mapping) {
        if (!KeyMapping.ALL.contains(mapping)) KeyMapping.ALL.add(mapping);
    }
}
