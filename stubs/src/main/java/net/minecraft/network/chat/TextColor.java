// Stand-in for Minecraft's TextColor.
package net.minecraft.network.chat;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.ChatFormatting;

/** One of the named chat colours; the same colour is always the same instance. */
public final class TextColor {
    private static final Map<ChatFormatting, TextColor> NAMED = new EnumMap<>(ChatFormatting.class);
    private final ChatFormatting format;

    private TextColor(ChatFormatting format) {
        this.format = format;
    }

    /**
     * Non-colour formats get a colour here; Minecraft returns null.
     */
    public static synchronized TextColor fromLegacyFormat(ChatFormatting format) {
        return NAMED.computeIfAbsent(format, TextColor::new);
    }

    public String serialize() {
        return format.name().toLowerCase();
    }

    @Override
    public String toString() {
        return serialize();
    }
}
