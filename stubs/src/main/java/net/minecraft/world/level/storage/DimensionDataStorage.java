// Stand-in for Minecraft's DimensionDataStorage.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

/** Saved data by name, read from {@code <name>.dat} in the data folder on first use and written back by {@link #save}. */
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(Path dataFolder, HolderLookup.Provider registries) {
        this.dataFolder = dataFolder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data == null) {
            data = factory.constructor().get();
            set(name, data);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        if (!cache.containsKey(name)) {
            try {
                CompoundTag tag = NbtIo.read(dataFolder.resolve(name + ".dat"));
                // The factory's DataFixTypes is never used here, so tags load as stored, while
                // Minecraft first updates old tags through it.
                cache.put(name, tag == null ? null : factory.deserializer().apply(tag.getCompound("data"), registries));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return (T) cache.get(name);
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (data == null || !data.isDirty()) return;
            CompoundTag file = new CompoundTag();
            // Only the data compound is written, while Minecraft also adds a DataVersion entry to
            // the file.
            file.put("data", data.save(new CompoundTag(), registries));
            try {
                NbtIo.write(file, dataFolder.resolve(name + ".dat"));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
