/*
 * Holds the latest boss list for client code; it starts as EMPTY and each set replaces it whole.
 */
package jp.eldetix.client;

import jp.eldetix.net.LoadoutPayloads;

public final class ClientBosses {
    private static LoadoutPayloads.BossListPayload current = LoadoutPayloads.BossListPayload.EMPTY;
    private ClientBosses() {}
    public static void set(LoadoutPayloads.BossListPayload payload) { current = payload; }
    public static LoadoutPayloads.BossListPayload get() { return current; }
}
