/*
 * Keeps the latest spectatable-duels payload for client screens; readers get EMPTY before the
 * first set, and each set replaces it whole.
 */
package jp.eldetix.client;

import jp.eldetix.net.LoadoutPayloads;

/** Client-side spectate list cache. */
public final class ClientSpectatableDuels {
    private static LoadoutPayloads.SpectatableDuelsPayload current = LoadoutPayloads.SpectatableDuelsPayload.EMPTY;

    private ClientSpectatableDuels() {}

    public static void set(LoadoutPayloads.SpectatableDuelsPayload payload) { current = payload; }
    public static LoadoutPayloads.SpectatableDuelsPayload get() { return current; }
}
