// Stand-in for Minecraft's MapItemSavedData.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/** A map's canvas; kept while the server runs, not written to disk here. */
public class MapItemSavedData extends SavedData {
    public final int centerX;
    public final int centerZ;
    public final ResourceKey<Level> dimension;
    public final byte scale;
    public final boolean locked;
    public byte[] colors = new byte[16384];

    private MapItemSavedData(int centerX, int centerZ, byte scale, boolean locked, ResourceKey<Level> dimension) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.locked = locked;
        this.dimension = dimension;
    }

    /** A blank map whose centre snaps to the grid of maps of this scale, as the game's does. */
    public static MapItemSavedData createFresh(double x, double z, byte scale, boolean trackingPosition,
                                               boolean unlimitedTracking, ResourceKey<Level> dimension) {
        int size = 128 * (1 << scale);
        int centerX = Mth.floor((x + 64.0) / size) * size + size / 2 - 64;
        int centerZ = Mth.floor((z + 64.0) / size) * size + size / 2 - 64;
        return new MapItemSavedData(centerX, centerZ, scale, false, dimension);
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // Writes nothing; Minecraft stores the centre, scale, dimension and colours in the tag.
        return tag;
    }

    public record MapPatch(int startX, int startY, int width, int height, byte[] mapColors) {
    }
}
