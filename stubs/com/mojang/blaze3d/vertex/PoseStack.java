// Stand-in for Minecraft's PoseStack: a stack of 2D translate+scale transforms so that PvP Loadout runs without the game.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<float[]> stack = new ArrayDeque<>();
    private float[] pose = {0, 0, 1, 1}; // translate x, y; scale x, y

    public void pushPose() {
        stack.push(pose.clone());
    }

    public void popPose() {
        pose = stack.pop();
    }

    /**
     * z is ignored here and in scale, unlike Minecraft.
     */
    public void translate(float x, float y, float z) {
        pose[0] += pose[2] * x;
        pose[1] += pose[3] * y;
    }

    public void scale(float x, float y, float z) {
        pose[2] *= x;
        pose[3] *= y;
    }

    // The rectangle x, y, w, h in screen coordinates: {x, y, w, h}.
    public int[] apply(int x, int y, int w, int h) {
        return new int[] {Math.round(pose[0] + pose[2] * x), Math.round(pose[1] + pose[3] * y),
                Math.round(pose[2] * w), Math.round(pose[3] * h)};
    }
}
