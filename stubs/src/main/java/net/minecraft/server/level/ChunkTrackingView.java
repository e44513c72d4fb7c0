// Stand-in for Minecraft's ChunkTrackingView.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.world.level.ChunkPos;

/** The chunks a player's client holds: a square around their chunk. */
public interface ChunkTrackingView {
    ChunkTrackingView EMPTY = new ChunkTrackingView() {
        @Override
        public boolean contains(int x, int z) {
            return false;
        }

        @Override
        public void forEach(Consumer<ChunkPos> action) {
        }
    };

    boolean contains(int x, int z);

    void forEach(Consumer<ChunkPos> action);

    static ChunkTrackingView of(ChunkPos center, int viewDistance) {
        return new Positioned(center, viewDistance);
    }

    record Positioned(ChunkPos center, int viewDistance) implements ChunkTrackingView {
        @Override
        public boolean contains(int x, int z) {
            // The view is a square, 2 * viewDistance + 1 chunks wide, unlike Minecraft, which uses
            // a rounded, nearly circular area.
            return Math.abs(x - center.x) <= viewDistance && Math.abs(z - center.z) <= viewDistance;
        }

        @Override
        public void forEach(Consumer<ChunkPos> action) {
            for (int x = center.x - viewDistance; x <= center.x + viewDistance; x++) {
                for (int z = center.z - viewDistance; z <= center.z + viewDistance; z++) {
                    action.accept(new ChunkPos(x, z));
                }
            }
        }
    }
}
