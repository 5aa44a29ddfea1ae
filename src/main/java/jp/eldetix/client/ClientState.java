/*
 * Stores the latest state payload; the field is volatile, so a set on one thread is seen by get on
 * another.
 */
package jp.eldetix.client;

import jp.eldetix.net.LoadoutPayloads;

public final class ClientState {
    private static volatile LoadoutPayloads.StatePayload state = LoadoutPayloads.StatePayload.EMPTY;
    private ClientState() {}

    public static void set(LoadoutPayloads.StatePayload payload) { state = payload; }
    public static LoadoutPayloads.StatePayload get() { return state; }
}
