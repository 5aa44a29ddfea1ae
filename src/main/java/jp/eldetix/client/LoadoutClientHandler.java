/*
 * Receives server payloads and hands each one to enqueueWork, so the matching client holder
 * (state, boss list, spectatable duels, spectator state), the duel invite toast or the screen
 * switcher acts on the game's main thread rather than the network thread. The handlers keep no
 * state of their own and only forward the payload.
 */
package jp.eldetix.client;

import jp.eldetix.net.LoadoutPayloads;

import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * サーバからの受信ペイロードをメインスレッドへ投入し、各クライアント状態へ渡すだけの受信口。
 */
public final class LoadoutClientHandler {
    /**
     * The private constructor blocks instances, since only the static handlers are used.
     */
    private LoadoutClientHandler() {}

    public static void onState(LoadoutPayloads.StatePayload p, IPayloadContext c) {
        c.enqueueWork(() -> ClientState.set(p));
    }

    public static void onBossList(LoadoutPayloads.BossListPayload p, IPayloadContext c) {
        c.enqueueWork(() -> ClientBosses.set(p));
    }

    public static void onDuelInvite(LoadoutPayloads.DuelInvitePayload p, IPayloadContext c) {
        c.enqueueWork(() -> DuelInviteToast.handle(p));
    }

    public static void onSpectatableDuels(LoadoutPayloads.SpectatableDuelsPayload p, IPayloadContext c) {
        c.enqueueWork(() -> ClientSpectatableDuels.set(p));
    }

    public static void onSpectatorState(LoadoutPayloads.SpectatorStatePayload p, IPayloadContext c) {
        c.enqueueWork(() -> SpectatorClientState.set(p));
    }

    /** サーバ指示による画面切替。 */
    public static void onOpenGui(LoadoutPayloads.OpenGuiPayload p, IPayloadContext c) {
        c.enqueueWork(() -> ClientScreens.open(p.screen()));
    }
}
