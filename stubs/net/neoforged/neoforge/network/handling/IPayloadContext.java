// Stand-in for NeoForge's IPayloadContext: who a payload came to or from, so that PvP Loadout runs without the game.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    // The stand-in has one thread, so the work runs now.
    default void enqueueWork(Runnable task) {
        task.run();
    }
}
