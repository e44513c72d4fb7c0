// Stand-in for Minecraft's NaturalSpawner.
package net.minecraft.world.level;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.LevelChunk;

/** Only the spawn state with its chunk count; nothing is spawned here. */
public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    public static SpawnState createState(int spawnableChunkCount, Iterable<Entity> entities, ChunkGetter chunkGetter,
                                         LocalMobCapCalculator calculator) {
        // Ignores the entities; Minecraft counts them per mob category for the caps.
        return new SpawnState(spawnableChunkCount);
    }

    @FunctionalInterface
    public interface ChunkGetter {
        void query(long chunkPos, Consumer<LevelChunk> chunkConsumer);
    }

    public static class SpawnState {
        private final int spawnableChunkCount;

        SpawnState(int spawnableChunkCount) {
            this.spawnableChunkCount = spawnableChunkCount;
        }

        public int getSpawnableChunkCount() {
            return spawnableChunkCount;
        }
    }
}
