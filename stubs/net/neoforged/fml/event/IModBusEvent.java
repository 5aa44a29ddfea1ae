// Stand-in for FML's IModBusEvent: marks events posted on the mod bus so that PvP Loadout runs without the game.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
