// Stand-in for Minecraft's PistonType.
package net.minecraft.world.level.block.state.properties;

public enum PistonType {
    DEFAULT, STICKY
}
