// Stand-in for Minecraft's KeyMapping: a named key binding counting its clicks so that PvP Loadout runs without the game.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

public class KeyMapping {
    // Mappings registered through RegisterKeyMappingsEvent; key input goes to these.
    public static final List<KeyMapping> ALL = new ArrayList<>();
    private final String name, category;
    private final InputConstants.Type type;
    private final int key;
    private int clickCount;

    /**
     * Does not add itself to ALL, unlike Minecraft's constructor, which registers every mapping by
     * name.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
        this.category = category;
    }

    static void click(InputConstants.Type type, int key) {
        for (KeyMapping m : ALL) if (m.type == type && m.key == key) m.clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        String text;
        // Fixed English labels, not Minecraft's localized key names.
        if (type == InputConstants.Type.MOUSE) text = key < 3 ? new String[] {"Left", "Right", "Middle"}[key] + " Button" : "Button " + (key + 1);
        else if (key >= 290 && key <= 314) text = "F" + (key - 289);
        else if (key >= 32 && key < 127) text = String.valueOf((char) key);
        else text = "Key " + key;
        return Component.literal(text);
    }

    @Override
    public String toString() {
        return name + " (" + category + ")";
    }
}
