package jp.eldetix;

import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;

/** Client-only cleanup for post effects that can outlive a closed Screen. */
public final class UiRenderUtil {
    private UiRenderUtil() {}

    public static void clearLingeringPostEffect() {
        Minecraft mc = Minecraft.getInstance();
        try {
            // The method is looked up by name at runtime. A missing method or a failed call is
            // swallowed below.
            Method method = mc.gameRenderer.getClass().getMethod("clearPostEffect");
            method.invoke(mc.gameRenderer);
        } catch (Throwable ignored) {
            // Best effort: the method may be missing or fail; nothing to clear then.
        }
    }
}
