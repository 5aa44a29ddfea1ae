// Stand-in for FML's FMLCommonSetupEvent (mod bus) so that PvP Loadout runs without the game.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    // The stand-in has one thread, so the work runs now.
    public void enqueueWork(Runnable work) {
        work.run();
    }
}
