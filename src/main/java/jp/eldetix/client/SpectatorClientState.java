/*
 * Holds the latest spectator state as one shared static value, starting from EMPTY. set replaces
 * it whole and get returns the same reference. The volatile field makes a value stored from one
 * thread visible to the thread that reads it.
 */
package jp.eldetix.client;

import jp.eldetix.net.LoadoutPayloads;

public final class SpectatorClientState {
    private static volatile LoadoutPayloads.SpectatorStatePayload state =
            LoadoutPayloads.SpectatorStatePayload.EMPTY;

    private SpectatorClientState() {}

    public static void set(LoadoutPayloads.SpectatorStatePayload value) {
        state = value;
    }

    public static LoadoutPayloads.SpectatorStatePayload get() {
        return state;
    }
}
