// Stand-in for NeoForge's IPayloadHandler: handles a received payload so that PvP Loadout runs without the game.
package net.neoforged.neoforge.network.handling;

@FunctionalInterface
public interface IPayloadHandler<T> {
    void handle(T payload, IPayloadContext context);
}
