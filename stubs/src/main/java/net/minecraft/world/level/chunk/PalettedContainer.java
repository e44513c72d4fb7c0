// Stand-in for Minecraft's PalettedContainer.
package net.minecraft.world.level.chunk;

import net.minecraft.core.IdMap;

/** A container that holds one value everywhere. */
public class PalettedContainer<T> {
    private final T value;

    public PalettedContainer(IdMap<T> registry, T value, Strategy strategy) {
        this.value = value;
    }

    /**
     * This stub ignores the coordinates; Minecraft stores a value per position.
     */
    public T get(int x, int y, int z) {
        return value;
    }

    public enum Strategy {
        SECTION_STATES, SECTION_BIOMES
    }
}
