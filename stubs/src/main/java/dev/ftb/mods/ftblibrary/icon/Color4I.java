// Stand-in for FTB Library's Color4I.
package dev.ftb.mods.ftblibrary.icon;

public record Color4I(int red, int green, int blue, int alpha) {
    public static final Color4I WHITE = new Color4I(255, 255, 255, 255);
}
