// Stand-in for Minecraft's MapDecoration.
package net.minecraft.world.level.saveddata.maps;

public record MapDecoration(byte x, byte y, byte rot) {
}
