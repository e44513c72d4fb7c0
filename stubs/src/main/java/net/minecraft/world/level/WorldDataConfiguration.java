// Client stand-in: built, not run.
package net.minecraft.world.level;

/**
 * This stub record has no components, unlike Minecraft's, which holds datapack and feature flag
 * settings.
 */
public record WorldDataConfiguration() {
    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration();
}
