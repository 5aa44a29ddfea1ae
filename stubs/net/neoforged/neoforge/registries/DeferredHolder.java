// Stand-in for NeoForge's DeferredHolder: holds a registered value so that PvP Loadout runs without the game.
package net.neoforged.neoforge.registries;

public class DeferredHolder<R, T extends R> {
    private final T value;

    public DeferredHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
