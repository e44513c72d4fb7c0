// Stand-in for Minecraft's Level.
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Blocks kept as changes over the generator's flat layers, block entities and entities; no light,
 * no physics beyond moving entities by their delta movement.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final ResourceKey<Level> dimension;
    protected final DimensionType dimensionType;
    protected final ChunkGenerator generator;
    protected final List<Entity> entities = new ArrayList<>();
    private final List<BlockState> layers;
    private final Long2ObjectOpenHashMap<BlockState> blocks = new Long2ObjectOpenHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private int topChanged = Integer.MIN_VALUE;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, ChunkGenerator generator, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.generator = generator;
        this.isClientSide = isClientSide;
        this.layers = generator instanceof FlatLevelSource flat ? flat.settings().getLayers() : List.of();
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public abstract RegistryAccess registryAccess();

    public int getMinBuildHeight() {
        return dimensionType.minY();
    }

    public int getMaxBuildHeight() {
        return dimensionType.minY() + dimensionType.height();
    }

    public int getSectionsCount() {
        return dimensionType.height() >> 4;
    }

    public int getSeaLevel() {
        return 63;
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public abstract LevelChunk getChunk(int x, int z);

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState changed = blocks.get(pos.asLong());
        if (changed != null) return changed;
        int layer = pos.getY() - getMinBuildHeight();
        return layer >= 0 && layer < layers.size() ? layers.get(layer) : Blocks.AIR.defaultBlockState();
    }

    /**
     * Sets a block. Flag 1 updates the neighbours (and lets the new block react to its placing),
     * flag 2 sends the change to the players who track the chunk.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight()) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        pos = pos.immutable();
        blocks.put(pos.asLong(), state);
        if (!state.isAir()) topChanged = Math.max(topChanged, pos.getY());
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(pos);
            BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
            if (blockEntity != null) blockEntities.put(pos, blockEntity);
        }
        // Only flags 1 and 2 take effect here; Minecraft also honours the other flag bits and
        // updates neighbouring block shapes unless told not to.
        if ((flags & 2) != 0) sendBlockUpdated(pos, old, state, flags);
        if ((flags & 1) != 0) {
            if (old.getBlock() != state.getBlock()) Block.placed(this, pos, state, old);
            updateNeighborsAt(pos, state.getBlock());
        }
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, 3);
    }

    /** Sends a changed block to whoever should see it. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        for (Direction side : Direction.values()) {
            neighborChanged(pos.relative(side), block, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) {
        Block.neighborChanged(this, pos, block, fromPos);
    }

    /** Powered: a redstone block touches it. */
    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction side : Direction.values()) {
            // Only an adjacent redstone block powers a position here; Minecraft counts every
            // neighbouring signal source, such as levers and powered wire.
            if (getBlockState(pos.relative(side)).is(Blocks.REDSTONE_BLOCK)) return true;
        }
        return false;
    }

    /** One above the highest block of the type's kind in the column, or the bottom of the level. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int top = Math.min(getMaxBuildHeight() - 1, Math.max(topChanged, getMinBuildHeight() + layers.size() - 1));
        for (int y = top; y >= getMinBuildHeight(); y--) {
            if (type.isOpaque(getBlockState(pos.set(x, y, z)))) return y + 1;
        }
        return getMinBuildHeight();
    }

    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return generator.getBiomeSource().getNoiseBiome(x, y, z);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Picks the cell by plain shifting; Minecraft's biome manager blurs borders between cells
        // using the world seed.
        return getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    /** Walks the ray in small steps: the first block with collision, or a fluid source when asked for, is hit. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 path = context.getTo().subtract(from);
        double length = path.length();
        BlockPos last = BlockPos.containing(from);
        // Steps every 0.05 blocks and always tests collision shapes, so ANY and WATER modes stop
        // only at sources; Minecraft traverses blocks exactly and uses the shape the context asks
        // for.
        for (double d = 0; d <= length; d += 0.05) {
            Vec3 at = from.add(path.scale(d / length));
            BlockPos pos = BlockPos.containing(at);
            if (d > 0 && pos.equals(last)) continue;
            boolean fluid = context.fluid() != ClipContext.Fluid.NONE && getFluidState(pos).isSource();
            if (fluid || !getBlockState(pos).getCollisionShape(this, pos).isEmpty()) {
                Direction face = Direction.UP;
                for (Direction side : Direction.values()) {
                    if (pos.relative(side).equals(last)) face = side;
                }
                return new BlockHitResult(at, face, pos, false);
            }
            last = pos;
        }
        return BlockHitResult.miss(context.getTo(), Direction.UP, BlockPos.containing(context.getTo()));
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** Takes a removed entity out of the level. */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public Iterable<Entity> getAllEntities() {
        return List.copyOf(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        // Tests each entity's position, where Minecraft tests whether its bounding box meets the
        // box.
        return entities.stream().filter(type::isInstance).filter(e -> box.contains(e.position())).map(type::cast).toList();
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public Explosion explode(Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        // The interaction is ignored, so blocks always break; Minecraft keeps them for NONE, and
        // for MOB when mob griefing is off.
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        explosion.explode();
        explosion.finalizeExplosion();
        return explosion;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }
}
